import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bat: flies its strip and hurts the player on contact. GameScene calls walk and draw only,
 * so walk keeps the screen position fresh.
 */
public final class Drop extends Actor {
    /** 0 flying, 1 death cloud (explosionFrame 0..4, then GameScene sets removed). */
    public int state, explosionFrame;
    /** Hit flash, shown while below 2. */
    public int hitFrame = 2;
    public boolean removed;
    public int[] scoreOffsets = numbers();

    public Drop(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player);
        health = 50;
        defense = 1;
    }

    public void walk() {
        patrol();
    }

    public void draw(Graphics g, Image img) {
        paint(g, img);
    }

    /** Baseline of the rising numbers. */
    public int getTop() {
        return posY + getFrameBounds()[1];
    }

    public void takeHit(int damage) {
        hitFrame = 0;
        rise(scoreOffsets);
        if (wound(damage)) {
            state = 1;
            explosionFrame = 0;
        }
    }
}
