/**
 * A snake: crawls its strip and bites the player once he is within reach. States: 0 crawl,
 * 1 bite, 2 death cloud (explosionFrame 0..4), 3 remains; the hit flash shows while below 6.
 */
public final class Snake extends Walker {
    /** Set at load for a snake boss's minion: summoned, and the range it came with. */
    public int startRange;
    public boolean summoned;

    public Snake(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 6, 2);
        // Flash spots relative to the feet; negative y is above them.
        hitPoints = new int[][] {{-6, -12}, {6, -8}};
        health = 70;
        defense = 2;
    }

    public void walk() {
        walk(30, 16);
    }

    /** The bite hurts on contact until the bite set has played once. */
    public void attack() {
        // Uses a smaller strike value than Guyang's 25.
        strike(15);
    }
}
