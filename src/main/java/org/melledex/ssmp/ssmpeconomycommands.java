package org.melledex.ssmp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves /economy. With no argument or "balance" it shows the sender's own balance, and set, give
 * and take change an online player's balance. Every handled path returns true so Bukkit never
 * prints its usage text.
 */
public class ssmpeconomycommands implements CommandExecutor, TabCompleter {
    /**
     * The subcommands that change a balance, each followed by a player and an amount.
     */
    private static final List<String> CHANGES = List.of("set", "give", "take");

    private final ssmpeconomy economy;

    public ssmpeconomycommands(ssmpeconomy economy) {
        this.economy = economy;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("balance")) {
            // Only a player has a balance of their own.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                return true;
            }
            player.sendMessage(ChatColor.GREEN + "Your balance is $" + economy.getPlayerBalance(player));
            return true;
        }

        String sub = args[0].toLowerCase();
        if (!CHANGES.contains(sub)) {
            sender.sendMessage(ChatColor.RED + "Usage: /economy [balance|set|give|take <player> <amount>]");
            return true;
        }
        // The console has every Bukkit permission, so it can change balances too.
        if (!sender.hasPermission("ssmp.economy.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to change balances.");
            return true;
        }
        if (args.length != 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /economy " + sub + " <player> <amount>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "That player is not online.");
            return true;
        }

        int amount;
        try {
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid amount.");
            return true;
        }

        // Each of these tells the target the result.
        switch (sub) {
            case "set" -> economy.setPlayerBalance(target, amount);
            case "give" -> economy.addPlayerBalance(target, amount);
            default -> economy.removePlayerBalance(target, amount);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("balance");
            suggestions.addAll(CHANGES);

            return suggestions.stream()
                    .filter(value -> value.startsWith(args[0].toLowerCase()))
                    .toList();
        }

        if (args.length == 2 && CHANGES.contains(args[0].toLowerCase())) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .toList();
        }

        return List.of();
    }
}
