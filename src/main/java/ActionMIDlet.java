import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one game canvas, shows it and runs its frame loop.
 */
public class ActionMIDlet extends MIDlet {
    private GameScene scene;

    protected void startApp() {
        // The Display is made here, before the frame loop asks for it from its own thread.
        Display display = Display.getDisplay(this);
        // startApp runs again after every resume, so the scene and its frame thread are made only
        // once; later calls only show the scene again.
        if (scene == null) {
            scene = new GameScene(this);
            new Thread(scene).start();
        }
        display.setCurrent(scene);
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
