// Stand-in for the server's API (Bukkit Scoreboard).
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);

    Objective getObjective(String name);

    Team registerNewTeam(String name);

    Set<Team> getTeams();
}
