import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the game canvas: the frame loop, the keys, the screen state, the menu art and texts,
 * the dialogue pages and the game data the screens share.
 */
public abstract class BaseScreen extends Canvas implements Runnable {
    public ActionMIDlet midlet;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public byte screenState;
    public boolean exitRequested;
    public SoundPlayer soundPlayer = new SoundPlayer();

    // Keys: 0-9 digits, 10-13 left/up/right/down, 14 fire, 15 '*', 16 '#', 17/18 soft keys.
    public int keyState;                    // held now, bit i = key i
    private int pressedKeys;                // pressed this frame
    private int pendingKeys;                // pressed since the last frame began
    private int releasedKeys;               // released before their press was painted
    public byte[] fireKey = {14, 5};
    public byte[] backKey = {18};

    // Game data
    public int chapter = 1;
    public int section = 1;
    public int targetChapter;               // where the last portal leads: chapter, section, portal id
    public int targetSection;
    public int targetPortal;
    public int[][] equipment = new int[6][2]; // equipped items {type, level}
    public ItemDrop[] groundItems;

    // Main menu and intro
    public String[] menuItems = GameUtil.readLines("/menu.txt");
    public int menuIndex;
    public int panelX = 240;
    public int introX = 250;
    public int titleY = -80;
    public Image sceneImage, skyImage, titleImage, introImage1, introImage2, introImage3, panelImage;

    // Text screens
    public String[] aboutText;
    public String[] helpText;
    public String[] textLines;
    public int textScroll;

    // Dialogue: one page per line, "speaker action text"
    public int speaker;
    public int pageAction;
    public Image portrait, portrait1, portrait2;
    private String[] pages;
    private int page, pageLines, pageChars;
    private boolean speakerChanged;

    // Status screen and HUD
    public String[] labels = GameUtil.readLines("/labels.txt");
    public int[][] itemPositions = {{78, 94}, {118, 94}, {118, 154}, {158, 94}, {118, 64}, {118, 34}};
    public Image statusBackground, leftSoftKeyImage, rightSoftKeyImage;
    public Image digitsImage, hpImage, mpImage;
    public Image saberImage, swordImage, staffImage, armorImage, shoesImage, ringImage, necklaceImage, helmetImage;
    public Image hpPotionIcon, mpPotionIcon;
    public Image hudPanel, hudFrame, hudIcons, hudDigits, hudBars, hudLabels, hudArrows, hudMarks, hudBorder, hudCursor;

    protected BaseScreen() {
        // lineSpacing must be set before any text screen or menu lays out lines.
        GameConfig.lineSpacing = font.getHeight() + 4;
        loadMenuArt();
        // The intro images share the menu art. releaseMenuArt drops both sets of references
        // together.
        sceneImage = skyImage;
        introImage2 = titleImage;
        introImage3 = panelImage;
        introImage1 = GameUtil.loadImage("/intro.png");
        statusBackground = GameUtil.loadImage("/status.png");
        leftSoftKeyImage = GameUtil.loadImage("/softkey_l.png");
        rightSoftKeyImage = GameUtil.loadImage("/softkey_r.png");
        // The HUD shows the potion counts beside the potion icons.
        hpPotionIcon = GameUtil.loadImage("/potion_hp.png");
        mpPotionIcon = GameUtil.loadImage("/potion_mp.png");
        portrait1 = GameUtil.loadImage("/tab1.png");
        portrait2 = GameUtil.loadImage("/tab2.png");
        // The bag and the shop show any item type, so every icon sheet is at hand from the start;
        // GameScene's loaders load a sheet only while it is still null.
        saberImage = GameUtil.loadImage("/dao.png");
        swordImage = GameUtil.loadImage("/jian.png");
        staffImage = GameUtil.loadImage("/gun.png");
        armorImage = GameUtil.loadImage("/kuijia.png");
        shoesImage = GameUtil.loadImage("/xiezi.png");
        ringImage = GameUtil.loadImage("/jiezhi.png");
        necklaceImage = GameUtil.loadImage("/xianglian.png");
        helmetImage = GameUtil.loadImage("/toukui.png");
    }

