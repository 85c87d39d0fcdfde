import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start: the logos, the intro and the main menu follow each other. */
public class StartTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void logosThenIntroThenMenu() {
        // Screen 1 holds the logos and intro; one fire press opens screen 2, the menu.
        Game.screen(1);
        Game.frames(40);
        assertEquals(1, Game.scene.screenState);
        Game.press(Game.FIRE);
        Game.screen(2);
        assertEquals(6, Game.scene.menuItems.length);
    }
}
