/*
 * Plays one game through all sixteen areas in ROUTE order, using the scene and player that
 * PlayTest.play leaves in PlayTest's static fields. In each area it checks the chapter and
 * section, the landing spot against Level collision, the back portal and a fresh set of enemies.
 * It then kills any guardian with a raised attack, pays for the door in 5-2 and walks right into
 * the next portal. Each pass relies on the one before it having left the game in play, on screen
 * 3, in the next area.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game runs from 1-1 through every area to 5-3 by the right portals. */
public class AreasTest {
    /**
     * Area codes are chapter times ten plus section, so 23 is chapter 2, section 3; the loop
     * compares s.chapter * 10 + s.section against them.
     */
    static final int[] ROUTE = {11, 12, 13, 14, 21, 22, 23, 31, 32, 33, 41, 42, 43, 51, 52, 53};

    /** Walks up to the guardian and swings at it until it is dead. */
    static void cutDown(Player c, Actor a) {
        // A minute of wall-clock time, checked on every pass, so a guardian that never dies fails
        // the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!a.dead) {
            assertTrue("timed out swinging", System.currentTimeMillis() < end);
            // The guardian's posX minus the player's screen x; a positive value means the guardian
            // lies to the right.
            int d = a.posX - c.playerScreenX;
            // Walks four frames toward the guardian when the gap is over 40 or the player faces
            // away (d < 0 differs from facingLeft), else swings; e.g. d = 60 walks right, and d =
            // -10 while facing right turns left.
            if (d > 40 || d < -40 || d < 0 != c.facingLeft)
                Game.hold(d > 0 ? Game.RIGHT : Game.LEFT, 4);
            else
                PlayTest.swing();
        }
    }

    /**
     * Each area: the player lands standing on the floor clear of the walls, with the enemies and the
     * portals there; the guardian is cut down with the sword, the final door paid for, and the right
     * portal's text and loader lead on.
     */
    @Test
    public void everyAreaInOrder() {
        PlayTest.play();
        GameScene s = PlayTest.s;
        Player c = PlayTest.c;
        for (int i = 0; i < ROUTE.length; i++) {
            String at = "in " + ROUTE[i];
            assertEquals(at, ROUTE[i], s.chapter * 10 + s.section);
            PlayTest.stand();
            Game.frames(10);
            // Poses 0 and 12 both count as standing, the same test PlayTest.stand waits on.
            assertTrue(at + ": standing", c.pose == 0 || c.pose == 12);
            assertTrue(at + ": in view", c.playerScreenX > 0 && c.playerScreenX < 240 && c.playerScreenY > 0
                    && c.playerScreenY <= Viewport.viewHeight);
            int[] h = c.getHitBox();
            // The one pixel below the feet, from playerY to playerY + 1, must hit the ground
            // layer.
            assertTrue(at + ": on the floor", c.level.isBlocked(Level.groundLayer, c.playerX, c.playerY, c.playerX, c.playerY + 1));
            // The hit box offsets, added to the position, must clear every wall layer from
            // wallLeft to wallRight; the bottom edge stops one pixel above the feet so the floor
            // is not counted.
            for (int w = Level.wallLeft; w <= Level.wallRight; w++)
                assertFalse(at + ": in a wall", c.level.isBlocked(w, c.playerX + h[0], c.playerY + h[1], c.playerX + h[2], c.playerY - 1));
            // 1-1 has no area before it, so only later areas check the back portal.
            if (i > 0) {
                // Portal 1 leads back to the previous area, and the player must land at its
                // centre, x + width / 2.
                Portal back = PortalTest.portal(1);
                assertEquals(at, ROUTE[i - 1], back.targetChapter * 10 + back.targetSection);
                assertEquals(at + ": at the left portal", back.x + back.width / 2, c.playerX);
            }
            // Every enemy array except bees; bees are only counted, so n starts at their number.
            Actor[][] all = {s.bats, s.bianrens, s.guyangs, s.snakes, s.snakeBosses, s.jiachongs, s.skeletons, s.bosses,
                    s.finalBosses, s.doulis, s.piaofus};
            int n = s.bees.length;
            for (int k = 0; k < all.length; k++)
                for (int j = 0; j < all[k].length; j++, n++)
                    assertFalse(at + ": a fresh enemy", all[k][j].dead);
            assertTrue(at + ": enemies", n > 0);
            if (i == ROUTE.length - 1)
                break;
            // Guardians of 1-4, 2-3, 3-3 and 4-3, the first of each array; in any other area guard
            // stays null.
            Actor guard = ROUTE[i] == 14 ? s.guyangs[0] : ROUTE[i] == 23 ? s.jiachongs[0] : ROUTE[i] == 33 ? s.snakeBosses[0]
                    : ROUTE[i] == 43 ? s.bosses[0] : null;
            // Full health for each area, so hits taken earlier in the run cannot end it here.
            c.health = c.maxHealth;
            if (guard != null) {
                c.attack = 5000;
                cutDown(c, guard);
                PlayTest.stand();
            }
            // Portal 2 leads forward; the player is put 8 pixels left of its x and walks right
            // into it.
            Portal on = PortalTest.portal(2);
            assertEquals(at, ROUTE[i + 1], on.targetChapter * 10 + on.targetSection);
            c.playerX = on.x - 8;
            // In 5-2 the walk first brings up the door's paid request on screen 25; paying gives
            // screen 27 and doorOpen, and the flag is cleared again straight after.
            if (ROUTE[i] == 52) {
                assertTrue(at + ": the door's request", PortalTest.holdFor(Game.RIGHT, 25, 10000));
                SmsBilling.setPaid(true);
                PaidTest.send(27);
                SmsBilling.setPaid(false);
                assertTrue(s.doorOpen);
            }
            assertTrue(at + ": into the right portal", PortalTest.holdFor(Game.RIGHT, 10, 10000));
            // FIRE confirms the portal; the game passes through screen 7 back to play on screen 3
            // in the next area.
            Game.press(Game.FIRE);
            Game.screen(7);
            Game.screen(3);
        }
    }
}
