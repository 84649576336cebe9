/*
 * Runs a chest-menu auction house backed by a YAML file: the /ah command lists the held item,
 * takes back one of the player's own listings, or opens a paged browse menu. Clicks in that menu
 * open a confirmation menu, whose buy button moves the item to the buyer and the money to the
 * seller. Listings live under "listings.<id>" in listings.yml with seller uuid, seller name, item,
 * price and creation time, next to a "next-id" counter. Each menu item for a listing carries its
 * id in a persistent data tag, so click handling reads the id from the clicked stack rather than
 * from its slot. Settings under modules.auction are re-read on every call.
 */
package org.melledex.ssmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * One instance acts as command executor, tab completer and click listener, so all three work on
 * the same in-memory listings configuration.
 */
public class ssmpauction implements Listener, CommandExecutor, TabCompleter {

    private final ssmp plugin;
    private final ssmpeconomy economy;
    private final ssmppermissions permissions;
    private final ssmpsoundsystem sounds;

    private final File auctionFolder;
    private final File listingsFile;
    /**
     * Loaded once in the constructor; every read and write goes through this copy and saveListings
     * writes it back, so edits made to the file while the server runs are not picked up.
     */
    private final YamlConfiguration listings;

    /**
     * Tag written onto display items by setListingId and read back by getListingId; it ties a menu
     * item to its listings.<id> entry.
     */
    private final NamespacedKey listingKey;

    /**
     * Matches the 36 free slots 9 to 44 of the 54-slot browse menu, between the glass top row and
     * the bottom control row.
     */
    private final int listingsPerPage = 36;

