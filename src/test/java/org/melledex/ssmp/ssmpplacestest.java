/*
 * Tests /sethome, /home, /homes, /delhome and the warp commands, checking both messages and what
 * is stored in homes/homes.yml and warps/warps.yml. Every test starts with Alex in world_nether at
 * 10 70 -5, so saved places can be told apart from the spot in world he is later sent to.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Homes and warps. */
class ssmpplacestest extends ssmptestserver {

    @BeforeEach
    void setUp() {
        run("join Alex", "tp Alex world_nether 10 70 -5");
    }

    /**
     * Builds the homes.yml path for one of Alex's homes, keyed by his uuid.
     */
    private String home(String name) {
        return "players." + uuid("Alex") + ".homes." + name;
    }

    @Test
    void homesAreSetUsedListedAndDeleted() {
        // Only the first message is checked; Mine is saved in lower case, as the homes menu shows
        // below.
        assertHas(run("Alex /sethome base", "Alex /sethome Mine"), "[Alex] §aHome §bbase§a set.");
        assertEquals("world_nether", file("homes/homes.yml").getString(home("base") + ".world"));

        run("tp Alex world 0 64 0");
        // After being moved to world, /home base must send Alex back to the saved nether spot.
        assertHas(run("Alex /home base"), "[Alex] (teleport) world_nether 10.0 70.0 -5.0",
                "[Alex] §aTeleported to §bbase§a.");
        assertHas(run("Alex /home", "Alex screen"), "(opens) §3SSMP | Homes, 9 slots", "  0: ENDER_EYE x1 \"§bbase\"",
                "  1: ENDER_EYE x1 \"§bmine\"");
        // A shift-click on a home in the menu deletes it instead of teleporting.
        assertHas(run("Alex click 1 shift"), "[Alex] (action bar) §cDeleted home mine");
        assertHas(run("tp Alex world 0 64 0", "Alex /homes", "Alex click 0"), "(teleport) world_nether",
                "[Alex] (action bar) §aTeleported to base");
        // The second delete finds nothing, because the first one already removed the home.
        assertHas(run("Alex /delhome base", "Alex /delhome base"), "[Alex] §aDeleted home §bbase§a.",
                "[Alex] §cThat home doesn't exist.");
        assertFalse(file("homes/homes.yml").contains(home("base")));
    }

    @Test
    void homeNamesLimitsAndUnloadedWorlds() {
        // A dot and a 33-character name are both refused with the name rule, and a missing name
        // gets the usage message.
        String refused = run("Alex /sethome Bad.Name", "Alex /sethome " + "a".repeat(33), "Alex /sethome");
        assertHas(refused, "§cHome names may only contain letters, numbers, _ and -.", "§cUsage: /sethome <name>");
        assertFalse(file("homes/homes.yml").contains("players"));

        // Setting a again replaces it and does not use a new slot, so with a, b and c saved, d is
        // over the limit.
        String limited = run("Alex /sethome a", "Alex /sethome b", "Alex /sethome c", "Alex /sethome a",
                "Alex /sethome d");
        assertHas(limited, "§aHome §ba§a set.", "§cYou have reached your maximum number of homes.");
        assertFalse(file("homes/homes.yml").contains(home("d")));

        // Points home a at a world that does not exist.
        edit("homes/homes.yml", home("a") + ".world", "gone");
        restart();
        assertHas(run("join Alex", "Alex /home a"), "§cThat home doesn't exist or its world is unavailable.");
        // An unavailable world only blocks the teleport; the entry itself is kept.
        assertTrue(file("homes/homes.yml").contains(home("a")));
    }

    @Test
    void warpsAreSetByOpsAndUsedByPlayers() {
        run("join Bob", "op Bob", "tp Bob world_nether 1 80 2");
        // The name Spawn is stored in lower case as spawn.
        assertHas(run("Bob /setwarp Spawn"), "[Bob] §aWarp §bspawn§a set.");
        assertEquals(80.0, file("warps/warps.yml").getDouble("warps.spawn.y"));

        // A non-op player can use a warp set by an op.
        assertHas(run("Alex /warp spawn"), "[Alex] (teleport) world_nether 1.0 80.0 2.0");
        assertHas(run("tp Alex world 0 64 0", "Alex /warps", "Alex click 0"), "(opens) §3SSMP | Warps, 9 slots",
                "[Alex] (teleport) world_nether 1.0 80.0 2.0");
        assertHas(run("Alex /warp", "Alex close"), "(opens) §3SSMP | Warps");

        // Each refusal fails a different check: Alex lacks permission to set or delete, bad.name
        // breaks the name rule, and nowhere does not exist.
        String refused = run("Alex /setwarp mine", "Alex /delwarp spawn", "Bob /setwarp bad.name",
                "Alex /warp nowhere");
        assertHas(refused, "§cYou don't have permission to set warps.", "§cYou don't have permission to delete warps.",
                "§cWarp names may only contain letters, numbers, _ and -.",
                "§cThat warp doesn't exist or its world is unavailable.");
        // None of the refused commands may print a success message.
        assertLacks(refused, "set.");

        assertHas(run("Bob /delwarp spawn"), "[Bob] §aDeleted warp §bspawn§a.");
        assertFalse(file("warps/warps.yml").contains("warps.spawn"));
    }
}
