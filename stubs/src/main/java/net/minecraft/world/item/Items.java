// Stand-in for Minecraft's Items, not the game's code.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = new Item(ResourceLocation.m_135820_("air")); // AIR
}
