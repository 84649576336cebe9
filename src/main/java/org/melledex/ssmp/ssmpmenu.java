/*
 * Builds a chest-style menu for a player from menu/config.yml and turns clicks in it into commands
 * or other plugin screens. On construction the YAML file is loaded, and a default file is written
 * first if it is absent; reload re-reads it. open() sizes the inventory, lays down the border
 * panes and then places each item listed in MENU_ITEMS over them. onInventoryClick recognises the
 * menu by its rendered title and maps the clicked raw slot back to a configured item. It then
 * schedules executeAction, which plays a click sound, may close the view, and dispatches on the
 * item's action string, gated by module flags in the main plugin config.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/*
 * Builds the SSMP menu from menu/config.yml and handles clicks on it.
 *
 * The actions it exposes are tied to the modules that are enabled in
 * the main plugin config, so disabled modules do not respond.
 */
public class ssmpmenu implements Listener {

    /**
     * Supplies the data folder, the logger, the scheduler owner, the main config that holds the
     * module flags, and the homes, ender chest and warps screens that actions open.
     */
    private final ssmp plugin;
    /**
     * Receives the sound names stored under sounds.open.sound and sounds.click.sound.
     */
    private final ssmpsoundsystem sounds;

    /**
     * These three stay null if the menu folder cannot be created; open and onInventoryClick then
     * do nothing, and reload retries the whole load.
     */
    private File menuFolder;
    private File menuFile;
    private FileConfiguration config;

    /**
     * Both createItems and onInventoryClick walk this fixed list in this order, so config sections
     * under any other key are ignored and a new menu entry needs a key here. The key only names
     * the config section. What a click does comes from that item's action value, so the shop entry
     * could be pointed at warps.
     */
    private static final String[] MENU_ITEMS = {
            "shop",
            "auction",
            "support",
            "homes",
            "enderchest",
            "warps",
            "player"
    };

    public ssmpmenu(ssmp plugin, ssmpsoundsystem sounds) {
        this.plugin = plugin;
        this.sounds = sounds;

        // Loading here means a folder that cannot be created is reported when the object is
        // constructed, not on first open.
        loadConfig();
    }

    /*
     * Loads menu/config.yml.
     *
     * If the menu file does not exist yet, a default menu is written
     * first so it can be customised later.
     */
    private void loadConfig() {
        menuFolder = new File(plugin.getDataFolder(), "menu");

        // mkdirs is only attempted when the folder is absent; on failure the method returns before
        // menuFile and config are set.
        if (!menuFolder.exists() && !menuFolder.mkdirs()) {
            plugin.getLogger().severe("Could not create SSMP menu folder: "
                    + menuFolder.getAbsolutePath());

            return;
        }

        menuFile = new File(menuFolder, "config.yml");

        if (!menuFile.exists()) {
            plugin.getLogger().info("SSMP menu config does not exist. Creating default menu config.");
            createDefaultConfig();
        }

        // Always reads back from disk, even right after createDefaultConfig, so the menu uses
        // exactly what the file holds.
        config = YamlConfiguration.loadConfiguration(menuFile);
        debugConfig();
    }

