// Stand-in for the server's API (Bukkit DisplaySlot).
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
