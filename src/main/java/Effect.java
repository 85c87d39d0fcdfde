import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A douli: walks its strip and hurts the player on contact. */
public final class Effect extends Actor {
    /** 0 walk (set 0), 1 death cloud (phase 0..4, then GameScene sets finished). */
    public int type, phase;
    /** Hit flash, shown while below 6. */
    public int frame = 6;
    public boolean finished;
    public int[] delays = numbers();

    public Effect(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player);
        health = 70;
        defense = 2;
    }

    public void update() {
        patrol();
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
            type = 1;
            phase = 0;
        }
    }
}
