// Stand-in for Minecraft's ClientLevel, not the game's code: a dimension and a scoreboard.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    private final ResourceKey dimension;
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ResourceKey dimension) {
        this.dimension = dimension;
    }

    public ResourceKey m_46472_() { // dimension
        return dimension;
    }

    public Scoreboard m_6188_() { // getScoreboard
        return scoreboard;
    }
}
