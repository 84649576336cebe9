/*
 * Keeps rank definitions and player rank assignments in two YAML files under a "ranks" subfolder
 * of the plugin data folder. Both files are loaded once by the constructor and then held in
 * memory. Every method that changes data edits the in-memory configuration and at once rewrites
 * the whole file, so disk follows each change. Rank names are lowercased when used as keys, so
 * lookups ignore case. Player lookups fall back to "default" when no valid rank is stored, and
 * prefixes and suffixes have their '&' colour codes translated when read.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ssmpranks {

    private final File rankFolder;
    private final File ranksFile;
    private final File playersFile;

    /**
     * ranks holds ranks.<name> sections with display-name, prefix, suffix and inherits; players
     * holds players.<uuid> sections with rank and name.
     */
    private YamlConfiguration ranks;
    private YamlConfiguration players;

    /**
     * createFiles assigns ranks and players, so it must finish before any other method runs or
     * those fields are still null.
     */
    public ssmpranks(ssmp plugin) {
        rankFolder = new File(plugin.getDataFolder(), "ranks");
        ranksFile = new File(rankFolder, "ranks.yml");
        playersFile = new File(rankFolder, "players.yml");

        createFiles();
    }

    private void createFiles() {
        if (!rankFolder.exists()) {
            rankFolder.mkdirs();
        }

        try {
            if (!ranksFile.exists()) {
                ranksFile.createNewFile();
            }

            if (!playersFile.exists()) {
                playersFile.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        ranks = YamlConfiguration.loadConfiguration(ranksFile);
        players = YamlConfiguration.loadConfiguration(playersFile);

        // Seeding only when the default rank is absent keeps edits to it across restarts, and
        // deleteRank refuses to remove it, so the fallback in getPlayerRank normally names a real
        // rank.
        if (!ranks.contains("ranks.default")) {
            ranks.set("ranks.default.display-name", "Member");
            ranks.set("ranks.default.prefix", "&7[Member] ");
            ranks.set("ranks.default.suffix", "");
            ranks.set("ranks.default.inherits", List.of());
            saveRanks();
        }
    }

    /**
     * Returns false for a blank name or an existing one; the key is lowercased, so "VIP" and "vip"
     * collide, while the display name keeps its case. A null field passed to set removes that key,
     * so later getters fall back to the rank name or an empty string.
     */
    public boolean createRank(String rank, String displayName, String prefix, String suffix) {
        if (rank == null || rank.isBlank()) {
            return false;
        }

        rank = rank.toLowerCase();

        if (rankExists(rank)) {
            return false;
        }

        ranks.set("ranks." + rank + ".display-name", displayName);
        ranks.set("ranks." + rank + ".prefix", prefix);
        ranks.set("ranks." + rank + ".suffix", suffix);
        ranks.set("ranks." + rank + ".inherits", List.of());

        saveRanks();
        return true;
    }

    public boolean deleteRank(String rank) {
        // rankExists is checked first so a null rank returns false before equalsIgnoreCase is
        // reached.
        if (!rankExists(rank) || rank.equalsIgnoreCase("default")) {
            return false;
        }

        // Setting the section to null removes it with all its keys; players stored with this rank
        // are not rewritten but getPlayerRank then reports "default".
        ranks.set("ranks." + rank.toLowerCase(), null);
        saveRanks();

        return true;
    }

    public boolean rankExists(String rank) {
        if (rank == null || rank.isBlank()) {
            return false;
        }

        return ranks.contains("ranks." + rank.toLowerCase());
    }

    /**
     * Only top-level keys are returned, as an unmodifiable copy; the list is empty when the ranks
     * section is absent.
     */
    public List<String> getRanks() {
        return ranks.getConfigurationSection("ranks") == null
                ? List.of()
                : List.copyOf(ranks.getConfigurationSection("ranks").getKeys(false));
    }

    /**
     * Keyed by UUID so the entry survives name changes; the stored name is refreshed on each
     * assignment.
     */
    public boolean setPlayerRank(Player player, String rank) {
        if (!rankExists(rank)) {
            return false;
        }

        rank = rank.toLowerCase();

        String path = "players." + player.getUniqueId() + ".rank";

        players.set(path, rank);
        players.set("players." + player.getUniqueId() + ".name", player.getName());

        savePlayers();
        return true;
    }

    /**
     * Only the rank key is removed; the stored name stays. Returns false when no rank was
     * assigned.
     */
    public boolean removePlayerRank(Player player) {
        String path = "players." + player.getUniqueId() + ".rank";

        if (!players.contains(path)) {
            return false;
        }

        players.set(path, null);
        savePlayers();

        return true;
    }

    /**
     * Unassigned players and players whose rank was deleted both read as "default", e.g. a stored
     * "vip" after deleteRank("vip").
     */
    public String getPlayerRank(Player player) {
        String rank = players.getString("players." + player.getUniqueId() + ".rank");

        if (rank == null || !rankExists(rank)) {
            return "default";
        }

        return rank;
    }

    /**
     * Null for an unknown rank; a missing display-name yields the argument exactly as passed, case
     * included.
     */
    public String getRankDisplayName(String rank) {
        if (!rankExists(rank)) {
            return null;
        }

        return ranks.getString("ranks." + rank.toLowerCase() + ".display-name", rank);
    }

    /**
     * The '&' codes become colour codes, e.g. the default "&7[Member] " reads back grey; a missing
     * prefix gives "".
     */
    public String getRankPrefix(String rank) {
        if (!rankExists(rank)) {
            return null;
        }

        return color(ranks.getString("ranks." + rank.toLowerCase() + ".prefix", ""));
    }

    public String getRankSuffix(String rank) {
        if (!rankExists(rank)) {
            return null;
        }

        return color(ranks.getString("ranks." + rank.toLowerCase() + ".suffix", ""));
    }

    /**
     * getPlayerRank always yields a name, but these return null if the default rank was removed
     * from the file outside this class.
     */
    public String getPlayerPrefix(Player player) {
        return getRankPrefix(getPlayerRank(player));
    }

    public String getPlayerSuffix(Player player) {
        return getRankSuffix(getPlayerRank(player));
    }

    public String getPlayerRankDisplayName(Player player) {
        return getRankDisplayName(getPlayerRank(player));
    }

    public boolean setRankDisplayName(String rank, String displayName) {
        if (!rankExists(rank)) {
            return false;
        }

        ranks.set("ranks." + rank.toLowerCase() + ".display-name", displayName);
        saveRanks();

        return true;
    }

    public boolean setRankPrefix(String rank, String prefix) {
        if (!rankExists(rank)) {
            return false;
        }

        ranks.set("ranks." + rank.toLowerCase() + ".prefix", prefix);
        saveRanks();

        return true;
    }

    public boolean setRankSuffix(String rank, String suffix) {
        if (!rankExists(rank)) {
            return false;
        }

        ranks.set("ranks." + rank.toLowerCase() + ".suffix", suffix);
        saveRanks();

        return true;
    }

    /**
     * The list is checked in full before anything is written, so one unknown name or a direct
     * self-reference rejects it and nothing changes. Null clears inheritance. Names are stored
     * exactly as given, not lowercased.
     */
    public boolean setRankInheritance(String rank, List<String> inheritedRanks) {
        if (!rankExists(rank)) {
            return false;
        }

        if (inheritedRanks == null) {
            inheritedRanks = List.of();
        }

        for (String inheritedRank : inheritedRanks) {
            if (!rankExists(inheritedRank)) {
                return false;
            }

            if (inheritedRank.equalsIgnoreCase(rank)) {
                return false;
            }
        }

        ranks.set("ranks." + rank.toLowerCase() + ".inherits", inheritedRanks);
        saveRanks();

        return true;
    }

    /**
     * Returns the direct list as stored; nothing here resolves inherited ranks further, and an
     * unknown rank gives an empty list.
     */
    public List<String> getInheritedRanks(String rank) {
        if (!rankExists(rank)) {
            return List.of();
        }

        return ranks.getStringList("ranks." + rank.toLowerCase() + ".inherits");
    }

    /**
     * IOException is rethrown unchecked, so a failed write surfaces in the caller of the setter
     * after memory has already changed.
     */
    private void saveRanks() {
        try {
            ranks.save(ranksFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void savePlayers() {
        try {
            players.save(playersFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * '&' is the marker character; only prefixes and suffixes pass through here, display names are
     * returned raw.
     */
    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
