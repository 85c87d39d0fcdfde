/*
 * Saves from the status menu and continues from the main menu, pressing keys on the one scene s
 * that Game.toMenu gives and reading records back through GameUtil.record. The tests run in name
 * order. a_ tries continue with no save. b_ then starts a game, has a save refused while
 * SmsBilling answers unpaid, saves once it answers paid, and checks the continue record byte by
 * byte before loading it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save from the status menu and continue from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static GameScene s;

    @BeforeClass
    public static void start() {
        s = Game.toMenu();
    }

    /**
     * i must be a row the menu can reach, because the loop has no limit of its own.
     */
    static void menuEntry(int i) {
        Game.screen(2);
        while (s.menuIndex != i)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    // status menu (key 0), entry 2 save, then yes on the overwrite question
    static void save(int screen) {
        // The caller names the last screen because it differs: 22 after the first saves, 16 when
        // the save returns to the menu.
        Game.screen(3);
        Game.press('0');
        Game.screen(5);
        while (s.statusIndex != 2)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.screen(18);
        Game.press(Game.LEFT_SOFT);
        Game.screen(screen);
    }

    @Test
    public void a_continueWithoutASaveStaysInTheMenu() {
        menuEntry(1);
        Game.frames(3);
        Game.screen(2);
        assertNotNull("the menu art is back", s.panelImage);
        menuEntry(2);
        Game.screen(13);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
    }

    @Test
    public void b_saveNeedsThePermissionThenContinueRestoresTheGame() throws IOException {
        // Billing answers paid while the new game starts through screen 29, and is set back to
        // unpaid before the first save.
        SmsBilling.setPaid(true);
        menuEntry(0);
        Game.screen(29);
        Game.press(Game.LEFT_SOFT);
        Game.screen(8);
        SmsBilling.setPaid(false);
        for (int i = 0; i < 20 && s.screenState == 8; i++)
            Game.press(Game.FIRE);
        Game.screen(3);
        Game.hold(Game.RIGHT, 8);
        Game.until("the player to stand", () -> s.player.pose == 0, 10000);

        save(22);
        // Unpaid, the save ends on screen 28 and no continue record exists.
        Game.press(Game.LEFT_SOFT);
        Game.screen(28);
        Game.screen(3);
        assertFalse(s.hasWeapon);
        assertNull(GameUtil.record(true, null, "continue"));
        SmsBilling.setPaid(true);
        save(22);
        // Paid, the save ends on screen 27 and writes a stage record of {1, 0, 0}.
        Game.press(Game.LEFT_SOFT);
        Game.screen(27);
        Game.screen(3);
        assertArrayEquals(new byte[] {1, 0, 0}, GameUtil.record(true, null, "stage"));

        Player c = s.player;
        // These values are set by hand so that a restored record cannot match the defaults by
        // chance; stats lists them in the order they are read back.
        c.gold = 1234;
        c.health = 77;
        c.playerLevel = 3;
        c.experience = 40;
        c.levelUpExperience = 250;
        c.attackPressed = true;
        s.equipment[2] = new int[] {5, 2};
        c.inventory[0] = new int[] {2, 3};
        c.inventory[3] = new int[] {8, 1};
        int[] at = {c.playerX, c.playerY};
        int[] stats = {c.gold, c.health, c.maxHealth, c.energy, c.maxEnergy, c.playerLevel, c.tileX, c.tileY,
                c.experience, c.levelUpExperience};
        save(16);
        Game.screen(2);

        byte[] data = GameUtil.record(true, null, "continue");
        // 137 bytes: 14 ints for chapter, section, x, y and the ten stats (56), the attack flag
        // (1), six equipment rows (48) and four bag slots (32), at two ints per row or slot.
        assertEquals(137, data.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        assertEquals(1, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(at[0], in.readInt());
        assertEquals(at[1], in.readInt());
        for (int i = 0; i < stats.length; i++)
            assertEquals("stat " + i, stats[i], in.readInt());
        assertTrue(in.readBoolean());
        // Rows 0 and 1 come from the game as started; row 2 is the {5, 2} set above.
        int[][] bag = {{1, 1}, {4, 1}, {5, 2}, {0, 0}, {0, 0}, {0, 0}};
        for (int i = 0; i < 6; i++)
            assertArrayEquals(bag[i], new int[] {in.readInt(), in.readInt()});
        int[][] inventory = {{2, 3}, {0, 0}, {0, 0}, {8, 1}};
        for (int i = 0; i < 4; i++)
            assertArrayEquals(inventory[i], new int[] {in.readInt(), in.readInt()});

        // what is in memory now must not matter
        s.chapter = 2;
        s.section = 2;
        // With area and equipment wiped, every value checked below must come from the record.
        s.equipment = new int[6][2];
        menuEntry(1);
        Game.screen(12);
        Game.screen(3);
        c = s.player;
        assertEquals(1, s.chapter);
        assertEquals(1, s.section);
        assertEquals(at[0], c.playerX);
        assertEquals(at[1], c.playerY);
        int[] back = {c.gold, c.health, c.maxHealth, c.energy, c.maxEnergy, c.playerLevel, c.tileX, c.tileY,
                c.experience, c.levelUpExperience};
        assertArrayEquals(stats, back);
        assertTrue(c.attackPressed);
        for (int i = 0; i < 6; i++)
            assertArrayEquals(bag[i], s.equipment[i]);
        for (int i = 0; i < 4; i++)
            assertArrayEquals(inventory[i], c.inventory[i]);
        // Walking left keeps play on screen 3 and moves the player left of the saved x.
        Game.hold(Game.LEFT, 6);
        assertEquals("no chapter-1 dialogue after a continue", 3, s.screenState);
        assertTrue("the game plays on", c.playerX < at[0]);
    }
}
