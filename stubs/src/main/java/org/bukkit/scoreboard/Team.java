// Stand-in for the server's API (Bukkit Team).
package org.bukkit.scoreboard;

public interface Team {
    String getName();

    void addEntry(String entry);

    void setPrefix(String prefix);

    void unregister();
}
