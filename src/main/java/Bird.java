import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A bianren: walks its strip and cuts at the player once he is within reach. */
public final class Bird extends Actor {
    /** 0 walk (set 0), 1 attack (set 1), 2 death cloud (explosionFrame 0..4), 3 remains. */
    public int state, explosionFrame;
    /** Hit flash, shown while below 2 at a random one of hitPoints. */
    public int hitFrame = 2;
    public boolean removed;
    public int[][] hitPoints = {{-6, -30}, {4, -20}, {0, -40}};
    public int[] scoreOffsets = numbers();

    public Bird(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player);
        health = 80;
        defense = 3;
        gold = 40;
    }

    public void update() {
        place();
    }

    public void walk() {
        patrol();
        if (++timer > 30 && sees(20)) {
            face();
            state = 1;
            pose(1);
        }
    }

    /** The blade hurts on contact until the attack set has played once. */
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
