// Stand-in for the server's API (Bukkit World): a world is known by its name alone.
package org.bukkit;

public interface World {
    String getName();
}
