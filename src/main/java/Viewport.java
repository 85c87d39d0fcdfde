/**
 * The viewport over the map. All state is static, so every holder of an instance sees the same
 * view. scroll = screen position of world (0,0), at most 0 inside the map: screen = world + scroll.
 */
public final class Viewport {
    /** Height of the play view; the width is the 240-px screen. */
    public static int viewHeight;
    /** Current scroll. */
    public static int posX, posY;
    /** Shift of the whole view on the screen. */
    public static int offsetX, offsetY;
    /**
     * Static like the rest, so the latest create call sets the clamp for every handle.
     */
    private static int mapWidth, mapHeight;

    /** Keeps the map size in px and returns a handle. */
    public static Viewport create(int w, int h) {
        mapWidth = w;
        mapHeight = h;
        return new Viewport();
    }

    /** Added to a world x to give a screen x. */
    public static int getScrollX() {
        return posX + offsetX;
    }

    public static int getScrollY() {
        return posY + offsetY;
    }

    /**
     * Scrolls as little as needed to keep world point (x, y) at least mx/my px inside the view,
     * then keeps the view inside the map.
     */
    public void follow(int x, int y, int mx, int my) {
        // Example: x 200, posX 0, mx 80. 200 is past 160, so posX becomes 240 - 80 - 200 = -40 and
        // the point sits at screen x 160.
        if (x + posX < mx) {
            posX = mx - x;
        } else if (x + posX > 240 - mx) {
            posX = 240 - mx - x;
        }
        if (y + posY < my) {
            posY = my - y;
        } else if (y + posY > viewHeight - my) {
            posY = viewHeight - my - y;
        }
        // The map clamps come after the follow step and win over it. On a map narrower than 240
        // px, the left bound is positive, and the > 0 check below then pins posX to 0.
        if (posX < 240 - mapWidth) {
            posX = 240 - mapWidth;
        }
        if (posX > 0) {
            posX = 0;
        }
        if (posY < viewHeight - mapHeight) {
            posY = viewHeight - mapHeight;
        }
        if (posY > 0) {
            posY = 0;
        }
    }

    public static int screenOffsetX() {
        return offsetX;
    }

    public static int screenOffsetY() {
        return offsetY;
    }

    /** World y of the view's bottom edge. */
    public static int bottom() {
        // screen = world + scroll, so world = screen - posY.
        return viewHeight - posY;
    }

    /** World x of the view's right edge. */
    public static int right() {
        return 240 - posX;
    }

    /** X of the vertically tiled background; its maps are 240 px wide, so this is 0 there. */
    public static int backgroundX() {
        return posX;
    }
}
