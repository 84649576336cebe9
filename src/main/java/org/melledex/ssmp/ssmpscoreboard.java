/*
 * Shows each player a sidebar scoreboard built from a YAML config in a "scoreboard" subfolder,
 * holding a title and numbered lines with %placeholders%. start gives each online player a board
 * and schedules a task that rebuilds every player's lines each 20 ticks. Joins create a board a
 * tick later, and quits drop the player's entry. Boards are kept per UUID, and an update for a
 * player with no board or objective creates one instead. stop cancels the task and hands everyone
 * an empty board, and reload runs stop, re-reads the file and runs start.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ssmpscoreboard implements Listener {

    private final JavaPlugin plugin;
    private final ssmpeconomy economy;

    private final File scoreboardFolder;
    private final File configFile;

    private YamlConfiguration config;

    /**
     * Filled lazily: updateScoreboard calls createScoreboard whenever a player has no entry, so a
     * cleared map is rebuilt by the next tick.
     */
    private final Map<UUID, Scoreboard> scoreboards = new HashMap<>();

    /**
     * Set by start, cancelled and cleared by stop; null while the sidebar is stopped.
     */
    private BukkitTask updateTask;

    /**
     * The objective is looked up by this name on every update to detect a board that lost it.
     */
    private static final String OBJECTIVE_NAME = "ssmp";
    /**
     * Line teams share this prefix plus their index, so each update can unregister exactly its own
     * teams.
     */
    private static final String TEAM_PREFIX = "ssmp_line_";

    /**
     * createConfig runs here so config is loaded before start or any join event reads it.
     */
    public ssmpscoreboard(ssmpeconomy economy, JavaPlugin plugin) {
        this.economy = economy;
        this.plugin = plugin;

        this.scoreboardFolder = new File(plugin.getDataFolder(), "scoreboard");
        this.configFile = new File(scoreboardFolder, "config.yml");

        createConfig();
    }

    private void createConfig() {
        if (!scoreboardFolder.exists()) {
            scoreboardFolder.mkdirs();
        }

        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        config = YamlConfiguration.loadConfiguration(configFile);

        // Defaults are written only when "enabled" is missing; a file that has "enabled" but no
        // lines section is left as is. Both blank lines stay separate because each line gets its
        // own colour-code entry.
        if (!config.contains("enabled")) {
            config.set("enabled", true);

            config.set("title", "&6&lServer SB");

            config.set("lines.1", "&7Welcome, &f%player%");
            config.set("lines.2", "");
            config.set("lines.3", "&fBalance: &a$%balance%");
            config.set("lines.4", "&fOnline: &e%online%&7/&e%max_players%");
            config.set("lines.5", "");
            config.set("lines.6", "&7World: &f%world%");
            config.set("lines.7", "&7XYZ: &f%x% %y% %z%");

            try {
                config.save(configFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Does nothing when disabled. The timer starts with no delay and repeats every 20 ticks on the
     * main thread.
     */
    public void start() {
        if (!config.getBoolean("enabled", true)) {
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            createScoreboard(player);
        }

        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                updateScoreboard(player);
            }
        }, 0L, 20L);
    }

    /**
     * Giving each player a new empty board removes the sidebar; clearing the map makes the next
     * start build fresh boards.
     */
    public void stop() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        }

        scoreboards.clear();
    }

    /**
     * stop runs before the re-read so the old task ends first; start then reads the new enabled
     * flag, so a disabled file leaves players on empty boards.
     */
    public void reload() {
        stop();
        config = YamlConfiguration.loadConfiguration(configFile);
        start();
    }

    /**
     * The fallback title is used only when the title key is missing. The closing updateScoreboard
     * call fills the lines and does not loop back, since the map entry and objective now exist.
     */
    private void createScoreboard(Player player) {
        if (!config.getBoolean("enabled", true)) {
            return;
        }

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = scoreboard.registerNewObjective(
                OBJECTIVE_NAME,
                "dummy",
                color(config.getString("title", "&6&lCAVERNS SMP"))
        );

        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        scoreboards.put(player.getUniqueId(), scoreboard);
        player.setScoreboard(scoreboard);

        updateScoreboard(player);
    }

    private void updateScoreboard(Player player) {
        if (!config.getBoolean("enabled", true)) {
            return;
        }

        Scoreboard scoreboard = scoreboards.get(player.getUniqueId());

        if (scoreboard == null) {
            createScoreboard(player);
            return;
        }

        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);

        if (objective == null) {
            createScoreboard(player);
            return;
        }

        // Old line teams are removed first because registerNewTeam rejects a name already in use
        // on the board.
        for (Team team : scoreboard.getTeams()) {
            if (team.getName().startsWith(TEAM_PREFIX)) {
                team.unregister();
            }
        }

        // %health% is rounded up and kept at least 0, e.g. 7.2 health shows 8; %balance% is
        // whatever String.valueOf gives for the economy's value.
        Map<String, String> values = new HashMap<>();
        values.put("%player%", player.getName());
        values.put("%balance%", String.valueOf(economy.getPlayerBalance(player)));
        values.put("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        values.put("%max_players%", String.valueOf(Bukkit.getMaxPlayers()));
        values.put("%world%", player.getWorld().getName());
        values.put("%health%", String.valueOf(Math.max(0, (int) Math.ceil(player.getHealth()))));
        values.put("%x%", String.valueOf(player.getLocation().getBlockX()));
        values.put("%y%", String.valueOf(player.getLocation().getBlockY()));
        values.put("%z%", String.valueOf(player.getLocation().getBlockZ()));

        int lineNumber = 0;

        // A file without a lines section shows the title alone.
        if (config.getConfigurationSection("lines") == null) {
            return;
        }

        for (String key : config.getConfigurationSection("lines").getKeys(false)) {
            String line = config.getString("lines." + key, "");

            for (Map.Entry<String, String> value : values.entrySet()) {
                line = line.replace(value.getKey(), value.getValue());
            }

            // Colour codes are translated after substitution, so an '&' code inside a substituted
            // value such as the world name is translated too.
            line = color(line);

            // A distinct colour code serves as the invisible score entry for each line
            String entry = ChatColor.values()[lineNumber % ChatColor.values().length].toString();
            String teamName = TEAM_PREFIX + lineNumber;

            Team team = scoreboard.registerNewTeam(teamName);
            team.addEntry(entry);
            // The visible text sits in the team prefix; the entry itself is only a colour code and
            // shows nothing.
            team.setPrefix(line);

            objective.getScore(entry).setScore(
                    config.getConfigurationSection("lines").getKeys(false).size() - lineNumber
            );

            lineNumber++;

            // At most 16 lines are shown; any later keys are ignored.
            if (lineNumber >= 16) {
                break;
            }
        }

        player.setScoreboard(scoreboard);
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Creation is deferred one tick via runTask; it replaces any board already stored for that
     * UUID.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!config.getBoolean("enabled", true)) {
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> createScoreboard(event.getPlayer()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the map entry is dropped; the next join builds a fresh board.
        scoreboards.remove(event.getPlayer().getUniqueId());
    }
}
