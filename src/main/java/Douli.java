/** A douli: walks its strip and hurts the player on contact. Types: 0 walk, 1 death cloud (phase 0..4). */
public final class Douli extends Roamer {
    public Douli(Animation sprites, Viewport camera, Player player) {
        super(sprites, camera, player, 1);
        health = 70;
        defense = 2;
    }

    public void update() {
        patrol();
    }
}
