/**
 * A bat: flies its strip and hurts the player on contact. GameScene calls walk and draw only,
 * so walk keeps the screen position fresh. States: 0 flying, 1 death cloud (explosionFrame 0..4,
 * then GameScene sets removed); the hit flash shows while below 2.
 */
public final class Bat extends Walker {
    public Bat(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 2, 1);
        health = 50;
        defense = 1;
    }

    public void walk() {
        // patrol also calls place, and this is the only update of posX and posY that Bat gets.
        patrol();
    }
}
