import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A guyang, a guardian: walks its strip and butts the player once he is within reach. */
public final class Coin extends Actor {
    /** 0 walk (set 0), 1 attack (set 1), 2 explosion (explosionFrame 0..11), 3 remains. */
    public int state, explosionFrame;
    /** Hit flash, shown while below 6 at a random one of hitPoints. */
    public int hitFrame = 6;
    public boolean removed;
    public int[][] hitPoints = {{-8, -36}, {6, -24}};
    public int[] scoreOffsets = numbers();
    /** Set at load for a boss's guard: summoned, and the range it came with. */
    public int startRange;
    public boolean summoned;

    public Coin(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player);
        health = 300;
        defense = 5;
        power = 20;
        gold = 200;
        exp = 100;
    }

    public void update() {
        place();
    }

    public void walk() {
        patrol();
        if (++timer > 30 && sees(24)) {
            face();
            state = 1;
            pose(1);
        }
    }

    /** The horns hurt on contact until the attack set has played once. */
    public void attack() {
        contact(25);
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
