package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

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

/**
 * Stores homes in homes/homes.yml under players.<uuid>.homes.<name>, each with world, x, y, z, yaw
 * and pitch. Also handles clicks in the homes menu.
 */
public class ssmphomes implements Listener {
    /**
     * plugin and storage objects used by the home system.
     */
    private final ssmp plugin;
    private final File homesFile;
    private final YamlConfiguration homesData;

    /**
     * Creates the SSMP home storage module.
     *
     * @param plugin plugin instance
     */
    public ssmphomes(ssmp plugin) {
        this.plugin = plugin;

        // Loads stored homes from homes/homes.yml.
        File folder = new File(plugin.getDataFolder(), "homes");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        homesFile = new File(folder, "homes.yml");

        if (!homesFile.exists()) {
            try {
                homesFile.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        homesData = YamlConfiguration.loadConfiguration(homesFile);
    }

    /**
     * Checks whether the homes module is enabled.
     *
     * @return true when homes are enabled
     */
    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("modules.homes.enabled", true);
    }

    /**
     * Gets the maximum home count allowed for the player.
     *
     * @param player player checking limits
     * @return maximum number of homes
     */
    public int getMaxHomes(Player player) {
        // The limit comes from config alone, defaulting to 3, and is the same for every player.
        return plugin.getConfig().getInt("modules.homes.max-homes", 3);
    }

    /**
     * Sets a home for the player at their current location.
     *
     * @param player player setting the home
     * @param name home name
     * @return true when the home was saved
     */
    public boolean setHome(Player player, String name) {
        if (!isEnabled()) {
            return false;
        }
        name = name.toLowerCase();
        UUID uuid = player.getUniqueId();

        String base = "players." + uuid + ".homes." + name;

        // With no homes section the count is 0, so this blocks only when max-homes is 0 or less.
        if (!homesData.contains("players." + uuid + ".homes")) {
            if (getHomeCount(player) >= getMaxHomes(player)) {
                return false;
            }
        }

        // Only a new name counts toward the limit. With a limit of 3 and three homes, setting
        // "base" again still overwrites it.
        if (!homesData.contains(base)) {
            if (getHomeCount(player) >= getMaxHomes(player)) {
                return false;
            }
        }

        Location location = player.getLocation();

        // The world is stored by name and resolved again at teleport time.
        homesData.set(base + ".world", location.getWorld().getName());
        homesData.set(base + ".x", location.getX());
        homesData.set(base + ".y", location.getY());
        homesData.set(base + ".z", location.getZ());
        homesData.set(base + ".yaw", location.getYaw());
        homesData.set(base + ".pitch", location.getPitch());

        save();
        return true;
    }

    /**
     * Deletes a named home for the player.
     *
     * @param player player deleting the home
     * @param name home name
     * @return true when a home was deleted
     */
    public boolean deleteHome(Player player, String name) {
        String path = "players." + player.getUniqueId() + ".homes." + name.toLowerCase();

        // A home is a section; a name with a dot could otherwise address one of its fields.
        if (homesData.getConfigurationSection(path) == null) {
            return false;
        }

        // Setting the path to null removes the home and all of its fields.
        homesData.set(path, null);
        save();
        return true;
    }

    /**
     * Teleports the player to a saved home.
     *
     * @param player player teleporting
     * @param name home name
     * @return true when the teleport was attempted
     */
    public boolean teleportHome(Player player, String name) {
        String path = "players." + player.getUniqueId() + ".homes." + name.toLowerCase();

        if (!homesData.contains(path)) {
            return false;
        }

        String worldName = homesData.getString(path + ".world");
        if (worldName == null) {
            return false;
        }
        // A home in a world that is not loaded fails without being removed from storage.
        if (Bukkit.getWorld(worldName) == null) {
            return false;
        }

        Location location = new Location(
                Bukkit.getWorld(worldName),
                homesData.getDouble(path + ".x"),
                homesData.getDouble(path + ".y"),
                homesData.getDouble(path + ".z"),
                (float) homesData.getDouble(path + ".yaw"),
                (float) homesData.getDouble(path + ".pitch")
        );

        player.teleport(location);
        return true;
    }

    /**
     * Counts stored homes for a player.
     *
     * @param player player to count
     * @return number of saved homes
     */
    public int getHomeCount(Player player) {
        // getKeys(false) returns only the direct children, which are the home names, not their
        // coordinate fields.
        return homesData.getConfigurationSection("players." + player.getUniqueId() + ".homes") == null
                ? 0
                : homesData.getConfigurationSection("players." + player.getUniqueId() + ".homes")
                .getKeys(false)
                .size();
    }

    /**
     * Gets saved home names for the player.
     *
     * @param player player to inspect
     * @return home names
     */
    public List<String> getHomes(Player player) {
        List<String> homes = new ArrayList<>();
        String path = "players." + player.getUniqueId() + ".homes";

        if (homesData.getConfigurationSection(path) == null) {
            return homes;
        }

        homes.addAll(homesData.getConfigurationSection(path).getKeys(false));
        return homes;
    }

    /**
     * Opens the home selection GUI for the player.
     *
     * @param player player opening the menu
     */
    public void openGUI(Player player) {
        List<String> homes = getHomes(player);

        // Rounds the count up to whole rows of nine, kept between 9 and 54. For example, 0 homes
        // give 9 slots, 10 give 18 and 60 give 54.
        int size = Math.max(9, Math.min(54, ((homes.size() + 8) / 9) * 9));

        Inventory inv = Bukkit.createInventory(
                null,
                size,
                ChatColor.DARK_AQUA + "SSMP | Homes"
        );

        // Slot i holds home i, as far as the 54 slots go. The click handler reads the home name
        // back from the item's display name, not from the slot.
        for (int i = 0; i < homes.size() && i < size; i++) {
            String home = homes.get(i);
            ItemStack item = new ItemStack(Material.ENDER_EYE);
            ItemMeta meta = item.getItemMeta();

            meta.setDisplayName(ChatColor.AQUA + home);

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Click to teleport.");
            lore.add(ChatColor.RED + "Shift-click to delete.");

            meta.setLore(lore);
            item.setItemMeta(meta);

            inv.setItem(i, item);
        }

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {

        // The menu is recognised by its title with colors stripped, so any inventory with this
        // title is handled here.
        if (!ChatColor.stripColor(e.getView().getTitle())
                .equals("SSMP | Homes")) return;

        // The click is cancelled before the other checks, so nothing can be moved while this menu
        // is open, even in the player's own inventory.
        e.setCancelled(true);

        if (!(e.getWhoClicked() instanceof Player player)) return;

        // Raw slots at or past the top inventory's size belong to the player's own inventory and
        // are ignored.
        if (e.getRawSlot() < 0 || e.getRawSlot() >= e.getView().getTopInventory().getSize()) {
            return;
        }

        ItemStack item = e.getCurrentItem();

        if (item == null || item.getType() != Material.ENDER_EYE) return;
        if (!item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        // The stripped display name is the stored key, because the menu only adds an AQUA prefix
        // to the lowercase name.
        String homeName = ChatColor.stripColor(meta.getDisplayName());

        if (e.isShiftClick()) {
            if (deleteHome(player, homeName)) {
                player.spigot().sendMessage(
                        ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.RED + "Deleted home " + homeName)
                );
                // The menu is reopened so the deleted home disappears from the list.
                openGUI(player);
            }
        } else {
            if (teleportHome(player, homeName)) {
                player.spigot().sendMessage(
                        ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.GREEN + "Teleported to " + homeName)
                );
                // The menu closes only on a successful teleport. A failure leaves it open with no
                // message.
                player.closeInventory();
            }
        }
    }

    /**
     * Saves home data to disk.
     */
    private void save() {
        try {
            homesData.save(homesFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
