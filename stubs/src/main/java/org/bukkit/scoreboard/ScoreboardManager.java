// Stand-in for the server's API (Bukkit ScoreboardManager).
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getNewScoreboard();
}