    /*
     * Writes the initial menu/config.yml.
     *
     * This does not overwrite existing files. It only runs when the menu
     * config is missing from disk.
     */
    private void createDefaultConfig() {
        // Replaces the config field temporarily; loadConfig overwrites it with the on-disk copy
        // right after this returns.
        config = new YamlConfiguration();

        config.set("menu.title", "&3S&bS&3M&bP&8 | &7Menu");
        // 54 is six rows of nine; open() only accepts multiples of 9 from 9 to 54.
        config.set("menu.size", 54);

        config.set("menu.border.enabled", true);
        config.set("menu.border.material", "BLACK_STAINED_GLASS_PANE");
        config.set("menu.border.name", " ");
        config.set("menu.border.lore", new ArrayList<String>());

        // Horizontal borders.
        config.set("menu.border.top.enabled", true);
        // Slot strings use the parseSlots syntax of single numbers, comma lists and inclusive
        // ranges, so 0-8 is the whole first row and 45-53 the last row of a 54-slot menu.
        config.set("menu.border.top.slots", "0-8");

        config.set("menu.border.bottom.enabled", true);
        config.set("menu.border.bottom.slots", "45-53");

        // Vertical borders.
        config.set("menu.border.left.enabled", true);
        // Column 0 of rows 1 to 4; the corner slots already belong to the top and bottom ranges.
        config.set("menu.border.left.slots", "9,18,27,36");

        config.set("menu.border.right.enabled", true);
        config.set("menu.border.right.slots", "17,26,35,44");

        // Setting cancel-clicks to false lets players take the displayed items out of the menu.
        config.set("settings.cancel-clicks", true);
        config.set("settings.close-on-action", true);

        config.set("sounds.open.enabled", true);
        // These values are passed to ssmpsoundsystem.play as sound names.
        config.set("sounds.open.sound", "menu-open");

        config.set("sounds.click.enabled", true);
        config.set("sounds.click.sound", "menu-click");

        setItemDefaults(
                "shop",
                true,
                20,
                "EMERALD",
                "&a&lShop",
                List.of(
                        "",
                        "&7Explore a wide category",
                        "&7of items to buy or sell.",
                        "",
                        "&8» &aClick to open"
                ),
                "shop"
        );

        setItemDefaults(
                "auction",
                true,
                22,
                "LECTERN",
                "&d&lAuction House",
                List.of(
                        "",
                        "&7Explore items that other",
                        "&7players have put up for sale.",
                        "",
                        "&8» &dClick to open"
                ),
                "auction"
        );

        setItemDefaults(
                "support",
                true,
                24,
                "NETHER_STAR",
                "&6&lSupport",
                List.of(
                        "",
                        "&7Support the creator",
                        "&7by clicking this.",
                        "",
                        "&8» &6Click to support Robin"
                ),
                "support"
        );

        setItemDefaults(
                "homes",
                true,
                29,
                "ENDER_EYE",
                "&b&lHomes",
                List.of(
                        "",
                        "&7View and manage your homes.",
                        "",
                        "&8» &bClick to open"
                ),
                "homes"
        );

        setItemDefaults(
                "enderchest",
                true,
                31,
                "ENDER_CHEST",
                "&d&lEnder Chest",
                List.of(
                        "",
                        "&7Open your Ender Chest.",
                        "",
                        "&8» &dClick to open"
                ),
                "enderchest"
        );

        setItemDefaults(
                "warps",
                true,
                33,
                "COMPASS",
                "&9&lWarps",
                List.of(
                        "",
                        "&7Browse available server warps.",
                        "",
                        "&8» &9Click to open"
                ),
                "warps"
        );

        // Slot 4 lies inside the top border range 0-8, and createItems runs after createBorder, so
        // this item replaces the pane there. With the action none, a click only plays the click
        // sound and may close the menu.
        setItemDefaults(
                "player",
                true,
                4,
                "PLAYER_HEAD",
                "&b&l%player%",
                List.of(
                        "",
                        "&7Welcome to ",
                        "&bRobin's Simple Plugin",
                        "",
                        "&8» &7SSMP Menu"
                ),
                "none"
        );

        // Written once only: createDefaultConfig runs just when config.yml is missing, so later
        // changes to these defaults never reach an existing file.
        saveConfig();
    }

    /**
     * Writes one item section under items.<name>; unless the name is also in MENU_ITEMS, the item
     * is never drawn or clickable.
     */
    private void setItemDefaults(String name,
                                 boolean enabled,
                                 int slot,
                                 String material,
                                 String displayName,
                                 List<String> lore,
                                 String action) {

        String path = "items." + name;

        config.set(path + ".enabled", enabled);
        config.set(path + ".slot", slot);
        config.set(path + ".material", material);
        config.set(path + ".name", displayName);
        config.set(path + ".lore", lore);
        config.set(path + ".action", action);
    }

    private void saveConfig() {
        // Guards against a call before loadConfig has set both fields; a failed save is only
        // logged.
        if (config == null || menuFile == null) {
            return;
        }

        try {
            config.save(menuFile);
        } catch (IOException exception) {
            plugin.getLogger().severe(
                    "Failed to save SSMP menu config: "
                            + exception.getMessage()
            );
        }
    }

    /*
     * Reloads menu/config.yml from disk.
     */
    public void reload() {
        // menuFile is null only when the earlier folder creation failed, so this retries the full
        // load, including default creation.
        if (menuFile == null) {
            loadConfig();
            return;
        }

        // Replaces the config object; menus that are already open keep their items, but from now
        // on clicks are matched against the new title and slots.
        config = YamlConfiguration.loadConfiguration(menuFile);

        plugin.getLogger().info("SSMP menu configuration reloaded.");
        debugConfig();
    }

