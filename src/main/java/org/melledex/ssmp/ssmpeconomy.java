/*
 * Keeps integer balances in economy/economy.yml under the plugin's data folder, at
 * "players.<uuid>.balance", with the player's name beside it. The constructor creates the folders
 * and file and loads them once into memory, and every change writes the whole file back through
 * saveEconomy. The join listener gives a first-time player the configured starting balance and
 * refreshes the stored name for a returning one. Writes do nothing when modules.economy.enabled is
 * false, but getPlayerBalance still reads.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class ssmpeconomy implements Listener {
    /**
     * plugin files and loaded configuration used by the SSMP economy module.
     */
    private final ssmp plugin;
    private final File mainFolder;
    private final File economyFolder;
    private final File economyStorageFile;
    /**
     * Loaded only in the constructor, so edits made to the file on disk while the server runs are
     * not seen and are overwritten by the next save.
     */
    private final YamlConfiguration economyData;

    /**
     * Creates the SSMP economy module.
     *
     * @param plugin plugin instance
     */
    public ssmpeconomy(ssmp plugin) {
        this.plugin = plugin;
        this.mainFolder = plugin.getDataFolder();
        this.economyFolder = new File(mainFolder, "economy");
        this.economyStorageFile = new File(economyFolder, "economy.yml");

        // Make sure the required folders exist.
        if (!mainFolder.exists()) {
            // mkdirs also creates missing parents; the folder must exist before createNewFile can
            // make the file.
            mainFolder.mkdirs();
        }
        if (!economyFolder.exists()) {
            economyFolder.mkdirs();
        }

        // Create the storage file if it is missing.
        if (!economyStorageFile.exists()) {
            try {
                economyStorageFile.createNewFile();
            } catch (IOException e) {
                // Wrapping the IOException makes construction fail outright when the file cannot
                // be created.
                throw new RuntimeException(e);
            }
        }
        this.economyData = YamlConfiguration.loadConfiguration(economyStorageFile);
    }

    private boolean isEnabled() {
        return plugin.getConfig().getBoolean("modules.economy.enabled", true);
    }

    private int getStartingBalance() {
        // Read only when a player first joins; later changes to it do not touch existing balances.
        return plugin.getConfig().getInt("modules.economy.starting-balance", 1000);
    }

    public int getPlayerBalance(Player player) {
        String uuid = player.getUniqueId().toString();
        // getInt yields 0 for a missing path, so a player with no entry reads as 0. No enabled
        // check is made here.
        return economyData.getInt("players." + uuid + ".balance");
    }

    public void setPlayerBalance(Player player, int balance) {
        // When disabled, nothing is stored and no message is sent.
        if (!isEnabled()) {
            return;
        }
        String uuid = player.getUniqueId().toString();
        economyData.set("players." + uuid + ".balance", balance);
        saveEconomy();
        player.sendMessage(ChatColor.GREEN + player.getName() + "'s balance set to $" + balance);
    }

    /**
     * amount is a change, not a new total. A missing entry counts as 0, and a negative value
     * lowers the balance.
     */
    public void addPlayerBalance(OfflinePlayer player, int amount) {
        if (!isEnabled()) {
            return;
        }
        String uuid = player.getUniqueId().toString();
        int currentBalance = economyData.getInt("players." + uuid + ".balance");
        // For example, a balance of 1000 plus an amount of -250 stores 750.
        int finalBalance = currentBalance + amount;
        economyData.set("players." + uuid + ".balance", finalBalance);
        saveEconomy();
        // Only an online player is told; an offline one sees the balance on the next join.
        if (player instanceof Player online) {
            online.sendMessage(ChatColor.GREEN + online.getName() + " received $" + amount);
        }
    }

    public void removePlayerBalance(Player player, int amount) {
        if (!isEnabled()) {
            return;
        }
        String uuid = player.getUniqueId().toString();
        int currentBalance = economyData.getInt("players." + uuid + ".balance");
        // The result is stored as is; for example, 100 minus 150 stores -50.
        int finalBalance = currentBalance - amount;
        economyData.set("players." + uuid + ".balance", finalBalance);
        saveEconomy();
        player.sendMessage(ChatColor.GREEN + player.getName() + " lost $" + amount);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!isEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        String uuid = player.getUniqueId().toString();
        String path = "players." + uuid;
        // A returning player keeps their balance. The name is rewritten so a renamed player's
        // entry stays current, and the early return means the starting balance is granted only
        // once per UUID.
        if (economyData.contains(path + ".balance")) {
            event.getPlayer().sendMessage(ChatColor.GREEN + event.getPlayer().getName() + " has $" + economyData.getInt(path + ".balance"));
            economyData.set(path + ".name", player.getName());
            saveEconomy();
            return;
        }
        int startingBalance = getStartingBalance();
        // With the default setting, a new player is stored at 1000.
        economyData.set(path + ".balance", startingBalance);
        economyData.set(path + ".name", player.getName());
        saveEconomy();

        event.getPlayer().sendMessage(ChatColor.GREEN + event.getPlayer().getName() + " has $" + startingBalance);
    }

    private void saveEconomy() {
        try {
            // Writes the whole in-memory config, so each single change rewrites every player's
            // entry.
            economyData.save(economyStorageFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
