/*
 * Drives the plug-in's rank commands and permission checks, mostly as console lines on the test
 * server, and checks the printed replies and the saved YAML files. Because run returns only what
 * was printed since its previous call, each assertion sees just the lines of its own run. Files
 * edited through edit are read only at start-up, so each edit is followed by restart, after which
 * the players must join again.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rank commands, rank fallbacks and the plug-in's own permission rules. */
class ssmprankstest extends ssmptestserver {

    @Test
    void rankCommandsCheckTheirNodesThroughThePluginsPermissions() {
        // With no nodes in the default rank, Alex may not run even the list subcommand.
        run("join Alex", "join Bob");
        assertHas(run("Alex /ssmp rank list"), "[Alex] §cYou do not have permission to use rank commands.");

        // ssmp.rank.* grants every rank subcommand, and -ssmp.rank.delete takes back only
        // deletion.
        edit("permissions/permissions.yml", "ranks.default.permissions", List.of("ssmp.rank.*", "-ssmp.rank.delete"));
        restart();
        String ran = run("join Alex", "join Bob",
                "Alex /ssmp rank create vip Very Important",
                "Alex /ssmp rank setprefix vip &6[VIP] ",
                "Alex /ssmp rank setsuffix vip &f*",
                "Alex /ssmp rank setname vip Gold",
                "Alex /ssmp rank give Bob vip",
                "Alex /ssmp rank info vip",
                "Alex /ssmp rank list",
                "Alex /ssmp rank delete vip",
                "Bob chat hi",
                "Alex /ssmp rank remove Bob");
        // The delete is refused, so Bob still chats with the VIP prefix and suffix. The prefix was
        // given with a trailing space but is shown and saved without it, and removal returns Bob
        // to the default rank, shown as Member.
        assertHas(ran, "[Alex] §aCreated rank §fvip", "[Bob] §aYour rank is now §fGold", "[Alex] §7Prefix: §6[VIP]",
                "[Alex] §7- §fvip", "[Alex] §cYou do not have permission to do that.", "§6[VIP]Bob§f* §8» §fhi",
                "[Bob] §aYour rank is now §fMember");
        YamlConfiguration ranks = file("ranks/ranks.yml");
        assertEquals("&6[VIP]", ranks.getString("ranks.vip.prefix"));
        // Removing a rank clears Bob's entry rather than storing default.
        assertNull(file("ranks/players.yml").getString("players." + uuid("Bob") + ".rank"));
    }

    @Test
    void unknownOrDeletedRanksFallBackAndRefusalsAreReported() {
        // ghost names no rank, so after the restart Alex's chat falls back to the default rank's
        // Member tag.
        edit("ranks/players.yml", "players." + uuid("Alex") + ".rank", "ghost");
        restart();
        assertHas(run("join Alex", "Alex chat a"), "§7[Member] Alex §8» §fa");

        String ran = run("join Bob", "op Bob",
                "Bob /ssmp rank give Carl default", "Bob /ssmp rank remove Carl",
                "Bob /ssmp rank delete default", "Bob /ssmp rank give Alex nope",
                "Bob /ssmp rank create vip", "Bob /ssmp rank give Alex vip", "Alex chat b",
                "Bob /ssmp rank delete vip", "Alex chat c", "Bob /ssmp rank remove Bob");
        // Carl never joins, so both give and remove must report him offline.
        assertEquals(2, count(ran, "[Bob] §cThat player is not online."), ran);
        // A rank created with only an id appears as [vip] in chat, and once it is deleted Alex's
        // next line shows Member again.
        assertHas(ran, "[Bob] §cThe default rank cannot be deleted.", "[Bob] §cThat rank does not exist.",
                "§7[vip] Alex §8» §fb", "§7[Member] Alex §8» §fc", "[Bob] §eThat player is already using the default rank.");
        // A direct delete of the default rank is refused too, with false instead of a message.
        assertFalse(new ssmpranks(plugin).deleteRank("default"));
    }

    @Test
    void denialsWildcardsAndInheritanceResolve() {
        run("join Alex");
        Player alex = Bukkit.getPlayerExact("Alex");
        ssmpranks ranks = new ssmpranks(plugin);
        ssmppermissions permissions = new ssmppermissions(plugin, ranks);
        ranks.createRank("helper", "Helper", "", "");
        // default and helper inherit each other: the cycle must end.
        assertTrue(ranks.setRankInheritance("default", List.of("helper")));
        assertTrue(ranks.setRankInheritance("helper", List.of("default")));
        permissions.addRankPermission("default", "shop.*");
        permissions.addRankPermission("default", "-auction.sell");
        permissions.addRankPermission("helper", "auction.*");
        permissions.addRankPermission("helper", "-shop.sell");
        permissions.addPlayerPermission(alex, "shop.sell");
        permissions.addPlayerPermission(alex, "auction.sell");

        // shop.* matches shop itself and anything under shop., but not shopkeeper, which only
        // shares the letters.
        assertTrue(permissions.hasPermission(alex, "shop"));
        assertTrue(permissions.hasPermission(alex, "shop.buy"));
        assertFalse(permissions.hasPermission(alex, "shopkeeper"));
        // auction.use comes from helper, reached through default's inheritance.
        assertTrue(permissions.hasPermission(alex, "auction.use"));
        // The player's own grants of shop.sell and auction.sell lose to the denials held by the
        // ranks.
        assertFalse(permissions.hasPermission(alex, "shop.sell"));
        assertFalse(permissions.hasPermission(alex, "auction.sell"));
        assertFalse(permissions.hasPermission(alex, "warps.use"));

        // Even * does not undo a denial: warps.use opens up, but shop.sell stays refused.
        permissions.addPlayerPermission(alex, "*");
        assertTrue(permissions.hasPermission(alex, "warps.use"));
        assertFalse(permissions.hasPermission(alex, "shop.sell"));

        // Only operator status overrides the denial.
        run("op Alex");
        assertTrue(permissions.hasPermission(alex, "shop.sell"));
    }
}
