/*
 * Tests how the plugin starts and stops, and its join greeting, config reload, sound settings,
 * chat format, tab list, sidebar and placeholder expansion. Most tests run commands through run
 * and check the text it returns. Some edit a file on disk first and then restart or reload, so the
 * new value is read from the file.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Start and stop, join, reload, sounds, chat, tab list, sidebar and placeholders. */
class ssmpplugintest extends ssmptestserver {

    @Test
    void enableWritesEveryModuleDefaultAndStopEndsTheSidebar() {
        // Running no commands returns what the server printed on start-up.
        assertHas(run(), "Alex's Simple Server Plugin has been enabled.");
        YamlConfiguration config = file("config.yml");
        // Each of these modules must be written into config.yml as enabled by default.
        for (String module : List.of("ranks", "permissions", "economy", "shop", "auction", "tablist",
                "scoreboard", "chat", "placeholders", "menu", "enderchest", "homes", "warps")) {
            assertTrue(config.getBoolean("modules." + module + ".enabled", false), module);
        }
        assertEquals(1000, config.getInt("modules.economy.starting-balance"));
        assertFalse(config.getBoolean("modules.enderchest.doubled", true));
        assertEquals(List.of("COMPASS"), config.getStringList("modules.auction.non-sellable-items"));

        // Two ticks are given for the sidebar to appear before the screen is read.
        assertHas(run("join Alex", "wait 2", "Alex screen"), "(sidebar)");
        String stopped = run("stop", "Alex screen");
        assertHas(stopped, "SSMP disabled.");
        // Only the screen read after stop is checked, since the earlier output still shows the
        // sidebar.
        assertLacks(stopped.substring(stopped.indexOf("Alex screen")), "(sidebar)");
    }

    @Test
    void joinGreetsAndSeedsTheStartingBalanceOnlyOnce() {
        assertHas(run("join Alex"), "[Alex] Hello, Alex!", "[Alex] §aAlex has $1000");
        // The starting balance is written to economy.yml on the first join.
        assertEquals(1000, file("economy/economy.yml").getInt("players." + ssmptestserver.uuid("Alex") + ".balance"));

        run("/economy set Alex 5", "quit Alex");
        // Joining again keeps the balance of 5 and does not reset it to 1000.
        assertHas(run("join Alex"), "[Alex] §aAlex has $5");
    }

    @Test
    void reloadNeedsAdminAndRereadsBothFiles() {
        run("join Alex", "join Bob", "op Bob");
        // Alex is not op, so the reload is refused.
        assertHas(run("Alex /ssmp reload"), "[Alex] §cYou do not have permission to do this.");

        edit("sounds/config.yml", "sounds.menu-open.enabled", false);
        edit("config.yml", "modules.enderchest.doubled", true);
        assertHas(run("Bob /ssmp reload"), "[Bob] §aSSMP configuration reloaded successfully.");
        String after = run("Bob /ssmp", "Bob /enderchest");
        // The reload reread both the sounds file and config.yml, so the open sound is gone and the
        // chest is doubled.
        assertLacks(after, "block.chest.open");
        assertHas(after, "(opens) §3SSMP | Ender Chest, 54 slots");
    }

    @Test
    void soundsKeepEditsGetMissingFieldsAndStaySilentWhenUnknown() {
        assertHas(run("join Alex", "Alex /ssmp"), "[Alex] (sound) minecraft:block.chest.open 1.0 1.0");

        // The pitch is removed, while the sound is changed to a different name.
        edit("sounds/config.yml", "sounds.menu-open.pitch", null);
        edit("sounds/config.yml", "sounds.menu-open.sound", "minecraft:entity.villager.no");
        restart();
        YamlConfiguration sounds = file("sounds/config.yml");
        // The restart fills in the missing pitch with 1.0 but keeps the edited sound.
        assertEquals(1.0, sounds.getDouble("sounds.menu-open.pitch", -1));
        assertHas(run("join Alex", "Alex /ssmp"), "[Alex] (sound) minecraft:entity.villager.no");

        edit("sounds/config.yml", "sounds.menu-open.sound", "minecraft:no.such.sound");
        run("/ssmp reload");
        // An unknown sound name plays nothing.
        assertLacks(run("Alex /ssmp"), "(sound)");

        // A deleted file gets its defaults back on reload, and they play at once.
        assertTrue(new File(folder, "plugins/AlexsSimplePlugin/sounds/config.yml").delete());
        assertHas(run("/ssmp reload", "Alex /ssmp"), "[Console] §aSSMP configuration reloaded successfully.",
                "[Alex] (sound) minecraft:block.chest.open");
    }

    @Test
    void chatShowsTheRankFormatToEveryoneWithTheMessageSound() {
        run("join Alex", "join Bob");
        String chat = run("Alex chat hello");
        // Both Alex and Bob see the message, so it appears twice, with its & codes turned into
        // colours.
        assertEquals(2, count(chat, "§7[Member] Alex §8» §fhello"), chat);
        assertLacks(chat, "&", "(sound)");

        edit("sounds/config.yml", "sounds.message",
                Map.of("enabled", true, "sound", "minecraft:block.note_block.pling", "volume", 1.0, "pitch", 1.0));
        run("/ssmp reload");
        // Once the message sound is set, each of the two players hears it.
        assertEquals(2, count(run("Alex chat again"), "(sound) minecraft:block.note_block.pling"));
    }

    @Test
    void tabListShowsRankNamesAndTheOnlineCount() {
        run("join Alex", "join Bob", "wait 1");
        // Tab entries show each player's rank and ping, and the footer counts players online out
        // of 20.
        assertHas(run("Alex screen"), "  | §7Welcome, Alex", "  * §7[Member] Alex §8• §70ms",
                "  * §7[Member] Bob §8• §70ms", "  | §7Online: §f2§7/§f20");

        run("quit Bob", "wait 1");
        assertHas(run("Alex screen"), "  | §7Online: §f1§7/§f20");
    }

    @Test
    void sidebarShowsItsLinesInOrderEverySecond() {
        // 20 ticks is the one second the sidebar takes to refresh, and 1000 + 5 gives the $1005
        // shown.
        run("join Alex", "tp Alex world_nether 10 70 -5", "/economy give Alex 5", "wait 20");
        String screen = run("Alex screen");
        assertHas(screen, "(sidebar) §6§lServer SB");
        List<String> lines = List.of("§7Welcome, §fAlex", "§fBalance: §a$1005", "§fOnline: §e1§7/§e20",
                "§7World: §fworld_nether", "§7XYZ: §f10 70 -5");
        // Each line must come after the one before it on the screen.
        for (int i = 1; i < lines.size(); i++) {
            assertTrue(screen.indexOf(lines.get(i - 1)) < screen.indexOf(lines.get(i)), screen);
        }
        // Checked on its own because a missing first line gives indexOf -1, which the loop would
        // accept as coming first.
        assertHas(screen, lines.get(0));
    }

    @Test
    void placeholdersExpandForAPlayer() {
        run("join Alex", "wait 5");
        ssmpplaceholders placeholders = new ssmpplaceholders(plugin, new ssmpranks(plugin));
        // A new placeholders object is built for the online player and must expand every token in
        // the string.
        assertEquals("Alex §7[Member]  1 world 20.0", placeholders.replace(Bukkit.getPlayerExact("Alex"),
                "%player% %ssmp_player_prefix% %server_online% %player_world% %server_tps%"));
    }
}
