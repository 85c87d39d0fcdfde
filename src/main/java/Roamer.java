import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the enemies whose GameScene draw loop reads state, hitFrame, scoreOffsets and removed: Douli,
 * Skeleton, Piaofu and Boss.
 */
public abstract class Roamer extends Actor {
    /** The state; dying is the last before GameScene sets removed. */
    public int state;
    /** Death cloud step. */
    public int cloudFrame;
    /** Hit flash, shown while below 6 at a random one of hitPoints. */
    public int hitFrame = 6;
    public boolean removed;
    public int[][] hitPoints;
    public int[] scoreOffsets = numbers();
    /** The type a kill puts it in. */
    private final int dying;

    protected Roamer(Animation sprites, Viewport viewport, Player player, int dying) {
        super(sprites, viewport, player);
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
        // Restarts the flash, which shows while hitFrame is below 6.
        hitFrame = 0;
        rise(scoreOffsets);
        // Only a fatal hit changes state: dying is 1 for Douli and Skeleton, 2 for Piaofu.
        if (wound(damage)) {
            state = dying;
            cloudFrame = 0;
        }
    }
}
