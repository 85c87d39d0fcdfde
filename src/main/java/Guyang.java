/**
 * A guyang, a guardian: walks its strip and butts the player once he is within reach. States:
 * 0 walk, 1 attack, 2 explosion (explosionFrame 0..11), 3 remains; the hit flash shows while below 6.
 */
public final class Guyang extends Walker {
    /** Set at load for a boss's guard: summoned, and the range it came with. */
    public int startRange;
    public boolean summoned;

    public Guyang(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 6, 2);
        // Offsets from the feet where the hit flash may show, one picked at random per hit.
        hitPoints = new int[][] {{-8, -36}, {6, -24}};
        health = 300;
        defense = 5;
        power = 20;
        gold = 200;
        // Both y offsets are negative, so the flash shows above the feet.
        exp = 100;
    }

    public void walk() {
        walk(30, 24);
    }

    /** The horns hurt on contact until the attack set has played once. */
    public void attack() {
        strike(25);
    }
}
