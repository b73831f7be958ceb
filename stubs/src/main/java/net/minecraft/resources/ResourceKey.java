// Stand-in for Minecraft's ResourceKey, not the game's code.
package net.minecraft.resources;

/**
 * Unlike the game's, these keys aren't interned, so two keys for one id differ.
 */
public class ResourceKey {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_135782_() { // location
        return location;
    }
}
