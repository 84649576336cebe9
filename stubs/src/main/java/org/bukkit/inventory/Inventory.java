// Stand-in for the server's API (Bukkit Inventory).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** A copy of the slots, with null for an empty one. */
    ItemStack[] getContents();

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes each argument's amount from similar stacks; returns what was not found. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    /** Whether similar stacks hold at least this many, whatever the item's own amount. */
    boolean containsAtLeast(ItemStack item, int amount);
}
