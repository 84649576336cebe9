// Stand-in for the server's API (Bukkit HumanEntity).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends InventoryHolder {
    String getName();

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    /** Closes the open window first, as a server does. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
