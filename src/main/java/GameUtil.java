import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers: record stores, images, animations, text resources, random numbers, outlined text.
 */
public final class GameUtil {
    private static final Random random = new Random();

    /**
     * Loads (load = true) or replaces the one record of a store. Loading answers null when there
     * is no record.
     */
    public static byte[] record(boolean load, byte[] data, String store) {
        RecordStore rs = null;
        try {
            // A load never creates the store, so a missing store throws and the load answers null.
            rs = RecordStore.openRecordStore(store, !load);
            if (load)
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            // Record ids start at 1; the store keeps one record, replaced in place.
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
        } finally {
            // Failures are swallowed, so a failed save is silent; the store is closed either way.
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return null;
    }

    // null when the image cannot be read
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads an animation file: short F, F x {sx, sy, w, h, dx, dy}, short S, S x {short N,
     * N x {frameId, delay}}.
     */
    public static Animation loadAnimation(String path) {
        try {
            DataInputStream in = new DataInputStream(GameUtil.class.getResourceAsStream(path));
            // Each frame rect is six shorts; a missing or short file answers null.
            short[][] rects = new short[in.readShort()][6];
            for (int i = 0; i < rects.length; i++)
                for (int j = 0; j < 6; j++)
                    rects[i][j] = in.readShort();
            int sets = in.readShort();
            int[][] frames = new int[sets][];
            int[] frameCounts = new int[sets];
            for (int s = 0; s < sets; s++) {
                frameCounts[s] = in.readShort();
                // Each entry is a {frameId, delay} pair, so a set of N frames holds 2N shorts.
                frames[s] = new int[frameCounts[s] * 2];
                for (int i = 0; i < frames[s].length; i++)
                    frames[s][i] = in.readShort();
            }
            in.close();
            return new Animation(frames, frameCounts, rects);
        } catch (Exception e) {
            return null;
        }
    }

    // The lines of a UTF-8 text resource; none when it is missing.
    public static String[] readLines(String path) {
        Vector v = new Vector();
        try {
            InputStreamReader r = new InputStreamReader(GameUtil.class.getResourceAsStream(path), "UTF-8");
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = r.read()) != -1) {
                // Lines end at \n and \r is dropped, so CRLF files split the same way.
                if (c == '\n') {
                    v.addElement(sb.toString());
                    sb.setLength(0);
                } else if (c != '\r') {
                    sb.append((char) c);
                }
            }
            // A last line without a newline is kept; an empty trailing line is not.
            if (sb.length() > 0)
                v.addElement(sb.toString());
            r.close();
        } catch (Exception e) {
        }
        // After a read error this holds the lines read so far, possibly none.
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    // lo..hi, both ends included
    public static int randomRange(int lo, int hi) {
        // hi must be at least lo, or nextInt throws; randomRange(3, 5) answers 3, 4 or 5.
        return lo + random.nextInt(hi - lo + 1);
    }

    // Text with a one-pixel outline: c1 outline, c2 face.
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int c1, int c2) {
        g.setColor(c1);
        // Four copies one pixel off each side form the outline; the face is drawn last, on top.
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(c2);
        g.drawString(s, x, y, anchor);
    }
}
