// Stand-in for Minecraft's MultiPlayerGameMode, not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    public GameType gameType = GameType.SURVIVAL;

    public GameType m_105295_() { // getPlayerMode
        return gameType;
    }
}
