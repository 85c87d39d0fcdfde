/**
 * A skeleton: walks its strip and hurts the player on contact. States: 0 walk, 1 death cloud
 * (cloudFrame 0..4).
 */
public final class Skeleton extends Roamer {
    /** Set at load for a boss's minion: summoned, and the range it came with. */
    public int startRange;
    public boolean summoned;

    public Skeleton(Animation sprites, Viewport viewport, Player player) {
        // A kill puts it in state 1, the death cloud.
        super(sprites, viewport, player, 1);
        // Flash spots relative to the feet, one picked at random per hit.
        hitPoints = new int[][] {{-4, -30}, {4, -18}};
        health = 90;
        defense = 3;
        gold = 40;
    }

    public void update() {
        patrol();
    }
}
