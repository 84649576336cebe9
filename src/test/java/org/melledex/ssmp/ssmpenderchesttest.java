/*
 * Checks that items put in the ender chest stay there, in both the plain and the doubled chest.
 * The doubled chest is turned on by editing config.yml and restarting, and the tests check that
 * its first 27 slots hold the player's own ender chest and the rest go to
 * enderchest/enderchest.yml.
 */
package org.melledex.ssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** The ender chest, plain and doubled. */
class ssmpenderchesttest extends ssmptestserver {

    @Test
    void enderChestKeepsWhatIsPutInIt() {
        // Raw slot 55 of a 27-slot window is hotbar slot 1, where the given diamonds land.
        assertHas(run("join Alex", "give Alex DIAMOND 3", "Alex /enderchest"), "(opens) Ender Chest, 27 slots");
        // Clicking 55 picks up the diamonds and clicking 3 drops them into chest slot 3, which
        // must still hold them when the chest is opened again.
        assertHas(run("Alex click 55", "Alex click 3", "Alex close", "Alex /enderchest", "Alex screen"),
                "  3: DIAMOND x3");
        assertHas(run("/enderchest"), "[Console] §cOnly players can use this command.");

        edit("config.yml", "modules.enderchest.doubled", true);
        restart();
        // The diamonds from the plain chest show up in the doubled one, because its first 27 slots
        // are the player's own ender chest.
        assertHas(run("join Alex", "Alex /enderchest", "Alex screen"), "(opens) §3SSMP | Ender Chest, 54 slots",
                "  3: DIAMOND x3");
    }

    @Test
    void doubledChestWritesBothPartsBackOnClose() {
        edit("config.yml", "modules.enderchest.doubled", true);
        restart();
        // Raw slots 82 and 83 of a 54-slot window are hotbar slots 1 and 2.
        run("join Alex", "give Alex STONE", "give Alex DIAMOND", "Alex /enderchest", "Alex click 82",
                "Alex click 40", "Alex click 83", "Alex click 3", "Alex close");
        // Slot 40 is in the file-backed half, so it is stored under key 40 - 27 = 13.
        assertEquals(Material.STONE, file("enderchest/enderchest.yml")
                .getItemStack("players." + uuid("Alex") + ".13").getType());

        // Moving the diamond from slot 3 to 30 takes it out of the player's own chest and puts it
        // into the stored half.
        run("Alex /enderchest", "Alex click 3", "Alex click 30", "Alex close");
        restart();
        String reopened = run("join Alex", "Alex /enderchest", "Alex screen");
        assertHas(reopened, "  30: DIAMOND x1", "  40: STONE x1");
        // Slot 3 was left empty on close, so it must not come back after the restart.
        assertLacks(reopened, "  3: DIAMOND");
    }
}
