// Stand-in for the server's API (Bukkit InventoryView): the open window, above the player's own
// inventory.
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();

    String getTitle();
}
