// Stand-in for the server's API (Bukkit Keyed).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