    /**
     * Logs the file path and a few key values, using MISSING and -1 to show absent keys. The item
     * count covers only keys in MENU_ITEMS, so the default file reports 7/7.
     */
    private void debugConfig() {
        if (config == null) {
            plugin.getLogger().severe("SSMP menu configuration is NULL.");
            return;
        }

        plugin.getLogger().info(
                "SSMP menu config: " + menuFile.getAbsolutePath()
        );

        plugin.getLogger().info(
                "SSMP menu config: title = "
                        + config.getString("menu.title", "MISSING")
        );

        plugin.getLogger().info(
                "SSMP menu config: size = "
                        + config.getInt("menu.size", -1)
        );

        plugin.getLogger().info(
                "SSMP menu config: items section = "
                        + config.contains("items")
        );

        plugin.getLogger().info(
                "SSMP menu config: border enabled = "
                        + config.getBoolean("menu.border.enabled", false)
        );

        int loadedItems = 0;

        for (String itemName : MENU_ITEMS) {
            if (config.contains("items." + itemName)) {
                loadedItems++;
            }
        }

        plugin.getLogger().info(
                "SSMP menu config: recognised items = "
                        + loadedItems
                        + "/"
                        + MENU_ITEMS.length
        );
    }

    /*
     * Opens the menu described in menu/config.yml.
     *
     * Modules that have been disabled will not respond when clicked,
     * so the menu stays in line with which features are genuinely live
     * on this server.
     */
    public void open(Player player) {
        if (config == null) {
            plugin.getLogger().severe(
                    "Cannot open SSMP menu because the menu configuration is not loaded."
            );

            return;
        }

        // Accepted sizes are 9, 18, 27, 36, 45 and 54; anything else, such as 50 or 0, becomes 54.
        int size = config.getInt("menu.size", 54);

        if (size < 9 || size > 54 || size % 9 != 0) {
            plugin.getLogger().warning(
                    "Invalid SSMP menu size "
                            + size
                            + ". Using 54."
            );

            size = 54;
        }

        // onInventoryClick uses the same default and color() conversion, because it identifies
        // this menu by comparing against this exact title string.
        String title = color(
                config.getString("menu.title", "&3S&bS&3M&bP&8 | &7Menu")
        );

        Inventory inventory = Bukkit.createInventory(player, size, title);

        // The border goes first so that an item placed in a border slot overwrites the pane, not
        // the reverse.
        createBorder(inventory);
        createItems(inventory, player);

        player.openInventory(inventory);

        // The open sound plays after openInventory, so it accompanies a view that is already
        // showing.
        if (config.getBoolean("sounds.open.enabled", true)) {
            sounds.play(
                    player,
                    config.getString("sounds.open.sound", "menu-open")
            );
        }
    }

    private void createBorder(Inventory inventory) {
        if (!config.getBoolean("menu.border.enabled", true)) {
            return;
        }

        String materialName = config.getString(
                "menu.border.material",
                "BLACK_STAINED_GLASS_PANE"
        );

        // An unknown material name disables the whole border, not just one side.
        Material material = getMaterial(materialName);

        if (material == null) {
            plugin.getLogger().warning(
                    "SSMP menu border has invalid material: "
                            + materialName
            );

            return;
        }

        // One template stack is built here and cloned per slot in createBorderSide, so every pane
        // in the inventory is its own stack.
        ItemStack border = createItem(
                material,
                config.getString("menu.border.name", " "),
                config.getStringList("menu.border.lore")
        );

        createBorderSide(inventory, border, "top");
        createBorderSide(inventory, border, "bottom");
        createBorderSide(inventory, border, "left");
        createBorderSide(inventory, border, "right");
    }

    private void createBorderSide(Inventory inventory,
                                  ItemStack item,
                                  String side) {

        String path = "menu.border." + side;

        if (!config.getBoolean(path + ".enabled", true)) {
            return;
        }

        // A missing slots key parses to an empty list, so that side is drawn nowhere.
        String slots = config.getString(path + ".slots", "");
        List<Integer> parsedSlots = parseSlots(slots);

        for (int slot : parsedSlots) {
            // Out-of-range slots are skipped without a warning. On a 27-slot menu, for example,
            // the default bottom range 45-53 draws nothing while top 0-8 still does.
            if (slot < 0 || slot >= inventory.getSize()) {
                continue;
            }

            inventory.setItem(slot, item.clone());
        }
    }

