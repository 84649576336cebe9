// Stand-in for the server's API (Bukkit CommandSender).
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);
}
