/*
 * Covers the auction house end to end, through commands, menu clicks, prices and balances, tab
 * completion and what auction/listings.yml holds. Each test drives players with run, whose
 * returned text is checked with assertHas and assertLacks. setUp grants the auction permissions
 * and gives Alex hotbar slot 1 before every test. Settings that change mid-test go through
 * setting, which reloads instead of restarting, so players stay online and listings stay in place.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The auction house, with ssmp.auction.* granted to the default rank. */
class ssmpauctiontest extends ssmptestserver {

    /**
     * Runs before every test, so each one starts with both players online and Alex holding slot 1.
     */
    @BeforeEach
    void setUp() {
        // The grant goes to the default rank, so both Alex and Bob can sell and buy without being
        // op.
        edit("permissions/permissions.yml", "ranks.default.permissions", List.of("ssmp.auction.*"));
        // A restart is needed because the permissions file was edited on disk, not through a
        // command.
        restart();
        // The menu compass takes hotbar slot 0, so given items land in slot 1.
        run("join Alex", "join Bob", "Alex hold 1");
    }

    /**
     * Runs the reload from the console so the new value applies without a restart, which would log
     * players out.
     */
    private void setting(String key, int value) {
        edit("config.yml", "modules.auction." + key, value);
        run("/ssmp reload");
    }

    @Test
    void listingsAreSoldBoughtAndRemovedAndSurviveARestart() {
        // The sale lists the whole held stack, so the file below must show an amount of 3, not 1.
        assertHas(run("give Alex DIAMOND 3", "Alex /ah sell 100"),
                "[Alex] (action bar) §aYour Diamond has been listed for $100");
        YamlConfiguration listings = file("auction/listings.yml");
        assertEquals(3, listings.getItemStack("listings.1.item").getAmount());

        // Listings must be read back from the file, so the same listing is still shown at slot 9
        // after the restart.
        restart();
        run("join Alex", "join Bob", "Alex hold 1");
        assertHas(run("Bob /ah", "Bob screen"), "(opens) §8Auction House | 1", "  9: DIAMOND x3");
        // Clicking 9 opens the confirmation and 11 leaves it, so Bob's screen falls back to his
        // own inventory and nothing is bought.
        assertHas(run("Bob click 9", "Bob click 11", "Bob screen"), "(opens) §8Confirm Purchase", "(screen) own inventory");
        // Confirming with 15 moves the stack into Bob's slot 1, since the menu compass holds slot
        // 0.
        assertHas(run("Bob /ah", "Bob click 9", "Bob click 15", "Bob screen"),
                "[Bob] (action bar) §eYou have bought this item for $100",
                "[Alex] (action bar) §aBob has bought you Diamond for $100", "  1: DIAMOND x3");
        // Both start with 1000, so the price of 100 leaves Bob 1000 - 100 = 900 and Alex 1000 +
        // 100 = 1100.
        assertEquals(900, balance("Bob"));
        assertEquals(1100, balance("Alex"));
        assertFalse(file("auction/listings.yml").contains("listings.1"));

        run("give Alex STONE 2", "Alex /ah sell 5");
        // The bought listing was 1, so the new stone listing must be offered as 2 when
        // tab-completing remove.
        assertHas(run("Alex tab ah ", "Alex tab ah remove "), "[Alex] (tab) sell, remove", "[Alex] (tab) 2");
        assertHas(run("Alex /ah remove 2", "Alex screen"), "Your auction has been removed", "  1: STONE x2");
    }

