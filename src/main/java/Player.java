import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player. GameScene's handlers read the keys and call setPose; the tick methods here move the
 * body, and update() steps the animation, the knock-back and the view. Pose n plays set n of the
 * player's Animation (/ani_actor.dat), drawn from /aa.png and mirrored when facing left.
 * Positions: playerX/playerY is the world anchor (feet), playerScreenX/playerScreenY the screen one.
 */
public final class Player {
    /** Pose to resume after the air attack (pose 4): 8, 9 or 10. */
    public static int resumePose = 10;
    /** Air re-jumps left; one when the double jump is bought. */
    public static int airJumpsLeft;
    /** The pose the player was in when an enemy last touched him (copied from enteredPose). */
    public static int poseWhenHit;

    /** Map for collision; GameScene swaps it on a section change. */
    public Level level;
    /** World anchor (feet) and screen anchor (world + Viewport scroll). */
    public int playerX, playerY, playerScreenX, playerScreenY;
    /** True = facing left. */
    public boolean facingLeft;
    /** Horizontal momentum of a diagonal jump; cleared on landing. */
    public boolean moving;
    /** Up speed while rising (8), down speed while falling (10); gravity changes it each frame. */
    public int fallSpeed, gravity = 3;
    /** Step in px of walkLeft/walkRight. */
    public int walkStep = 4;
    /** Walk sub-step 0..2; the walker may drop off a ledge at 2. */
    public int walkPhase;
    /** Current frame id, and its bounds as GameScene reads them for the head probe. */
    public int frameId;
    public int[] frameBounds;
    /** The current pose's animation has run through once. */
    public boolean poseDone;
    /** Cleared by GameScene when a section load starts. */
    public boolean locked;
    /** Pose 0..14, and the knock-back steps left in pose 11 (enemies set 8). */
    public int pose, knockbackSteps;
    /** The pose now; enemies copy it to poseWhenHit on contact. */
    public int enteredPose;
    /** Hit lock: enemies set it on contact; cleared a while after the knock-back. */
    public boolean busy;
    /** Last damage dealt, shown as rising digits. */
    public int damage;
    /** Frames left for the "level up" and "double jump learned" texts; GameScene counts them down. */
    public int levelUpTimer, jumpLearnedTimer;
    /** Death sequence running (set by GameScene) and finished. */
    public boolean dying, deathDone;
    public int health, maxHealth, energy, maxEnergy, gold;
    /** Saved stats; levelUpExperience is the experience the next level needs. */
    public int playerLevel, tileX, tileY, experience, levelUpExperience;
    /** Effective attack/defense (GameScene.applyEquipment: base + equipment) and their bases. */
    public int attack, defense, baseAttack, baseDefense;
    public int healthPotions, energyPotions;
    /** Double jump bought. */
    public boolean attackPressed;
    /** Blade-flower shot in flight; lightning active; the bolt's frame 0..3. */
    public boolean waveActive, lightningActive;
    public int lightningFrame;
    /** Weapon swing live (attack poses 1, 4, 6). */
    public boolean swinging;
    /** Speed of the blade-flower shot and its y offset from playerY. */
    public int waveSpeed = 8, waveOffsetY = -20;
    /** Carried items {type, level}; type 0 = empty. */
    public int[][] inventory = new int[4][2];

    private Animation animation;
    private Viewport viewport;
    private int step, frameTick, tick, guard;
    private boolean jumpKnown;

    public Player(Animation animation, Viewport viewport, Level level) {
        this.animation = animation;
        this.viewport = viewport;
        this.level = level;
        health = maxHealth = 100;
        energy = maxEnergy = 100;
        playerLevel = 1;
        levelUpExperience = 100;
        // Sets attack and defense from 0 to the level-1 bases, 10 and 5.
        levelStats();
        // drop onto the ground wherever the loader puts him
        setPose(10);
    }

