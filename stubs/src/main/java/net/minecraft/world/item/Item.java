// Stand-in for Minecraft's Item, not the game's code: an item knows its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public record Item(ResourceLocation id) {}
