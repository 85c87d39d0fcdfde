import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A snake: crawls its strip and bites the player once he is within reach. */
public final class Bullet2 extends Actor {
    /** 0 crawl (set 0), 1 bite (set 1), 2 death cloud (explosionFrame 0..4), 3 remains. */
    public int state, explosionFrame;
    /** Hit flash, shown while below 6 at a random one of hitPoints. */
    public int hitFrame = 6;
    public boolean removed;
    public int[][] hitPoints = {{-6, -12}, {6, -8}};
    public int[] scoreOffsets = numbers();
    /** Set at load for a snake boss's minion: summoned, and the range it came with. */
    public int startRange;
    public boolean summoned;

    public Bullet2(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player);
        health = 70;
        defense = 2;
    }

    public void update() {
        place();
    }

    public void walk() {
        patrol();
        if (++timer > 30 && sees(16)) {
            face();
            state = 1;
            pose(1);
        }
    }

    /** The bite hurts on contact until the bite set has played once. */
    public void attack() {
        contact(15);
        if (looped) {
            state = 0;
            pose(0);
            timer = 0;
        }
    }

    public void draw(Graphics g, Image img) {
        paint(g, img);
    }

    public void drawAttack(Graphics g, Image img) {
        paint(g, img);
    }

    public int getTop() {
        return posY + getFrameBounds()[1];
    }

    /** The remains go after 40 frames. */
    public boolean isFinished() {
        return ++timer > 40;
    }

    public void takeHit(int damage) {
        hitFrame = 0;
        rise(scoreOffsets);
        if (wound(damage)) {
            state = 2;
            explosionFrame = 0;
        }
    }
}
