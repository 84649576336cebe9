/*
 * Resolves %name% tokens in text to per-player or server values using a map from lowercase token
 * name to a provider function. The constructor fills the map with built-in player, rank and server
 * providers and starts a repeating task that keeps a smoothed ticks-per-second estimate for the
 * server_tps token. Callers can add or remove providers at runtime, and stop() should be called to
 * cancel the task when the owner shuts down.
 */
package org.melledex.ssmp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ssmpplaceholders {

    private final ssmp plugin;
    private final ssmpranks ranks;
    /**
     * Keys are stored without percent signs and lowercased, so "%Player_Name%" and "player_name"
     * share one entry.
     */
    private final Map<String, Function<Player, String>> placeholders = new HashMap<>();
    /**
     * Exponential moving average of measured ticks per second, capped at 20 and seeded at 20 so
     * the estimate starts at full speed.
     */
    private double tps = 20.0;
    private long lastTickTime = System.nanoTime();
    private BukkitTask tpsTask;

    public ssmpplaceholders(ssmp plugin, ssmpranks ranks) {
        this.plugin = plugin;
        this.ranks = ranks;
        registerDefaults();
        startTpsTracker();
    }

    private void startTpsTracker() {
        lastTickTime = System.nanoTime();
        // Runs once per tick from the first tick on, so each run measures the time since the
        // previous tick.
        tpsTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.nanoTime();
            long diff = now - lastTickTime;
            lastTickTime = now;
            if (diff <= 0) return;
            // One tick's interval in nanoseconds is turned into a rate: a 100 ms tick gives 10.0,
            // and a 50 ms tick gives 20.0.
            double currentTps = 1_000_000_000.0 / diff;
            if (currentTps > 20.0) currentTps = 20.0;
            // Blends 20% of the new sample into the average; from 20.0, a single 10.0 sample moves
            // it to 18.0.
            tps = (tps * 0.8) + (currentTps * 0.2);
        }, 1L, 1L);
    }

    public void stop() {
        if (tpsTask != null) {
            tpsTask.cancel();
            tpsTask = null;
        }
    }

    private void registerDefaults() {
        register("player", Player::getName);
        register("player_name", Player::getName);
        register("player_health", player -> String.valueOf(Math.round(player.getHealth() * 10.0) / 10.0));
        register("player_max_health", player ->
                String.valueOf(Math.round(player.getAttribute(Attribute.MAX_HEALTH).getValue() * 10.0) / 10.0));
        register("player_food", player -> String.valueOf(player.getFoodLevel()));
        register("player_level", player -> String.valueOf(player.getLevel()));
        register("player_world", player -> player.getWorld().getName());
        register("player_x", player -> String.valueOf(player.getLocation().getBlockX()));
        register("player_y", player -> String.valueOf(player.getLocation().getBlockY()));
        register("player_z", player -> String.valueOf(player.getLocation().getBlockZ()));
        register("ssmp_player_rank", ranks::getPlayerRank);
        register("ssmp_player_rank_name", ranks::getPlayerRankDisplayName);
        register("ssmp_player_prefix", ranks::getPlayerPrefix);
        register("ssmp_player_suffix", ranks::getPlayerSuffix);
        register("server_online", player -> String.valueOf(Bukkit.getOnlinePlayers().size()));
        register("server_max_players", player -> String.valueOf(Bukkit.getMaxPlayers()));
        register("server_tps", player -> String.valueOf(Math.round(tps * 100.0) / 100.0));
    }

    public void register(String name, Function<Player, String> provider) {
        if (name == null || name.isBlank() || provider == null) return;
        // A later call with the same key replaces the earlier provider.
        String key = name.replace("%", "").toLowerCase();
        placeholders.put(key, provider);
    }

    public void unregister(String name) {
        if (name == null || name.isBlank()) return;
        placeholders.remove(name.replace("%", "").toLowerCase());
    }

    public boolean exists(String name) {
        if (name == null || name.isBlank()) return false;
        return placeholders.containsKey(name.replace("%", "").toLowerCase());
    }

    public String replace(Player player, String input) {
        // Null or empty input is returned unchanged without running any provider.
        if (input == null || input.isEmpty()) return input;
        String result = input;
        // Every provider runs on each call, even when its token is absent from the input. HashMap
        // order is unspecified, so a value that itself contains a token may or may not be
        // expanded, depending on which entry comes first.
        for (Map.Entry<String, Function<Player, String>> entry : placeholders.entrySet()) {
            String value;
            try {
                value = entry.getValue().apply(player);
            } catch (Exception e) {
                value = "";
            }
            if (value == null) value = "";
            // The match is case-sensitive against the lowercase key, so "%PLAYER%" is left as is.
            result = result.replace("%" + entry.getKey() + "%", value);
        }
        return result;
    }

    public Map<String, Function<Player, String>> getPlaceholders() {
        // Returns an unmodifiable snapshot, so later register or unregister calls do not show up
        // in it.
        return Map.copyOf(placeholders);
    }
}
