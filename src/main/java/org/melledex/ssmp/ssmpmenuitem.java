package org.melledex.ssmp;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Gives each joining player the menu item, a compass that opens the SSMP menu when used. It is
 * recognised by a persistent data tag, not its name, the way ssmpauction tags its listings.
 */
public class ssmpmenuitem implements Listener {

    private final NamespacedKey menuItemKey;

    public ssmpmenuitem(ssmp plugin) {
        menuItemKey = new NamespacedKey(plugin, "menu-item");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // A player who still carries one does not get a second.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isMenuItem(item)) return;
        }

        ItemStack menuItem = new ItemStack(Material.COMPASS);
        ItemMeta meta = menuItem.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.DARK_AQUA + "S" + ChatColor.AQUA + "S" + ChatColor.DARK_AQUA + "M" + ChatColor.AQUA + "P" + ChatColor.DARK_GRAY + " | " + ChatColor.GRAY + "Menu");
            meta.getPersistentDataContainer().set(menuItemKey, PersistentDataType.BYTE, (byte) 1);
            menuItem.setItemMeta(meta);
        }

        player.getInventory().addItem(menuItem);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!isMenuItem(event.getItem())) return;

        // Cancelled so the compass is not used as one.
        event.setCancelled(true);
        event.getPlayer().performCommand("ssmp");
    }

    private boolean isMenuItem(ItemStack item) {
        return item != null
                && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(menuItemKey, PersistentDataType.BYTE);
    }
}
