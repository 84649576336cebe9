// Stand-in server: a chest, ender chest or player inventory. Slots hold copies of what is set.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * One class stands in for chest, ender chest and player inventory; it has no armour or off-hand
 * slots and no per-inventory stack limit, which Bukkit's inventories have.
 */
public final class StandinInventory implements PlayerInventory {
    private final ItemStack[] items;
    private final String title;
    private int heldSlot;

    public StandinInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public void setHeldSlot(int slot) { heldSlot = slot; }

    /** The window that shows this inventory above the player's own. */
    public InventoryView view() {
        StandinInventory top = this;
        return new InventoryView() {
            @Override
            public StandinInventory getTopInventory() { return top; }

            @Override
            public String getTitle() { return title; }
        };
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() { return items.clone(); }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int amount = add[i].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < items.length && amount > 0; slot++) {
                    ItemStack current = items[slot];
                    if (pass == 0 && current != null && current.isSimilar(add[i])) {
                        // The limit comes from the stub ItemStack and is always 64, so even a tool
                        // fills a slot to 64 here, unlike Bukkit.
                        int moved = Math.min(amount, current.getMaxStackSize() - current.getAmount());
                        current.setAmount(current.getAmount() + Math.max(0, moved));
                        amount -= Math.max(0, moved);
                    } else if (pass == 1 && current == null) {
                        items[slot] = withAmount(add[i], Math.min(amount, add[i].getMaxStackSize()));
                        amount -= items[slot].getAmount();
                    }
                }
            }
            if (amount > 0) left.put(i, withAmount(add[i], amount));
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            int amount = remove[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(remove[i])) {
                    int taken = Math.min(amount, items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() - taken);
                    if (items[slot].getAmount() == 0) items[slot] = null;
                    amount -= taken;
                }
            }
            if (amount > 0) left.put(i, withAmount(remove[i], amount));
        }
        return left;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack current : items) {
            if (current != null && current.isSimilar(item)) found += current.getAmount();
        }
        return found >= amount;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return items[heldSlot] == null ? new ItemStack(Material.AIR, 0) : items[heldSlot];
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }
}
