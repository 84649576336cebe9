/*
 * Decides whether a player holds a permission string, using two YAML files in the permissions
 * folder: players.yml holds per-player lists keyed by UUID and permissions.yml holds per-rank
 * lists. hasPermission gathers the player's own entries plus those of the player's rank and every
 * rank it inherits. Entries prefixed with - go into a deny set, and any matching deny wins over
 * the grants. A lone * matches everything, and a pattern ending in .* matches a whole subtree. The
 * add, remove and set methods edit the in-memory YAML and write the file at once, while ssmpranks
 * supplies rank existence and inheritance.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ssmppermissions {

    private final File permissionFolder;
    private final File permissionsFile;
    private final File playersFile;

    /**
     * Every lookup reads these in-memory copies, and every edit writes them back to their files.
     */
    private final YamlConfiguration permissions;
    private final YamlConfiguration players;

    private final ssmpranks ranks;

    public ssmppermissions(ssmp plugin, ssmpranks ranks) {
        this.ranks = ranks;

        permissionFolder = new File(plugin.getDataFolder(), "permissions");
        permissionsFile = new File(permissionFolder, "permissions.yml");
        playersFile = new File(permissionFolder, "players.yml");

        // The files are created before loading, so a first start loads two empty configurations.
        createFiles();

        permissions = YamlConfiguration.loadConfiguration(permissionsFile);
        players = YamlConfiguration.loadConfiguration(playersFile);
    }

    private void createFiles() {

        // The mkdirs result is not checked; if the folder is still missing, createNewFile throws
        // and construction fails with a RuntimeException.
        if (!permissionFolder.exists()) {
            permissionFolder.mkdirs();
        }

        try {

            if (!permissionsFile.exists()) {
                permissionsFile.createNewFile();
            }

            if (!playersFile.exists()) {
                playersFile.createNewFile();
            }

        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Nothing is cached: every call rebuilds both sets from the YAML and walks the rank chain
     * again.
     */
    public boolean hasPermission(Player player, String permission) {

        if (player == null || permission == null || permission.isBlank()) {
            return false;
        }

        // OP always has all permissions
        if (player.isOp()) {
            return true;
        }

        // The query is lower-cased to match the stored entries, which addPermission trims and
        // lower-cases.
        permission = permission.toLowerCase();

        Set<String> denied = new HashSet<>();
        Set<String> granted = new HashSet<>();

        collectPlayerPermissions(player, granted, denied);
        collectRankPermissions(
                ranks.getPlayerRank(player),
                granted,
                denied,
                new HashSet<>()
        );

        // Denies are checked first and win regardless of where they come from. For example, a rank
        // granting ssmp.* combined with a player deny of ssmp.home.set refuses ssmp.home.set but
        // still allows ssmp.home.
        if (isDenied(permission, denied)) {
            return false;
        }

        return isGranted(permission, granted);
    }

    private void collectPlayerPermissions(
            Player player,
            Set<String> granted,
            Set<String> denied
    ) {

        String path = "players."
                + player.getUniqueId()
                + ".permissions";

        for (String permission : players.getStringList(path)) {
            addPermission(permission, granted, denied);
        }
    }

    private void collectRankPermissions(
            String rank,
            Set<String> granted,
            Set<String> denied,
            Set<String> visited
    ) {

        // The visited set stops inheritance cycles: if A inherits B and B inherits A, the second
        // visit to A returns at once.
        if (rank == null
                || rank.isBlank()
                || visited.contains(rank.toLowerCase())) {
            return;
        }

        rank = rank.toLowerCase();

        // An unknown rank contributes nothing, and its inherited ranks are not followed.
        if (!ranks.rankExists(rank)) {
            return;
        }

        visited.add(rank);

        String permissionPath = "ranks."
                + rank
                + ".permissions";

        for (String permission : permissions.getStringList(permissionPath)) {
            addPermission(permission, granted, denied);
        }

        for (String inheritedRank : ranks.getInheritedRanks(rank)) {
            collectRankPermissions(
                    inheritedRank,
                    granted,
                    denied,
                    visited
            );
        }
    }

    private void addPermission(
            String permission,
            Set<String> granted,
            Set<String> denied
    ) {

        if (permission == null || permission.isBlank()) {
            return;
        }

        permission = permission.trim().toLowerCase();

        // A leading - marks a deny, and the remainder goes into the denied set, so -ssmp.fly
        // denies ssmp.fly.
        if (permission.startsWith("-")) {
            denied.add(permission.substring(1));
            return;
        }

        granted.add(permission);
    }

    private boolean isDenied(
            String permission,
            Set<String> denied
    ) {
        // A deny of * or any .* pattern covering the permission refuses it, even against an
        // explicit grant.
        if (denied.contains(permission)) {
            return true;
        }

        for (String deniedPermission : denied) {
            if (matchesWildcard(deniedPermission, permission)) {
                return true;
            }
        }

        return false;
    }

    private boolean isGranted(
            String permission,
            Set<String> granted
    ) {
        if (granted.contains("*")) {
            return true;
        }

        if (granted.contains(permission)) {
            return true;
        }

        for (String grantedPermission : granted) {
            if (matchesWildcard(grantedPermission, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only a lone * or a trailing .* acts as a wildcard; a star anywhere else matches only that
     * literal text. ssmp.home.* matches ssmp.home and ssmp.home.set but not ssmp.homes.
     */
    private boolean matchesWildcard(
            String pattern,
            String permission
    ) {
        if (pattern.equals("*")) {
            return true;
        }

        if (pattern.equals(permission)) {
            return true;
        }

        if (!pattern.endsWith(".*")) {
            return false;
        }

        String prefix = pattern.substring(
                0,
                pattern.length() - 2
        );

        return permission.equals(prefix)
                || permission.startsWith(prefix + ".");
    }

    public void addPlayerPermission(
            Player player,
            String permission
    ) {

        if (permission == null || permission.isBlank()) {
            return;
        }

        String path = "players."
                + player.getUniqueId()
                + ".permissions";

        // Entries are stored trimmed and lower-cased, and a leading - is kept, so adding -ssmp.fly
        // stores a deny.
        List<String> permissionsList = players.getStringList(path);

        String normalized = permission.trim().toLowerCase();

        // Duplicates are skipped, and the file is written only when the list actually changes.
        if (!permissionsList.contains(normalized)) {
            permissionsList.add(normalized);
            players.set(path, permissionsList);
            savePlayers();
        }
    }

    public void removePlayerPermission(
            Player player,
            String permission
    ) {

        if (permission == null || permission.isBlank()) {
            return;
        }

        String path = "players."
                + player.getUniqueId()
                + ".permissions";

        List<String> permissionsList = players.getStringList(path);

        // Removal matches the normalized text exactly, so removing ssmp.fly leaves -ssmp.fly in
        // place. The file is saved even if nothing was removed.
        permissionsList.remove(permission.trim().toLowerCase());

        players.set(path, permissionsList);

        savePlayers();
    }

    public List<String> getPlayerPermissions(Player player) {

        // Returns the raw stored entries, deny markers included, without any rank permissions.
        return players.getStringList(
                "players."
                        + player.getUniqueId()
                        + ".permissions"
        );
    }

    public List<String> getRankPermissions(String rank) {

        if (!ranks.rankExists(rank)) {
            return List.of();
        }

        return permissions.getStringList(
                "ranks."
                        + rank.toLowerCase()
                        + ".permissions"
        );
    }

    public void setRankPermissions(
            String rank,
            List<String> permissionList
    ) {

        if (!ranks.rankExists(rank)) {
            return;
        }

        // The list is stored exactly as given, without normalization; hasPermission still trims
        // and lower-cases each entry when reading it.
        permissions.set(
                "ranks." + rank.toLowerCase() + ".permissions",
                permissionList
        );

        savePermissions();
    }

    public void addRankPermission(
            String rank,
            String permission
    ) {

        if (!ranks.rankExists(rank)
                || permission == null
                || permission.isBlank()) {
            return;
        }

        String path = "ranks."
                + rank.toLowerCase()
                + ".permissions";

        List<String> permissionList = permissions.getStringList(path);

        String normalized = permission.trim().toLowerCase();

        if (!permissionList.contains(normalized)) {
            permissionList.add(normalized);
            permissions.set(path, permissionList);
            savePermissions();
        }
    }

    public void removeRankPermission(
            String rank,
            String permission
    ) {

        if (!ranks.rankExists(rank)
                || permission == null
                || permission.isBlank()) {
            return;
        }

        String path = "ranks."
                + rank.toLowerCase()
                + ".permissions";

        List<String> permissionList = permissions.getStringList(path);

        permissionList.remove(permission.trim().toLowerCase());

        permissions.set(path, permissionList);

        savePermissions();
    }

    private void savePermissions() {

        try {
            // A write failure is rethrown unchecked, so the calling add, remove or set throws
            // after the in-memory change has already been made.
            permissions.save(permissionsFile);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    private void savePlayers() {

        try {
            players.save(playersFile);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }
}
