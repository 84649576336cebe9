// Stand-in for the server's API (Bukkit Material): the materials that the plug-in and its default
// files name.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, CHEST, COMPASS, DIAMOND, EMERALD, ENDER_CHEST,
    ENDER_EYE, GOLD_INGOT, IRON_INGOT, LECTERN, LIME_WOOL, NETHER_STAR, PAPER, PLAYER_HEAD, RED_WOOL,
    STONE, WHEAT;

    public boolean isAir() {
        return this == AIR;
    }

    /** Accepts "diamond", "DIAMOND" and "minecraft:diamond". */
    public static Material matchMaterial(String name) {
        String plain = name.trim().toUpperCase().replace(' ', '_');
        if (plain.startsWith("MINECRAFT:")) plain = plain.substring("MINECRAFT:".length());
        try {
            return valueOf(plain);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
