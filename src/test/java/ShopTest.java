/*
 * Checks the 1-1 merchant's shop through key presses on the scene and player that PlayTest.play
 * leaves. The tests run in name order as one visit: open, buy, fail to buy, buy an item, sell,
 * leave. Gold and stock are set by hand before each purchase, so each cost shows as a difference
 * in gold.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The merchant in 1-1: opening the shop, buying and selling. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static GameScene s;
    static Player c;

    @BeforeClass
    public static void start() {
        PlayTest.play();
        s = PlayTest.s;
        c = PlayTest.c;
    }

    /** Confirms the row under the cursor (fire, then "yes") and waits for the result to pass. */
    static void confirm() {
        // The first fire picks the row and the second answers yes. Waiting for both steps to
        // return to 0 keeps the next test from pressing into a pending result.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.until("the result", () -> s.buyStep == 0 && s.sellStep == 0, 10000);
    }

    @Test
    public void a_poundBesideTheMerchantOpensTheShop() {
        // past the sword on the ground, which goes into the bag, to the merchant
        Game.down(Game.RIGHT);
        Game.until("the merchant", () -> c.playerX >= 136, 10000);
        Game.up(Game.RIGHT);
        PlayTest.stand();
        Game.press(Game.POUND);
        Game.screen(9);
    }

    @Test
    public void b_buyingAPotionTakesGold() {
        c.gold = 1000;
        Game.press(Game.RIGHT);
        Game.until("the buy page", () -> s.shopPage == 1, 5000);
        confirm();
        assertEquals(1, c.healthPotions);
        // 1000 - 800 puts a potion at 200 gold, and the merchant's count for it falls to 9.
        assertEquals(800, c.gold);
        assertEquals(9, s.merchants[0].stock[0][1]);
    }

    @Test
    public void c_tooLittleGoldBuysNothing() {
        c.gold = 100;
        confirm();
        assertEquals(1, c.healthPotions);
        assertEquals(100, c.gold);
    }

    @Test
    public void d_buyingAnItemFillsTheFirstFreeSlot() {
        c.gold = 100000;
        // Row 2 is made to sell item {4, 2}. Slot 0 holds the sword picked up on the way, so the
        // item lands in slot 1 and costs 100000 - 95000 = 5000.
        s.merchants[0].stock[2] = new int[] {4, 2};
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        confirm();
        assertArrayEquals(new int[] {4, 2}, c.inventory[1]);
        assertEquals(0, s.merchants[0].stock[2][0]);
        assertEquals(95000, c.gold);
        // with the bag full nothing is bought
        c.inventory[2] = new int[] {8, 1};
        c.inventory[3] = new int[] {8, 2};
        // Bag slots 0 to 3 are all taken now, so the offer on this row stays in stock and the gold
        // is unchanged.
        s.merchants[0].stock[3] = new int[] {5, 1};
        for (int i = 0; i < 3; i++)
            Game.press(Game.DOWN);
        confirm();
        assertEquals(95000, c.gold);
        assertArrayEquals(new int[] {5, 1}, s.merchants[0].stock[3]);
    }

    @Test
    public void e_sellingGivesGoldAndEmptiesTheSlot() {
        Game.press(Game.LEFT);
        Game.until("the sell page", () -> s.shopPage == 0, 5000);
        assertArrayEquals(new int[] {2, 1}, c.inventory[0]);
        // Selling the sword in slot 0 raises gold from 95000 to 101000, so it sells for 6000.
        confirm();
        assertEquals(0, c.inventory[0][0]);
        assertEquals(101000, c.gold);
        // an empty slot sells for nothing
        confirm();
        assertEquals(101000, c.gold);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
    }
}
