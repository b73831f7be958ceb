// Stand-in for Forge's ForgeRegistries, not Forge's code: an item registry of air and a handful of the game's items.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    public static final Registry<Item> ITEMS = new Registry<>();

    static {
        ITEMS.entries.put(Items.f_41852_.id(), Items.f_41852_);
        // Only air and these eleven items exist here; the game's registry holds every item.
        Stream.of("diamond_helmet", "golden_apple", "cooked_beef", "diamond", "apple", "bread", "stone", "oak_log", "iron_sword", "clock", "compass")
            .map(ResourceLocation::m_135820_)
            .forEach(id -> ITEMS.entries.put(id, new Item(id)));
    }

    public static class Registry<V> {
        private final Map<ResourceLocation, V> entries = new HashMap<>();

        public boolean containsKey(ResourceLocation key) {
            return entries.containsKey(key);
        }

        public V getValue(ResourceLocation key) {
            return entries.get(key);
        }
    }
}
