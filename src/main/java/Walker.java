import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the enemies whose GameScene draw loop reads state, hitFrame, explosionFrame, removed and
 * scoreOffsets: Bat, Bianren, Guyang, Snake, Jiachong and SnakeBoss. They walk their strip and,
 * once rested and within reach of the player, go into state 1: a blow (attack) or a shot (aim,
 * shoot, recoil).
 */
public abstract class Walker extends Actor {
    /** 0 walk (set 0), 1 attack or aim and shoot (set 1), 2 recoil (set 2), then dying and remains. */
    public int state, explosionFrame;
    /** Hit flash, shown while below its starting value at a random one of hitPoints. */
    public int hitFrame;
    public boolean removed;
    public int[][] hitPoints;
    /**
     * Each slot drives one rising number; takeHit passes them to rise.
     */
    public int[] scoreOffsets = numbers();
    /** The state a kill puts it in. */
    private final int dying;

    protected Walker(Animation sprites, Viewport viewport, Player player, int hitFrame, int dying) {
        super(sprites, viewport, player);
        this.hitFrame = hitFrame;
        this.dying = dying;
    }

    public void update() {
        place();
    }

    /** Walks; after rest frames, with the player within reach, turns to him and goes into state 1. */
    protected void walk(int rest, int reach) {
        patrol();
        // timer is shared with aim, recoil and isFinished. It counts rest frames here and is
        // zeroed on entering state 1, so aim counts from 0.
        if (++timer > rest && sees(reach)) {
            face();
            timer = 0;
            state = 1;
            pose(1);
        }
    }

    /** The blow hurts on contact until the attack set has played once. */
    protected void strike(int damage) {
        contact(damage);
        if (looped) {
            again(0);
        }
    }

    /** Turns toward the player until the shot has left. */
    public void aim() {
        // timer is 0 on entering state 1, so this turns toward the player only while timer is
        // below 6.
        if (timer < 6) {
            face();
        }
    }

    /** Flies shot s height px up; once it has hit or flown out, recoils (state 2). */
    protected void spit(Shot s, int height, int damage) {
        if (fly(s, height, damage)) {
            again(2);
        }
    }

    public void recoil() {
        // 13 calls: the 13th raises timer to 13, which passes 12.
        if (++timer > 12) {
            again(0);
        }
    }

    /**
     * Zeroing timer lets the next state count its own frames from 0.
     */
    private void again(int s) {
        timer = 0;
        state = s;
        pose(s);
    }

    public void draw(Graphics g, Image img) {
        paint(g, img);
    }

    public void drawAttack(Graphics g, Image img) {
        paint(g, img);
    }

    /** Baseline of the rising numbers. */
    public int getTop() {
        return posY + getFrameBounds()[1];
    }

    /** The remains go after 40 frames. */
    public boolean isFinished() {
        // Each call counts a frame, so call it once per frame.
        return ++timer > 40;
    }

    public void takeHit(int damage) {
        // 0 restarts the hit flash.
        hitFrame = 0;
        rise(scoreOffsets);
        if (wound(damage)) {
            // Kills keep whatever timer value was left.
            state = dying;
            explosionFrame = 0;
        }
    }
}
