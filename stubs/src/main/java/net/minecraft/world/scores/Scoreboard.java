// Stand-in for Minecraft's Scoreboard, not the game's code: objectives and the players' scores in them.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Score>> scores = new LinkedHashMap<>();

    public Objective m_83477_(String name) { // getObjective: null where none
        return objectives.get(name);
    }

    /**
     * Insertion order here; the game returns them sorted by score.
     */
    public Collection<Score> m_83498_(Objective objective) { // getPlayerScores
        return scores.getOrDefault(objective, Map.of()).values();
    }

    // Sets a player's score, making the objective when it is new
    public void setScore(String player, String objectiveName, int value) {
        Objective objective = objectives.computeIfAbsent(objectiveName, Objective::new);
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(player, new Score(player, value));
    }
}
