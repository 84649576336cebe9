/*
 * Handles the main SSMP command. A first argument of "reload" checks the admin permission and
 * reports whether the plugin reload succeeded, and a first argument of "rank" is handed to the
 * rank command module. Any other call from a player opens a menu. When the plugin supplies a
 * configured menu, that menu opens instead; otherwise a six-row chest inventory is built with a
 * glass-pane frame, module items that appear only when their config flag is on, and a head item
 * showing the player's name, and then the "menu-open" sound plays. Both subcommands are checked
 * before the player test, so non-player senders can use them too.
 */
package org.melledex.ssmp;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ssmpcommand implements CommandExecutor {
    /**
     * plugin and command modules used by the main SSMP menu command.
     */
    private final ssmp plugin;
    /**
     * Receives every call whose first argument is "rank", including calls from non-players.
     */
    private final ssmprankcommands rankCommands;
    /**
     * Used only after the built-in menu opens; the configured-menu path returns before reaching
     * it.
     */
    private final ssmpsoundsystem sounds;

    /**
     * Creates the main SSMP command handler.
     *
     * @param plugin plugin instance
     * @param rankCommands rank command module
     * @param sounds sound module
     */
    public ssmpcommand(ssmp plugin, ssmprankcommands rankCommands, ssmpsoundsystem sounds) {
        this.plugin = plugin;
        this.rankCommands = rankCommands;
        this.sounds = sounds;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The length check guards args[0] on a bare command, and equalsIgnoreCase lets "RELOAD"
        // match as well.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("ssmp.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
                // Returning true even on denial keeps Bukkit from also printing the command's
                // usage text.
                return true;
            }

            // The boolean from reloadSSMP only picks the reply; details of a failure are left to
            // the console, as the message says.
            if (plugin.reloadSSMP()) {
                sender.sendMessage(ChatColor.GREEN + "SSMP configuration reloaded successfully.");
            } else {
                sender.sendMessage(ChatColor.RED + "SSMP configuration reload failed. Check console.");
            }
            return true;
        }
        if (args.length > 0 && args[0].equalsIgnoreCase("rank")) {
            // The whole array is passed on, "rank" still at index 0, and its return value goes
            // straight back to Bukkit, so false there shows the usage text.
            return rankCommands.handle(sender, args);
        }

        // The pattern binding gives the Player variable used by both menu paths below.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("[SORRY] This command can only be executed by players.");
            return true;
        }

        // The menu from menu/config.yml replaces the built-in one when the menu module is on.
        if (plugin.getMenu() != null) {
            // Returning here skips the built-in inventory and the open sound.
            plugin.getMenu().open(player);
            return true;
        }

        // 54 slots make six rows of nine, so a slot index is row times 9 plus column; slot 20 is
        // row 2, column 2. The title alternates two aqua shades across the letters.
        Inventory inv = Bukkit.createInventory(player, 54, ChatColor.DARK_AQUA + "S" + ChatColor.AQUA + "S" + ChatColor.DARK_AQUA + "M" + ChatColor.AQUA + "P" + ChatColor.DARK_GRAY + " | " + ChatColor.GRAY + "Menu");

        // A single pane stack with a blank name is placed in every frame slot.
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        // getItemMeta can be null, so the name is set only when meta exists; the pane is still
        // placed either way.
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        // Fills the top row (slots 0 to 8) and the bottom row (45 to 53).
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, border);
            inv.setItem(45 + i, border);
        }
        // i takes 0, 9, …, 45, so i fills column 0 and i + 8 (8, 17, …, 53) fills column 8;
        // corners are set twice with the same pane.
        for (int i = 0; i < 54; i += 9) {
            inv.setItem(i, border);
            inv.setItem(i + 8, border);
        }

        // getBoolean defaults to true, so a missing key shows the item and only an explicit false
        // hides it; the same holds for each module flag below.
        if (plugin.getConfig().getBoolean("modules.shop.enabled", true)) {
            // Item 1 - Shop
            ItemStack shop = new ItemStack(Material.EMERALD);
            ItemMeta shopMeta = shop.getItemMeta();
            if (shopMeta != null) {
                shopMeta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Shop");
                shopMeta.setLore(List.of(
                        "",
                        ChatColor.GRAY + "Explore a wide category",
                        ChatColor.GRAY + "of items to buy or sell.",
                        "",
                        ChatColor.DARK_GRAY + "\u00bb " + ChatColor.GREEN + "Click to open"
                ));
                shop.setItemMeta(shopMeta);
            }
            // Slot 20 is row 2, column 2.
            inv.setItem(20, shop);
        }

        if (plugin.getConfig().getBoolean("modules.auction.enabled", true)) {
            // Item 2 - Auction House
            ItemStack auction = new ItemStack(Material.LECTERN);
            ItemMeta auctionMeta = auction.getItemMeta();
            if (auctionMeta != null) {
                auctionMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Auction House");
                auctionMeta.setLore(List.of(
                        "",
                        ChatColor.GRAY + "Explore items that other",
                        ChatColor.GRAY + "players have put up for sale.",
                        "",
                        ChatColor.DARK_GRAY + "\u00bb " + ChatColor.LIGHT_PURPLE + "Click to open"
                ));
                auction.setItemMeta(auctionMeta);
            }
            // Slot 22 is row 2, column 4, the middle of the row.
            inv.setItem(22, auction);
        }

        // Item 3 - Support
        ItemStack support = new ItemStack(Material.NETHER_STAR);
        // The support item has no config flag, so it is placed in every built-in menu.
        ItemMeta supportMeta = support.getItemMeta();
        if (supportMeta != null) {
            supportMeta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Support");
            supportMeta.setLore(List.of(
                    "",
                    ChatColor.GRAY + "Support the creator",
                    ChatColor.GRAY + "by clicking this.",
                    "",
                    ChatColor.DARK_GRAY + "\u00bb " + ChatColor.GOLD + "Click to support Robin"
            ));
            support.setItemMeta(supportMeta);
        }
        // Slot 24 is row 2, column 6, mirroring the shop at column 2.
        inv.setItem(24, support);

        // Item 4 - Homes
        if (plugin.getConfig().getBoolean("modules.homes.enabled", true)) {
            ItemStack homes = new ItemStack(Material.ENDER_EYE);
            ItemMeta homesMeta = homes.getItemMeta();
            if (homesMeta != null) {
                homesMeta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Homes");
                homesMeta.setLore(List.of(
                        "",
                        ChatColor.GRAY + "View and manage your homes.",
                        "",
                        ChatColor.DARK_GRAY + "\u00bb " + ChatColor.AQUA + "Click to open"
                ));
                homes.setItemMeta(homesMeta);
            }
            // Slot 29 is row 3, column 2, below the shop.
            inv.setItem(29, homes);
        }

        if (plugin.getConfig().getBoolean("modules.warps.enabled", true)) {
            ItemStack warps = new ItemStack(Material.COMPASS);
            ItemMeta warpsMeta = warps.getItemMeta();
            if (warpsMeta != null) {
                warpsMeta.setDisplayName(ChatColor.BLUE + "" + ChatColor.BOLD + "Warps");
                warpsMeta.setLore(List.of(
                        "",
                        ChatColor.GRAY + "Browse available server warps.",
                        "",
                        ChatColor.DARK_GRAY + "\u00bb " + ChatColor.BLUE + "Click to open"
                ));
                warps.setItemMeta(warpsMeta);
            }
            // Slot 33 is row 3, column 6, below the support item.
            inv.setItem(33, warps);
        }

        // Item 5 - Ender Chest
        if (plugin.getConfig().getBoolean("modules.enderchest.enabled", true)) {
            ItemStack enderChest = new ItemStack(Material.ENDER_CHEST);
            ItemMeta enderChestMeta = enderChest.getItemMeta();
            if (enderChestMeta != null) {
                enderChestMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Ender Chest");
                enderChestMeta.setLore(List.of(
                        "",
                        ChatColor.GRAY + "Open your Ender Chest.",
                        "",
                        ChatColor.DARK_GRAY + "\u00bb " + ChatColor.LIGHT_PURPLE + "Click to open"
                ));
                enderChest.setItemMeta(enderChestMeta);
            }
            // Slot 31 is row 3, column 4, below the auction house.
            inv.setItem(31, enderChest);
        }

        // Player Head Item
        ItemStack playerHead = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta headMeta = playerHead.getItemMeta();
        if (headMeta != null) {
            headMeta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + player.getName());
            headMeta.setLore(List.of(
                    "",
                    ChatColor.GRAY + "Welcome to ",
                    ChatColor.AQUA + "Robin's Simple Plugin",
                    "",
                    ChatColor.DARK_GRAY + "\u00bb " + ChatColor.GRAY + "SSMP Menu"
            ));
            playerHead.setItemMeta(headMeta);
        }
        // Slot 4 is the centre of the top row, so the head replaces the frame pane placed there.
        inv.setItem(4, playerHead);

        player.openInventory(inv);
        // Played after openInventory, so the sound accompanies the open menu.
        sounds.play(player, "menu-open");
        return true;
    }
}
