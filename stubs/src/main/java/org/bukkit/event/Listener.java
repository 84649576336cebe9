// Stand-in for the server's API (Bukkit Listener).
package org.bukkit.event;

public interface Listener {
}
