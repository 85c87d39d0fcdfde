/**
 * A douli: walks its strip and hurts the player on contact. States: 0 walk, 1 death cloud
 * (cloudFrame 0..4).
 */
public final class Douli extends Roamer {
    public Douli(Animation sprites, Viewport viewport, Player player) {
        // A kill puts it in state 1, the death cloud.
        super(sprites, viewport, player, 1);
        health = 70;
        defense = 2;
    }

    public void update() {
        patrol();
    }
}
