import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the ten enemy kinds: what the weapon swing and the skills need to hit one, and the
 * walk, sight, contact and animation code they share (as Bee does it).
 */
public abstract class Actor {
    protected Animation sprites;
    protected Viewport viewport;
    protected Player player;
    /** World home position and patrol range, from the level record. */
    public int x, y, range = 150;
    /** Screen anchor (bottom-centre): world + scroll. */
    public int posX, posY;
    /** Killed: the hit paths skip it and portals open. */
    public boolean dead;
    /** Current frame id in sprites. */
    public int frameId;
    public int health, defense;

    /** Animation set, step in it and ticks on that step; looped once the set has wrapped. */
    protected int set, step, tick;
    protected boolean looped;
    /** Patrol offset from x (0..range) and heading, which is also the way the sprite faces. */
    protected int offset;
    protected boolean right = true;
    /** Frames spent in the current action. */
    protected int timer;
    /** Damage dealt on contact, and the reward for a kill. */
    protected int power = 10, gold = 30, exp = 15;

    protected Actor(Animation sprites, Viewport viewport, Player player) {
        this.sprites = sprites;
        this.viewport = viewport;
        this.player = player;
        pose(0);
    }

    public int[] getFrameBounds() {
        return sprites.getFrameBounds(frameId);
    }

    /** Restarts the flash, starts one rising number and lowers health; at 0 it dies. */
    public abstract void takeHit(int damage);

    /** Starts animation set s from its first frame. */
    protected void pose(int s) {
        set = s;
        step = 0;
        tick = 0;
        looped = false;
        frameId = sprites.getFrameId(s, 0);
    }

    /** Screen anchor from the world position. */
    protected void place() {
        posX = x + offset + Viewport.getScrollX();
        posY = y + Viewport.getScrollY();
    }

    /** Draws the frame if it is on the 240x320 screen, then steps the animation, seen or not. */
    protected void paint(Graphics g, Image img) {
        int[] b = getFrameBounds();
        // The frame counts as visible if any part of its bounds overlaps the 240x320 screen, edges
        // included.
        if (posX + b[0] <= 240 && posX + b[2] >= 0 && posY + b[1] <= 320 && posY + b[3] >= 0) {
            sprites.drawFrame(g, img, posX, posY, right, false, frameId);
        }
        // frames[set] holds frameId, delay pairs, so index (step << 1) + 1 is the delay of the
        // current step: for step 2 it reads entry 5.
        if (++tick >= sprites.frames[set][(step << 1) + 1]) {
            tick = 0;
            if (++step >= sprites.frameCounts[set]) {
                step = 0;
                looped = true;
            }
            frameId = sprites.getFrameId(set, step);
        }
    }

    /** Walks the strip x..x+range, faster with the player in sight ahead; hurts him on contact. */
    protected void patrol() {
        // Speed 4 needs both: the player is within 80 px of the frame, and this actor is heading
        // toward him. Otherwise speed is 2.
        int speed = sees(80) && right == (player.playerScreenX > posX) ? 4 : 2;
        offset += right ? speed : -speed;
        // A step can pass 0 or range by up to the speed, so the test uses <= and >=. The new
        // heading comes from which end was passed: right after 0, left after range.
        if (offset >= range || offset <= 0) {
            right = offset <= 0;
        }
        place();
        contact(power);
    }

    /** True if the player's hit box meets the frame widened by reach on each side. */
    protected boolean sees(int reach) {
        int[] b = getFrameBounds();
        return meets(posX + b[0] - reach, posY + b[1], posX + b[2] + reach, posY + b[3]);
    }

    /** True if the player's hit box meets the screen box l, t, r, b. */
    protected boolean meets(int l, int t, int r, int b) {
        int[] h = player.getHitBox();
        return player.playerScreenX + h[2] >= l && player.playerScreenX + h[0] <= r
                && player.playerScreenY + h[3] >= t && player.playerScreenY + h[1] <= b;
    }

    protected void face() {
        right = player.playerScreenX > posX;
    }

    /** Hurts the player if he touches the body and is not already reeling. */
    protected void contact(int damage) {
        // The busy flag lets one touch do damage once. No enemy hits again until the player's own
        // logic clears it.
        if (!player.busy && sees(0)) {
            hitPlayer(damage);
        }
    }

    /** As Bee: the player takes the damage, turns to face this enemy and reels (pose 11). */
    protected void hitPlayer(int damage) {
        // The entered pose is saved before setPose(11) below replaces it.
        Player.poseWhenHit = player.enteredPose;
        player.busy = true;
        // With this enemy at or left of the player, the player turns left to face it.
        player.facingLeft = posX <= player.playerScreenX;
        player.takeDamage(damage);
        player.knockbackSteps = 8;
        player.setPose(11);
    }

    /**
     * Moves shot s one step out from the body, height px up; true once it has hit the player or
     * flown 30 steps.
     */
    protected boolean fly(Shot s, int height, int damage) {
        // Each step moves the shot 6 px farther out. With timer at 0 before the flight, step 1 is
        // 22 px out and step 31 is 202 px, which ends it.
        int d = 16 + 6 * ++timer;
        s.x = posX + (right ? d : -d);
        s.y = posY - height;
        // The shot hits if the player's hit box meets a 26x26 box around it.
        if (!player.busy && meets(s.x - 13, s.y - 13, s.x + 13, s.y + 13)) {
            hitPlayer(damage);
            return true;
        }
        return timer > 30;
    }

    /** Ten rising-number slots, all idle (15). */
    protected static int[] numbers() {
        return new int[] {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    }

    /** Starts the first idle rising number. */
    protected static void rise(int[] n) {
        for (int k = 0; k < n.length; k++) {
            // A slot at 15 or more is idle. If all ten are running, the hit starts no number.
            if (n[k] >= 15) {
                n[k] = 0;
                return;
            }
        }
    }

    /** Lowers health; true when this blow kills: then it is dead and the player rewarded. */
    protected boolean wound(int damage) {
        health -= damage;
        // The dead check keeps a corpse that takes more hits from paying gold and experience
        // again.
        if (health > 0 || dead) {
            return false;
        }
        dead = true;
        timer = 0;
        player.addGold(gold);
        player.addExperience(exp);
        return true;
    }
}
