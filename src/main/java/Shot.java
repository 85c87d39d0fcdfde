/** A shot or spark an enemy throws: its frame (0..2, stepped by GameScene) and screen point. */
public final class Shot {
    /**
     * x and y are screen coordinates; Piaofu sets them from posX and posY.
     */
    public int frame, x, y;
}
