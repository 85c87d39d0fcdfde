/**
 * A portal (door) from the level record: a 32x48 box in the world, top-left at (x, y). Passing it
 * takes the player to the target chapter and section, onto the portal there whose id is
 * targetPortal (he lands at its bottom-centre).
 */
public final class Portal {
    public int id, type, x, y, width = 32, height = 48;
    public int targetChapter, targetSection, targetPortal;

    public Portal(Viewport viewport) {
    }

    public boolean canEnterLeft(Player player) {
        // Both sides use the same overlap test.
        return touches(player);
    }

    public boolean canEnterRight(Player player) {
        return touches(player);
    }

    /** True if the player's hit box overlaps the portal (world). */
    private boolean touches(Player p) {
        int[] h = p.getHitBox();
        // World coordinates on both sides, unlike Merchant.touches; boxes that only touch at an
        // edge count as overlapping.
        return p.playerX + h[2] >= x && p.playerX + h[0] <= x + width
                && p.playerY + h[3] >= y && p.playerY + h[1] <= y + height;
    }
}