    @Test
    void aConfirmationBuysOnlyItsListingAndAnOfflineSellerIsPaid() {
        // Bob's click on 9 leaves him on the confirmation screen for listing 1.
        run("give Alex DIAMOND", "Alex /ah sell 10", "Bob /ah", "Bob click 9");
        // The listing on Bob's screen is taken back and another is listed before he confirms.
        run("Alex /ah remove 1", "Alex /ah sell 500");
        // The pending confirmation stays tied to the listing that was removed, not to the new 500
        // listing, so it is refused and Bob keeps his 1000.
        assertHas(run("Bob click 15"), "[Bob] (action bar) §cThis auction is no longer available.");
        assertEquals(1000, balance("Bob"));

        // Alex is offline when the 500 listing sells, yet he is still paid: 1000 + 500 = 1500,
        // which he sees when he joins again.
        run("quit Alex", "Bob /ah", "Bob click 9", "Bob click 15");
        assertEquals(500, balance("Bob"));
        assertEquals(1500, balance("Alex"));
        assertHas(run("join Alex"), "[Alex] §aAlex has $1500");
    }

    @Test
    void sellingIsRefusedForBadPricesItemsAndAFullHouse() {
        run("give Alex DIAMOND");
        // Holding slot 0 means the menu compass, which cannot be auctioned, and slot 4 is empty.
        // The prices 0 and -5 both get the same message.
        String refused = run("Alex /ah sell 0", "Alex /ah sell -5", "Alex /ah sell 1000001", "Alex /ah sell x",
                "Alex hold 0", "Alex /ah sell 5", "Alex hold 4", "Alex /ah sell 5");
        assertHas(refused, "§cThe price must be greater than $0.", "§cThe maximum auction price is $1000000.",
                "§cInvalid price.", "§cThis item cannot be auctioned.", "§cYou must hold an item to auction.");
        // None of the refused sales may write a listing.
        assertFalse(file("auction/listings.yml").contains("listings"));

        // With zero pages the house has no room, so even a valid sale is refused.
        setting("max-pages", 0);
        assertHas(run("Alex hold 1", "Alex /ah sell 5"), "§cThe Auction House is currently full.");
    }

    @Test
    void buyingRespectsOwnershipFundsAndTheDebtAllowance() {
        // The console sets Bob's balance to 50 so that the price of 100 is more than he has.
        run("give Alex DIAMOND", "Alex /ah sell 100", "/economy set Bob 50");
        assertHas(run("Alex /ah", "Alex click 9", "Alex click 15"), "§cYou cannot buy your own auction.");
        // Listing 1 belongs to Alex and no listing 9 exists, so the two removals fail for
        // different reasons.
        assertHas(run("Bob /ah remove 1", "Bob /ah remove 9"), "§cThat is not your auction.",
                "§cThat auction does not exist.");
        assertHas(run("Bob /ah", "Bob click 9", "Bob click 15"), "§cYou cannot afford this item.");

        // An allowance of 60 lets the balance go as low as -60, so 50 - 100 = -50 is accepted.
        setting("negate-buy-price", 60);
        assertHas(run("Bob /ah", "Bob click 9", "Bob click 15"), "You have bought this item for $100");
        assertEquals(-50, balance("Bob"));
    }

    @Test
    void pagesHold36ListingsUpToMaxPages() {
        // 37 listings is one more than a page of 36, so page 2 holds just one listing.
        for (int i = 0; i < 37; i++) run("give Alex STONE", "Alex /ah sell 1");
        // Slot 50 turns to page 2 and slot 48 back again, so the last click has no page to go to
        // and the refusal sound is expected.
        String paged = run("Bob /ah", "Bob screen", "Bob click 50", "Bob screen", "Bob click 48", "Bob click 48");
        assertHas(paged, "\"§ePage 1/2\"", "(opens) §8Auction House | 2", "\"§ePage 2/2\"", "  9: STONE x1",
                "(sound) minecraft:entity.villager.no");
        // Only the text after the page 2 heading is checked, so page 1's full set of slots does
        // not match.
        assertLacks(paged.substring(paged.indexOf("Page 2/2")), "  10: STONE");

        // All 37 listings still exist, but with one page allowed there is nothing past page 1 to
        // show or turn to.
        setting("max-pages", 1);
        String capped = run("Bob /ah", "Bob screen", "Bob click 50");
        assertHas(capped, "\"§ePage 1/1\"", "(sound) minecraft:entity.villager.no");
        assertLacks(capped, "Auction House | 2", "Next Page");
    }
}
