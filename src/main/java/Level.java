import java.io.DataInputStream;
import java.io.IOException;

/**
 * The tile map of one section and its collision. The cells and the solid tables are static, so an
 * older Level instance still tests the current map.
 */
public final class Level {
    /** Layers for isBlocked: ground = solid from the top, hazard = from below (ceiling), walls. */
    public static final int groundLayer = 0, ceilingLayer = 1, wallLeft = 2, wallRight = 3;
    /** Tile index per [row][col], -1 = empty. */
    public static byte[][] cells;
    /** Tile indices solid from each side, set per chapter by GameScene.loadTiles. */
    public static byte[] solidTop, solidBottom, solidLeft, solidRight;
    /** Set by scrollTo: tile (row, col) is drawn at ((col + colOffset) * 16 + pixelOffsetX, ...). */
    public int rowOffset, colOffset, pixelOffsetX, pixelOffsetY;

    public Level(int height, int width) {
        // Sizes are in pixels with 16 px tiles and remainders dropped: a 200 px height gives 12
        // rows.
        cells = new byte[height / 16][width / 16];
    }

    /**
     * Reads /mapCS.dat (C chapter, S section): rows x cols signed bytes, row-major, no header,
     * -1 = empty, with rows = height / 16 and cols = width / 16 as passed to the constructor.
     * A body standing on row r has its feet at y = 16r. A short file fails.
     */
    public void load(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            for (int r = 0; r < cells.length; r++) {
                // readFully throws EOFException on a short file, which becomes a RuntimeException
                // naming the path.
                in.readFully(cells[r]);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }

    /** Works out the visible tiles and their offsets from the scroll (Viewport.posX/posY). */
    public void scrollTo(int sx, int sy) {
        // Only a negative scroll skips whole tiles: sx = -40 gives col 2 and pixelOffsetX -8.
        int col = sx < 0 ? -sx / 16 : 0;
        int row = sy < 0 ? -sy / 16 : 0;
        colOffset = -col;
        rowOffset = -row;
        pixelOffsetX = sx + 16 * col;
        pixelOffsetY = sy + 16 * row;
    }

    public int firstRow() {
        return -rowOffset;
    }

    public int firstCol() {
        return -colOffset;
    }

    /** Row after the last visible one; bottomY is the world y of the view's bottom edge. */
    public int lastRow(int bottomY) {
        // Rounds up so a partly visible row is drawn, capped at the map height.
        return Math.min(cells.length, (bottomY + 15) / 16);
    }

    public int lastCol(int rightX) {
        // cells[0] needs the map to have at least one row.
        return Math.min(cells[0].length, (rightX + 15) / 16);
    }

    /** True if a cell in the world rectangle [x1..x2] x [y1..y2] is solid in the layer. */
    public boolean isBlocked(int layer, int x1, int y1, int x2, int y2) {
        // Any layer other than the first three picks solidRight.
        byte[] solid = layer == groundLayer ? solidTop : layer == ceilingLayer ? solidBottom
                : layer == wallLeft ? solidLeft : solidRight;
        // >> 4 rounds down, so a point left of or above the map stays outside it
        for (int r = y1 >> 4; r <= y2 >> 4; r++) {
            for (int c = x1 >> 4; c <= x2 >> 4; c++) {
                if (isSolid(solid, r, c)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Distance from y down to the top of the first ground tile below x (negative if sunk in). */
    public int groundY(int x, int y) {
        // Starts at y's own row, so a solid tile there gives zero or a negative distance.
        for (int r = y >> 4; r < cells.length; r++) {
            if (isSolid(solidTop, r, x >> 4)) {
                return 16 * r - y;
            }
        }
        // With no ground below the answer is 0, so a caller adding it leaves the body where it is.
        return 0;
    }

    // Cells outside the map are empty.
    private static boolean isSolid(byte[] solid, int r, int c) {
        // Negative cells are empty whatever the solid table holds.
        if (r < 0 || c < 0 || r >= cells.length || c >= cells[r].length || cells[r][c] < 0) {
            return false;
        }
        // A cell is solid when its tile index appears in the table.
        for (int i = 0; i < solid.length; i++) {
            if (solid[i] == cells[r][c]) {
                return true;
            }
        }
        return false;
    }
}
