import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the enemies whose GameScene draw loop reads type, frame, delays and finished: Douli,
 * Skeleton, Piaofu and Boss.
 */
public abstract class Roamer extends Actor {
    /** The state; dying is the last before GameScene sets finished. */
    public int type;
    /** Death cloud step. */
    public int phase;
    /** Hit flash, shown while below 6 at a random one of offsets. */
    public int frame = 6;
    public boolean finished;
    public int[][] offsets;
    public int[] delays = numbers();
    /** The type a kill puts it in. */
    private final int dying;

    protected Roamer(Animation sprites, Viewport camera, Player player, int dying) {
        super(sprites, camera, player);
        this.dying = dying;
    }

    public void render(Graphics g, Image img) {
        paint(g, img);
    }

    /** Baseline of the rising numbers. */
    public int getCenterY() {
        return posY + getFrameBounds()[1] / 2;
    }

    public void takeHit(int damage) {
        frame = 0;
        rise(delays);
        if (wound(damage)) {
            type = dying;
            phase = 0;
        }
    }
}
