/*
 * Steps through the status menu and the equipment screen with key presses, on the player
 * PlayTest.play leaves in 1-1 with the sword from the ground in the bag. The tests run in name
 * order on one open equipment screen, and each starts where the last left the cursor. Each checks
 * the bag, the worn rows, and attack and defence after every change; f and g close back to play.
 * With the sword worn, attack is base + 60, and the armour adds 10 defence.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The status menu and the equipment screen: wearing, taking off, and the stats rebuilt from them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {
    static GameScene s;
    static Player c;

    @BeforeClass
    public static void start() {
        PlayTest.play();
        s = PlayTest.s;
        c = PlayTest.c;
        // the sword lying in 1-1 goes into the bag
        Game.down(Game.RIGHT);
        Game.until("the pick-up", () -> c.inventory[0][0] != 0, 10000);
        Game.up(Game.RIGHT);
    }

    /** Moves the equipment cursor from the top down to row n (equipped rows 0-5, then the bag) and confirms. */
    static void pick(int n) {
        // Counts DOWN presses from the current row, so it reaches row n only when the cursor sits
        // at the top.
        for (int i = 0; i < n; i++)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    @Test
    public void a_statusMenuOpensTheEquipment() {
        Game.press('0');
        Game.screen(5);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.screen(6);
    }

    @Test
    public void b_wearingSwapsTheWeaponAndRebuildsAttack() {
        pick(6);
        Game.until("the wear panel", () -> s.equipPanel == 2, 5000);
        Game.press(Game.FIRE);
        Game.until("the sword worn", () -> s.equipment[0][0] == 2, 5000);
        // The old weapon {1, 1} takes the sword's place in bag slot 0.
        assertArrayEquals(new int[] {1, 1}, c.inventory[0]);
        assertEquals(c.baseAttack + 60, c.attack);
        assertEquals(c.baseDefense + 10, c.defense);
    }

    @Test
    public void c_takingOffMovesItToTheBag() {
        pick(1);
        Game.until("the take-off panel", () -> s.equipPanel == 1, 5000);
        Game.press(Game.FIRE);
        Game.until("the armour off", () -> s.equipment[1][0] == 0, 5000);
        // Bag slot 0 holds the old weapon, so the armour goes to slot 1 and its 10 defence leaves
        // with it.
        assertArrayEquals(new int[] {4, 1}, c.inventory[1]);
        assertEquals(c.baseDefense, c.defense);
        assertEquals(c.baseAttack + 60, c.attack);
    }

    @Test
    public void d_aWeaponCannotBeTakenOff() {
        pick(0);
        Game.until("the take-off panel", () -> s.equipPanel == 1, 5000);
        Game.press(Game.FIRE);
        assertArrayEquals(new int[] {2, 1}, s.equipment[0]);
        // The weapon row stays worn, and the take-off panel stays open until the right soft key.
        assertEquals(1, s.equipPanel);
        Game.press(Game.RIGHT_SOFT);
        Game.until("the list", () -> s.equipPanel == 0, 5000);
    }

    @Test
    public void e_rebuildSumsEverySlotAndKeepsStatsAtLeastOne() {
        // a necklace of attack +100, defence -60
        c.inventory[2] = new int[] {7, 5};
        // Row 8 is bag slot 2, where the necklace was placed.
        pick(8);
        Game.until("the wear panel", () -> s.equipPanel == 2, 5000);
        Game.press(Game.FIRE);
        Game.until("the necklace worn", () -> s.equipment[4][0] == 7, 5000);
        assertEquals(c.baseAttack + 60 + 100, c.attack);
        // Defence would fall below 1 after the -60, so it is held at 1, while attack adds 100 to
        // base + 60.
        assertEquals(1, c.defense);
    }

    @Test
    public void f_takingOffIntoAFullBagKeepsItOn() {
        // With slots 0 to 3 all holding items, the necklace on row 4 has nowhere to go.
        c.inventory[2] = new int[] {8, 1};
        c.inventory[3] = new int[] {8, 2};
        pick(4);
        Game.until("the take-off panel", () -> s.equipPanel == 1, 5000);
        Game.press(Game.FIRE);
        Game.until("the full-bag notice", () -> !s.bagNotFull, 5000);
        assertArrayEquals(new int[] {7, 5}, s.equipment[4]);
        assertArrayEquals(new int[] {8, 2}, c.inventory[3]);
        Game.press(Game.RIGHT_SOFT);
        Game.until("the list", () -> s.equipPanel == 0 && s.bagNotFull, 5000);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(5);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
    }

    @Test
    public void g_upMovesTheCursorOneRowAtATimeInAScrolledList() {
        // the status menu keeps its row, the equipment's
        Game.press('0');
        Game.screen(5);
        Game.press(Game.FIRE);
        Game.screen(6);
        // nine rows down from anywhere is the last row, 4 in the window after 5 scrolls
        for (int i = 0; i < 9; i++)
            Game.press(Game.DOWN);
        for (int row = 8; row >= 0; row--) {
            Game.press(Game.UP);
            // Each UP lowers the absolute row, cursor plus scroll, by exactly one.
            assertEquals(row, s.cursorRow + s.scrollRow);
        }
        Game.press(Game.RIGHT_SOFT);
        Game.screen(5);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
    }
}
