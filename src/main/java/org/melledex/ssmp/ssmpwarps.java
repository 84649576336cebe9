/*
 * Keeps named warp locations in warps/warps.yml under the plugin data folder, loaded into memory
 * once at construction and written back after each set or delete. Each warp is a section
 * warps.<name> holding world, x, y, z, yaw and pitch. openGUI shows the warps as compass items in
 * a chest menu. onInventoryClick recognises that menu by its uncoloured title and teleports using
 * the item's uncoloured display name, so both places must use the same title and name text.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ssmpwarps implements Listener {
    private final ssmp plugin;
    private final File warpsFile;
    /**
     * In-memory copy of the file; all reads come from here, so edits made to the file while the
     * server runs are not seen.
     */
    private final YamlConfiguration warpsData;

    public ssmpwarps(ssmp plugin) {
        this.plugin = plugin;

        File folder = new File(plugin.getDataFolder(), "warps");
        // Startup fails with an unchecked exception if the folder or file cannot be created.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new RuntimeException("Failed to create warps folder.");
        }

        warpsFile = new File(folder, "warps.yml");
        if (!warpsFile.exists()) {
            try {
                if (!warpsFile.createNewFile()) {
                    throw new IOException("Could not create warps.yml.");
                }
            } catch (IOException e) {
                throw new RuntimeException("Failed to create warps.yml.", e);
            }
        }

        warpsData = YamlConfiguration.loadConfiguration(warpsFile);
    }

    public boolean isEnabled() {
        // A missing key counts as enabled.
        return plugin.getConfig().getBoolean("modules.warps.enabled", true);
    }

    public boolean setWarp(String name, Location location) {
        if (!isEnabled()) {
            return false;
        }

        name = name.toLowerCase();
        String base = "warps." + name;
        // The world is stored by name, so the warp works only while a world of that name is
        // loaded.
        warpsData.set(base + ".world", location.getWorld().getName());
        warpsData.set(base + ".x", location.getX());
        warpsData.set(base + ".y", location.getY());
        warpsData.set(base + ".z", location.getZ());
        warpsData.set(base + ".yaw", location.getYaw());
        warpsData.set(base + ".pitch", location.getPitch());
        save();
        return true;
    }

    public boolean deleteWarp(String name) {
        String path = "warps." + name.toLowerCase();
        // A warp is a section; a name with a dot could otherwise address one of its fields.
        if (warpsData.getConfigurationSection(path) == null) {
            return false;
        }
        warpsData.set(path, null);
        save();
        return true;
    }

    public boolean teleportWarp(Player player, String name) {
        String path = "warps." + name.toLowerCase();
        if (!warpsData.contains(path)) {
            return false;
        }

        String worldName = warpsData.getString(path + ".world");
        if (worldName == null) {
            return false;
        }

        // An unloaded world makes the warp unusable without removing it.
        if (Bukkit.getWorld(worldName) == null) {
            return false;
        }

        // Missing coordinate keys read as 0.0 through getDouble's default, and yaw and pitch are
        // cast back to float.
        Location location = new Location(
                Bukkit.getWorld(worldName),
                warpsData.getDouble(path + ".x"),
                warpsData.getDouble(path + ".y"),
                warpsData.getDouble(path + ".z"),
                (float) warpsData.getDouble(path + ".yaw"),
                (float) warpsData.getDouble(path + ".pitch")
        );
        return player.teleport(location);
    }

    public List<String> getWarps() {
        List<String> warps = new ArrayList<>();
        // With no saved warp there is no warps section, so an empty list is returned; only
        // top-level keys are taken, one per warp.
        if (warpsData.getConfigurationSection("warps") == null) {
            return warps;
        }

        warps.addAll(warpsData.getConfigurationSection("warps").getKeys(false));
        return warps;
    }

    public void openGUI(Player player) {
        List<String> warps = getWarps();
        // Round up to whole rows, between one and six rows.
        int size = Math.max(9, Math.min(54, ((warps.size() + 8) / 9) * 9));
        Inventory inventory = Bukkit.createInventory(null, size, ChatColor.DARK_AQUA + "SSMP | Warps");

        for (int i = 0; i < warps.size() && i < size; i++) {
            String warp = warps.get(i);
            ItemStack item = new ItemStack(Material.COMPASS);
            ItemMeta meta = item.getItemMeta();
            // Skipping leaves that slot empty rather than shifting later warps.
            if (meta == null) {
                continue;
            }

            meta.setDisplayName(ChatColor.AQUA + warp);
            meta.setLore(List.of("", ChatColor.GRAY + "Click to teleport."));
            item.setItemMeta(meta);
            inventory.setItem(i, item);
        }

        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!ChatColor.stripColor(event.getView().getTitle()).equals("SSMP | Warps")) {
            return;
        }

        // Cancelled before the slot check, so no click moves items while the menu is open, even in
        // the player's own inventory.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Raw slots below the top inventory's size belong to the menu; other slots are the
        // player's inventory or outside the window.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
            return;
        }

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() != Material.COMPASS || !item.hasItemMeta()) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            return;
        }

        // Stripping the AQUA colour recovers the warp name that teleportWarp looks up.
        String name = ChatColor.stripColor(meta.getDisplayName());
        // On failure the menu stays open and no message is sent.
        if (teleportWarp(player, name)) {
            player.sendMessage(ChatColor.GREEN + "Teleported to " + ChatColor.AQUA + name + ChatColor.GREEN + ".");
            player.closeInventory();
        }
    }

    private void save() {
        // A failed write becomes an unchecked exception after the in-memory change has already
        // been made.
        try {
            warpsData.save(warpsFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
