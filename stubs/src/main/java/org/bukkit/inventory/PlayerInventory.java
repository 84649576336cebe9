// Stand-in for the server's API (Bukkit PlayerInventory): slots 0-8 are the hotbar, 9-35 the rest.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
