/*
 * Dispatches the rank subcommands: it checks the sender and permissions, validates arguments and
 * turns each action into calls on the rank store, reporting every outcome back as a chat message.
 * handle is the only entry point. Permission is checked in two stages, first "ssmp.rank.use" for
 * the whole command and then a per-action node inside each mutating handler. The listing and info
 * handlers need only the first. Rank identifiers from arguments are lowercased before lookup,
 * while player names are matched exactly against online players. All rank state lives in the rank
 * store, so this class holds no state of its own beyond its two collaborators.
 */
package org.melledex.ssmp;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ssmprankcommands {

    private final ssmpranks ranks;
    private final ssmppermissions permissions;

    public ssmprankcommands(ssmpranks ranks, ssmppermissions permissions) {
        this.ranks = ranks;
        this.permissions = permissions;
    }

    /**
     * args[0] is the word that routed here and is never read; args[1] picks the action and later
     * indexes carry its operands. Every path returns true, so every error is reported by a message
     * here rather than by the return value.
     */
    public boolean handle(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use rank commands.");
            return true;
        }

        if (!permissions.hasPermission(player, "ssmp.rank.use")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use rank commands.");
            return true;
        }

        // A missing action shows the help text instead of failing.
        if (args.length < 2) {
            sendHelp(player);
            return true;
        }

        // Lowercasing lets "LIST" and "list" both reach the same case; an unknown action falls
        // through to help.
        String sub = args[1].toLowerCase();

        switch (sub) {
            case "list" -> listRanks(player);
            case "create" -> createRank(player, args);
            case "delete" -> deleteRank(player, args);
            case "give" -> giveRank(player, args);
            case "remove" -> removeRank(player, args);
            case "setprefix" -> setPrefix(player, args);
            case "setsuffix" -> setSuffix(player, args);
            case "setname" -> setName(player, args);
            case "info" -> rankInfo(player, args);
            default -> sendHelp(player);
        }

        return true;
    }

    private void listRanks(Player player) {
        List<String> list = ranks.getRanks();

        player.sendMessage(ChatColor.DARK_AQUA + "SSMP Ranks");

        if (list.isEmpty()) {
            player.sendMessage(ChatColor.GRAY + "No ranks exist.");
            return;
        }

        for (String rank : list) {
            player.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + rank);
        }
    }

    private void createRank(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.create")) {
            noPermission(player);
            return;
        }

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank create <rank>");
            return;
        }

        // The identifier is lowercased, so "VIP" and "vip" count as one rank; the duplicate check
        // below uses that same form.
        String rank = args[2].toLowerCase();

        if (ranks.rankExists(rank)) {
            player.sendMessage(ChatColor.RED + "That rank already exists.");
            return;
        }

        String display = rank;

        // Any words after the identifier are joined into the display name. "create vip Very
        // Important" gives display "Very Important" and prefix "&7[Very Important] ", while
        // "create vip" uses "vip" for both.
        if (args.length >= 4) {
            display = joinArguments(args, 3);
        }

        String prefix = "&7[" + display + "] ";
        String suffix = "";

        // Success is reported only when the store accepts the rank; if it refuses, no message is
        // sent.
        if (ranks.createRank(rank, display, prefix, suffix)) {
            player.sendMessage(ChatColor.GREEN + "Created rank " + ChatColor.WHITE + rank);
        }
    }

    private void deleteRank(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.delete")) {
            noPermission(player);
            return;
        }

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank delete <rank>");
            return;
        }

        String rank = args[2].toLowerCase();

        // Existence is checked before the default guard, so a missing "default" rank gives the
        // not-exist message.
        if (!ranks.rankExists(rank)) {
            player.sendMessage(ChatColor.RED + "That rank does not exist.");
            return;
        }

        if (rank.equals("default")) {
            player.sendMessage(ChatColor.RED + "The default rank cannot be deleted.");
            return;
        }

        if (ranks.deleteRank(rank)) {
            player.sendMessage(ChatColor.GREEN + "Deleted rank " + ChatColor.WHITE + rank);
        }
    }

    private void giveRank(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.give")) {
            noPermission(player);
            return;
        }

        if (args.length < 4) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank give <player> <rank>");
            return;
        }

        // Exact, case-sensitive name match against online players only, so offline players cannot
        // be given a rank here.
        Player target = Bukkit.getPlayerExact(args[2]);

        if (target == null) {
            player.sendMessage(ChatColor.RED + "That player is not online.");
            return;
        }

        String rank = args[3].toLowerCase();

        if (!ranks.rankExists(rank)) {
            player.sendMessage(ChatColor.RED + "That rank does not exist.");
            return;
        }

        if (ranks.setPlayerRank(target, rank)) {
            player.sendMessage(ChatColor.GREEN + "Set " + ChatColor.WHITE + target.getName() + ChatColor.GREEN + "'s rank to " + ChatColor.WHITE + rank);
            // The target's new display name is read back from the store after the change, not
            // taken from the argument.
            target.sendMessage(ChatColor.GREEN + "Your rank is now " + ChatColor.WHITE + ranks.getPlayerRankDisplayName(target));
        }
    }

    private void removeRank(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.remove")) {
            noPermission(player);
            return;
        }

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank remove <player>");
            return;
        }

        Player target = Bukkit.getPlayerExact(args[2]);

        if (target == null) {
            player.sendMessage(ChatColor.RED + "That player is not online.");
            return;
        }

        // A false result is read as the player already being on the default rank; the store
        // decides that, and this is the only message given for it.
        if (ranks.removePlayerRank(target)) {
            player.sendMessage(ChatColor.GREEN + "Removed " + ChatColor.WHITE + target.getName() + ChatColor.GREEN + "'s rank.");
            target.sendMessage(ChatColor.GREEN + "Your rank is now " + ChatColor.WHITE + ranks.getPlayerRankDisplayName(target));
        } else {
            player.sendMessage(ChatColor.YELLOW + "That player is already using the default rank.");
        }
    }

    private void setPrefix(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.setprefix")) {
            noPermission(player);
            return;
        }

        if (args.length < 4) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank setprefix <rank> <prefix>");
            return;
        }

        String rank = args[2].toLowerCase();
        // The prefix can span several words; everything from index 3 on is kept with single spaces
        // between words.
        String prefix = joinArguments(args, 3);

        // Existence is not checked separately here: a false result from the setter is taken to
        // mean the rank is missing.
        if (!ranks.setRankPrefix(rank, prefix)) {
            player.sendMessage(ChatColor.RED + "That rank does not exist.");
            return;
        }

        player.sendMessage(ChatColor.GREEN + "Updated the prefix of " + ChatColor.WHITE + rank);
    }

    private void setSuffix(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.setsuffix")) {
            noPermission(player);
            return;
        }

        if (args.length < 4) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank setsuffix <rank> <suffix>");
            return;
        }

        String rank = args[2].toLowerCase();
        String suffix = joinArguments(args, 3);

        if (!ranks.setRankSuffix(rank, suffix)) {
            player.sendMessage(ChatColor.RED + "That rank does not exist.");
            return;
        }

        player.sendMessage(ChatColor.GREEN + "Updated the suffix of " + ChatColor.WHITE + rank);
    }

    private void setName(Player player, String[] args) {
        if (!permissions.hasPermission(player, "ssmp.rank.setname")) {
            noPermission(player);
            return;
        }

        if (args.length < 4) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank setname <rank> <name>");
            return;
        }

        String rank = args[2].toLowerCase();
        String name = joinArguments(args, 3);

        if (!ranks.setRankDisplayName(rank, name)) {
            player.sendMessage(ChatColor.RED + "That rank does not exist.");
            return;
        }

        player.sendMessage(ChatColor.GREEN + "Updated the display name of " + ChatColor.WHITE + rank);
    }

    private void rankInfo(Player player, String[] args) {
        // Needs only "ssmp.rank.use", which handle already checked, so any rank user can inspect a
        // rank.
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /ssmp rank info <rank>");
            return;
        }

        String rank = args[2].toLowerCase();

        if (!ranks.rankExists(rank)) {
            player.sendMessage(ChatColor.RED + "That rank does not exist.");
            return;
        }

        player.sendMessage(ChatColor.DARK_AQUA + "Rank: " + ChatColor.WHITE + rank);
        player.sendMessage(ChatColor.GRAY + "Display Name: " + ChatColor.WHITE + ranks.getRankDisplayName(rank));
        // Prefix and suffix are sent without a colour reset in front, so whatever the store
        // returns follows the gray label as is.
        player.sendMessage(ChatColor.GRAY + "Prefix: " + ranks.getRankPrefix(rank));
        player.sendMessage(ChatColor.GRAY + "Suffix: " + ranks.getRankSuffix(rank));
        player.sendMessage(ChatColor.GRAY + "Inherits: " + ChatColor.WHITE + ranks.getInheritedRanks(rank));
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.DARK_AQUA + "SSMP Rank Commands");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank list");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank create <rank> [display-name]");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank delete <rank>");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank give <player> <rank>");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank remove <player>");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank setprefix <rank> <prefix>");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank setsuffix <rank> <suffix>");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank setname <rank> <name>");
        player.sendMessage(ChatColor.GRAY + "/ssmp rank info <rank>");
    }

    /**
     * Joins args[start..] with single spaces; ["rank","setname","vip","Gold","Member"] from index
     * 3 gives "Gold Member". If start is past the end, the result is an empty string.
     */
    private String joinArguments(String[] args, int start) {
        StringBuilder builder = new StringBuilder();

        for (int i = start; i < args.length; i++) {
            if (i > start) builder.append(" ");
            builder.append(args[i]);
        }

        return builder.toString();
    }

    private void noPermission(Player player) {
        player.sendMessage(ChatColor.RED + "You do not have permission to do that.");
    }
}