    private void loadMenuArt() {
        skyImage = GameUtil.loadImage("/menubg.png");
        titleImage = GameUtil.loadImage("/title.png");
        panelImage = GameUtil.loadImage("/panel.png");
    }

    // Frame loop: one frame about every 80 ms until the menu's exit entry is chosen.
    public void run() {
        final Display display = Display.getDisplay(midlet);
        // Both run on the event thread, so only the one paint queued between them reads the
        // presses; a repaint asked for inside a paint reads none.
        final Runnable endOfFrame = new Runnable() {
            // notify needs the monitor the loop thread waits on; without synchronized it would
            // throw IllegalMonitorStateException.
            public synchronized void run() {
                pressedKeys = 0;
                // taps whose press the next frame reads stay held
                keyState &= ~(releasedKeys & ~pendingKeys);
                // Only the release marks of keys with a pending press stay.
                releasedKeys &= pendingKeys;
                notify();
            }
        };
        Runnable frame = new Runnable() {
            public void run() {
                // Presses since the last frame move into this frame's set before the repaint, so
                // the paint reads them.
                pressedKeys |= pendingKeys;
                pendingKeys = 0;
                repaint();
                // callSerially runs its Runnable only after pending repaints are serviced, so
                // endOfFrame follows this frame's paint.
                display.callSerially(endOfFrame);
            }
        };
        while (!exitRequested) {
            long start = System.currentTimeMillis();
            GameConfig.frameCount++;
            // the frame ends when its paint is done
            synchronized (endOfFrame) {
                display.callSerially(frame);
                try {
                    endOfFrame.wait();
                } catch (InterruptedException e) {
                }
            }
            // Frames are paced to 80 ms: a 30 ms frame sleeps 50 ms, and one over 80 ms does not
            // sleep.
            long wait = 80 - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
        soundPlayer.stop();
        midlet.exit();
    }

    protected void keyPressed(int code) {
        int k = keyIndex(code);
        if (k >= 0) {
            keyState |= 1 << k;
            pendingKeys |= 1 << k;
            // A new press cancels a release that no frame has applied yet.
            releasedKeys &= ~(1 << k);
        }
    }

    protected void keyReleased(int code) {
        int k = keyIndex(code);
        // A tap stays held until the frame that reads its press is painted.
        if (k >= 0 && ((pendingKeys | pressedKeys) & (1 << k)) != 0)
            releasedKeys |= 1 << k;
        else if (k >= 0)
            keyState &= ~(1 << k);
    }

    private int keyIndex(int code) {
        // KEY_NUM0..KEY_NUM9 are consecutive codes, so the difference is the digit.
        if (code >= KEY_NUM0 && code <= KEY_NUM9)
            return code - KEY_NUM0;
        switch (code) {
        case KEY_STAR:
            return 15;
        case KEY_POUND:
            return 16;
        // Raw soft key codes are matched before getGameAction, so they never turn into a game
        // action.
        case -6: case -21:
            return 17;
        case -7: case -22:
            return 18;
        }
        // Only codes left unmatched above reach the game actions, so digit keys stay digits.
        switch (getGameAction(code)) {
        case LEFT:
            return 10;
        case UP:
            return 11;
        case RIGHT:
            return 12;
        case DOWN:
            return 13;
        case FIRE:
            return 14;
        }
        return -1;
    }

    // key k pressed this frame
    public boolean isPressed(byte k) {
        return (pressedKeys & (1 << k)) != 0;
    }

    // key k held now
    public boolean isHeld(byte k) {
        return (keyState & (1 << k)) != 0;
    }

    // any key of the set pressed this frame
    public boolean isPressed(byte[] keys) {
        for (int i = 0; i < keys.length; i++)
            if (isPressed(keys[i]))
                return true;
        return false;
    }

    public void clearInput() {
        keyState = 0;
        pressedKeys = 0;
        pendingKeys = 0;
    }

    // Switches screens; loads what the screen entered reads.
    public void setScreen(byte s) {
        screenState = s;
        switch (s) {
        case 2:
            // The menu art is loaded again only after releaseMenuArt has dropped it.
            if (panelImage == null)
                loadMenuArt();
            break;
        case 10:
            // The file name joins the numbers: chapter 1, section 2 reads "/text12.txt".
            textLines = GameUtil.readLines("/text" + targetChapter + targetSection + ".txt");
            break;
        case 14:
            helpText = GameUtil.readLines("/help.txt");
            break;
        case 15:
            aboutText = GameUtil.readLines("/about.txt");
            break;
        }
    }

    // Releases the title and menu art when a game starts; setScreen(2) loads the menu art again.
    public void releaseMenuArt() {
        sceneImage = skyImage = titleImage = panelImage = null;
        introImage1 = introImage2 = introImage3 = null;
    }

    public void closeAbout() {
        aboutText = null;
    }

    public void closeHelp() {
        helpText = null;
    }

    public void clearText() {
        textLines = null;
        textScroll = 0;
    }

    // Text inside the menu panel, clipped to it; up and down scroll it.
    public void drawMultiline(Graphics g, String[] text, int x, int y) {
        // The visible height runs from y down to 290. Lines scroll 4 px per frame while a key is
        // held.
        int h = 290 - y;
        if (isHeld((byte) 2) || isHeld((byte) 11))
            textScroll -= 4;
        if (isHeld((byte) 8) || isHeld((byte) 13))
            textScroll += 4;
        // The upper clamp comes first. For text shorter than the panel it goes negative, and the
        // next test brings it to 0.
        if (textScroll > text.length * GameConfig.lineSpacing - h)
            textScroll = text.length * GameConfig.lineSpacing - h;
        if (textScroll < 0)
            textScroll = 0;
        // The clip is left set after this call.
        g.setClip(x, y, 92, h);
        g.setColor(0xffffff);
        for (int i = 0; i < text.length; i++)
            g.drawString(text[i], x, y + i * GameConfig.lineSpacing - textScroll, Graphics.TOP | Graphics.LEFT);
    }

    // Opens a dialogue file; a page shows up to `lines` lines of `chars` characters.
    public void openDialogue(int lines, int chars, String path) {
        pages = GameUtil.readLines(path);
        pageLines = lines;
        pageChars = chars;
        page = 0;
        turnPage();
    }

    private void turnPage() {
        // The first character of each page is a single digit naming the speaker.
        speaker = pages[page].charAt(0) - '0';
        speakerChanged = true;
    }

    // true once after a new page starts
    public boolean hasSpeakerChanged() {
        boolean b = speakerChanged;
        speakerChanged = false;
        return b;
    }

    /**
     * Draws the page at (x, y), lines `gap` px apart. When fire confirms it, pageAction takes the
     * page's action (1 next page, 2 next page with the same speaker, 3 end) and the next page starts.
     */
    public boolean drawPage(Graphics g, int x, int y, int gap) {
        // Each line needs at least four characters: speaker digit, space, action digit, space,
        // then the text.
        String s = pages[page].substring(4);
        g.setColor(0xffffff);
        // A 30-character text at 12 per line shows as 12, 12 and 6 characters, capped at pageLines
        // lines.
        for (int i = 0; i < pageLines && i * pageChars < s.length(); i++)
            g.drawString(s.substring(i * pageChars, Math.min(s.length(), (i + 1) * pageChars)),
                    x, y + i * (font.getHeight() + gap), Graphics.TOP | Graphics.LEFT);
        if (!isPressed(fireKey))
            return false;
        pageAction = pages[page].charAt(2) - '0';
        // On action 3 or on the last page, the page does not change. The caller acts on
        // pageAction.
        if (pageAction != 3 && page + 1 < pages.length) {
            page++;
            turnPage();
        }
        return true;
    }

    public void closeDialogue() {
        pages = null;
        portrait = null;
    }
}
