// Stand-in for Minecraft's GameType, not the game's code.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String m_46405_() { // getName
        return name().toLowerCase(Locale.ROOT);
    }
}
