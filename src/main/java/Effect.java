/** A douli: walks its strip and hurts the player on contact. Types: 0 walk, 1 death cloud (phase 0..4). */
public final class Effect extends Roamer {
    public Effect(Bar sprites, Camera2 camera, Camera player) {
        super(sprites, camera, player, 1);
        health = 70;
        defense = 2;
    }

    public void update() {
        patrol();
    }
}
