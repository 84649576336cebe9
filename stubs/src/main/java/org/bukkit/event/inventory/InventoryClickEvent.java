// Stand-in for the server's API (Bukkit InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps the clicked stack given at construction, with no setter for it and no click result;
 * Bukkit's event has both.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final ClickType click;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int rawSlot, ClickType click,
                               ItemStack current) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.click = click;
        this.current = current;
    }

    public InventoryView getView() { return view; }

    public Inventory getInventory() { return view.getTopInventory(); }

    public HumanEntity getWhoClicked() { return whoClicked; }

    public int getRawSlot() { return rawSlot; }

    public ItemStack getCurrentItem() { return current; }

    public boolean isLeftClick() { return click.isLeftClick(); }

    public boolean isRightClick() { return click.isRightClick(); }

    public boolean isShiftClick() { return click.isShiftClick(); }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
