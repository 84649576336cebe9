package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Listener that builds each chat message's format from a template in chatformatting/config.yml. It
 * also plays the "message" sound to every recipient.
 */
public class chatformatting implements Listener {
    private final ssmp plugin;
    private final ssmpranks ranks;
    private final File formattingFolder;
    private final File formattingFile;
    private final YamlConfiguration formatting;
    private String format;
    private final List<Function<Player, String>> prefixProviders = new ArrayList<>();
    private final List<Function<Player, String>> suffixProviders = new ArrayList<>();
    private final ssmpsoundsystem sounds;

    public chatformatting(ssmp plugin, ssmpranks ranks, ssmpsoundsystem sounds) {
        this.plugin = plugin;
        this.ranks = ranks;
        this.sounds = sounds;

        formattingFolder = new File(plugin.getDataFolder(), "chatformatting");
        formattingFile = new File(formattingFolder, "config.yml");

        createFiles();
        formatting = YamlConfiguration.loadConfiguration(formattingFile);
        // The fallback matches the value seeded in createFiles, so a file without the "format" key
        // still gives the default layout.
        format = formatting.getString("format", "%ssmp_player_prefix%%player%%ssmp_player_suffix% &8\u00bb &f%message%");
    }

    private void createFiles() {
        if (!formattingFolder.exists()) formattingFolder.mkdirs();

        // This only seeds a new file and never overwrites an existing one. An IOException here
        // aborts construction.
        if (!formattingFile.exists()) {
            try {
                formattingFile.createNewFile();
                YamlConfiguration config = YamlConfiguration.loadConfiguration(formattingFile);
                config.set("format", "%ssmp_player_prefix%%player%%ssmp_player_suffix% &8\u00bb &f%message%");
                config.save(formattingFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        String prefix = ranks.getPlayerPrefix(player);
        String suffix = ranks.getPlayerSuffix(player);

        // Rank prefix and suffix may be null. An empty string keeps the concatenation below from
        // producing the text "null".
        if (prefix == null) prefix = "";

        if (suffix == null) suffix = "";

        // Providers append after the rank prefix, in registration order. Null results are skipped.
        for (Function<Player, String> provider : prefixProviders) {
            String value = provider.apply(player);
            if (value != null) {
                prefix += value;
            }
        }

        for (Function<Player, String> provider : suffixProviders) {
            String value = provider.apply(player);
            if (value != null) {
                suffix += value;
            }
        }

        // Bukkit fills the chat format with the display name as %1$s and the message as %2$s.
        // Example: with prefix "[VIP] ", an empty suffix and the default template, the result is
        // "[VIP] %1$s §8» §f%2$s", since the template's & codes are translated like the prefix.
        // A % in the prefix or suffix is doubled, so the format shows it as text.
        String chatFormat = format
                .replace("%player%", "%1$s")
                .replace("%ssmp_player_prefix%", prefix.replace("%", "%%"))
                .replace("%ssmp_player_suffix%", suffix.replace("%", "%%"))
                .replace("%message%", "%2$s");

        event.setFormat(ChatColor.translateAlternateColorCodes('&', chatFormat));

        for (Player recipient : event.getRecipients()) {
            sounds.play(recipient, "message");
        }
    }

    public void setFormat(String format) {
        // Null or blank templates are ignored. Accepted ones are written to disk at once.
        if (format == null || format.isBlank()) return;

        this.format = format;
        formatting.set("format", format);
        save();
    }

    public String getFormat() {
        return format;
    }

    /**
     * Register a function that returns a prefix for a player.
     * @param provider Function that returns the prefix string (can return null)
     */
    public void registerPrefixProvider(Function<Player, String> provider) {
        if (provider != null) {
            prefixProviders.add(provider);
        }
    }

    /**
     * Register a function that returns a suffix for a player.
     * @param provider Function that returns the suffix string (can return null)
     */
    public void registerSuffixProvider(Function<Player, String> provider) {
        if (provider != null) {
            suffixProviders.add(provider);
        }
    }

    private void save() {
        try { formatting.save(formattingFile); }
        catch (IOException e) { throw new RuntimeException(e); }
    }
}
