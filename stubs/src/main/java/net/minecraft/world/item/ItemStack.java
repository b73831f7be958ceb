// Stand-in for Minecraft's ItemStack, not the game's code.
package net.minecraft.world.item;

public record ItemStack(Item item) {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_); // EMPTY

    public boolean m_41619_() { // isEmpty
        return item == Items.f_41852_;
    }
}
