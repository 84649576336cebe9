// Stand-in for the server's API (Bukkit Score).
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}
