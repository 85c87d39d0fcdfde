/*
 * Checks Level collision and Animation data directly on the shipped resource files, without
 * playing. A Level is built from a height and a width and loaded from a map file; its solid tables
 * are static fields that every Level shares. isBlocked takes a layer and an inclusive pixel
 * rectangle, and groundY gives the shift that sets feet on a tile top. Animation gives each set's
 * frame ids, delays, bounds and drawing; only the drawing test starts the game, for the emulator's
 * Image and Graphics.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Level collision and Animation loading, on the shipped files, built as GameScene.loadMap, loadTiles and
 * loadEnemies build them.
 */
public class LevelTest {
    /**
     * NONE is an empty solid table; CH1 lists tile ids 0 to 7, and the asserts below show it
     * covers 1-1's ground tile.
     */
    static final byte[] NONE = {}, CH1 = {0, 1, 2, 3, 4, 5, 6, 7};

    /** 1-1 as loadMap reads it (320 x 208: walls in columns 0 and 19, ground in rows 11-12). */
    static Level map11() {
        // Height 208 comes first and width 320 second, the reverse of the sizes table below.
        Level l = new Level(208, 320);
        l.load("/map11.dat");
        // The four tables are static, so this resets them after any test that swapped them.
        Level.solidTop = Level.solidBottom = Level.solidLeft = Level.solidRight = CH1;
        return l;
    }

    @Test
    public void isBlockedTestsTheLayersOwnTable() {
        Level l = map11();
        // Only one layer's table is filled at a time; (80, 176), the top of row 11 with 16-pixel
        // tiles, must then read as blocked on that layer alone.
        for (int layer = 0; layer < 4; layer++) {
            // loadTiles swaps the tables; only this layer's holds the ground tile now
            Level.solidTop = layer == Level.groundLayer ? CH1 : NONE;
            Level.solidBottom = layer == Level.ceilingLayer ? CH1 : NONE;
            Level.solidLeft = layer == Level.wallLeft ? CH1 : NONE;
            Level.solidRight = layer == Level.wallRight ? CH1 : NONE;
            for (int k = 0; k < 4; k++)
                assertEquals("layer " + k + " with table " + layer, k == layer, l.isBlocked(k, 80, 176, 80, 176));
        }
    }

    @Test
    public void isBlockedTakesInclusivePixelsAndNoCellOutsideTheMap() {
        Level l = map11();
        // y 175 is the last pixel of row 10 and y 176 the first of row 11, so the rectangle's
        // bottom edge counts.
        assertFalse(l.isBlocked(Level.groundLayer, 80, 160, 80, 175));
        assertTrue(l.isBlocked(Level.groundLayer, 80, 160, 80, 176));
        // x 15 is still column 0, a wall column.
        assertTrue(l.isBlocked(Level.wallRight, 15, 100, 15, 100));
        // left of, above, right of and below the map: -1 is not column 0
        assertFalse(l.isBlocked(Level.wallRight, -1, 100, -1, 100));
        assertFalse(l.isBlocked(Level.groundLayer, 0, -16, 0, -1));
        assertFalse(l.isBlocked(Level.wallLeft, 320, 100, 330, 100));
        assertFalse(l.isBlocked(Level.groundLayer, 80, 208, 80, 400));
        // A rectangle that reaches into the map only at x 0 still finds column 0.
        assertTrue(l.isBlocked(Level.wallRight, -20, 100, 0, 100));
    }

    @Test
    public void groundYSnapsFeetOntoTheTileTop() {
        Level l = map11();
        // The shift that puts the feet on the tile top: 0 from 176, +6 from 170, -4 from 180.
        assertEquals(0, l.groundY(80, 176));
        assertEquals(6, l.groundY(80, 170));
        assertEquals(-4, l.groundY(80, 180));
        // left of the map there is no ground, not the wall of column 0
        assertEquals(0, l.groundY(-5, 100));
    }

    @Test
    public void everyShippedMapFillsItsLevelExactly() throws Exception {
        // Entries are {area, width, height}; each file holds one byte per 16 x 16 cell, width *
        // height / 256, e.g. 640 x 208 gives 520.
        int[][] sizes = {{11, 320, 208}, {12, 640, 208}, {13, 640, 208}, {14, 240, 208}, {21, 640, 208},
            {22, 240, 624}, {23, 240, 208}, {31, 640, 208}, {32, 640, 208}, {33, 240, 208}, {41, 640, 208},
            {42, 640, 208}, {43, 240, 208}, {51, 240, 624}, {52, 640, 208}, {53, 320, 240}};
        for (int i = 0; i < sizes.length; i++) {
            String path = "/map" + sizes[i][0] + ".dat";
            new Level(sizes[i][2], sizes[i][1]).load(path);
            java.io.InputStream in = Level.class.getResourceAsStream(path);
            int n = 0;
            // Counts the file's bytes one by one to compare with the number of cells.
            while (in.read() >= 0)
                n++;
            assertEquals(path, sizes[i][1] * sizes[i][2] / 256, n);
        }
        // map14 is 240 x 208, 195 bytes, fewer than a 320 x 208 level needs, so load must throw a
        // RuntimeException.
        try {
            new Level(208, 320).load("/map14.dat");
            fail("a short map loads");
        } catch (RuntimeException e) {
        }
    }

