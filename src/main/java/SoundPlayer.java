import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: loops /music.mid while on. Both calls may be made every frame.
 */
public final class SoundPlayer {
    private Player player;
    private boolean on;

    public void setMusicOn(boolean b) {
        if (!b) {
            stop();
            return;
        }
        if (on)
            return;
        // Set before the attempt, so a device that cannot play is not asked again on every later
        // frame.
        on = true;
        // A device without audio throws here; the game then runs silent.
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (!on)
            return;
        on = false;
        // player is still null when creating or starting it threw.
        if (player != null)
            player.close();
        player = null;
    }
}
