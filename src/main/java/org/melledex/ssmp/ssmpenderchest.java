package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Opens a player's ender chest. With modules.enderchest.doubled on, it opens a 54-slot chest whose
 * first 27 slots are the player's own ender chest and whose other 27 are kept in
 * enderchest/enderchest.yml under players.<uuid>.<slot>. Both parts are written back on close.
 */
public class ssmpenderchest implements Listener {

    private static final String TITLE = "SSMP | Ender Chest";
    private static final int ENDER_CHEST_SIZE = 27;

    private final ssmp plugin;
    private final File enderChestFile;
    private final YamlConfiguration enderChestData;

    public ssmpenderchest(ssmp plugin) {
        this.plugin = plugin;

        File folder = new File(plugin.getDataFolder(), "enderchest");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        enderChestFile = new File(folder, "enderchest.yml");
        if (!enderChestFile.exists()) {
            try {
                enderChestFile.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        enderChestData = YamlConfiguration.loadConfiguration(enderChestFile);
    }

    public void open(Player player) {
        // Read on every open, so a reload that flips the setting applies to the next open.
        if (!plugin.getConfig().getBoolean("modules.enderchest.doubled", false)) {
            player.openInventory(player.getEnderChest());
            return;
        }

        Inventory inventory = Bukkit.createInventory(null, ENDER_CHEST_SIZE * 2, ChatColor.DARK_AQUA + TITLE);
        String path = "players." + player.getUniqueId();

        for (int slot = 0; slot < ENDER_CHEST_SIZE; slot++) {
            inventory.setItem(slot, player.getEnderChest().getItem(slot));
            inventory.setItem(ENDER_CHEST_SIZE + slot, enderChestData.getItemStack(path + "." + slot));
        }

        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // The doubled chest is recognised by its colour-stripped title, like the other SSMP menus.
        if (!TITLE.equals(ChatColor.stripColor(event.getView().getTitle()))) return;
        if (!(event.getPlayer() instanceof Player player)) return;

        Inventory inventory = event.getInventory();
        String path = "players." + player.getUniqueId();

        // Cleared first, so slots that were emptied are not kept.
        enderChestData.set(path, null);

        for (int slot = 0; slot < ENDER_CHEST_SIZE; slot++) {
            player.getEnderChest().setItem(slot, inventory.getItem(slot));
            enderChestData.set(path + "." + slot, inventory.getItem(ENDER_CHEST_SIZE + slot));
        }

        save();
    }

    private void save() {
        try {
            enderChestData.save(enderChestFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
