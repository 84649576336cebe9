/*
 * Tests the menu opened by /ssmp, the compass given on join that opens it, the slot lists and
 * actions read from menu/config.yml, and the built-in menu used when the menu module is off.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The menu from menu/config.yml, the menu item, and the built-in menu when the module is off. */
class ssmpmenutest extends ssmptestserver {

    /**
     * Expected text for a 54-slot menu with the alternating-colour SSMP title.
     */
    private static final String MENU = "(opens) §3S§bS§3M§bP§8 | §7Menu, 54 slots";
    private static final String MENU_ITEM = "COMPASS x1 \"§3S§bS§3M§bP§8 | §7Menu\"";

    /** Clicks each button after opening the menu; each must sound and act exactly once. */
    private void assertButtonsActOnce(String player) {
        // Each row is a menu slot and the text its click must produce once.
        String[][] buttons = {
                {"20", "(opens) SSMP | Shop"},
                {"22", "(opens) §8Auction House | 1"},
                {"24", player + " just tried to support the creator. How friendly!"},
                {"29", "(opens) §3SSMP | Homes"},
                {"31", "(opens) Ender Chest"},
                {"33", "(opens) §3SSMP | Warps"}};
        for (String[] button : buttons) {
            String clicked = run(player + " /ssmp", player + " click " + button[0]);
            // No window closes or opens inside the click event; that waits for the next tick.
            if (button[1].startsWith("(opens)")) assertLacks(clicked, button[1]);
            // After one more tick, the click sound and the action must each have appeared exactly
            // once.
            clicked += run("wait 1");
            assertEquals(1, count(clicked, "(sound) minecraft:ui.button.click"), clicked);
            assertEquals(1, count(clicked, button[1]), clicked);
        }
    }

    @Test
    void menuButtonsRunTheirActionOnce() {
        run("join Bob", "op Bob");
        assertHas(run("Bob /ssmp"), MENU, "(sound) minecraft:block.chest.open");
        assertButtonsActOnce("Bob");
    }

    @Test
    void menuItemIsGivenOnceAndOpensTheMenu() {
        // Joining twice must still leave Alex with a single compass.
        assertEquals(1, count(run("join Alex", "Alex screen"), MENU_ITEM));
        assertEquals(1, count(run("quit Alex", "join Alex", "Alex screen"), MENU_ITEM));
        assertHas(run("Alex use"), MENU);

        // Only the tagged compass opens it, not any compass.
        assertLacks(run("Alex close", "give Alex COMPASS", "Alex hold 1", "Alex use"), "(opens)");
    }

    @Test
    void menuConfigSlotListsSizeAndActions() {
        edit("menu/config.yml", "menu.size", 50);
        // A reversed range still counts, so slots 0 and 8 get a border pane.
        edit("menu/config.yml", "menu.border.top.slots", "8-0");
        // The empty entry between the commas is skipped, leaving 9 and 18.
        edit("menu/config.yml", "menu.border.left.slots", "9,,18");
        edit("menu/config.yml", "menu.border.right.slots", "0-8-9");
        edit("menu/config.yml", "menu.border.bottom.slots", "x");
        edit("menu/config.yml", "items.shop.slot", 40);
        edit("menu/config.yml", "items.support.action", "dance");
        restart();

        String screen = run("join Alex", "Alex /ssmp", "Alex screen");
        // 50 is not a valid chest size, so 54 is used. The two bad entries are reported and add no
        // panes.
        assertHas(screen, "Invalid SSMP menu size 50. Using 54.", "Invalid SSMP menu slot range: 0-8-9",
                "Invalid SSMP menu slot: x", MENU, "  0: BLACK_STAINED_GLASS_PANE", "  8: BLACK_STAINED_GLASS_PANE",
                "  9: BLACK_STAINED_GLASS_PANE", "  18: BLACK_STAINED_GLASS_PANE", "  40: EMERALD");
        // The right and bottom lists were invalid, so 17 and 53 stay empty, and the shop has moved
        // from 20 to 40.
        assertLacks(screen, "  17: BLACK", "  53: BLACK", "  20: EMERALD");

        assertHas(run("Alex click 40", "wait 1"), "(opens) SSMP | Shop");
        String unknown = run("Alex /ssmp", "Alex click 24", "wait 1");
        // An unknown action is reported, yet the click still plays its sound and does nothing
        // else.
        assertHas(unknown, "Unknown SSMP menu action: dance", "(sound) minecraft:ui.button.click");
        assertLacks(unknown, "support the creator");
    }

    @Test
    void aModuleThatIsOffDoesNotRespond() {
        edit("config.yml", "modules.shop.enabled", false);
        restart();
        // With the shop module off, clicking its slot must open nothing.
        assertLacks(run("join Alex", "Alex /ssmp", "Alex click 20", "wait 1"), "(opens) SSMP | Shop");
    }

    @Test
    void builtInMenuActsOnceWhenTheMenuModuleIsOff() {
        edit("config.yml", "modules.menu.enabled", false);
        restart();
        String joined = run("join Bob", "op Bob", "Bob screen", "Bob /ssmp", "Bob screen");
        // With the menu module off, no compass is given, yet /ssmp still opens the same 54-slot
        // layout.
        assertLacks(joined, "COMPASS x1 \"§3S");
        assertHas(joined, MENU, "  20: EMERALD x1 \"§a§lShop\"");
        assertButtonsActOnce("Bob");
    }
}