    /**
     * Pairs of animation file and image file, both names used as they stand.
     */
    static final String[][] ART = {{"ani_actor", "aa"}, {"ani_bird", "bianfu"}, {"ani_bianren", "bianren"},
        {"ani_guyang", "guyang"}, {"ani_jiachong", "jiachong"}, {"ani_she", "she_1"}, {"ani_kulou", "kulou"},
        {"ani_she_boss", "she"}, {"ani_boss", "boss1"}, {"ani_xiaomifeng", "xiaomifeng"},
        {"ani_douli", "douli"}, {"ani_piaofu", "piaofu"}, {"attack_1", "daoying"}, {"ani_gunzi", "ani_gunzi"}};

    @Test
    public void everyShippedAnimationHas16SetsOfValidSteps() {
        for (int i = 0; i < ART.length; i++) {
            Animation b = GameUtil.loadAnimation("/" + ART[i][0] + ".dat");
            assertNotNull(ART[i][0], b);
            // Each animation has 16 sets; frames[s] alternates id and delay, so its length is
            // twice frameCounts[s].
            assertEquals(16, b.frames.length);
            for (int s = 0; s < 16; s++) {
                assertTrue(b.frameCounts[s] >= 1);
                assertEquals(2 * b.frameCounts[s], b.frames[s].length);
                for (int k = 0; k < b.frameCounts[s]; k++) {
                    int d = b.frames[s][2 * k + 1];
                    // Every delay lies in 1..127.
                    assertTrue(ART[i][0] + " delay " + d, d >= 1 && d <= 127);
                    assertEquals(b.frames[s][2 * k], b.getFrameId(s, k));
                    // getFrameId must agree with the raw id, and each id has a four-value box.
                    assertEquals(4, b.getFrameBounds(b.getFrameId(s, k)).length);
                }
            }
        }
    }

    @Test
    public void frameBoundsAreAFreshBoxAroundTheAnchor() {
        Animation b = GameUtil.loadAnimation("/ani_actor.dat");
        int[] r = b.getFrameBounds(0);
        // The box is {left, top, right, bottom} around the anchor, here 24 wide and 44 high,
        // standing on it.
        assertArrayEquals(new int[] {-12, -44, 12, 0}, r);
        // Changing the returned array must not change what the next call returns.
        r[1] += 100;
        assertArrayEquals(new int[] {-12, -44, 12, 0}, b.getFrameBounds(0));
    }

    /** Every frame draws from its image in both facings; mirrored, the swing lies left of the anchor. */
    @Test
    public void framesDrawFromTheirArtAndMirror() {
        Game.start();
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        for (int i = 0; i < ART.length; i++) {
            Animation b = GameUtil.loadAnimation("/" + ART[i][0] + ".dat");
            Image img = GameUtil.loadImage("/" + ART[i][1] + ".png");
            for (int s = 0; s < 16; s++)
                for (int k = 0; k < b.frameCounts[s]; k++) {
                    // Each frame is drawn at (120, 200) in both facings; this part fails only if a
                    // call throws.
                    b.drawFrame(g, img, 120, 200, true, false, b.getFrameId(s, k));
                    b.drawFrame(g, img, 120, 200, false, false, b.getFrameId(s, k));
                }
        }
        Animation swing = GameUtil.loadAnimation("/attack_1.dat");
        int[] r = swing.getFrameBounds(0);
        g.setColor(0);
        // A black screen, so any drawn pixel reads as non-zero RGB.
        g.fillRect(0, 0, 240, 320);
        swing.drawFrame(g, GameUtil.loadImage("/daoying.png"), 120, 200, false, false, 0);
        int[] px = new int[1];
        // Mirrors the box's left edge about the anchor: one pixel inside 120 - r[0], on the top
        // row 200 + r[1], must be painted, while 120 + r[0] + 1 stays black.
        screen.getRGB(px, 0, 1, 120 - r[0] - 1, 200 + r[1], 1, 1);
        assertTrue("drawn left of the anchor", (px[0] & 0xffffff) != 0);
        screen.getRGB(px, 0, 1, 120 + r[0] + 1, 200 + r[1], 1, 1);
        assertEquals(0, px[0] & 0xffffff);
    }
}