    /** Enters pose n; the animation restarts only when the pose changes. */
    public void setPose(int n) {
        if (n != pose) {
            // enteredPose follows pose so enemies can copy it on contact.
            pose = enteredPose = n;
            // Re-entering the same pose keeps step and timers; only the switch below runs again.
            step = frameTick = tick = walkPhase = 0;
            poseDone = false;
            frameId = animation.getFrameId(n, 0);
        }
        // Set on every call, so it also drops when a non-attack pose is re-entered.
        swinging = n == 1 || n == 4 || n == 6;
        switch (n) {
        case 7:
            // stand on the tile top
            fallSpeed = 0;
            // Adds the distance down to the tile top, snapping the feet onto it; 0 when there is
            // no ground below.
            playerY += level.groundY(playerX, playerY);
            // fall through
        case 3:
            // Landing and take-off both refill the air jumps: one if bought, otherwise none.
            airJumpsLeft = attackPressed ? 1 : 0;
            break;
        case 11:
            // The guard counts only once pose 11 is left, so the hit lock lasts 30 frames after
            // the pushes.
            guard = 30;
            break;
        case 14:
            // The hit lock stays on: update never counts the guard down in pose 14.
            busy = true;
            guard = 30;
            moving = false;
            fallSpeed = 0;
            deathDone = false;
            break;
        }
    }

    /** Every frame, before the pose handler: animation, death, knock-back, hit lock, view. */
    public void update() {
        // Entries are {frameId, delay} pairs, so the delay of step s sits at index 2s + 1.
        if (++frameTick >= animation.frames[pose][(step << 1) + 1]) {
            frameTick = 0;
            if (++step >= animation.frameCounts[pose]) {
                poseDone = true;
                // the death pose holds its last frame
                step = pose == 14 ? step - 1 : 0;
            }
            frameId = animation.getFrameId(pose, step);
        }
        tick++;
        // Death comes before knock-back and is entered only once; health is clamped to 0.
        if (health <= 0 && pose != 14) {
            health = 0;
            setPose(14);
        } else if (pose == 11) {
            // pushed away from the enemy he now faces
            if (knockbackSteps-- > 0) {
                // 3 px a step: knockbackSteps 8 pushes 24 px, less where a wall stops him.
                move(facingLeft ? 3 : -3);
            } else {
                fallSpeed = 0;
                // fallSpeed is cleared so a fall starts from rest.
                setPose(onGround() ? 0 : 10);
            }
        } else if (busy && pose != 14 && --guard <= 0) {
            busy = false;
        }
        // The learned text shows once, when the double jump is first owned.
        if (attackPressed && !jumpKnown) {
            jumpKnown = true;
            jumpLearnedTimer = 50;
        }
        viewport.follow(playerX, playerY, 80, 80);
        // Read after follow so the screen anchor matches this frame's view.
        playerScreenX = playerX + Viewport.getScrollX();
        playerScreenY = playerY + Viewport.getScrollY();
    }

    public void draw(Graphics g, Image img) {
        // the handler may have moved him since update()
        playerScreenX = playerX + Viewport.getScrollX();
        playerScreenY = playerY + Viewport.getScrollY();
        animation.drawFrame(g, img, playerScreenX, playerScreenY, !facingLeft, false, frameId);
    }

    /** Walk (pose 2) draw. */
    public void drawWalk(Graphics g, Image img) {
        draw(g, img);
    }

    public void walkLeft(int px) {
        facingLeft = true;
        walk(-px);
    }

    public void walkRight(int px) {
        facingLeft = false;
        walk(px);
    }

    private void walk(int dx) {
        move(dx);
        if (pose == 2) {
            // walkPhase cycles 0, 1, 2 only while in the walk pose.
            walkPhase = (walkPhase + 1) % 3;
        }
    }

    /** Steps x by dx unless the leading edge meets a wall or the map's side. */
    private void move(int dx) {
        int[] b = getHitBox();
        // Tests the leading edge: the left side when moving left, the right side otherwise.
        int x = playerX + dx + (dx < 0 ? b[0] : b[2]);
        // No step past either side of the map, whose width in px is cols << 4. Moving left meets a
        // wall's right face, so it tests wallRight; the probe runs from playerY + b[1] to one
        // pixel above the feet.
        if (x >= 0 && x < Level.cells[0].length << 4
                && !level.isBlocked(dx < 0 ? Level.wallRight : Level.wallLeft, x, playerY + b[1], x, playerY - 1)) {
            playerX += dx;
        }
    }

    /** Idle tick (poses 0 and 12): after a long idle the idle pose 12 plays once. */
    public void idle() {
        moving = false;
        // Pose 0 switches after 150 idle frames; pose 12 returns to 0 once it has played.
        if (pose == 0 ? tick > 150 : poseDone) {
            setPose(pose == 0 ? 12 : 0);
        }
    }