    private void createItems(Inventory inventory, Player player) {
        for (String itemName : MENU_ITEMS) {
            String path = "items." + itemName;

            // Items are read from config on every open, so this warning repeats each time the menu
            // is opened.
            if (!config.contains(path)) {
                plugin.getLogger().warning(
                        "SSMP menu item is missing from config: "
                                + itemName
                );

                continue;
            }

            if (!config.getBoolean(path + ".enabled", true)) {
                continue;
            }

            // The -1 default makes a missing slot fail the range check below.
            int slot = config.getInt(path + ".slot", -1);

            if (slot < 0 || slot >= inventory.getSize()) {
                plugin.getLogger().warning(
                        "SSMP menu item "
                                + itemName
                                + " has invalid slot: "
                                + slot
                );

                continue;
            }

            // STONE applies only when the key is absent; a name that is present but unknown skips
            // the item.
            String materialName = config.getString(
                    path + ".material",
                    "STONE"
            );

            Material material = getMaterial(materialName);

            if (material == null) {
                plugin.getLogger().warning(
                        "SSMP menu item "
                                + itemName
                                + " has invalid material: "
                                + materialName
                );

                continue;
            }

            String name = config.getString(path + ".name", "");
            List<String> lore = config.getStringList(path + ".lore");

            // Placeholders are substituted before createItem translates the color codes.
            name = replacePlaceholders(name, player);

            List<String> convertedLore = new ArrayList<>();

            for (String line : lore) {
                convertedLore.add(
                        replacePlaceholders(line, player)
                );
            }

            ItemStack item = createItem(material, name, convertedLore);

            inventory.setItem(slot, item);
        }
    }

    private ItemStack createItem(Material material,
                                 String name,
                                 List<String> lore) {

        // Materials without item meta, such as AIR, come back as a bare stack with no name or
        // lore.
        ItemStack item = new ItemStack(material);

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(color(name));

        List<String> coloredLore = new ArrayList<>();

        for (String line : lore) {
            coloredLore.add(color(line));
        }

        meta.setLore(coloredLore);

        item.setItemMeta(meta);

        return item;
    }

    /*
     * Handles clicks while an SSMP menu is open.
     *
     * Clicked items are recognised by the configured slot, not the display
     * name or colour codes, so changing the displayed item text does not
     * break the actions.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (config == null) {
            return;
        }

        // Rebuilt from the current config on each click and compared with the view title. An
        // inventory with any other title is ignored, and any view with the same rendered title is
        // handled as this menu.
        String configuredTitle = color(
                config.getString("menu.title", "&3S&bS&3M&bP&8 | &7Menu")
        );

        if (!configuredTitle.equals(event.getView().getTitle())) {
            return;
        }

        // Cancelling happens before the player and slot checks, so clicks in the player's own
        // inventory below the menu are cancelled too.
        if (config.getBoolean("settings.cancel-clicks", true)) {
            event.setCancelled(true);
        }

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Raw slots from 0 up to the top inventory size minus 1 belong to the menu. Higher values
        // are the player's inventory, and clicks outside the window are negative; both are
        // ignored.
        int rawSlot = event.getRawSlot();

        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) {
            return;
        }

        for (String itemName : MENU_ITEMS) {
            String path = "items." + itemName;

            if (!config.contains(path)) {
                continue;
            }

            if (!config.getBoolean(path + ".enabled", true)) {
                continue;
            }

            int slot = config.getInt(path + ".slot", -1);

            // The first item in MENU_ITEMS order whose slot equals the raw slot handles the click.
            // Disabled or missing items never match, so clicks on their slots do nothing.
            if (slot != rawSlot) {
                continue;
            }

            String action = config.getString(path + ".action", "none");

            // The API forbids closing or opening a window inside a click event, so the action
            // runs on the next tick.
            Bukkit.getScheduler().runTask(plugin, () -> executeAction(player, action));

            // Returning here means only one action runs per click.
            return;
        }
    }

    private void executeAction(Player player, String action) {
        if (action == null) {
            return;
        }

        // Normalising lets config values such as " Shop" or "WARPS" match the lowercase cases
        // below.
        action = action.trim().toLowerCase();

        // The sound and the close happen before any module check, so a disabled module still plays
        // the sound and closes the menu but runs nothing.
        if (config.getBoolean("sounds.click.enabled", true)) {
            sounds.play(
                    player,
                    config.getString("sounds.click.sound", "menu-click")
            );
        }

        if (config.getBoolean("settings.close-on-action", true)) {
            player.closeInventory();
        }

        switch (action) {
            case "shop":
                if (!isModuleEnabled("shop")) {
                    return;
                }

                // performCommand runs as the player, so the command's own permission checks apply
                // to that player.
                player.performCommand("shop");
                break;

            case "auction":
                if (!isModuleEnabled("auction")) {
                    return;
                }

                player.performCommand("ah");
                break;

            case "support":
                // Support has no module flag and only writes a line to the server log.
                Bukkit.getLogger().info(player.getName() + " just tried to support the creator. How friendly!");
                break;

            case "homes":
                if (!isModuleEnabled("homes")) {
                    return;
                }

                // A null homes object makes the click do nothing, with no log message.
                if (plugin.getHomes() == null) {
                    return;
                }

                plugin.getHomes().openGUI(player);
                break;

            case "enderchest":
                if (!isModuleEnabled("enderchest")) {
                    return;
                }

                if (plugin.getEnderChest() == null) {
                    return;
                }

                // This uses Bukkit's player.hasPermission, not ssmppermissions.
                if (!player.hasPermission("ssmp.enderchest.use")) {
                    return;
                }

                plugin.getEnderChest().open(player);
                break;

            case "warps":
                if (!isModuleEnabled("warps")) {
                    return;
                }

                if (plugin.getWarps() == null) {
                    return;
                }

                plugin.getWarps().openGUI(player);
                break;

            // none is the default when the action key is missing; an empty string is also treated
            // as no action.
            case "none":
            case "":
                break;

            default:
                // Unknown actions are logged on every click, after the sound and the close have
                // already happened.
                plugin.getLogger().warning(
                        "Unknown SSMP menu action: "
                                + action
                );

                break;
        }
    }

    private boolean isModuleEnabled(String module) {
        // A missing modules.<module>.enabled key counts as enabled.
        return plugin.getConfig().getBoolean(
                "modules." + module + ".enabled",
                true
        );
    }

    /*
     * Converts material names from menu/config.yml into Bukkit Material
     * values.
     *
     * If the direct lookup fails, the upper-cased name is tried.
     */
    private Material getMaterial(String materialName) {
        // Blank names return null, which callers treat as an invalid material and skip.
        if (materialName == null || materialName.isBlank()) {
            return null;
        }

        Material material = Material.matchMaterial(materialName);

        if (material != null) {
            return material;
        }

        // Second attempt with the name upper-cased, e.g. black_stained_glass_pane becomes
        // BLACK_STAINED_GLASS_PANE.
        return Material.matchMaterial(materialName.toUpperCase());
    }

