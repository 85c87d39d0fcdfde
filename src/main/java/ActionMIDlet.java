import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one game canvas, shows it and runs its frame loop.
 */
public class ActionMIDlet extends MIDlet {
    private GameScene scene;

    protected void startApp() {
        if (scene == null) {
            scene = new GameScene(this);
            new Thread(scene).start();
        }
        Display.getDisplay(this).setCurrent(scene);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // Called by the frame loop once the main menu's exit entry is chosen.
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
