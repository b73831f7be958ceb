// Stand-in for Minecraft's Score, not the game's code.
package net.minecraft.world.scores;

public class Score {
    private final String owner;
    private final int score;

    public Score(String owner, int score) {
        this.owner = owner;
        this.score = score;
    }

    public String m_83405_() { // getOwner
        return owner;
    }

    public int m_83400_() { // getScore
        return score;
    }
}
