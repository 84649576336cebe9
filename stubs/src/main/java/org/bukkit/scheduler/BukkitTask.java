// Stand-in for the server's API (Bukkit BukkitTask).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
