/**
 * A bianren: walks its strip and cuts at the player once he is within reach. States: 0 walk,
 * 1 attack, 2 death cloud (explosionFrame 0..4), 3 remains; the hit flash shows while below 2.
 */
public final class Bianren extends Walker {
    public Bianren(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 2, 2);
        hitPoints = new int[][] {{-6, -30}, {4, -20}, {0, -40}};
        health = 80;
        defense = 3;
        // Only gold changes from the Actor defaults; exp stays 15 and contact power 10.
        gold = 40;
    }

    public void walk() {
        walk(30, 20);
    }

    /** The blade hurts on contact until the attack set has played once. */
    public void attack() {
        strike(15);
    }
}