    /*
     * Transforms:
     * 10
     * 0-8
     * 0,1,2,3
     *
     * into real inventory slots.
     */
    private List<Integer> parseSlots(String input) {
        // Always returns a mutable list, which is empty for null or blank input. A part that
        // cannot be parsed is logged and skipped while the remaining parts still apply.
        List<Integer> slots = new ArrayList<>();

        if (input == null || input.isBlank()) {
            return slots;
        }

        String[] parts = input.split(",");

        for (String part : parts) {
            part = part.trim();

            if (part.isEmpty()) {
                continue;
            }

            // Any part containing a hyphen is treated as a range. A negative single slot such as
            // -5 therefore splits into an empty start and fails to parse.
            if (part.contains("-")) {
                String[] range = part.split("-");

                // Rejects forms such as 1-2-3, which splits into three pieces, and 5-, where split
                // drops the trailing empty piece and leaves one.
                if (range.length != 2) {
                    plugin.getLogger().warning(
                            "Invalid SSMP menu slot range: "
                                    + part
                    );

                    continue;
                }

                try {
                    int start = Integer.parseInt(range[0].trim());
                    int end = Integer.parseInt(range[1].trim());

                    // Ranges are inclusive and order-insensitive, so 8-0 becomes 0-8, nine slots.
                    // Values are not range-checked here; createBorderSide drops the ones outside
                    // the inventory.
                    if (start > end) {
                        int temp = start;
                        start = end;
                        end = temp;
                    }

                    for (int i = start; i <= end; i++) {
                        slots.add(i);
                    }
                } catch (NumberFormatException exception) {
                    plugin.getLogger().warning(
                            "Invalid SSMP menu slot range: "
                                    + part
                    );
                }

                continue;
            }

            try {
                slots.add(Integer.parseInt(part));
            } catch (NumberFormatException exception) {
                plugin.getLogger().warning(
                        "Invalid SSMP menu slot: "
                                + part
                );
            }
        }

        return slots;
    }

    private String replacePlaceholders(String text, Player player) {
        if (text == null) {
            return "";
        }

        // Only %player% is substituted, using the name of the player the menu is being built for.
        return text.replace("%player%", player.getName());
    }

    private String color(String text) {
        if (text == null) {
            return "";
        }

        // Turns & codes into Minecraft color codes. The title comparison in onInventoryClick
        // depends on this exact conversion.
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
