/*
 * Ordered tests drive the main menu of one game from the intro onward, reading the scene's fields
 * through the BaseScreen type. open moves the cursor with DOWN until menuIndex matches and presses
 * FIRE. Each test ends back on screen 2 so the next one can open another entry. The exit test is
 * named to run last because it stops the frame loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu: the sound, help, about and exit entries, and how its keys act. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static BaseScreen menu;

    @BeforeClass
    public static void start() {
        menu = Game.start();
        Game.screen(1);
        // The same path as Game.toMenu: at introPhase 2 the intro waits for a key.
        Game.until("the intro to wait for a key", () -> Game.scene.introPhase == 2, 30000);
        Game.press(Game.FIRE);
        Game.screen(2);
    }

    // Moves the main-menu cursor to entry i with DOWN presses and opens it.
    static void open(int i) {
        Game.screen(2);
        // Only DOWN is pressed; the cursor wraps past the last entry, as test c shows.
        while (menu.menuIndex != i)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    @Test
    public void a_soundEntryTogglesTheMusicAndReturns() {
        open(2);
        Game.screen(13);
        // On the sound screen, RIGHT turns the sound off and LEFT turns it on.
        Game.press(Game.RIGHT);
        assertFalse(GameConfig.soundOn);
        Game.press(Game.LEFT);
        assertTrue(GameConfig.soundOn);
        Game.press(Game.RIGHT);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
        assertFalse("the choice stays after leaving", GameConfig.soundOn);
        open(2);
        Game.screen(13);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
        assertTrue(GameConfig.soundOn);
    }

    @Test
    public void b_helpAndAboutShowTheirTextAndGoBack() {
        open(3);
        Game.screen(14);
        assertTrue(menu.helpText.length > 0);
        // DOWN is held for four frames, then one more frame lets the scroll show.
        Game.hold(Game.DOWN, 4);
        Game.frames(1);
        assertTrue("down scrolls the text", menu.textScroll > 0);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
        // Leaving frees the help lines and resets textScroll to 0.
        assertNull(menu.helpText);
        assertEquals("the next text screen starts at the top", 0, menu.textScroll);
        open(4);
        Game.screen(15);
        assertTrue(menu.aboutText.length > 0);
        Game.frames(3);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
        assertNull(menu.aboutText);
        assertNotNull("the menu panel is still drawn", menu.panelImage);
    }

    @Test
    public void c_aPressActsOnceHeldOrTapped() {
        Game.screen(2);
        assertEquals(0, menu.menuIndex);
        // Eight frames of a held DOWN still move only one entry.
        Game.hold(Game.DOWN, 8);
        Game.frames(2);
        assertEquals(1, menu.menuIndex);
        // From entry 1, the first UP reaches 0 and the second wraps to 5.
        Game.press(Game.UP);
        Game.press(Game.UP);
        assertEquals("up from the first entry wraps to the last", 5, menu.menuIndex);
        Game.press(Game.DOWN);
        assertEquals(0, menu.menuIndex);
        // a tap: pressed and released between two frames
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // Down and up with no frame between them; the tap must still open entry 2, the sound
        // screen 13.
        Game.down(Game.FIRE);
        Game.up(Game.FIRE);
        Game.screen(13);
        Game.press(Game.LEFT_SOFT);
        Game.screen(2);
    }

    @Test
    public void z_exitEndsTheFrameLoop() throws InterruptedException {
        Game.screen(2);
        // UP from entry 0 wraps to entry 5, exit.
        Game.press(Game.UP);
        Game.down(Game.FIRE);
        Game.until("exit", () -> menu.exitRequested, 5000);
        int f = GameConfig.frameCount;
        Thread.sleep(1000);
        // At most one more frame may be painted after exitRequested is seen.
        assertTrue(GameConfig.frameCount <= f + 1);
    }
}
