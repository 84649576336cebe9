// Stand-in for the server's API (Bukkit Sound): the sounds that the plug-in's default files name.
package org.bukkit;

public enum Sound implements Keyed {
    BLOCK_CHEST_OPEN("block.chest.open"),
    BLOCK_CHEST_CLOSE("block.chest.close"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    UI_BUTTON_CLICK("ui.button.click");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
