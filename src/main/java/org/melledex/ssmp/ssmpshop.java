/*
 * Runs a chest-menu shop. The /shop command opens a 54-slot menu of categories read from
 * shop/items.yml. Clicking a category opens a menu of that category's items with buy and sell
 * prices, and left or right clicks there trade one item at a time against the economy balance. The
 * constructor loads the YAML once into itemsData, which every menu builder and the click handler
 * read. The click handler recognises its own menus only by their titles, and inside a category
 * menu it finds the category again by matching the title text against the configured category
 * names.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ssmpshop implements CommandExecutor, Listener {

    private final File shopFolder;
    private final File itemsFile;
    /**
     * Loaded once in the constructor and not re-read afterwards. Categories live under
     * categories.<id> with name and material, and items live under items.<MATERIAL> with category,
     * buy and sell.
     */
    private final YamlConfiguration itemsData;
    private final ssmpeconomy economy;
    private final ssmpsoundsystem sounds;

    /**
     * Titles double as menu identifiers: onInventoryClick handles only views whose title equals
     * SHOP_TITLE or starts with CATEGORY_TITLE, and openCategory appends the category display name
     * after CATEGORY_TITLE.
     */
    private static final String SHOP_TITLE = "SSMP | Shop";
    private static final String CATEGORY_TITLE = "SSMP | Category | ";

    public ssmpshop(ssmpeconomy economy, ssmp plugin, ssmpsoundsystem sounds) {

        this.economy = economy;
        this.sounds = sounds;

        // Creates shop/items.yml under the plugin data folder when absent; a failure to create the
        // file is rethrown unchecked, which aborts construction.
        shopFolder = new File(plugin.getDataFolder(), "shop");
        itemsFile = new File(shopFolder, "items.yml");

        if (!shopFolder.exists()) {
            shopFolder.mkdirs();
        }

        if (!itemsFile.exists()) {
            try {
                itemsFile.createNewFile();
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        }

        itemsData = YamlConfiguration.loadConfiguration(itemsFile);

        // Defaults are seeded only when the whole categories key is missing, so an existing file
        // is otherwise left as written. The seed gives three categories and five items, e.g.
        // DIAMOND buys for 100 and sells for 50.
        if (!itemsData.contains("categories")) {

            itemsData.set("categories.ores.name", "Ores & Minerals");
            itemsData.set("categories.ores.material", "DIAMOND");

            itemsData.set("categories.farming.name", "Farming");
            itemsData.set("categories.farming.material", "WHEAT");

            itemsData.set("categories.building.name", "Building Blocks");
            itemsData.set("categories.building.material", "STONE");

            itemsData.set("items.DIAMOND.category", "ores");
            itemsData.set("items.DIAMOND.buy", 100);
            itemsData.set("items.DIAMOND.sell", 50);

            itemsData.set("items.IRON_INGOT.category", "ores");
            itemsData.set("items.IRON_INGOT.buy", 25);
            itemsData.set("items.IRON_INGOT.sell", 10);

            itemsData.set("items.GOLD_INGOT.category", "ores");
            itemsData.set("items.GOLD_INGOT.buy", 40);
            itemsData.set("items.GOLD_INGOT.sell", 20);

            itemsData.set("items.WHEAT.category", "farming");
            itemsData.set("items.WHEAT.buy", 10);
            itemsData.set("items.WHEAT.sell", 5);

            itemsData.set("items.STONE.category", "building");
            itemsData.set("items.STONE.buy", 5);
            itemsData.set("items.STONE.sell", 2);

            try {
                itemsData.save(itemsFile);
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] arguments) {

        // Non-players get a message, and every path returns true, so Bukkit never prints the
        // command's usage text.
        if (!(commandSender instanceof Player player)) {
            commandSender.sendMessage("[SORRY] This command can only be executed by players.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("shop")) {
            openShop(player);
        }

        return true;
    }

    public void openShop(Player player) {

        ConfigurationSection categories = itemsData.getConfigurationSection("categories");

        // A missing or empty categories section ends here with a chat message and the shop-error
        // sound, before any inventory is built.
        if (categories == null || categories.getKeys(false).isEmpty()) {

            player.sendMessage("§cThe shop has no categories.");
            sounds.play(player, "shop-error");
            return;
        }

        // 54 slots is six rows of nine. fillBackground frames rows 0 and 5 and columns 0 and 8,
        // and the player head then takes slot 0.
        Inventory inventory = Bukkit.createInventory(null, 54, SHOP_TITLE);

        fillBackground(inventory);
        addPlayerInfo(inventory, player);

        // Menu order follows the key order the section returns, and at most 36 categories get a
        // slot because getCenteredSlots stops after four rows.
        List<String> categoryIds = new ArrayList<>(categories.getKeys(false));

        List<Integer> slots = getCenteredSlots(categoryIds.size());

        for (int i = 0; i < categoryIds.size() && i < slots.size(); i++) {

            String categoryId = categoryIds.get(i);

            // The display name falls back to the category id, and a missing or unknown material
            // falls back to CHEST, so such a category is still shown.
            String name = itemsData.getString("categories." + categoryId + ".name", categoryId);

            String materialName = itemsData.getString("categories." + categoryId + ".material", "CHEST");

            Material material = Material.matchMaterial(materialName);

            if (material == null) {
                material = Material.CHEST;
            }

            ItemStack item = new ItemStack(material);

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {

                meta.setDisplayName("§6" + name);
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add("§7Click to browse");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            inventory.setItem(slots.get(i), item);
        }

        player.openInventory(inventory);
    }

    /**
     * Scans every key under items and keeps those whose category equals categoryId, ignoring case.
     * It then lays them out centred like the main menu, with the back arrow in slot 45.
     */
    public void openCategory(Player player, String categoryId) {

        ConfigurationSection items = itemsData.getConfigurationSection("items");

        if (items == null) {

            player.sendMessage("§cThis category has no items.");
            sounds.play(player, "shop-error");
            return;
        }

        List<String> categoryItems = new ArrayList<>();

        for (String itemName : items.getKeys(false)) {

            String itemCategory = itemsData.getString("items." + itemName + ".category");

            if (categoryId.equalsIgnoreCase(itemCategory)) {
                categoryItems.add(itemName);
            }
        }

        // A missing items section and a category with no matching items end the same way, with a
        // message and the error sound and no menu opened.
        if (categoryItems.isEmpty()) {

            player.sendMessage("§cThis category has no items.");
            sounds.play(player, "shop-error");
            return;
        }

        String categoryName = itemsData.getString("categories." + categoryId + ".name", categoryId);

        // The title carries the category's display name, which onInventoryClick later strips and
        // matches back to an id.
        Inventory inventory = Bukkit.createInventory(null, 54, CATEGORY_TITLE + categoryName);

        fillBackground(inventory);
        addPlayerInfo(inventory, player);
        addBackButton(inventory);

        List<Integer> slots = getCenteredSlots(categoryItems.size());

        for (int i = 0; i < categoryItems.size() && i < slots.size(); i++) {

            String itemName = categoryItems.get(i);

            // Item keys must be Material names. A key that matchMaterial cannot resolve is skipped
            // but still uses its slot index, so that slot keeps whatever was there.
            Material material = Material.matchMaterial(itemName);

            if (material == null) {
                continue;
            }

            // getInt returns 0 when a price key is missing, so such an item is listed at $0.
            int buyPrice = itemsData.getInt("items." + itemName + ".buy");

            int sellPrice = itemsData.getInt("items." + itemName + ".sell");

            ItemStack item = new ItemStack(material);

            ItemMeta meta = item.getItemMeta();

            if (meta != null) {

                meta.setDisplayName("§f" + itemName);

                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add("§aBuy: §f$" + buyPrice);
                lore.add("§cSell: §f$" + sellPrice);
                lore.add("");
                lore.add("§7Left click §fto buy");
                lore.add("§7Right click §fto sell");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            inventory.setItem(slots.get(i), item);
        }

        player.openInventory(inventory);
    }

    /**
     * Puts the viewer's own head in slot 0, showing the balance read when the menu is built;
     * trades made while the menu stays open do not update it.
     */
    private void addPlayerInfo(Inventory inventory, Player player) {

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);

        SkullMeta meta = (SkullMeta) head.getItemMeta();

        if (meta == null) {
            return;
        }

        meta.setOwningPlayer(player);
        meta.setDisplayName("§e" + player.getName());
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add("§7Balance: §a$" + economy.getPlayerBalance(player));
        meta.setLore(lore);
        head.setItemMeta(meta);
        inventory.setItem(0, head);
    }

    /**
     * Frames the 6x9 grid. Slots 0-8 and 45-53 fill the top and bottom rows, and row*9 and row*9+8
     * for rows 1 to 4 give the left and right edges, e.g. 9 and 17 for row 1.
     */
    private void fillBackground(Inventory inventory) {

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);

        ItemMeta meta = filler.getItemMeta();

        if (meta != null) {

            meta.setDisplayName(" ");

            filler.setItemMeta(meta);
        }

        for (int i = 0; i < 9; i++) {

            inventory.setItem(i, filler);
            inventory.setItem(45 + i, filler);
        }

        for (int row = 1; row <= 4; row++) {

            inventory.setItem(row * 9, filler);
            inventory.setItem(row * 9 + 8, filler);
        }
    }

    // Lays out up to four rows (1-4) of slots, each row centred horizontally.
    private List<Integer> getCenteredSlots(int amount) {

        List<Integer> slots = new ArrayList<>();

        if (amount <= 0) {
            return slots;
        }

        int row = 1;

        // Rows stop after 4, so entries past the 36th get no slot, and the callers' loops end at
        // slots.size().
        while (amount > 0 && row <= 4) {

            // Each row takes up to nine entries and centres them by integer division. For example,
            // 3 entries give startColumn (9-3)/2 = 3, so row 1 uses slots 12, 13 and 14. For 11
            // entries, the first nine fill slots 9-17 and the remaining two start at column 3 of
            // row 2, at slots 21 and 22.
            int itemsThisRow = Math.min(9, amount);

            int startColumn = (9 - itemsThisRow) / 2;

            for (int i = 0; i < itemsThisRow; i++) {

                int slot = row * 9 + startColumn + i;

                slots.add(slot);
            }

            amount -= itemsThisRow;

            row++;
        }

        return slots;
    }

    private void addBackButton(Inventory inventory) {

        ItemStack back = new ItemStack(Material.ARROW);

        ItemMeta meta = back.getItemMeta();

        if (meta != null) {

            meta.setDisplayName("§c§lBack");

            meta.setLore(List.of("", "§7Return to the shop"));

            back.setItemMeta(meta);

        }

        // The arrow overwrites the filler in slot 45, the bottom-left corner, which
        // onInventoryClick treats as the back button.
        inventory.setItem(45, back);

    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {

        String title = event.getView().getTitle();

        // The title strings are the only link between the menus built above and this handler.
        if (!title.equals(SHOP_TITLE) && !title.startsWith(CATEGORY_TITLE)) {
            return;
        }

        // Cancelling before any other check keeps items from being moved in or out while one of
        // these menus is open, even on clicks that are ignored below.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }

        // Clicks in the player's own inventory below the menu neither browse nor trade.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
            return;
        }

        // Raw slot 45 returns to the main menu from either view. In the main menu that slot holds
        // filler, so clicking it reopens the same menu.
        if (event.getRawSlot() == 45) {

            openShop(player);

            return;
        }

        // In the main menu a click is resolved by material: the first category whose configured
        // material equals the clicked item's type is opened, and entries without a material key
        // are passed over.
        if (title.equals(SHOP_TITLE)) {

            ConfigurationSection categories = itemsData.getConfigurationSection("categories");

            if (categories == null) {
                return;
            }

            for (String categoryId : categories.getKeys(false)) {

                String materialName = itemsData.getString("categories." + categoryId + ".material");

                if (materialName == null) {
                    continue;
                }

                Material material = Material.matchMaterial(materialName);

                if (material == clickedItem.getType()) {

                    openCategory(player, categoryId);

                    return;
                }
            }

            return;
        }

        // Recovers the category id by comparing the text after CATEGORY_TITLE with each category's
        // display name. The fallback to the id matches openCategory's, and a title that matches no
        // name ends the click.
        String categoryName = title.substring(CATEGORY_TITLE.length());

        String categoryId = null;

        ConfigurationSection categories = itemsData.getConfigurationSection("categories");

        if (categories != null) {

            for (String id : categories.getKeys(false)) {

                String name = itemsData.getString("categories." + id + ".name", id);

                if (name.equals(categoryName)) {

                    categoryId = id;
                    break;
                }
            }
        }

        if (categoryId == null) {
            return;
        }

        // The clicked stack's Material name is the item key, e.g. DIAMOND looks up items.DIAMOND.
        // The item must belong to the open category, so filler, head and arrow never trade unless
        // they are listed under it.
        String itemName = clickedItem.getType().name();

        String itemPath = "items." + itemName;

        if (!itemsData.contains(itemPath)) {
            return;
        }

        String itemCategory = itemsData.getString(itemPath + ".category");

        if (!categoryId.equalsIgnoreCase(itemCategory)) {
            return;
        }

        int buyPrice = itemsData.getInt(itemPath + ".buy");

        int sellPrice = itemsData.getInt(itemPath + ".sell");

        if (event.isLeftClick()) {

            // Left click buys one. The balance must be at least the buy price, e.g. a balance of
            // 100 passes for a 100-priced diamond while 99 fails.
            if (economy.getPlayerBalance(player) < buyPrice) {

                player.sendMessage("§cYou cannot afford this item.");

                sounds.play(player, "shop-error");

                return;
            }

            // The item goes in first, so a full inventory costs nothing.
            if (!player.getInventory().addItem(new ItemStack(clickedItem.getType(), 1)).isEmpty()) {

                player.sendMessage("§cYou do not have enough inventory space.");

                sounds.play(player, "shop-error");

                return;
            }

            // Reached only after addItem returned no leftovers, so the charge follows a successful
            // delivery.
            economy.removePlayerBalance(player, buyPrice);

            player.sendMessage("§aBought 1 " + itemName + " for $" + buyPrice);

            sounds.play(player, "shop-success");

        } else if (event.isRightClick()) {

            // Only plain stacks of this type count, since removeItem takes exactly one of those and
            // would leave a renamed or otherwise changed stack where it is.
            if (!player.getInventory().containsAtLeast(new ItemStack(clickedItem.getType()), 1)) {

                player.sendMessage("§cYou don't have this item.");

                sounds.play(player, "shop-error");

                return;
            }

            // Right click sells one. The single matching item is removed first, and only then is
            // the sell price credited.
            player.getInventory().removeItem(new ItemStack(clickedItem.getType(), 1));

            economy.addPlayerBalance(player, sellPrice);

            player.sendMessage("§aSold 1 " + itemName + " for $" + sellPrice);

            sounds.play(player, "shop-success");
        }
    }
}
