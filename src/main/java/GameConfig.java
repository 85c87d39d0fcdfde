/**
 * Game settings and counters shared by every screen.
 */
public final class GameConfig {
    public static boolean soundOn = true;   // background music on/off (sound screen)
    /**
     * Static, so the count runs on across every screen.
     */
    public static int frameCount;           // frames run so far; the frame loop counts it
    /**
     * 18 is the fallback used until BaseScreen measures the font.
     */
    public static int lineSpacing = 18;     // pixel step between text lines; BaseScreen sets it from the font
}
