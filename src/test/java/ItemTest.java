/*
 * Ordered tests share one game in 1-1, started by PlayTest.play. The first walks right onto the
 * ground item; the second puts that item back to check when it stays on the ground; the last two
 * check ItemDrop's static stats and names. An inventory slot is {type, level}, and type 0 marks an
 * empty slot or a drop that was picked up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Items: picking up the one on the ground in 1-1, and the stats table. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {
    @BeforeClass
    public static void start() {
        PlayTest.play();
    }

    @Test
    public void a_walkingOntoTheItemPicksItUp() {
        Player c = PlayTest.c;
        ItemDrop item = PlayTest.s.groundItems[0];
        // Type 2 lies in 1-1; a pick-up sets its type to 0 and fills the first slot with {2, 1}.
        assertEquals(2, item.itemType);
        Game.down(Game.RIGHT);
        Game.until("the pick-up", () -> c.inventory[0][0] != 0, 10000);
        Game.up(Game.RIGHT);
        assertArrayEquals(new int[] {2, 1}, c.inventory[0]);
        assertEquals(0, item.itemType);
        // Only the first slot is filled.
        assertEquals(0, c.inventory[1][0]);
    }

    @Test
    public void b_aHeldItemOrAFullBagLeavesItOnTheGround() {
        Player c = PlayTest.c;
        ItemDrop item = PlayTest.s.groundItems[0];
        PlayTest.stand();
        // the same sword again, under the player's feet
        item.itemType = 2;
        item.itemLevel = 1;
        Game.frames(5);
        assertEquals("already held", 2, item.itemType);
        assertEquals(0, c.inventory[1][0]);
        // Slots 0-3 get type 5 at levels 1 to 4, which fills the bag, so the sword still stays
        // down.
        for (int i = 0; i < 4; i++)
            c.inventory[i] = new int[] {5, i + 1};
        Game.frames(5);
        assertEquals("bag full", 2, item.itemType);
        // Emptying slot 2 lets the following frames pick the sword into that slot.
        c.inventory[2] = new int[2];
        Game.until("the pick-up into the free slot", () -> item.itemType == 0, 5000);
        assertArrayEquals(new int[] {2, 1}, c.inventory[2]);
    }

    @Test
    public void c_statsPerTypeAndLevel() {
        // {value, attack, defense, life, magic}
        assertArrayEquals(new int[] {200, 0, 0, 30, 0}, ItemDrop.getItemStats(9, 5).clone());
        assertArrayEquals(new int[] {500, 0, 0, 0, 30}, ItemDrop.getItemStats(10, 1).clone());
        assertArrayEquals(new int[] {2000, 20, 0, 0, 0}, ItemDrop.getItemStats(1, 1).clone());
        assertArrayEquals(new int[] {6000, 60, 0, 0, 0}, ItemDrop.getItemStats(2, 1).clone());
        // Some rows lower one stat: type 3 level 2 costs 10 defense, and type 4 level 6 costs 5
        // attack.
        assertArrayEquals(new int[] {12000, 120, -10, 0, 0}, ItemDrop.getItemStats(3, 2).clone());
        assertArrayEquals(new int[] {40000, -5, 45, 0, 0}, ItemDrop.getItemStats(4, 6).clone());
        assertArrayEquals(new int[] {8000, -60, 70, 0, 0}, ItemDrop.getItemStats(6, 5).clone());
        assertArrayEquals(new int[] {10000, 100, -60, 0, 0}, ItemDrop.getItemStats(7, 5).clone());
        assertArrayEquals(new int[] {22000, 0, 30, 0, 0}, ItemDrop.getItemStats(8, 6).clone());
        assertEquals("铜剑", ItemDrop.getItemName(2, 1));
    }

    @Test
    public void d_unlistedTypeOrLevelGivesNothing() {
        ItemDrop.getItemStats(4, 6);
        // A level with no entry for a listed type, and the empty type 0, both give five zeros.
        assertArrayEquals("weapon level 4", new int[5], ItemDrop.getItemStats(1, 4).clone());
        ItemDrop.getItemStats(3, 1);
        assertArrayEquals("empty slot", new int[5], ItemDrop.getItemStats(0, 0).clone());
        // An unlisted level also gives the default name checked here.
        assertEquals("无", ItemDrop.getItemName(4, 7));
    }
}
