/**
 * A jiachong, a guardian: walks its strip and spits at the player when it sees him. States:
 * 0 walk, 1 aim and shoot, 2 recoil, 3 explosion (explosionFrame 0..11), 4 remains; the hit flash
 * shows while below 6 at a random one of hitPoints (recoilHitPoints in state 2).
 */
public final class Jiachong extends Walker {
    /**
     * Used instead of hitPoints while in state 2, the recoil.
     */
    public int[][] recoilHitPoints = {{0, -24}};
    /** Its shot. */
    public Shot shot = new Shot();

    public Jiachong(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 6, 3);
        // Flash spots relative to the feet; negative y is above them, one picked at random per
        // hit.
        hitPoints = new int[][] {{-10, -30}, {8, -22}};
        health = 600;
        defense = 8;
        power = 20;
        gold = 300;
        exp = 100;
    }

    public void walk() {
        walk(40, 100);
    }

    public void shoot() {
        spit(shot, 20, 25);
    }
}
