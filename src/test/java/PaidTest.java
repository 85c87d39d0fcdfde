/*
 * Ordered tests share one game from the main menu and control the paid requests through
 * SmsBilling's paid flag, which the After method clears after each test. The unpaid tests run
 * first, while no records are stored. d pays for each store entry and reads back the 'stage'
 * record. e builds a second GameScene to see the stored unlocks read at start, and f, sorted after
 * e, checks that a stored activation starts a game without asking.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Paid requests: the activation before a new game and the paid store in play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidTest {
    static GameScene s;

    @BeforeClass
    public static void start() {
        s = Game.toMenu();
    }

    @After
    public void unpaid() {
        // Each test starts unpaid, even one that fails while paid.
        SmsBilling.setPaid(false);
    }

    // Opens store entry i (0 gold, 1 save permission, 2 skill, 3 double jump, 4 final level).
    static void store(int i, int screen) {
        // In play, RIGHT_SOFT opens the store on screen 21; DOWN moves until storeIndex matches,
        // and FIRE opens the entry's paid screen.
        Game.screen(3);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(21);
        while (s.storeIndex != i)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.screen(screen);
        Game.frames(2);
    }

    // Sends the request on the open paid screen and waits for the answer screen, then for play.
    static void send(int answer) {
        // LEFT_SOFT sends the request; in these tests 27 answers a paid request and 28 an unpaid
        // one.
        Game.press(Game.LEFT_SOFT);
        Game.screen(answer);
        Game.screen(3);
    }

    static byte[] stage() {
        // The 'stage' record: null before any paid unlock, three bytes after one.
        return GameUtil.record(true, null, "stage");
    }

    @Test
    public void a_newGameUnpaidStaysBehindTheActivation() {
        Game.press(Game.FIRE);
        Game.screen(29);
        Game.frames(2);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
        // No activation record and no hero: no game was started.
        assertNull(GameUtil.record(true, null, "jihuo"));
        assertNull(s.hero);
        Game.press(Game.FIRE);
        Game.screen(29);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(2);
    }

    @Test
    public void b_paidActivationStartsTheGameAt1_1() {
        SmsBilling.setPaid(true);
        Game.press(Game.FIRE);
        Game.screen(29);
        Game.frames(2);
        Game.press(Game.LEFT_SOFT);
        Game.screen(8);
        // A paid activation writes the one-byte 'jihuo' record.
        assertArrayEquals(new byte[] {0x4d}, GameUtil.record(true, null, "jihuo"));
        assertEquals(1, s.chapter);
        assertEquals(1, s.section);
        for (int i = 0; i < 20 && s.screenState == 8; i++)
            Game.press(Game.FIRE);
        Game.screen(3);
        assertTrue(s.player.health > 0);
    }

    @Test
    public void c_unpaidOrCancelledRequestsUnlockNothing() {
        store(2, 23);
        send(28);
        store(2, 23);
        // RIGHT_SOFT leaves the request screen without sending.
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
        // Key 9 asks for the skill on screen 23 while the skill is still locked.
        Game.press('9');
        Game.screen(23);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
        // RIGHT_SOFT opens the store from play and closes it again.
        Game.press(Game.RIGHT_SOFT);
        Game.screen(21);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
        int gold = s.player.gold;
        store(0, 20);
        send(28);
        store(4, 25);
        send(28);
        assertFalse(s.hasKey);
        assertFalse(s.doorOpen);
        // Nothing is unlocked, gold is unchanged and no 'stage' record exists.
        assertEquals(gold, s.player.gold);
        assertNull("nothing stored", stage());
    }

    @Test
    public void d_paidUnlocksAreAppliedAndKept() {
        SmsBilling.setPaid(true);
        store(2, 23);
        send(27);
        assertTrue(s.hasKey);
        // The skill sets the middle byte of 'stage' and the final level sets the last one: {0, 1,
        // 0}, then {0, 1, 1}.
        assertArrayEquals(new byte[] {0, 1, 0}, stage());
        Game.press('9');
        Game.frames(3);
        assertEquals("the skill no longer asks", 3, s.screenState);
        store(4, 25);
        send(27);
        assertTrue(s.doorOpen);
        assertArrayEquals(new byte[] {0, 1, 1}, stage());
        int gold = s.player.gold;
        store(0, 20);
        send(27);
        // The gold entry adds 40000.
        assertEquals(gold + 40000, s.player.gold);
        store(3, 24);
        send(27);
        // The store's double jump sets attackPressed, the flag PlayTest sets for the same purpose.
        assertTrue("double jump", s.player.attackPressed);
        assertArrayEquals("the double jump is kept by the save, not here", new byte[] {0, 1, 1}, stage());
    }

    @Test
    public void f_anActivatedGameStartsAgainWithoutAsking() {
        Game.screen(3);
        Game.press(Game.LEFT_SOFT);
        Game.screen(17);
        Game.press(Game.LEFT_SOFT);
        Game.screen(18);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(2);
        assertEquals(0, s.menuIndex);
        Game.press(Game.FIRE);
        // With the activation stored, FIRE goes through screen 4 to the dialogue on 8, without
        // screen 29.
        Game.screen(4);
        Game.screen(8);
        assertEquals(1, s.chapter);
    }

    @Test
    public void e_storedUnlocksAreReadAtStart() {
        // A new scene reads the stored records in its constructor: hasKey and doorOpen come back,
        // hasWeapon does not.
        GameScene again = new GameScene(s.midlet);
        assertFalse(again.hasWeapon);
        assertTrue(again.hasKey);
        assertTrue(again.doorOpen);
    }
}
