import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ending: through the paid door into 5-3, the final boss falls, the dialogue, the restart prompt. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
    static GameScene s;

    @BeforeClass
    public static void start() {
        s = Game.toMenu();
        Game.newGame();
    }

    @Test
    public void a_finalBossDeathLeadsThroughDialogueToRestartPrompt() {
        PortalTest.load(5, 2, 1);
        // 8 px left of the right portal, so holding RIGHT reaches the paid door.
        s.player.playerX = PortalTest.portal(2).x - 8;
        assertTrue(PortalTest.holdFor(Game.RIGHT, 25, 10000));
        SmsBilling.setPaid(true);
        // LEFT_SOFT accepts the door's request while paid.
        Game.press(Game.LEFT_SOFT);
        SmsBilling.setPaid(false);
        Game.screen(27);
        Game.screen(3);
        assertTrue(s.doorOpen);
        assertTrue(PortalTest.holdFor(Game.RIGHT, 10, 10000));
        Game.press(Game.FIRE);
        Game.screen(3);
        assertEquals(53, s.chapter * 10 + s.section);
        // a blow of the raised attack kills it
        s.player.attack = 100000;
        // Up to 20 blows. If the boss survives them, screen(8) below times out.
        for (int i = 0; i < 20 && !s.finalBosses[0].dead; i++) {
            // Set again each try, 20 px left of the boss and facing it.
            s.player.playerX = s.finalBosses[0].posX - Viewport.getScrollX() - 20;
            s.player.facingLeft = false;
            Game.press(Game.FIRE);
            Game.frames(5);
        }
        Game.screen(8);
        // one FIRE a page of /dialog5.txt
        int pages = GameUtil.readLines("/dialog5.txt").length, n = 0;
        for (; n < 20 && s.screenState == 8; n++)
            Game.press(Game.FIRE);
        Game.screen(11);
        // A page count off by one fails here.
        assertEquals(pages, n);
    }

    /** OK at the restart prompt starts a new game: 1-1 and its opening dialogue. */
    @Test
    public void b_restartPromptStartsANewGame() {
        // b starts where a left off, at the restart prompt.
        Game.screen(11);
        Game.press(Game.LEFT_SOFT);
        Game.screen(8);
        assertEquals(11, s.chapter * 10 + s.section);
        // At most 20 presses, one page each, until play resumes.
        for (int i = 0; i < 20 && s.screenState == 8; i++)
            Game.press(Game.FIRE);
        Game.screen(3);
        assertEquals(s.player.maxHealth, s.player.health);
    }
}
