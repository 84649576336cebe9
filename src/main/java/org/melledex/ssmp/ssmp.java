/*
 * Serves as the plugin's entry point. On enable it makes sure config.yml exists with every module
 * default, then builds the core services (ranks, permissions, placeholders, sounds). Each module
 * whose modules.<name>.enabled flag is true, or missing, is then constructed, registered as a
 * listener and bound to its commands. Economy is built before shop, scoreboard and auction, which
 * are skipped when it is off. The tablist, scoreboard, homes, ender chest, warps and menu are kept
 * in fields so onDisable can stop the timed ones and getters can hand them out. The class also
 * listens itself, for a join greeting and for a fallback handler for clicks in the "SSMP | Menu"
 * window when the menu module is off.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class ssmp extends JavaPlugin implements Listener {

    private ssmpranks ranks;
    private ssmppermissions permissions;
    private ssmpsoundsystem sounds;
    private ssmpplaceholders placeholders;
    /**
     * Stays null when the tablist module is off, like the scoreboard below; onDisable checks for
     * null before stopping either.
     */
    private ssmptablist tablist;
    private ssmpscoreboard scoreboard;
    private ssmpauction auction;
    private ssmpeconomycommands economyCommands;
    private ssmpenderchest enderChest;
    private ssmphomes homes;
    private ssmpwarps warps;
    private ssmpmenu menu;

    @Override
    public void onEnable() {
        // Must run before any isEnabled call, since isEnabled reads getConfig and createConfig
        // writes the defaults that make every module key present.
        createConfig();
        // Registers only this class's own handlers (join greeting and the fallback menu); each
        // module registers its listener separately below.
        getServer().getPluginManager().registerEvents(this, this);

        // Core (required)
        ranks = new ssmpranks(this);
        // These core services are built whatever the modules.ranks and modules.permissions flags
        // say; the one ranks instance is shared with permissions, placeholders, tablist and chat.
        permissions = new ssmppermissions(this, ranks);
        placeholders = new ssmpplaceholders(this, ranks);
        // Built before every module that takes sounds, since chat, shop, menu and auction receive
        // it in their constructors.
        sounds = new ssmpsoundsystem(this);
        ssmprankcommands rankCommands = new ssmprankcommands(ranks, permissions);

        // Tablist
        if (isEnabled("tablist")) {
            tablist = new ssmptablist(this, ranks);
            getServer().getPluginManager().registerEvents(tablist, this);
            // Started only after its listener is registered; onDisable calls the matching stop.
            tablist.start();
        }

        // Chat formatting
        if (isEnabled("chat")) {
            // Held only in a local, so nothing else in this class can reach it after registration.
            chatformatting chatFormatting = new chatformatting(this, ranks, sounds);
            getServer().getPluginManager().registerEvents(chatFormatting, this);
        }

        // SSMP command
        if (getCommand("ssmp") != null) {
            // getCommand returns null for a command not declared in plugin.yml, so each binding
            // here is guarded rather than assumed.
            getCommand("ssmp").setExecutor(new ssmpcommand(this, rankCommands, sounds));
        }

        // Economy (needed by shop, scoreboard, auction)
        ssmpeconomy economy = null;
        // economy is a local that stays null when this module is off, so the shop, scoreboard and
        // auction blocks below are skipped even when their own flags are true.
        if (isEnabled("economy")) {
            economy = new ssmpeconomy(this);
            getServer().getPluginManager().registerEvents(economy, this);
            economyCommands = new ssmpeconomycommands(economy);
            if (getCommand("economy") != null) {
                getCommand("economy").setExecutor(economyCommands);
                getCommand("economy").setTabCompleter(economyCommands);
            }
        }

        // Shop (requires economy)
        if (isEnabled("shop") && economy != null) {
            ssmpshop shop = new ssmpshop(economy, this, sounds);
            getServer().getPluginManager().registerEvents(shop, this);
            if (getCommand("shop") != null) {
                getCommand("shop").setExecutor(shop);
            }
        }

        // Scoreboard (requires economy)
        if (isEnabled("scoreboard") && economy != null) {
            scoreboard = new ssmpscoreboard(economy, this);
            getServer().getPluginManager().registerEvents(scoreboard, this);
            scoreboard.start();
        }

        // Menu and menu item
        if (isEnabled("menu")) {
            // A non-null menu makes onInventoryClick skip its fallback handling.
            menu = new ssmpmenu(this, sounds);
            getServer().getPluginManager().registerEvents(menu, this);
            ssmpmenuitem menuItem = new ssmpmenuitem(this);
            getServer().getPluginManager().registerEvents(menuItem, this);
        }

        // Auction (requires economy)
        if (isEnabled("auction") && economy != null) {
            auction = new ssmpauction(this, economy, permissions, sounds);
            getServer().getPluginManager().registerEvents(auction, this);
            if (getCommand("ah") != null) {
                getCommand("ah").setExecutor(auction);
                getCommand("ah").setTabCompleter(auction);
            }
        }

        // Ender Chest
        if (isEnabled("enderchest")) {
            enderChest = new ssmpenderchest(this);
            getServer().getPluginManager().registerEvents(enderChest, this);
            if (getCommand("enderchest") != null) {
                // The executor always returns true, so the server never prints the command's usage
                // text, even after a refusal.
                getCommand("enderchest").setExecutor((sender, command, label, args) -> {
                    // Pattern matching binds player only when the sender is a player; console and
                    // command blocks get the refusal message.
                    if (!(sender instanceof Player player)) {
                        sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                        return true;
                    }
                    if (!player.hasPermission("ssmp.enderchest.use")) {
                        player.sendMessage(ChatColor.RED + "You don't have permission to use the Ender Chest.");
                        return true;
                    }
                    enderChest.open(player);
                    return true;
                });
            }
        }

        // Homes
        if (isEnabled("homes")) {
            homes = new ssmphomes(this);
            getServer().getPluginManager().registerEvents(homes, this);
            ssmphomecommands homeCommands = new ssmphomecommands(homes);
            if (getCommand("sethome") != null) getCommand("sethome").setExecutor(homeCommands);
            if (getCommand("home") != null) getCommand("home").setExecutor(homeCommands);
            if (getCommand("homes") != null) getCommand("homes").setExecutor(homeCommands);
            if (getCommand("delhome") != null) getCommand("delhome").setExecutor(homeCommands);
        }

        // Warps
        if (isEnabled("warps")) {
            warps = new ssmpwarps(this);
            getServer().getPluginManager().registerEvents(warps, this);
            ssmpwarpcommands warpCommands = new ssmpwarpcommands(warps);
            if (getCommand("setwarp") != null) getCommand("setwarp").setExecutor(warpCommands);
            if (getCommand("warp") != null) getCommand("warp").setExecutor(warpCommands);
            if (getCommand("warps") != null) getCommand("warps").setExecutor(warpCommands);
            if (getCommand("delwarp") != null) getCommand("delwarp").setExecutor(warpCommands);
        }

        getLogger().info("Alex's Simple Server Plugin has been enabled.");
        getLogger().info("Contact Alex (Check on mod-download-page) for support");
    }

    @Override
    public void onDisable() {
        // Only modules that were created and started are stopped; both fields are null when their
        // module was off at enable.
        if (tablist != null) tablist.stop();
        if (scoreboard != null) scoreboard.stop();
        getLogger().info("SSMP disabled.");
    }

    /**
     * Only the sound system is told to reload here; modules built in onEnable are not rebuilt, so
     * changing a module flag does not add or remove a module until the next enable. Any exception,
     * including the RuntimeException createConfig throws, is logged and turned into false.
     */
    public boolean reloadSSMP() {
        try {
            createConfig();
            // Reads the file again after createConfig has saved the defaults into it.
            reloadConfig();

            if (sounds != null) sounds.reload();

            getLogger().info("SSMP configuration reloaded.");
            return true;
        } catch (Exception e) {
            getLogger().severe("Failed to reload SSMP configuration: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Throws a RuntimeException when the folder or file cannot be made; during onEnable that stops
     * the enable before any module is built.
     */
    private void createConfig() {
        if (!getDataFolder().exists()) {
            if (!getDataFolder().mkdirs()) {
                throw new RuntimeException("Failed to create SSMP data folder.");
            }
        }

        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            try {
                // createNewFile returns false when the file already exists, so a file appearing
                // between the check and this call also counts as a failure.
                if (!configFile.createNewFile()) throw new IOException("Could not create config.yml.");
            } catch (IOException e) {
                throw new RuntimeException("Failed to create config.yml.", e);
            }
        }

        // Loads the file from disk, which may be the empty one just created, so the defaults below
        // are added to what is really stored.
        reloadConfig();
        FileConfiguration config = getConfig();

        // Modules
        config.addDefault("modules.ranks.enabled",       true);
        config.addDefault("modules.permissions.enabled", true);
        config.addDefault("modules.economy.enabled",     true);
        config.addDefault("modules.economy.starting-balance", 1000);
        config.addDefault("modules.shop.enabled",        true);
        config.addDefault("modules.auction.enabled",     true);
        config.addDefault("modules.auction.max-auction-price", 1000000);
        config.addDefault("modules.auction.negate-buy-price",     0);
        config.addDefault("modules.auction.max-pages",           10);
        config.addDefault("modules.auction.non-sellable-items", List.of("COMPASS"));
        config.addDefault("modules.tablist.enabled",     true);
        config.addDefault("modules.tablist.header.enabled", true);
        config.addDefault("modules.tablist.header.lines", List.of(
                "",
                "<#55FFFF>&cAlex's Tablist",
                "&7Welcome, %player_nickname%",
                ""
        ));
        config.addDefault("modules.tablist.footer.enabled", true);
        config.addDefault("modules.tablist.footer.lines", List.of(
                "",
                "&7Online: &f%online%&7/&f%max_players%",
                "&7This is alex's default tablist. Change in AlexsSimplePlugin/config.yml",
                "Or completely disable this module from there.",
                ""
        ));
        config.addDefault("modules.tablist.player-list.enabled", true);
        config.addDefault("modules.tablist.player-list.format", "%player_prefix%%player_nickname%%player_suffix% &8\u2022 &7%ping%ms");
        config.addDefault("modules.scoreboard.enabled",  true);
        config.addDefault("modules.chat.enabled", true);
        config.addDefault("modules.placeholders.enabled", true);
        config.addDefault("modules.menu.enabled", true);
        config.addDefault("modules.enderchest.enabled",   true);
        config.addDefault("modules.enderchest.doubled",   false);
        config.addDefault("modules.homes.enabled",        true);
        config.addDefault("modules.homes.max-homes",      3);
        config.addDefault("modules.warps.enabled",        true);
        // With copyDefaults on, saveConfig writes every default key the file lacks and leaves
        // existing values alone; for example a file holding only modules.shop.enabled: false gains
        // all other keys and keeps the shop off.
        config.options().copyDefaults(true);
        saveConfig();
    }

    // Null for a module that is off.
    public ssmphomes getHomes() {
        return homes;
    }

    public ssmpenderchest getEnderChest() {
        return enderChest;
    }

    public ssmpwarps getWarps() {
        return warps;
    }

    public ssmpmenu getMenu() {
        return menu;
    }

    /**
     * getBoolean returns the default true when the key is missing or not a boolean, so a module is
     * on unless explicitly set to false.
     */
    private boolean isEnabled(String module) {
        return getConfig().getBoolean("modules." + module + ".enabled", true);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        event.getPlayer().sendMessage("Hello, " + event.getPlayer().getName() + "!");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Color codes are stripped so a colored title still matches the plain text.
        String title = ChatColor.stripColor(event.getView().getTitle());
        if (!"SSMP | Menu".equals(title)) return;
        // With the menu module on, /ssmp opens ssmpmenu, which handles its own clicks.
        if (menu != null) return;

        // Every click while this window is open is cancelled, in the player's own inventory too,
        // so nothing can be taken out of or put into the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots below the top inventory's size index the menu itself. With 9-slot rows, slot
        // 20 is row 3, column 3 (20 = 2 × 9 + 2). Windows close and open on the next tick, since
        // the API forbids it inside a click event.
        int slot = event.getRawSlot();
        if (slot == 20) {
            // isEnabled reads the live config, so after a reload turns the shop off this button
            // stops working even though the command stays bound.
            if (!isEnabled("shop")) return;
            sounds.play(player, "menu-click"); Bukkit.getScheduler().runTask(this, () -> { player.closeInventory(); player.performCommand("shop"); });
        } else if (slot == 22) {
            if (!isEnabled("auction")) return;
            sounds.play(player, "menu-click"); Bukkit.getScheduler().runTask(this, () -> { player.closeInventory(); player.performCommand("ah"); });
        } else if (slot == 24) {
            // This slot only plays the click sound and writes a log line; the window stays open.
            sounds.play(player, "menu-click"); Bukkit.getLogger().info(player.getName() + " just tried to support the creator. How friendly!");
        } else if (slot == 29) {
            // homes being null covers a module that was off at enable; the isEnabled check also
            // covers one switched off by a later reload.
            if (homes == null || !isEnabled("homes")) return;
            sounds.play(player, "menu-click"); Bukkit.getScheduler().runTask(this, () -> { player.closeInventory(); homes.openGUI(player); });
        } else if (slot == 31) {
            if (enderChest == null || !isEnabled("enderchest")) return;
            // Uses the same permission node as the /enderchest command, so the button cannot open
            // more than the command would.
            if (!player.hasPermission("ssmp.enderchest.use")) return;
            sounds.play(player, "menu-click"); Bukkit.getScheduler().runTask(this, () -> { player.closeInventory(); enderChest.open(player); });
        } else if (slot == 33) {
            if (warps == null || !isEnabled("warps")) return;
            sounds.play(player, "menu-click"); Bukkit.getScheduler().runTask(this, () -> { player.closeInventory(); warps.openGUI(player); });
        }
    }
}
