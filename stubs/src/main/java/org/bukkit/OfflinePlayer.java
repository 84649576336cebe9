// Stand-in for the server's API (Bukkit OfflinePlayer).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOp();
}
