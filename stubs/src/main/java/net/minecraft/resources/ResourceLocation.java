// Stand-in for Minecraft's ResourceLocation, not the game's code: a namespace:path id, equal by value.
package net.minecraft.resources;

import java.util.regex.Pattern;

public record ResourceLocation(String namespace, String path) {
    private static final Pattern VALID = Pattern.compile("(?:([a-z0-9_.-]+):)?([a-z0-9_./-]+)");

    public static ResourceLocation m_135820_(String text) { // tryParse: null where the text is no valid id
        var matcher = VALID.matcher(text);
        if (!matcher.matches()) return null;
        return new ResourceLocation(matcher.group(1) != null ? matcher.group(1) : "minecraft", matcher.group(2));
    }

    public String m_135815_() { // getPath
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
