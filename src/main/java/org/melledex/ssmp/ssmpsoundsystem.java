/*
 * Keeps named sound effects in sounds/config.yml under the plugin data folder and plays them to
 * single players by name. On construction and on reload, createFiles writes any missing defaults
 * for the listed names to the file before it is read into the sounds configuration. play looks a
 * name up there, resolves its sound key through the sound registry and applies the configured
 * volume and pitch. Unknown or disabled names are ignored silently, while a missing, malformed or
 * unregistered sound key is reported on standard output.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ssmpsoundsystem {

    private final File soundsFolder;
    private final File soundsFile;
    /**
     * Read by play. reload refreshes this object in place rather than replacing it.
     */
    private final YamlConfiguration sounds;

    public ssmpsoundsystem(ssmp plugin) {

        soundsFolder = new File(plugin.getDataFolder(), "sounds");
        soundsFile = new File(soundsFolder, "config.yml");

        // Defaults must be on disk before the load below; otherwise a first start would read an
        // empty file, and every name would fail the contains check in play.
        createFiles();

        sounds = YamlConfiguration.loadConfiguration(soundsFile);
    }

    private void createFiles() {

        if (!soundsFolder.exists()) {
            soundsFolder.mkdirs();
        }

        if (!soundsFile.exists()) {

            try {
                soundsFile.createNewFile();
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        }

        // A separate configuration object merges the defaults with what the file already holds and
        // is written back only when something was added.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(soundsFile);

        boolean changed = false;

        // Each call adds only the subkeys that are missing, so values a server owner edited stay
        // as they are.
        changed |= addSound(config, "menu-open", true, "minecraft:block.chest.open", 1.0, 1.0);

        changed |= addSound(config, "menu-click", true, "minecraft:ui.button.click", 1.0, 1.0);

        changed |= addSound(config, "menu-close", true, "minecraft:block.chest.close", 1.0, 1.0);

        changed |= addSound(config, "auction-click", true, "minecraft:ui.button.click", 1.0, 1.0);

        changed |= addSound(config, "auction-success", true, "minecraft:entity.player.levelup", 1.0, 1.0);

        changed |= addSound(config, "auction-error", true, "minecraft:entity.villager.no", 1.0, 1.0);

        changed |= addSound(config, "shop-open", true, "minecraft:block.chest.open", 1.0, 1.0);

        changed |= addSound(config, "shop-click", true, "minecraft:ui.button.click", 1.0, 1.0);

        changed |= addSound(config, "shop-purchase", true, "minecraft:entity.experience_orb.pickup", 1.0, 1.0);

        changed |= addSound(config, "shop-error", true, "minecraft:entity.villager.no", 1.0, 1.0);

        changed |= addSound(config, "command-error", true, "minecraft:entity.villager.no", 1.0, 1.0);

        changed |= addSound(config, "command-success", true, "minecraft:entity.player.levelup", 1.0, 1.0);

        changed |= addSound(config, "notification", true, "minecraft:block.note_block.pling", 1.0, 1.0);

        changed |= addSound(config, "menu-error", true, "minecraft:entity.villager.no", 1.0, 1.0);

        changed |= addSound(config, "shop-success", true, "minecraft:entity.player.levelup", 1.0, 1.0);

        changed |= addSound(config, "shop-error", true, "minecraft:entity.player.levelup", 1.0, 1.0);

        if (changed) {
            saveConfig(config);
        }
    }

    /**
     * Checks enabled, sound, volume and pitch one by one, so a partly configured entry gains only
     * its missing keys. For example, an entry with just sound set gains enabled true and volume
     * and pitch 1.0. Returns whether any key was written.
     */
    private boolean addSound(YamlConfiguration config, String name, boolean enabled, String sound, double volume, double pitch) {

        String basePath = "sounds." + name;

        boolean changed = false;

        if (!config.contains(basePath + ".enabled")) {

            config.set(basePath + ".enabled", enabled);

            changed = true;
        }

        if (!config.contains(basePath + ".sound")) {

            config.set(basePath + ".sound", sound);

            changed = true;
        }

        if (!config.contains(basePath + ".volume")) {

            config.set(basePath + ".volume", volume);

            changed = true;
        }

        if (!config.contains(basePath + ".pitch")) {

            config.set(basePath + ".pitch", pitch);

            changed = true;
        }

        return changed;
    }

    public void play(Player player, String soundName) {

        if (player == null || soundName == null || soundName.isBlank()) {
            return;
        }

        String basePath = "sounds." + soundName;

        if (!sounds.contains(basePath)) {
            return;
        }

        // getBoolean defaults to false here, so an entry lacking the enabled flag is treated as
        // disabled and plays nothing.
        if (!sounds.getBoolean(basePath + ".enabled", false)) {
            return;
        }

        String soundString = sounds.getString(basePath + ".sound");

        if (soundString == null || soundString.isBlank()) {

            log("Sound '" + soundName + "' has no sound configured.");

            return;
        }

        // The configured string must be a namespaced key such as minecraft:ui.button.click.
        // fromString returns null for strings it cannot parse, and the registry returns null for
        // keys with no registered sound; each case is logged on every call.
        NamespacedKey key = NamespacedKey.fromString(soundString);

        if (key == null) {

            log("Invalid sound key: " + soundString);

            return;
        }

        Sound sound = Registry.SOUNDS.get(key);

        if (sound == null) {

            log("Sound not found: " + soundString);

            return;
        }

        float volume = (float) sounds.getDouble(basePath + ".volume", 1.0);

        float pitch = (float) sounds.getDouble(basePath + ".pitch", 1.0);

        // Negative values are clamped to zero, e.g. a configured pitch of -0.5 plays at 0, while
        // larger values pass through unchanged.
        volume = Math.max(0.0F, volume);

        pitch = Math.max(0.0F, pitch);

        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    public void reload() {

        // Writes any missing defaults to the file first, so the re-read into the same object holds
        // them too, even when the file was deleted. Any failure is rethrown unchecked.
        try {

            createFiles();

            sounds.load(soundsFile);

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    private void saveConfig(YamlConfiguration config) {

        try {
            config.save(soundsFile);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    private void log(String message) {
        System.out.println("[SSMP] " + message);
    }
}
