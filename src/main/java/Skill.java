import java.util.Vector;

/**
 * A skill effect: the blade-flower wave (GameScene.wave) or the lightning bolt
 * (GameScene.lightning). GameScene fires it, places the bolt and draws both; this class moves the
 * wave and hits the enemies. Hit boxes are w x h.
 */
public final class Skill {
    /** Wave: px per frame, negative to the left; true when travelling right (drawn unmirrored). */
    public int speed;
    public boolean flipped;
    /** Wave: distance travelled since firing, and the world start point. */
    public int offset, originX, originY;
    /** Screen position: the wave's centre, the bolt's top-left. */
    public int x, y;
    /** Bolt: frames shown so far. */
    public int timer;
    /** Bolt: true on the frame its animation wraps; only then does it strike. */
    public static boolean striking;
    private Player player;
    private int w, h;
    /** Targets the wave has hit since it was fired. */
    private Vector hits = new Vector();

    public Skill(Viewport viewport, Player player, int w, int h) {
        this.player = player;
        this.w = w;
        this.h = h;
    }

    /** Moves the wave one step and places it on the screen. */
    public void move() {
        // offset is signed, so a wave going left counts down, and isDone checks both +240 and
        // -240.
        offset += speed;
        // Screen = world + scroll, redone each step so the wave holds its world path as the view
        // scrolls.
        x = originX + offset + Viewport.getScrollX();
        y = originY + Viewport.getScrollY();
    }

    /** Wave: hits each target once per shot. */
    public void hit(Actor a) {
        // A target stays in hits until isDone clears the list, so it takes damage once per shot.
        if (!hits.contains(a) && WeaponSwing.meets(wave(), a.getFrameBounds(), a.posX, a.posY)) {
            hits.addElement(a);
            WeaponSwing.hurt(player, a);
        }
    }

    public void hit(Bee e) {
        // Bees are hit only in state 0 and are placed by screenX and screenY.
        if (e.state == 0 && !hits.contains(e) && WeaponSwing.meets(wave(), e.getFrameBounds(), e.screenX, e.screenY)) {
            hits.addElement(e);
            WeaponSwing.hurt(player, e);
        }
    }

    /**
     * The wave is over once off the view or 240 px from its start, or at once if never fired (a
     * rebuild made this one mid-flight); the next shot starts afresh.
     */
    public boolean isDone() {
        // Off view means the half-width has fully cleared the 240 px screen.
        if (speed == 0 || offset > 240 || offset < -240 || x + w / 2 < 0 || x - w / 2 > 240) {
            // Cleared on finish so the next shot can hit the same targets again.
            hits.removeAllElements();
            return true;
        }
        return false;
    }

    /** Bolt: hits a target under it on striking frames. */
    public void strike(Actor a) {
        // The bolt's box runs from its top-left, unlike the wave's centred box.
        if (striking && WeaponSwing.meets(new int[] {x, y, x + w, y + h}, a.getFrameBounds(), a.posX, a.posY)) {
            WeaponSwing.hurt(player, a);
        }
    }

    public void strike(Bee e) {
        if (striking && e.state == 0 && WeaponSwing.meets(new int[] {x, y, x + w, y + h}, e.getFrameBounds(), e.screenX, e.screenY)) {
            WeaponSwing.hurt(player, e);
        }
    }

    private int[] wave() {
        // Centred on x and y: w = 40 spans x - 20 to x + 20.
        return new int[] {x - w / 2, y - h / 2, x + w / 2, y + h / 2};
    }
}