    /** Ground attack from standing (pose 1). */
    public void groundAttack() {
        if (poseDone) {
            setPose(0);
        }
    }

    /** Take-off (pose 3): rise once the crouch has played; the handler set fallSpeed. */
    public void takeOff() {
        if (pose == 3 && poseDone) {
            setPose(8);
        }
    }

    /** Air attack (pose 4). */
    public void airAttack() {
        if (poseDone) {
            setPose(resumePose);
        }
    }

    /** Attack from walking or landing (pose 6). */
    public void walkAttack() {
        if (poseDone) {
            setPose(0);
        }
    }

    /** Landing (7) or stopping (5, also after the revive): stand once it has played, or fall. */
    public void stand() {
        if (poseDone) {
            setPose(onGround() ? 0 : 10);
        }
    }

    private boolean onGround() {
        // The pixel row under the feet counts, so standing exactly on a tile top is on ground.
        return level.isBlocked(Level.groundLayer, playerX, playerY, playerX, playerY + 1);
    }

    /** Rising (pose 8). */
    public void rise() {
        // Rising slows by gravity and stops at 0. From 8 with gravity 3 it moves 5, then 2, then
        // 0.
        fallSpeed -= gravity;
        if (fallSpeed < 0) {
            fallSpeed = 0;
        }
        playerY -= fallSpeed;
    }

    /** Falling (pose 10), at most 15 px a frame. */
    public void fall() {
        // Staying below the 16 px tile size keeps one frame's drop from skipping a whole tile row.
        if (fallSpeed > 15) {
            fallSpeed = 15;
        }
        playerY += fallSpeed;
    }

    /** Result pose (13): it only loops; update() steps it. */
    public void updateResult() {
    }

    public void drawResult(Graphics g, Image img) {
        draw(g, img);
    }

    /** Death (pose 14): done once the pose has played and held a while. */
    public void drawDeath(Graphics g, Image img) {
        draw(g, img);
        // tick counts from entering the pose, so death lasts at least 41 frames.
        if (poseDone && tick > 40) {
            deathDone = true;
        }
    }

    /** Called by each loader once the viewport is aimed and the saved fields are in. */
    public void setViewOffset(int scrollX, int scrollY) {
        playerScreenX = playerX + scrollX;
        playerScreenY = playerY + scrollY;
        // A loaded save that already has the double jump shows no learned text.
        jumpKnown = attackPressed;
        levelStats();
    }

    public void addGold(int n) {
        gold += n;
    }

    /** Kills give experience; each 100 x level of it raises the level. */
    public void addExperience(int n) {
        experience += n;
        // A loop, so a large gain can raise several levels. At level 1, +250 gives level 2 and
        // leaves 150, short of the 200 now needed.
        while (experience >= levelUpExperience) {
            experience -= levelUpExperience;
            playerLevel++;
            levelUpExperience = playerLevel * 100;
            maxHealth += 20;
            maxEnergy += 10;
            health = maxHealth;
            energy = maxEnergy;
            levelUpTimer = 40;
        }
        levelStats();
    }

    // The bases follow the level; attack and defense keep their equipment part.
    private void levelStats() {
        int a = 5 + 5 * playerLevel, d = 3 + 2 * playerLevel;
        // Only the change in base is added, so the equipment part already in attack and defense
        // stays. Level 2 gives bases 15 and 7.
        attack += a - baseAttack;
        defense += d - baseDefense;
        baseAttack = a;
        baseDefense = d;
    }

    /** {left, top, right, bottom} of the current frame, relative to the anchor, as drawn. */
    public int[] getHitBox() {
        int[] b = animation.getFrameBounds(frameId);
        if (facingLeft) {
            int l = b[0];
            // Mirror left and right for a left-facing frame; top and bottom stay.
            b[0] = -b[2];
            b[2] = -l;
        }
        return b;
    }

    /** Contact damage, softened by defense, at least 1; the caller then sets pose 11. */
    public void takeDamage(int hit) {
        // Integer maths: defense 20 halves a hit, 30 * 20 / 40 = 15; at least 1 is always taken.
        int d = hit * 20 / (20 + defense);
        health -= d < 1 ? 1 : d;
    }
}
