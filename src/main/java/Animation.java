import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animation data, built by GameUtil.loadAnimation from an .dat file, big-endian:
 *     short F;  F x { short sx, sy, w, h, dx, dy }     frames: source rect in the image; (dx, dy)
 *                                                      its top-left from the anchor, facing right
 *     short S;  S x { short N; N x { short frameId, short delay } }   sets, N >= 1, delay 1..127
 * Every file has 16 sets. The art faces right and is mirrored for the left.
 */
public final class Animation {
    /** Per set: frameId, delay, frameId, delay, ... */
    public int[][] frames;
    /** Steps in each set. */
    public int[] frameCounts;
    /** Per frame: sx, sy, w, h, dx, dy. */
    private short[][] rects;

    public Animation(int[][] frames, int[] frameCounts, short[][] rects) {
        this.frames = frames;
        this.frameCounts = frameCounts;
        this.rects = rects;
    }

    public int getFrameId(int set, int step) {
        // Each step takes two entries, frameId then delay, hence step << 1.
        return frames[set][step << 1];
    }

    /** A fresh {left, top, right, bottom} of the frame, relative to the anchor, facing right. */
    public int[] getFrameBounds(int frameId) {
        short[] r = rects[frameId];
        // Example: dx -4, dy -30, w 20, h 30 gives {-4, -30, 16, 0}.
        return new int[] {r[4], r[5], r[4] + r[2], r[5] + r[3]};
    }

    /** Draws the frame anchored at (x, y), mirrored unless facingRight. flag is not used. */
    public void drawFrame(Graphics g, Image img, int x, int y, boolean facingRight, boolean flag, int frameId) {
        short[] r = rects[frameId];
        if (facingRight) {
            g.drawRegion(img, r[0], r[1], r[2], r[3], 0, x + r[4], y + r[5], 20);
        } else {
            // Transform 2 mirrors the region, so its left edge moves to x - dx - w. A frame at
            // x-4..x+16 facing right covers x-16..x+4 facing left. Anchor 20 is TOP | LEFT.
            g.drawRegion(img, r[0], r[1], r[2], r[3], 2, x - r[4] - r[2], y + r[5], 20);
        }
    }
}
