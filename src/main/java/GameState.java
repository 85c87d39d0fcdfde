
import javax.microedition.lcdui.Graphics;

/**
 * A paid request. run() sends it through the SMS billing service and answers its result: 0 pending,
 * 1 paid, anything else failed. loader holds the prompt of the product on offer.
 */
public final class GameState {
    public static int result;
    public static final Prompt loader = new Prompt();

    /**
     * Answers the billing result for the product the loader holds, so load() must have set it
     * first.
     */
    public int run() {
        return SmsBilling.send(loader.product);
    }

    /**
     * The fee notice of one product: 0 double jump, 1 final level, 2 save permission, 3 skill,
     * 4 40000 gold, 5 revive, 6 activation. The names are the lines of /prompt.txt.
     */
    public static final class Prompt {
        byte product;
        private String[] names;

        public void load(byte product) {
            this.product = product;
            // The file is read once; later loads only change the product.
            if (names == null) {
                names = GameUtil.readLines("/prompt.txt");
            }
        }

        public void draw(Graphics g) {
            g.setColor(0xffffff);
            g.drawString(names[product], 120, 120, Graphics.HCENTER | Graphics.TOP);
            g.drawString(names[7], 120, 150, Graphics.HCENTER | Graphics.TOP);
            g.drawString(names[8], 2, 318, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(names[9], 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
