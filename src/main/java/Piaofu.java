/**
 * A piaofu: drifts to and fro over 60 px and bursts into sparks when the player comes near. States:
 * 0 drift (set 0), 1 sparks (set 1), 2 death cloud (cloudFrame 0..4, then removed is set).
 */
public final class Piaofu extends Roamer {
    /** Its four sparks and their shared frame 0..2 (stepped by GameScene). */
    public Shot[] sparks = {new Shot(), new Shot(), new Shot(), new Shot()};
    public int sparkFrame;

    public Piaofu(Animation sprites, Viewport viewport, Player player) {
        super(sprites, viewport, player, 2);
        hitPoints = new int[][] {{0, -20}};
        range = 60;
        health = 60;
        defense = 2;
    }

    public void update() {
        patrol();
        // timer must pass 60 before sees(40) is tried; it restarts at 0 for the burst.
        if (++timer > 60 && sees(40)) {
            state = 1;
            timer = 0;
            pose(1);
        }
    }

    /** Counts the burst down; it ends after 16 frames. */
    public void tick() {
        place();
        if (++timer > 16) {
            // timer is not reset here, so from 17 it needs 44 more frames before the next burst.
            state = 0;
            pose(0);
        }
    }

    /** The sparks fly out on the four diagonals and hurt the player they meet. */
    public void animate() {
        for (int k = 0; k < 4; k++) {
            Shot s = sparks[k];
            // Each spark moves 4 px a frame per axis: k 0 and 1 go left, even k go up; at timer 10
            // a spark is 40 px out each way.
            s.x = posX + (k < 2 ? -4 : 4) * timer;
            s.y = posY - 20 + ((k & 1) == 0 ? -4 : 4) * timer;
            // Skipped while the player's hit lock is on.
            if (!player.busy && meets(s.x - 8, s.y - 8, s.x + 8, s.y + 8)) {
                hitPlayer(power);
            }
        }
    }
}
