import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A jiachong, a guardian: walks its strip and spits at the player when it sees him. */
public final class Blob extends Actor {
    /**
     * 0 walk (set 0), 1 aim and shoot (set 1), 2 recoil (set 2), 3 explosion (explosionFrame
     * 0..11), 4 remains.
     */
    public int state, explosionFrame;
    /** Hit flash, shown while below 6 at a random one of hitPoints (recoilHitPoints in state 2). */
    public int hitFrame = 6;
    public boolean removed;
    public int[][] hitPoints = {{-10, -30}, {8, -22}}, recoilHitPoints = {{0, -24}};
    public int[] scoreOffsets = numbers();
    /** Its shot. */
    public Shot flash = new Shot();

    public Blob(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player);
        health = 600;
        defense = 8;
        power = 20;
        gold = 300;
        exp = 100;
    }

    public void update() {
        place();
    }

    public void walk() {
        patrol();
        if (++timer > 40 && sees(100)) {
            face();
            timer = 0;
            state = 1;
            pose(1);
        }
    }

    /** Turns toward the player until the shot has left. */
    public void aim() {
        if (timer < 6) {
            face();
        }
    }

    public void shoot() {
        if (fly(flash, 20, 25)) {
            timer = 0;
            state = 2;
            pose(2);
        }
    }

    public void recoil() {
        if (++timer > 12) {
            timer = 0;
            state = 0;
            pose(0);
        }
    }

    public void draw(Graphics g, Image img) {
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
            state = 3;
            explosionFrame = 0;
        }
    }
}
