// Stand-in for the server's API (Bukkit Plugin).
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
