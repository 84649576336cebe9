/*
 * Tests /economy and the shop, checking messages, tab completion and the balances stored per
 * player. Bob is made op to use the admin subcommands, and commands without a player name run from
 * the console. The shop tests use menu clicks and right clicks to buy and sell, then check what
 * each player has left.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The economy commands and the shop. */
class ssmpeconomytest extends ssmptestserver {

    /**
     * The starting balance is 1000, so give 250 makes 1250 and take 50 makes 1200 before set
     * replaces it with 7.
     */
    @Test
    void economyCommandsChangeBalancesThatSurviveARestart() {
        run("join Alex", "join Bob", "op Bob");
        assertHas(run("Alex /economy", "Alex /economy balance"), "[Alex] §aYour balance is $1000");
        assertHas(run("Bob /economy give Alex 250"), "[Alex] §aAlex received $250");
        assertEquals(1250, balance("Alex"));
        run("Bob /economy take Alex 50");
        assertEquals(1200, balance("Alex"));
        // Sent from the console, which passes the admin permission check without being op.
        assertHas(run("/economy set Alex 7"), "[Alex] §aAlex's balance set to $7");

        // The completion lists balance first and then the three changing subcommands in their
        // order.
        assertHas(run("Alex tab economy "), "[Alex] (tab) balance, set, give, take");
        // The second argument completes to online player names only after a changing subcommand.
        assertHas(run("Bob tab economy give "), "[Bob] (tab) Alex, Bob");
        // The typed prefix t narrows the list to take.
        assertHas(run("Bob tab economy t"), "[Bob] (tab) take");

        // A restart must keep the set value of 7 and not fall back to the starting balance.
        restart();
        assertHas(run("join Alex", "Alex /economy"), "[Alex] §aYour balance is $7");
    }

    @Test
    void economyCommandsRefuseBadUse() {
        run("join Alex", "join Bob", "op Bob");
        // Each refusal stops at a different check: Alex lacks permission, Nobody is offline, x is
        // not a number, a missing amount gets the usage for give, pay is not a subcommand at all,
        // and the console has no balance to show.
        String refused = run("Alex /economy set Alex 5", "Bob /economy give Nobody 5", "Bob /economy give Alex x",
                "Bob /economy give Alex", "Bob /economy pay Alex 5", "/economy");
        assertHas(refused, "[Alex] §cYou don't have permission to change balances.", "[Bob] §cThat player is not online.",
                "[Bob] §cInvalid amount.", "[Bob] §cUsage: /economy give <player> <amount>",
                "[Bob] §cUsage: /economy [balance|set|give|take <player> <amount>]",
                "[Console] §cOnly players can use this command.");
        // None of the refused commands may change Alex's starting 1000.
        assertEquals(1000, balance("Alex"));
    }

    @Test
    void shopBuysSellsAndGoesBack() {
        // Slot 12 on the shop opens the ores category, where slot 12 buys a diamond, a right click
        // sells it, and slot 45 goes back.
        String shop = run("join Alex", "Alex /shop", "Alex click 12", "Alex click 12", "Alex click 12 right",
                "Alex click 45");
        assertHas(shop, "(opens) SSMP | Category | Ores & Minerals", "[Alex] §aBought 1 DIAMOND for $100",
                "[Alex] §aSold 1 DIAMOND for $50");
        // The shop must open twice: once from /shop and once from the back button.
        assertEquals(2, count(shop, "(opens) SSMP | Shop"), shop);
        // 1000 - 100 for the diamond + 50 for selling it back = 950.
        assertEquals(950, balance("Alex"));
        // The bought diamond was sold again, so none is left after closing.
        assertLacks(run("Alex close", "Alex screen"), "DIAMOND");
    }

    @Test
    void shopRefusesWhatCannotBePaidHeldOrCarried() {
        // With $10 Alex cannot pay for the $100 diamond.
        run("join Alex", "/economy set Alex 10", "Alex /shop", "Alex click 12");
        // A renamed diamond is not one that the shop buys back.
        ItemStack named = new ItemStack(Material.DIAMOND);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Shiny");
        named.setItemMeta(meta);
        Bukkit.getPlayerExact("Alex").getInventory().addItem(named);
        String refused = run("Alex click 12", "Alex click 12 right", "Alex click 13 right");
        assertHas(refused, "[Alex] §cYou cannot afford this item.", "(sound) minecraft:entity.villager.no");
        // Neither right click finds an item the shop accepts, so the refusal appears twice, once
        // for each.
        assertEquals(2, count(refused, "[Alex] §cYou don't have this item."), refused);
        assertEquals(10, balance("Alex"));

        // With every slot taken, nothing is bought or charged.
        run("/economy set Alex 1000", "give Alex STONE 2240");
        assertHas(run("Alex click 12"), "[Alex] §cYou do not have enough inventory space.");
        assertEquals(1000, balance("Alex"));
    }
}
