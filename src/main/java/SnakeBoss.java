/**
 * The snake boss, a guardian: walks its strip and spits at the player when it sees him. States:
 * 0 walk, 1 aim and shoot, 2 recoil, 3 explosion (explosionFrame 0..11), 4 remains; the hit flash
 * shows while below 6 at a random one of hitPoints.
 */
public final class SnakeBoss extends Walker {
    /** Its shot. */
    public Shot shot = new Shot();
    /** Its two snakes, built with it by GameScene.loadEnemies. */
    public Snake[] minions;

    public SnakeBoss(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 6, 3);
        // Three flash spots relative to the feet, one picked at random per hit.
        hitPoints = new int[][] {{-10, -40}, {8, -26}, {0, -14}};
        health = 1000;
        defense = 10;
        power = 20;
        gold = 400;
        exp = 100;
    }

    public void walk() {
        walk(40, 100);
    }

    public void shoot() {
        // Its spit uses larger values than Jiachong's 20 and 25.
        spit(shot, 24, 30);
    }
}
