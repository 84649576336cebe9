// Stand-in for the server's API (Bukkit ItemStack): a type, an amount and a copied meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandinMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    /**
     * Always 64; Bukkit takes the limit from the material, so tools stack to one.
     */
    public int getMaxStackSize() { return 64; }

    /** A copy: changes reach the item only through setItemMeta. Null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        // Every non-air type gets the same meta class, where Bukkit picks one by material.
        return meta == null ? new StandinMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(new StandinMeta());
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.getItemMeta(), getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        result.put("amount", amount);
        if (hasItemMeta()) result.put("meta", ((StandinMeta) meta).serialize());
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> values) {
        ItemStack item = new ItemStack(Material.valueOf((String) values.get("type")),
                ((Number) values.getOrDefault("amount", 1)).intValue());
        if (values.get("meta") instanceof Map<?, ?> meta) {
            item.meta = StandinMeta.deserialize((Map<String, Object>) meta);
        }
        return item;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (hasItemMeta() ? " " + meta : "");
    }
}
