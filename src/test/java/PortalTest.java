import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Portals: the text screen, the loader into the next area, the guardians and the paid door. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {
    static GameScene s;

    @BeforeClass
    public static void start() {
        s = Game.toMenu();
        Game.newGame();
    }

    /**
     * Goes to chapter c section a, onto portal e, as a portal does: targets, screen 10, FIRE. The
     * targets are set again once on 10, where no frame of play can overwrite them.
     */
    static void load(int c, int a, int e) {
        GameScene s = Game.scene;
        // On the first pass it only switches to screen 10 and waits. The second pass writes the
        // targets again with no frame of play between it and the FIRE.
        for (int i = 0; i < 2; i++) {
            s.targetChapter = c;
            s.targetSection = a;
            s.targetPortal = e;
            if (i == 0) {
                s.setScreen((byte) 10);
                Game.frames(2);
                Game.screen(10);
            }
        }
        Game.press(Game.FIRE);
        Game.screen(3);
        Game.frames(10);
        // The area is encoded as chapter * 10 + section; for example, 5-2 gives 52.
        assertEquals(c * 10 + a, s.chapter * 10 + s.section);
    }

    static Portal portal(int id) {
        Portal[] p = Game.scene.portals;
        for (int i = 0; i < p.length; i++)
            if (p[i].id == id)
                return p[i];
        // Fails the test instead of returning null.
        throw new AssertionError("no portal " + id);
    }

    /** Holds a direction key until screen w opens (or ms pass); answers whether it opened. */
    static boolean holdFor(int key, int w, long ms) {
        Game.down(key);
        try {
            Game.until("screen " + w, () -> Game.scene.screenState == w, ms);
            return true;
        } catch (AssertionError e) {
            return false;
        } finally {
            Game.up(key);
        }
    }

    @Test
    public void a_rightPortalLeadsThroughTextAndLoaderToNextArea() {
        assertEquals(11, s.chapter * 10 + s.section);
        assertTrue("walked into the portal", holdFor(Game.RIGHT, 10, 30000));
        // One frame for textLines to be filled.
        Game.frames(1);
        assertTrue(s.textLines.length > 0);
        assertArrayEquals("the text of 1-2", GameUtil.readLines("/text12.txt"), s.textLines);
        Game.press(Game.FIRE);
        Game.screen(7);
        Game.screen(3);
        assertEquals(12, s.chapter * 10 + s.section);
        Game.until("standing", () -> s.player.pose == 0, 10000);
        Portal p = portal(s.targetPortal);
        // He lands centred on the target portal with his feet on its bottom edge. For example, x
        // 200 and width 32 give 216.
        assertEquals(p.x + p.width / 2, s.player.playerX);
        assertEquals(p.y + p.height, s.player.playerY);
        assertEquals(3, s.screenState);
    }

    @Test
    public void b_guardianKeepsItsPortalShutUntilDead() {
        load(1, 4, 1);
        Portal p = portal(2);
        // 8 px left of the portal, so holding right walks into it.
        s.player.playerX = p.x - 8;
        assertFalse("shut while the guardian lives", holdFor(Game.RIGHT, 10, 3000));
        // He does stand in it, so it is the living guardian, not the position, that keeps it shut.
        assertTrue("he stood in it", p.canEnterRight(s.player));
        assertFalse(s.guyangs[0].dead);
        s.guyangs[0].dead = true;
        assertTrue("open once it is dead", holdFor(Game.RIGHT, 10, 10000));
        // The way on from 1-4 leads to 2-1.
        assertEquals(21, s.targetChapter * 10 + s.targetSection);
        Game.press(Game.FIRE);
        Game.screen(3);
        assertEquals(21, s.chapter * 10 + s.section);
    }

    @Test
    public void c_finalDoorWithoutUnlockOpensTheRequest() {
        load(5, 2, 1);
        s.player.playerX = portal(2).x - 8;
        assertTrue(holdFor(Game.RIGHT, 25, 10000));
        assertFalse(s.doorOpen);
        // RIGHT_SOFT declines the request; play goes on in the same area.
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
        assertEquals(52, s.chapter * 10 + s.section);
    }

    /**
     * The left portal leads back onto the previous area's right portal, clear of the wall: a jump
     * there lands on the floor again.
     */
    @Test
    public void d_leftPortalLeadsBack() {
        load(1, 3, 1);
        assertTrue(holdFor(Game.LEFT, 10, 10000));
        // 122 is chapter 1, section 2, portal 2.
        assertEquals(122, s.targetChapter * 100 + s.targetSection * 10 + s.targetPortal);
        Game.press(Game.FIRE);
        Game.screen(3);
        assertEquals(12, s.chapter * 10 + s.section);
        Game.until("standing", () -> s.player.pose == 0, 10000);
        Portal p = portal(2);
        assertEquals(p.x + p.width / 2, s.player.playerX);
        assertEquals(p.y + p.height, s.player.playerY);
        Game.press(Game.UP);
        Game.until("jumped", () -> s.player.playerY < p.y + p.height, 10000);
        Game.until("standing", () -> s.player.pose == 0, 10000);
        assertEquals("on the floor", p.y + p.height, s.player.playerY);
    }

    /** Chapters 2-4: the last area's way on stays shut while its guardian lives. */
    @Test
    public void e_eachChapterGuardianShutsItsWayOn() {
        int[] area = {23, 33, 43};
        for (int i = 0; i < area.length; i++) {
            // For example, 23 gives chapter 2, section 3.
            load(area[i] / 10, area[i] % 10, 1);
            s.player.playerX = portal(2).x - 8;
            assertFalse("shut in " + area[i], holdFor(Game.RIGHT, 10, 2000));
            assertTrue(portal(2).canEnterRight(s.player));
        }
    }

    /**
     * Every portal that another one lands the player on, the guardians' areas aside: he walks
     * straight on into the area, at once, and again from the landing 30 frames later (the enemies
     * then meet him at other points of their patrols). An enemy's first hit, if any, pushes him back
     * 24 px, and never through that portal; each walk ends there or well past the push's reach.
     */
    @Test
    public void f_walkingOnFromEveryLandingIsNeverThrownBack() {
        int[] area = AreasTest.ROUTE;
        for (int i = 0; i < area.length; i++) {
            // 1-1 has no left portal, 5-3 no right one; the guardians of 2-3 to 5-3 stand in the
            // way in, and the way on a guardian keeps (1-4 to 4-3) stays shut while it lives
            boolean fought = area[i] == 23 || area[i] == 33 || area[i] == 43 || area[i] == 53;
            boolean shut = area[i] == 14 || area[i] == 23 || area[i] == 33 || area[i] == 43;
            for (int e = 1; e <= 2; e++) {
                // Portal 1 is the landing for walking right, portal 2 for walking left. A landing
                // is skipped where its portal is missing or a guardian stands or keeps the way.
                if (e == 1 ? i == 0 || fought : i == area.length - 1 || shut)
                    continue;
                load(area[i] / 10, area[i] % 10, e);
                Player c = s.player;
                Portal p = portal(e);
                // The walk ends once the whole hit box is 48 px past the landing portal's far
                // edge, which is beyond the 24 px push.
                int[] h = c.getHitBox();
                int landing = c.playerX, start = GameConfig.frameCount;
                boolean right = e == 1;
                int key = right ? Game.RIGHT : Game.LEFT;
                for (int walk = 0; walk < 2; walk++) {
                    String at = area[i] + " from portal " + e + ", walk " + walk;
                    if (walk == 1) {
                        Game.until("the hit lock's end", () -> !c.busy, 10000);
                        // Back to the landing, and 30 frames after the first landing, so the
                        // enemies meet him at other points of their patrols.
                        c.playerX = landing;
                        Game.until("30 frames", () -> GameConfig.frameCount >= start + 30, 10000);
                    }
                    // Full health, so any hit shows as a drop.
                    c.health = c.maxHealth;
                    Game.down(key);
                    Game.until(at, () -> c.health < c.maxHealth
                            || (right ? c.playerX + h[0] > p.x + p.width + 48 : c.playerX + h[2] < p.x - 48), 10000);
                    Game.up(key);
                    if (c.health < c.maxHealth)
                        Game.frames(12);
                    // Still in play in the same area: the push did not carry him through the
                    // portal.
                    assertEquals(at, 3, s.screenState);
                    assertEquals(at, area[i], s.chapter * 10 + s.section);
                }
            }
        }
    }
}
