/** The merchant: stands where the level record puts it and trades with a player who touches it. */
public final class Merchant {
    /** World position, bottom-centre, from the record. */
    public int x, y;
    /** Screen position, set by update. */
    public int posX, posY;
    /**
     * Stock rows {type, level}. Rows 0 and 1 are the health and energy potions, whose [1] is the
     * count left; GameScene rolls the rows from 2 on afresh.
     */
    public int[][] stock = {{9, 10}, {10, 10}, {0, 0}, {0, 0}, {0, 0}};

    public Merchant(Viewport viewport) {
    }

    public void update() {
        // Screen = world + scroll, as for the player.
        posX = x + Viewport.getScrollX();
        posY = y + Viewport.getScrollY();
    }

    /** On the 240x320 screen (its image is about 40x70). */
    public boolean isActive() {
        // The margins keep it active while partly off screen: 20 px past each side, 70 below the
        // bottom.
        return posX > -20 && posX < 260 && posY > 0 && posY < 390;
    }

    /** True if the player's hit box meets the merchant's 40x60 box. */
    public boolean touches(Player p) {
        int[] h = p.getHitBox();
        // Screen coordinates on both sides; the box spans posX +/- 20 and 60 px up from the feet.
        return p.playerScreenX + h[2] >= posX - 20 && p.playerScreenX + h[0] <= posX + 20
                && p.playerScreenY + h[3] >= posY - 60 && p.playerScreenY + h[1] <= posY;
    }
}
