import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as a user does, ActionMIDlet on MicroEmulator's headless host, and presses its
 * keys between frames. One game runs per test class (Surefire forks a JVM for each).
 */
final class Game {
    /**
     * Negative codes for the soft keys, fire and arrows. STAR and POUND are their characters.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int STAR = '*', POUND = '#';

    static GameScene scene;

    static GameScene start() {
        // The game is started once per JVM, and every later call returns the same scene.
        if (scene == null) {
            // --rms memory keeps the record stores in memory.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "ActionMIDlet"});
            // A long first wait, since the emulator and the game start cold.
            until("the game canvas is shown", () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScene, 100000);
            scene = (GameScene) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return scene;
    }

    /** Starts the game and answers the intro's wait for a key: the main menu. */
    static GameScene toMenu() {
        start();
        screen(1);
        until("the intro to wait for a key", () -> scene.introPhase == 2, 30000);
        press(FIRE);
        screen(2);
        return scene;
    }

    /** From the main menu: new game, the paid activation, the chapter-1 dialogue paged through, play in 1-1. */
    static GameScene newGame() {
        // Set before FIRE so the activation request is paid. It is cleared only once the dialogue
        // shows.
        SmsBilling.setPaid(true);
        press(FIRE);
        screen(29);
        press(LEFT_SOFT);
        screen(8);
        SmsBilling.setPaid(false);
        until("the dialogue's end", () -> {
            // FIRE only while the dialogue is up, so no press reaches play.
            if (scene.screenState == 8)
                press(FIRE);
            return scene.screenState == 3;
        }, 30000);
        return scene;
    }

    /** Waits until n more frames have been painted. */
    static void frames(int n) {
        int end = GameConfig.frameCount + n;
        // The timeout grows with n: 10 frames allow 7 s.
        until(n + " frames", () -> GameConfig.frameCount >= end, n * 500 + 2000);
    }

    /** A key goes down (or up) through the host's event queue, on which the frames run too. */
    static void down(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void up(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    static void press(int code) {
        // Held across 2 frames so at least one frame sees the key down. The frame after release
        // lets it act.
        down(code);
        frames(2);
        up(code);
        frames(1);
    }

    static void hold(int code, int n) {
        down(code);
        frames(n);
        up(code);
    }

    static void until(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                // Polls every 5 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits (at most 30 s) for the screen. */
    static void screen(int s) {
        try {
            until("screen " + s, () -> scene.screenState == s, 30000);
        } catch (AssertionError e) {
            // Adds the screen actually shown to the timeout message.
            throw new AssertionError(e.getMessage() + ", still on screen " + scene.screenState);
        }
    }
}
