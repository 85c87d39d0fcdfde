/**
 * A boss: walks its strip; on seeing the player it shoots, charges, dashes at him and walks
 * back to the middle of its strip. Two skeletons (and for kind 1 a guyang) come with it.
 */
public final class Boss extends Roamer {
    /**
     * 0 walk, 1 shoot, 2 charge, 3 dash, 4 retreat (each with the animation set of its number),
     * 5 explosion (explosionFrame 0..11, then GameScene sets removed).
     */
    public int explosionFrame;
    /** 1 for the final boss of bosses2, with twice the health. */
    public int kind;
    /** Its shot. */
    public Shot shot = new Shot();
    /** Built with it by GameScene.loadEnemies. */
    public Skeleton[] minions;
    public Guyang[] guards;

    public Boss(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 5);
        hitPoints = new int[][] {{-10, -50}, {8, -36}, {0, -22}};
        health = 1500;
        defense = 12;
        power = 25;
        gold = 500;
        exp = 100;
    }

    /** Starts in state m (0 or 2); kind is set by then. */
    public void setMode(int m) {
        // kind must be set before this call, since health is chosen here: kind 1 gets 3000 instead
        // of 1500.
        if (kind == 1) {
            health = 3000;
        }
        next(m);
    }

    /** Every frame, in every state. */
    public void prepareFrame() {
        place();
    }

    public void update() {
        patrol();
        // After any state returns to walking, the boss walks at least 31 frames before it may
        // shoot again. Its sight of 120 px is wider than patrol's 80.
        if (++timer > 30 && sees(120)) {
            face();
            next(1);
        }
    }

    /** Turns toward the player until the shot has left. */
    public void updateShooting() {
        // fly in updateShot advances timer. From shot step 6 on, the heading stays fixed.
        if (timer < 6) {
            face();
        }
    }

    public void updateShot() {
        // The shot flies 40 px above the anchor and does 30 damage. A hit or the end of its flight
        // both lead to the charge.
        if (fly(shot, 40, 30)) {
            next(2);
        }
    }

    public void updateCharge() {
        face();
        contact(power);
        // The charge lasts 21 frames, then the dash starts.
        if (++timer > 20) {
            next(3);
        }
    }

    public void updateDash() {
        offset += right ? 8 : -8;
        contact(35);
        // The dash can pass 0 or range by up to 8 px; the retreat walks the boss back. While it
        // stays inside the strip, the dash ends on frame 25.
        if (offset <= 0 || offset >= range || ++timer > 24) {
            next(4);
        }
    }

    /** Walks back to the middle of the strip. */
    public void updateRetreat() {
        // With range 150 and offset 40, d is 35 and the boss walks right.
        int d = range / 2 - offset;
        right = d > 0;
        offset += right ? 2 : -2;
        contact(power);
        // The ±2 window is needed because a 2 px step from an odd d never lands exactly on 0.
        if (d <= 2 && d >= -2) {
            next(0);
        }
    }

    public void takeHit(int damage) {
        super.takeHit(damage);
        explosionFrame = 0;
    }

    private void next(int t) {
        state = t;
        timer = 0;
        // Each state plays the animation set with its own number.
        pose(t);
    }
}
