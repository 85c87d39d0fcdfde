/*
 * Two ordered tests share one new game. Each kills the player by setting health to zero, then
 * waits for the death pose and for the revive offer on screen 26. The first shows that an unpaid
 * revive fails and a paid one brings back full health and walking; the second then dies again and
 * declines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Death: the death pose, the paid revive request, its failure and its success. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    static GameScene s;

    @BeforeClass
    public static void start() {
        s = Game.toMenu();
        Game.newGame();
    }

    /**
     * Waits for pose 14, then for deathDone, then for screen 26.
     */
    static void die() {
        s.player.health = 0;
        Game.until("death pose", () -> s.player.pose == 14, 10000);
        Game.until("death played", () -> s.player.deathDone, 20000);
        Game.screen(26);
    }

    @Test
    public void a_deathOpensReviveWhichFailsUnpaidAndRevivesPaid() {
        die();
        // Unpaid, LEFT_SOFT goes through screen 28 back to 26, and the player stays dead in pose
        // 14.
        Game.press(Game.LEFT_SOFT);
        Game.screen(28);
        Game.screen(26);
        assertEquals(0, s.player.health);
        assertEquals(14, s.player.pose);
        // Paid for this one press only; screen 27 answers and play resumes on 3.
        SmsBilling.setPaid(true);
        Game.press(Game.LEFT_SOFT);
        SmsBilling.setPaid(false);
        Game.screen(27);
        Game.screen(3);
        assertEquals(s.player.maxHealth, s.player.health);
        Game.until("standing", () -> s.player.pose == 0, 10000);
        int x = s.player.playerX;
        Game.hold(Game.RIGHT, 5);
        assertTrue("walks again", s.player.playerX > x);
        assertEquals(3, s.screenState);
    }

    /** Declining the revive tears the game down to the main menu. */
    @Test
    public void b_declinedReviveEndsInMainMenu() {
        die();
        // RIGHT_SOFT declines; the game goes through screen 19 to the main menu on 2.
        Game.press(Game.RIGHT_SOFT);
        Game.screen(19);
        Game.screen(2);
    }
}
