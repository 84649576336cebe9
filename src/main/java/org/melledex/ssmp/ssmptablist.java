/*
 * Keeps each online player's tab list header, footer and list name in line with the plugin
 * configuration under modules.tablist. start schedules updateAll on a repeating task, and join and
 * quit events trigger extra refreshes on the next tick. Every refresh reads the configuration
 * again, so changes to the loaded config apply on the following run. Placeholders are filled from
 * the player, the rank prefix and suffix and server counts before '&' colour codes are translated.
 */
package org.melledex.ssmp;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class ssmptablist implements Listener {

    private final ssmp plugin;
    private final ssmpranks ranks;

    /**
     * Held so stop can cancel the repeating task; null after stop or before start.
     */
    private BukkitTask updateTask;

    public ssmptablist(ssmp plugin, ssmpranks ranks) {
        this.plugin = plugin;
        this.ranks = ranks;
    }

    public void start() {

        // Runs on the main thread with no initial delay and then every 10 ticks, half a second at
        // 20 ticks per second.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 0L, 10L);
    }

    public void stop() {

        if (updateTask != null) {
            updateTask.cancel();
            // Clearing the handle makes a second stop do nothing.
            updateTask = null;
        }
    }

    public void updateAll() {

        if (!plugin.getConfig().getBoolean("modules.tablist.enabled", true)) {
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            update(player);
        }
    }

    public void update(Player player) {

        if (!plugin.getConfig().getBoolean("modules.tablist.enabled", true)) {
            return;
        }

        boolean headerEnabled = plugin.getConfig().getBoolean("modules.tablist.header.enabled", true);

        boolean footerEnabled = plugin.getConfig().getBoolean("modules.tablist.footer.enabled", true);

        boolean playerListEnabled = plugin.getConfig().getBoolean("modules.tablist.player-list.enabled", true);

        // A disabled header or footer is set to an empty string rather than left untouched, which
        // clears text shown before.
        String header = headerEnabled ? formatLines(plugin.getConfig().getStringList("modules.tablist.header.lines"), player) : "";

        String footer = footerEnabled ? formatLines(plugin.getConfig().getStringList("modules.tablist.footer.lines"), player) : "";

        String playerFormat = plugin.getConfig().getString("modules.tablist.player-list.format", "%player_prefix%%player_nickname%%player_suffix%");

        String playerListName = format(playerFormat, player);

        player.setPlayerListHeader(header);

        player.setPlayerListFooter(footer);


        // The list name, by contrast, is set only when enabled, so turning the player list off
        // leaves the last name in place.
        if (playerListEnabled) {
            player.setPlayerListName(playerListName);
        }
    }

    private String formatLines(List<String> lines, Player player) {

        if (lines == null || lines.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        // Lines are joined with a newline between them and none after the last, e.g. A and B
        // become A\nB.
        for (int i = 0; i < lines.size(); i++) {

            result.append(format(lines.get(i), player));

            if (i < lines.size() - 1) {
                result.append("\n");
            }
        }

        return result.toString();
    }

    private String format(String text, Player player) {

        if (text == null) {
            return "";
        }

        String prefix = ranks.getPlayerPrefix(player);
        String suffix = ranks.getPlayerSuffix(player);

        // A null prefix or suffix from the ranks becomes an empty string, so the placeholder
        // disappears instead of showing the text null.
        if (prefix == null) {
            prefix = "";
        }

        if (suffix == null) {
            suffix = "";
        }

        // %player_nickname% is filled with the plain player name, the same value as %player_name%.
        String nickname = player.getName();

        text = text.replace("%player_name%", player.getName()).replace("%player_nickname%", nickname).replace("%player_prefix%", prefix).replace("%player_suffix%", suffix).replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size())).replace("%max_players%", String.valueOf(Bukkit.getMaxPlayers())).replace("%ping%", String.valueOf(player.getPing()));

        // Translation runs after substitution, so '&' codes inside a rank prefix or suffix are
        // coloured as well.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        // The refresh is deferred by one tick through the scheduler instead of running inside the
        // join event.
        Bukkit.getScheduler().runTask(plugin, () -> update(event.getPlayer()));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {

        // Deferring to the next tick lets the refresh run after the quit event has finished, so
        // every remaining player's %online% count is recomputed then.
        Bukkit.getScheduler().runTask(plugin, this::updateAll);
    }
}
