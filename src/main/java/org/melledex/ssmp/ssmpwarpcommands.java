/*
 * Handles the setwarp, delwarp, warp and warps commands for players and passes lowercased warp
 * names to the shared ssmpwarps store. Each call is first refused for non-player senders and while
 * the warps module is disabled. It is then checked for that command's permission and argument
 * count before the store is touched. Store methods return false on failure, which becomes a red
 * chat message, and every handled case returns true so no extra usage text is added.
 */
package org.melledex.ssmp;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ssmpwarpcommands implements CommandExecutor {
    /**
     * Store that holds the warp data and opens the menu; all four commands go through it.
     */
    private final ssmpwarps warps;

    public ssmpwarpcommands(ssmpwarps warps) {
        this.warps = warps;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Warps need a player's location and a player to teleport, so the console and command
        // blocks get a message instead.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Checked before any permission check, so a disabled module blocks every subcommand even
        // for permitted players.
        if (!warps.isEnabled()) {
            player.sendMessage(ChatColor.RED + "Warps are currently disabled.");
            return true;
        }

        // Dispatch uses the registered command name, not the typed label, so aliases reach the
        // same branch.
        switch (command.getName().toLowerCase()) {
            case "setwarp" -> {
                if (!player.hasPermission("ssmp.warps.set")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to set warps.");
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /setwarp <name>");
                    return true;
                }
                String name = args[0].toLowerCase();
                // Applied after lowercasing, so "Spawn" passes as "spawn"; dots are excluded, so a
                // name cannot create a nested YAML path such as a.b.
                if (!name.matches("[a-z0-9_-]{1,32}")) {
                    player.sendMessage(ChatColor.RED + "Warp names may only contain letters, numbers, _ and -.");
                    return true;
                }
                if (!warps.setWarp(name, player.getLocation())) {
                    player.sendMessage(ChatColor.RED + "Failed to set warp.");
                    return true;
                }
                player.sendMessage(ChatColor.GREEN + "Warp " + ChatColor.AQUA + name + ChatColor.GREEN + " set.");
                return true;
            }
            case "delwarp" -> {
                if (!player.hasPermission("ssmp.warps.delete")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to delete warps.");
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /delwarp <name>");
                    return true;
                }
                // Not checked against the pattern; an unknown or malformed name simply finds no
                // section and reports that the warp doesn't exist.
                String name = args[0].toLowerCase();
                if (!warps.deleteWarp(name)) {
                    player.sendMessage(ChatColor.RED + "That warp doesn't exist.");
                    return true;
                }
                player.sendMessage(ChatColor.GREEN + "Deleted warp " + ChatColor.AQUA + name + ChatColor.GREEN + ".");
                return true;
            }
            case "warp" -> {
                if (!player.hasPermission("ssmp.warps.use")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use warps.");
                    return true;
                }
                // No argument opens the menu, one argument teleports directly, and two or more
                // show usage.
                if (args.length == 0) {
                    warps.openGUI(player);
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /warp [name]");
                    return true;
                }
                String name = args[0].toLowerCase();
                // False also comes back when the teleport itself fails, so this one message covers
                // several causes.
                if (!warps.teleportWarp(player, name)) {
                    player.sendMessage(ChatColor.RED + "That warp doesn't exist or its world is unavailable.");
                    return true;
                }
                player.sendMessage(ChatColor.GREEN + "Teleported to " + ChatColor.AQUA + name + ChatColor.GREEN + ".");
                return true;
            }
            case "warps" -> {
                if (!player.hasPermission("ssmp.warps.use")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use warps.");
                    return true;
                }
                warps.openGUI(player);
                return true;
            }
            // Returning false makes Bukkit show the command's usage text from the plugin
            // description.
            default -> {
                return false;
            }
        }
    }
}