    public ssmpauction(final ssmp plugin,
                       final ssmpeconomy economy,
                       final ssmppermissions permissions,
                       final ssmpsoundsystem sounds) {

        this.plugin = plugin;
        this.economy = economy;
        this.permissions = permissions;
        this.sounds = sounds;

        auctionFolder = new File(plugin.getDataFolder(), "auction");
        listingsFile = new File(auctionFolder, "listings.yml");

        // Creating the folder and an empty file first lets loadConfiguration read an empty
        // configuration on the first run; a failure to create the file escapes the constructor as
        // a RuntimeException.
        if (!auctionFolder.exists()) {
            auctionFolder.mkdirs();
        }

        try {
            if (!listingsFile.exists()) {
                listingsFile.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        listings = YamlConfiguration.loadConfiguration(listingsFile);

        listingKey = new NamespacedKey(plugin, "auction-listing");
    }

    private boolean isEnabled() {

        return plugin.getConfig()
                .getBoolean("modules.auction.enabled", true);
    }

    private int getMaxAuctionPrice() {

        return plugin.getConfig()
                .getInt("modules.auction.max-auction-price", 1000000);
    }

    /**
     * How far below zero a buyer's balance may fall in buyListing; the default 0 allows no debt.
     */
    private int getNegateBuyPrice() {

        return plugin.getConfig()
                .getInt("modules.auction.negate-buy-price", 0);
    }

    /**
     * Used raw as the capacity factor in createListing, while getMaxPage clamps it to at least 1.
     */
    private int getMaxPages() {

        return plugin.getConfig()
                .getInt("modules.auction.max-pages", 10);
    }

    private List<String> getNonSellableItems() {

        return plugin.getConfig()
                .getStringList("modules.auction.non-sellable-items");
    }

    @Override
    public boolean onCommand(final CommandSender sender,
                             final Command command,
                             final String label,
                             final String[] args) {

        // Checked before the sender type, so the console also gets the disabled message.
        if (!isEnabled()) {

            sender.sendMessage(ChatColor.RED + "The Auction House is currently disabled.");

            return true;
        }

        if (!(sender instanceof Player player)) {

            sender.sendMessage(ChatColor.RED + "Only players can use the Auction House.");

            return true;
        }

        if (args.length == 0) {

            if (!permissions.hasPermission(player, "ssmp.auction.use")) {

                error(player, "You do not have permission to use the Auction House.");

                return true;
            }

            sounds.play(player, "menu-open");

            openAuctionHouse(player, 1);

            return true;
        }

        // Subcommands match case-insensitively, and arguments after the second are ignored.
        if (args[0].equalsIgnoreCase("sell")) {

            if (!permissions.hasPermission(player, "ssmp.auction.sell")) {

                error(player, "You do not have permission to sell items.");

                return true;
            }

            if (args.length < 2) {

                error(player, "Usage: /ah sell <price>");

                return true;
            }

            int price;

            try {
                // parseInt rejects decimals and values outside the int range, so "1.5" or
                // "3000000000" both give "Invalid price."; negative numbers parse here and are
                // refused in createListing.
                price = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {

                error(player, "Invalid price.");

                return true;
            }

            createListing(player, price);

            return true;
        }

        if (args[0].equalsIgnoreCase("remove")) {

            if (!permissions.hasPermission(player, "ssmp.auction.remove")) {

                error(player, "You do not have permission to remove auction listings.");

                return true;
            }

            if (args.length < 2) {

                error(player, "Usage: /ah remove <id>");

                return true;
            }

            int id;

            try {
                id = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {

                error(player, "Invalid listing ID.");

                return true;
            }

            removeListing(player, id);

            return true;
        }

        // Every path returns true, so Bukkit never prints the command's usage text itself.
        error(player, "Usage: /ah [sell <price>|remove <id>]");

        return true;
    }

    /**
     * Checks run in this order: price range, held item, blocklist, capacity; an id is taken only
     * after all of them pass, so a refused sale does not advance next-id.
     */
    private void createListing(final Player player,
                               final int price) {

        if (price <= 0) {

            error(player, "The price must be greater than $0.");

            return;
        }

        final int maxPrice = getMaxAuctionPrice();

        if (price > maxPrice) {

            error(player, "The maximum auction price is $" + maxPrice + ".");

            return;
        }

        final ItemStack item = player.getInventory().getItemInMainHand();

        if (item.getType().isAir()) {

            error(player, "You must hold an item to auction.");

            return;
        }

        if (isNonSellable(item)) {

            error(player, "This item cannot be auctioned.");

            return;
        }

        final int maxPages = getMaxPages();

        // With the default of 10 pages the cap is 10 * 36 = 360 listings, so the 361st sale is
        // refused.
        if (getListingCount() >= (maxPages * listingsPerPage)) {

            error(player, "The Auction House is currently full.");

            return;
        }

        // Ids are not reused, so an open confirmation never points at a newer listing.
        final int id = getNextListingId();

        final String path = "listings." + id;

        listings.set(path + ".seller", player.getUniqueId().toString());

        listings.set(path + ".seller-name", player.getName());

        // The whole held stack, amount included, is stored; it is cloned before the hand is
        // emptied below.
        listings.set(path + ".item", item.clone());

        listings.set(path + ".price", price);

        // Stored with the listing but not read anywhere in this class.
        listings.set(path + ".created", System.currentTimeMillis());

        player.getInventory().setItemInMainHand(null);

        // One save covers both the new listing and the next-id advanced by getNextListingId.
        saveListings();

        sounds.play(player, "auction-success");

        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(
                        ChatColor.GREEN + "Your "
                                + getItemName(item)
                                + " has been listed for $"
                                + price
                )
        );
    }

    /**
     * Only the material name is compared, case-insensitively; a config entry "bedrock" blocks
     * BEDROCK whatever its name or lore.
     */
    private boolean isNonSellable(final ItemStack item) {

        if (item == null || item.getType().isAir()) {
            return false;
        }

        for (String blockedItem : getNonSellableItems()) {

            if (blockedItem.equalsIgnoreCase(item.getType().name())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ownership is checked by comparing the stored seller uuid string with the caller's uuid, so a
     * name change does not matter.
     */
    private void removeListing(final Player player,
                               final int id) {

        final String path = "listings." + id;

        if (!listings.contains(path)) {

            error(player, "That auction does not exist.");

            return;
        }

        final String seller = listings.getString(path + ".seller");

        if (seller == null || !seller.equals(player.getUniqueId().toString())) {

            error(player, "That is not your auction.");

            return;
        }

        final ItemStack item = listings.getItemStack(path + ".item");

        // Dropping the broken entry keeps it from counting toward capacity or showing in the menu
        // again.
        if (item == null) {

            listings.set(path, null);

            saveListings();

            error(player, "That auction contained an invalid item.");

            return;
        }

        // addItem returns whatever did not fit; the listing is deleted only when that result is
        // empty.
        if (!player.getInventory().addItem(item).isEmpty()) {

            error(player, "You do not have enough inventory space.");

            return;
        }

        listings.set(path, null);

        saveListings();

        sounds.play(player, "auction-success");

        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(
                        ChatColor.YELLOW
                                + "Your auction has been removed"
                )
        );
    }

    /**
     * The page is clamped into range, so with 40 listings (2 pages) a request for page 5 shows
     * page 2. The title carries the page number that getCurrentPage parses back, and its prefix is
     * what onInventoryClick matches, so both must change together.
     */
    private void openAuctionHouse(final Player player,
                                  int page) {

        int maxPage = getMaxPage();

        page = Math.max(1, Math.min(page, maxPage));

        Inventory inventory = Bukkit.createInventory(
                null,
                54,
                ChatColor.DARK_GRAY + "Auction House | " + page
        );

        ItemStack glass = createItem(
                Material.BLACK_STAINED_GLASS_PANE,
                " "
        );

        // Fills the top row (0 to 8) and the bottom row (45 to 53) with glass; listings go into
        // the rows between.
        for (int slot = 0; slot < 9; slot++) {

            inventory.setItem(slot, glass);

            inventory.setItem(45 + slot, glass);
        }

        final List<Integer> ids = getListingIds();

        // For page 2 with 40 ids, start is 36 and end is 40, so four listings land in slots 9 to
        // 12.
        final int start = (page - 1) * listingsPerPage;
        final int end = Math.min(start + listingsPerPage, ids.size());

        int guiSlot = 9;

        for (int i = start; i < end; i++) {

            int id = ids.get(i);

            ItemStack display = createListingDisplay(id);

            // A listing with an unreadable item is skipped without advancing guiSlot, so the page
            // closes the gap and shows fewer than 36 entries.
            if (display == null) {
                continue;
            }

            setListingId(display, id);

            inventory.setItem(guiSlot, display);

            guiSlot++;
        }

        // The barrier appears only when no listing exists at all, in the centre slot 22.
        if (ids.isEmpty()) {

            ItemStack empty = createItem(
                    Material.BARRIER,
                    ChatColor.RED + "No auctions today"
            );

            ItemMeta meta = empty.getItemMeta();

            if (meta != null) {

                meta.setLore(List.of(
                        ChatColor.GRAY + "There are currently no items listed."
                ));

                empty.setItemMeta(meta);
            }

            inventory.setItem(22, empty);
        }

        // The head overwrites the glass in slot 45 and shows the balance as it was when the menu
        // opened.
        ItemStack head = createPlayerHead(player);

        if (head != null) {

            inventory.setItem(45, head);
        }

        // Arrows appear only when a page exists in that direction; elsewhere slots 48 and 50 keep
        // their glass.
        if (page > 1) {

            inventory.setItem(
                    48,
                    createItem(
                            Material.ARROW,
                            ChatColor.YELLOW + "Previous Page"
                    )
            );
        }

        inventory.setItem(
                49,
                createItem(
                        Material.PAPER,
                        ChatColor.YELLOW + "Page "
                                + page + "/" + maxPage
                )
        );

        if (page < maxPage) {

            inventory.setItem(
                    50,
                    createItem(
                            Material.ARROW,
                            ChatColor.YELLOW + "Next Page"
                    )
            );
        }

        player.openInventory(inventory);
    }

    /**
     * Builds a 27-slot menu with cancel at 11, the item at 13 and buy at 15. The listing id
     * travels on the item in slot 13, which the click handler reads when buy is pressed. The price
     * on the button is only shown; buyListing reads the price again from the configuration.
     */
    private void openConfirmation(final Player player,
                                  final int id) {

        final String path = "listings." + id;

        if (!listings.contains(path)) {

            error(player, "That auction no longer exists.");

            return;
        }

        final ItemStack item = listings.getItemStack(path + ".item");

        if (item == null) {

            error(player, "That auction is invalid.");

            return;
        }

        final int price = listings.getInt(path + ".price");

        final String seller = listings.getString(
                path + ".seller-name",
                "Unknown"
        );

        Inventory inventory = Bukkit.createInventory(
                null,
                27,
                ChatColor.DARK_GRAY + "Confirm Purchase"
        );

        ItemStack glass = createItem(
                Material.BLACK_STAINED_GLASS_PANE,
                " "
        );

        // Slots 11, 13 and 15 are left empty here because they are filled below.
        for (int slot = 0; slot < 27; slot++) {

            if (slot == 11 || slot == 13 || slot == 15) {
                continue;
            }

            inventory.setItem(slot, glass);
        }

        // Lore is added to a clone so the stored listing item keeps its own lore.
        ItemStack display = item.clone();

        ItemMeta itemMeta = display.getItemMeta();

        if (itemMeta != null) {

            List<String> lore = itemMeta.hasLore()
                    ? new ArrayList<>(itemMeta.getLore())
                    : new ArrayList<>();

            lore.add("");
            lore.add(ChatColor.GRAY + "Seller: " + seller);
            lore.add(ChatColor.GOLD + "Price: $" + price);

            itemMeta.setLore(lore);

            display.setItemMeta(itemMeta);
        }

        setListingId(display, id);

        inventory.setItem(13, display);

        inventory.setItem(
                11,
                createItem(
                        Material.RED_WOOL,
                        ChatColor.RED + "Cancel"
                )
        );

        inventory.setItem(
                15,
                createItem(
                        Material.LIME_WOOL,
                        ChatColor.GREEN + "Buy for $" + price
                )
        );

        sounds.play(player, "auction-click");

        player.openInventory(inventory);
    }

    /**
     * Returns null when the stored item cannot be read. A stack without meta is returned
     * unchanged, and since setListingId then cannot tag it, it shows in the menu but cannot be
     * clicked.
     */
    private ItemStack createListingDisplay(final int id) {

        final String path = "listings." + id;

        ItemStack item = listings.getItemStack(path + ".item");

        if (item == null) {
            return null;
        }

        ItemStack display = item.clone();

        ItemMeta meta = display.getItemMeta();

        if (meta == null) {
            return display;
        }

        // The seller and price lines are appended after any lore the item already has, after an
        // empty spacer line.
        List<String> lore = meta.hasLore()
                ? new ArrayList<>(meta.getLore())
                : new ArrayList<>();

        lore.add("");

        lore.add(
                ChatColor.GRAY
                        + "Seller: "
                        + listings.getString(
                        path + ".seller-name",
                        "Unknown"
                )
        );

        lore.add(
                ChatColor.GOLD
                        + "Price: $"
                        + listings.getInt(path + ".price")
        );

        lore.add("");

        lore.add(
                ChatColor.YELLOW
                        + "Click to view"
        );

        meta.setLore(lore);

        display.setItemMeta(meta);

        return display;
    }

    /**
     * The balance is read from the economy once, when the head is built, and is not refreshed
     * while the menu stays open.
     */
    private ItemStack createPlayerHead(final Player player) {

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);

        SkullMeta meta = (SkullMeta) head.getItemMeta();

        if (meta == null) {
            return head;
        }

        meta.setOwningPlayer(player);

        meta.setDisplayName(
                ChatColor.YELLOW + player.getName()
        );

        List<String> lore = new ArrayList<>();

        lore.add("");

        lore.add(
                ChatColor.GRAY
                        + "Balance: "
                        + ChatColor.GREEN
                        + "$"
                        + economy.getPlayerBalance(player)
        );

        meta.setLore(lore);

        head.setItemMeta(meta);

        return head;
    }

    private ItemStack createItem(final Material material,
                                 final String name) {

        ItemStack item = new ItemStack(material);

        ItemMeta meta = item.getItemMeta();

        if (meta != null) {

            meta.setDisplayName(name);

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Does nothing when the stack has no meta, leaving the item without an id.
     */
    private void setListingId(final ItemStack item,
                              final int id) {

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return;
        }

        meta.getPersistentDataContainer().set(
                listingKey,
                PersistentDataType.INTEGER,
                id
        );

        item.setItemMeta(meta);
    }

    /**
     * Returns -1 for untagged stacks such as glass, arrows or the head; real ids start at 1
     * because of getNextListingId, so -1 never names a listing.
     */
    private int getListingId(final ItemStack item) {

        if (item == null || !item.hasItemMeta()) {
            return -1;
        }

        Integer id = item.getItemMeta()
                .getPersistentDataContainer()
                .get(
                        listingKey,
                        PersistentDataType.INTEGER
                );

        return id == null ? -1 : id;
    }

    /**
     * Menus are told apart only by their colour-stripped title. Any inventory titled "Auction
     * House | ..." or "Confirm Purchase" is handled here, and clicks in it are cancelled first so
     * nothing can be taken out or put in.
     */
    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        String title = ChatColor.stripColor(
                event.getView().getTitle()
        );

        if (title.startsWith("Auction House | ")) {

            event.setCancelled(true);

            // Raw slots at or past the top inventory's size belong to the player's own inventory;
            // those clicks stay cancelled but do nothing else.
            if (event.getRawSlot() < 0 ||
                    event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
                return;
            }

            ItemStack clicked = event.getCurrentItem();

            if (clicked == null) {
                return;
            }

            // Slot 48 is checked before any id lookup; on page 1 it holds glass, so a click there
            // plays the error sound.
            if (event.getRawSlot() == 48) {

                int page = getCurrentPage(title);

                if (page > 1) {

                    sounds.play(player, "auction-click");

                    openAuctionHouse(player, page - 1);
                } else {

                    sounds.play(player, "auction-error");
                }

                return;
            }

            if (event.getRawSlot() == 50) {

                int page = getCurrentPage(title);

                // The page count is recomputed at click time, so if listings were bought since the
                // menu opened, moving forward may be refused.
                if (page < getMaxPage()) {

                    sounds.play(player, "auction-click");

                    openAuctionHouse(player, page + 1);
                } else {

                    sounds.play(player, "auction-error");
                }

                return;
            }

            // listingExists catches a listing bought or removed after this menu was built.
            int id = getListingId(clicked);

            if (id == -1 || !listingExists(id)) {
                return;
            }

            if (!permissions.hasPermission(player, "ssmp.auction.buy")) {

                error(player, "You do not have permission to buy auctions.");

                return;
            }

            sounds.play(player, "auction-click");

            openConfirmation(player, id);

            return;
        }

        if (title.equals("Confirm Purchase")) {

            event.setCancelled(true);

            // Cancel only closes the menu; every slot other than 11 and 15 is ignored.
            if (event.getRawSlot() == 11) {

                sounds.play(player, "auction-click");

                player.closeInventory();

                return;
            }

            if (event.getRawSlot() != 15) {
                return;
            }

            // The id comes from the tagged item placed in slot 13 by openConfirmation.
            ItemStack display = event.getInventory().getItem(13);

            int id = getListingId(display);

            if (id == -1) {

                error(player, "This auction is invalid.");

                player.closeInventory();

                return;
            }

            buyListing(player, id);
        }
    }

    /**
     * Every check runs before anything changes: listing present, valid seller, not the buyer's
     * own, affordable, readable item, room in the inventory. Only then is the listing deleted and
     * saved, the buyer charged and the seller credited. Because the listing is removed before the
     * menu closes, a second click on buy finds it gone.
     */
    private void buyListing(final Player buyer,
                            final int id) {

        final String path = "listings." + id;

        if (!listings.contains(path)) {

            error(buyer, "This auction is no longer available.");

            buyer.closeInventory();

            return;
        }

        final String sellerString = listings.getString(path + ".seller");

        UUID sellerUuid;

        try {
            // UUID.fromString throws on a null or malformed value, and both cases are caught here.
            sellerUuid = UUID.fromString(sellerString);
        } catch (Exception e) {

            error(buyer, "This auction is invalid.");

            return;
        }

        if (sellerUuid.equals(buyer.getUniqueId())) {

            error(buyer, "You cannot buy your own auction.");

            return;
        }

        final int price = listings.getInt(path + ".price");

        final int balance = economy.getPlayerBalance(buyer);

        // With negate 100 and balance 50, a price of 120 gives -70, which is allowed, while a
        // price of 200 gives -150, which is refused.
        final int negate = getNegateBuyPrice();

        // The buyer may go into debt down to the configured negate-buy-price
        if (balance - price < -negate) {

            error(buyer, "You cannot afford this item.");

            return;
        }

        final ItemStack item = listings.getItemStack(path + ".item");

        if (item == null || item.getType().isAir()) {

            error(buyer, "This auction is invalid.");

            return;
        }

        // A clone is given so the stack read from the configuration is not itself handed to the
        // inventory.
        if (!buyer.getInventory().addItem(item.clone()).isEmpty()) {

            error(buyer, "You do not have enough inventory space.");

            return;
        }

        // The name is taken before the entry is cleared and is used in the seller's message.
        String itemName = getItemName(item);

        // The listing is removed and saved before any money moves.
        listings.set(path, null);

        saveListings();

        economy.removePlayerBalance(buyer, price);

        sounds.play(buyer, "auction-success");

        buyer.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(
                        ChatColor.YELLOW
                                + "You have bought this item for $"
                                + price
                )
        );

        // An offline seller is credited too and sees the balance on the next join. Bukkit.getPlayer
        // returns null for an offline player, so only an online seller is told of the sale here.
        economy.addPlayerBalance(Bukkit.getOfflinePlayer(sellerUuid), price);

        Player seller = Bukkit.getPlayer(sellerUuid);

        if (seller != null) {

            sounds.play(seller, "auction-success");

            seller.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent(
                            ChatColor.GREEN
                                    + buyer.getName()
                                    + " has bought you "
                                    + itemName
                                    + " for $"
                                    + price
                    )
            );
        }

        // Only the success path and the missing-listing path close the menu; the other errors
        // leave the confirmation open.
        buyer.closeInventory();
    }

    /**
     * Every failure in this class plays the error sound and shows the message in red on the action
     * bar instead of in chat.
     */
    private void error(final Player player,
                       final String message) {

        sounds.play(player, "auction-error");

        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(
                        ChatColor.RED + message
                )
        );
    }

    /**
     * Uses the display name without colours when there is one, and otherwise the material name in
     * lower case: DIAMOND_SWORD becomes "Diamond sword".
     */
    private String getItemName(final ItemStack item) {

        if (item == null) {
            return "item";
        }

        ItemMeta meta = item.getItemMeta();

        if (meta != null && meta.hasDisplayName()) {
            return ChatColor.stripColor(meta.getDisplayName());
        }

        String name = item.getType()
                .name()
                .toLowerCase()
                .replace('_', ' ');

        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Rebuilt from the configuration on every call; keys that are not integers are skipped, and
     * ascending order puts lower ids, handed out earlier, first.
     */
    private List<Integer> getListingIds() {

        List<Integer> ids = new ArrayList<>();

        if (!listings.contains("listings")) {
            return ids;
        }

        // contains alone does not prove "listings" is a section, since a plain value could sit
        // under that key.
        if (listings.getConfigurationSection("listings") == null) {
            return ids;
        }

        for (String key : listings.getConfigurationSection("listings")
                .getKeys(false)) {

            try {
                ids.add(Integer.parseInt(key));
            } catch (NumberFormatException ignored) {
            }
        }

        ids.sort(Integer::compareTo);

        return ids;
    }

    private int getListingCount() {
        return getListingIds().size();
    }

    /**
     * 73 listings give ceil(73 / 36) = 3 pages, then capped by max-pages (at least 1); with no
     * listings it returns 1, so the label reads "Page 1/1".
     */
    private int getMaxPage() {

        int count = getListingCount();

        if (count == 0) {
            return 1;
        }

        int configuredMaxPages = Math.max(
                1,
                getMaxPages()
        );

        int calculatedPages = (int) Math.ceil(
                count / (double) listingsPerPage
        );

        return Math.min(
                calculatedPages,
                configuredMaxPages
        );
    }

    /**
     * Scans upward from the id after the last one handed out, which next-id keeps in the file.
     */
    private int getNextListingId() {

        // getInt gives 0 when next-id is missing, so the first id is 1. If next-id is absent while
        // listings 1 and 2 exist, the loop returns 3 and next-id becomes 4.
        int id = Math.max(1, listings.getInt("next-id"));

        while (listings.contains("listings." + id)) {
            id++;
        }

        listings.set("next-id", id + 1);

        return id;
    }

    private boolean listingExists(final int id) {
        return listings.contains("listings." + id);
    }

    /**
     * Parses the text after the last "| " in the stripped title, e.g. "Auction House | 3" gives 3;
     * anything unparsable counts as page 1.
     */
    private int getCurrentPage(final String title) {

        try {
            return Integer.parseInt(
                    title.substring(
                            title.lastIndexOf("| ") + 2
                    )
            );
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Writes the whole configuration; an IOException surfaces as a RuntimeException after the
     * in-memory change has already been made.
     */
    private void saveListings() {

        try {
            listings.save(listingsFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender,
                                      final Command command,
                                      final String alias,
                                      final String[] args) {

        if (!isEnabled()) {
            return List.of();
        }

        // The first argument is matched by case-insensitive prefix, so "s" suggests only "sell".
        if (args.length == 1) {

            List<String> suggestions = new ArrayList<>();

            suggestions.add("sell");
            suggestions.add("remove");

            return suggestions.stream()
                    .filter(value ->
                            value.toLowerCase().startsWith(
                                    args[0].toLowerCase()
                            )
                    )
                    .toList();
        }

        if (args.length == 2 &&
                args[0].equalsIgnoreCase("remove")) {

            // Suggests every listing id, not only the player's own, by plain prefix, so "1"
            // matches 1, 10 and 12.
            return getListingIds().stream()
                    .map(String::valueOf)
                    .filter(value ->
                            value.startsWith(args[1])
                    )
                    .toList();
        }

        return List.of();
    }
}
