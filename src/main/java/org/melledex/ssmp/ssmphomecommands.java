/*
 * Handles sethome, home, homes and delhome in one executor by switching on the registered command
 * name. Every branch needs a player sender and the homes module enabled. Each then checks its own
 * permission, lower-cases the home name and calls the homes module, turning a false result into an
 * error message. An unknown command name returns false.
 */
package org.melledex.ssmp;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ssmphomecommands implements CommandExecutor {
    /**
     * homes module used by SSMP home commands.
     */
    private final ssmphomes homes;

    /**
     * Creates the home command handler.
     *
     * @param homes home storage module
     */
    public ssmphomecommands(ssmphomes homes) {
        // The homes module does all storage, teleporting and GUI work; this class only validates
        // input and words the replies.
        this.homes = homes;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        if (!homes.isEnabled()) {
            player.sendMessage(ChatColor.RED + "Homes are currently disabled.");
            return true;
        }

        // getName is the command's registered name, not the typed label, so aliases reach the same
        // case; lower-casing keeps the switch case-insensitive.
        switch (command.getName().toLowerCase()) {
            case "sethome" -> {
                if (!player.hasPermission("ssmp.homes.sethome")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to set homes.");
                    return true;
                }
                // Exactly one argument is accepted, so "/sethome a b" is rejected rather than
                // joined.
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /sethome <name>");
                    return true;
                }
                String name = args[0].toLowerCase();
                // The name is lower-cased before matching, so "Base" passes as "base". It allows 1
                // to 32 of a–z, 0–9, _ and -. Dots are excluded, which keeps the name a single key
                // under the player's homes path.
                if (!name.matches("[a-z0-9_-]{1,32}")) {
                    player.sendMessage(ChatColor.RED + "Home names may only contain letters, numbers, _ and -.");
                    return true;
                }
                // The module is already known to be enabled here, so a false result is reported as
                // the home limit.
                if (!homes.setHome(player, name)) {
                    player.sendMessage(ChatColor.RED + "You have reached your maximum number of homes.");
                    return true;
                }
                player.sendMessage(ChatColor.GREEN + "Home " + ChatColor.AQUA + name + ChatColor.GREEN + " set.");
            }
            case "home", "homes" -> {
                if (!player.hasPermission("ssmp.homes.use")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use homes.");
                    return true;
                }
                // /homes always opens the GUI and ignores any arguments; /home opens it only when
                // given no name.
                if (args.length == 0 || command.getName().equalsIgnoreCase("homes")) {
                    homes.openGUI(player);
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /home [name]");
                    return true;
                }
                String name = args[0].toLowerCase();
                // teleportHome returns false both for a missing home and for a world that is not
                // loaded, so one message covers both.
                if (!homes.teleportHome(player, name)) {
                    player.sendMessage(ChatColor.RED + "That home doesn't exist or its world is unavailable.");
                    return true;
                }
                player.sendMessage(ChatColor.GREEN + "Teleported to " + ChatColor.AQUA + name + ChatColor.GREEN + ".");
            }
            case "delhome" -> {
                if (!player.hasPermission("ssmp.homes.delete")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to delete homes.");
                    return true;
                }
                if (args.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /delhome <name>");
                    return true;
                }
                String name = args[0].toLowerCase();
                // Here the name is not pattern-checked; deleteHome matches only a stored home
                // section, so a name that matches no section simply reports that it doesn't exist.
                if (!homes.deleteHome(player, name)) {
                    player.sendMessage(ChatColor.RED + "That home doesn't exist.");
                    return true;
                }
                player.sendMessage(ChatColor.GREEN + "Deleted home " + ChatColor.AQUA + name + ChatColor.GREEN + ".");
            }
            default -> {
                // Returning false makes Bukkit show the usage text for an unmatched command name.
                return false;
            }
        }
        // Every successful case falls through to here after its confirmation message.
        return true;
    }
}
