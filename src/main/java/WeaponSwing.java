import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's weapon swing: its hit test against the enemies and its drawing. Also holds the
 * damage rule that the skills in Skill share.
 */
public final class WeaponSwing {
    /** The current weapon's swing animation; set by GameScene.applyEquipment. */
    public Animation animation;
    private Player player;
    private int step, tick;
    /** This frame's swing box on the screen, made on first use. */
    private int[] box;
    /** Targets already hit in this swing. */
    private Vector hits = new Vector();

    public WeaponSwing(Animation animation, Viewport viewport, Player player) {
        this.animation = animation;
        this.player = player;
    }

    /** Called every frame before the hit pass. */
    public void reset() {
        // The box follows the player and the swing step, so it is rebuilt once each frame. Without
        // this call a stale box is tested.
        box = null;
    }

    public void hit(Actor a) {
        // hits keeps one swing from hurting a target again on every frame the boxes overlap.
        if (!hits.contains(a) && meets(swing(), a.getFrameBounds(), a.posX, a.posY)) {
            hits.addElement(a);
            hurt(player, a);
        }
    }

    public void hit(Bee e) {
        // Only a living bee (state 0) can be hit. The box is tested at the bee's screenX and
        // screenY.
        if (e.state == 0 && !hits.contains(e) && meets(swing(), e.getFrameBounds(), e.screenX, e.screenY)) {
            hits.addElement(e);
            hurt(player, e);
        }
    }

    /** Draws the swing at the player with the weapon's art, then steps set 0 on. */
    public void draw(Graphics g, Image img) {
        animation.drawFrame(g, img, player.playerScreenX, player.playerScreenY, !player.facingLeft, false,
                animation.getFrameId(0, step));
        // frames[0] holds {frame id, delay} pairs, so step 2's delay is at index 5.
        if (++tick >= animation.frames[0][(step << 1) + 1]) {
            tick = 0;
            if (++step >= animation.frameCounts[0]) {
                // a new swing may hit everything again
                step = 0;
                hits.removeAllElements();
            }
        }
    }

    /** Not attacking: the next swing starts from its first frame. */
    public void hide() {
        step = 0;
        tick = 0;
        hits.removeAllElements();
    }

    // The current frame's box at the player, mirrored when facing left.
    private int[] swing() {
        if (box == null) {
            int[] b = animation.getFrameBounds(animation.getFrameId(0, step));
            int x = player.playerScreenX;
            int y = player.playerScreenY;
            // Mirroring swaps the edges. With bounds left 10, right 30 at x 100, the box spans
            // 70..90 facing left and 110..130 facing right.
            box = player.facingLeft ? new int[] {x - b[2], y + b[1], x - b[0], y + b[3]}
                    : new int[] {x + b[0], y + b[1], x + b[2], y + b[3]};
        }
        return box;
    }

    /** True if box a meets bounds b placed at (x, y); both {left, top, right, bottom}. */
    static boolean meets(int[] a, int[] b, int x, int y) {
        // Edges are inclusive, so boxes that only touch still meet.
        return a[0] <= b[2] + x && a[2] >= b[0] + x && a[1] <= b[3] + y && a[3] >= b[1] + y;
    }

    /** Damage is the player's attack less the target's defence, at least 1. */
    static void hurt(Player player, Actor a) {
        int d = player.attack - a.defense;
        // Example: attack 20, defence 25 gives -5, raised to 1. A hit never does 0.
        player.damage = d < 1 ? 1 : d;
        a.takeHit(player.damage);
    }

    /**
     * The bee is hurt as an Actor is: hitFrame restarts the flash, a scoreOffsets slot the rising
     * number, and state 1 with cloudFrame 0 its death cloud (the draw loop sets removed once the
     * cloud is over).
     */
    static void hurt(Player player, Bee e) {
        int d = player.attack - e.defense;
        player.damage = d < 1 ? 1 : d;
        e.hitFrame = 0;
        for (int k = 0; k < e.scoreOffsets.length; k++) {
            // A slot at 15 or more is taken and restarted. If no slot qualifies, no number rises.
            if (e.scoreOffsets[k] >= 15) {
                e.scoreOffsets[k] = 0;
                break;
            }
        }
        e.health -= player.damage;
        if (e.health <= 0) {
            e.state = 1;
            e.cloudFrame = 0;
            // hit(Bee) skips a bee once its state is 1, so a swing pays this reward at most once.
            player.addGold(30);
            player.addExperience(15);
        }
    }
}
