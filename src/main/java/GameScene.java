/*
 * Runs the whole game on one full-screen canvas as a state machine: paint dispatches on the
 * inherited screenState to one routine per screen, and each routine both draws and polls keys,
 * moving on with setScreen. Loading is spread over frames by step counters, one heavy step per
 * frame while a bar fills. The play screen paints the map, enemies, merchants, ground items and
 * the player's pose handler, resolves attacks and portals and draws the HUD. Menus, the shop,
 * equipment panels and service screens edit the shared player, equipment and flag fields, which
 * persist through the "stage", "continue" and "jihuo" records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseScreen, which supplies the fields and helpers used here without a local declaration,
 * such as screenState, chapter, section, equipment, the key tests isPressed and isHeld, fireKey,
 * backKey and the shared HUD images. Nothing in this class calls paint directly, so every counter
 * below counts painted frames of the screen that is current, not time.
 */
public final class GameScene extends BaseScreen{
    /**
     * Named values for screenState. Only some screens have names; the rest are passed to setScreen
     * as plain bytes, and the numbers match the cases in paint: 3 is the play frame, 16 the save
     * screen, 19 the wait screen, 22 to 25 the four purchase screens, 26 the service request after
     * death, 27 the success notice and 28 the failure notice. Every purchase screen sends a
     * success to STATE_PURCHASE_A1, which paint routes to drawRequestSuccess.
     */
    static final byte STATE_SCENE = 3,
            START_RELOAD = 16,
            STATE_WAIT = 19, STATE_PURCHASE_A = 22, STATE_PURCHASE_B = 23, STATE_PURCHASE_C = 24, STATE_PURCHASE_D = 25,
            STATE_PURCHASE_A1 = 27, STATE_REQUEST = 26, STATE_REQUEST_FAIL = 28;

    /**
     * The service request in progress for the purchase, activation and revive screens. It is null
     * while a screen shows GameState.loader; a key 17 press creates it and stores hero.run() in
     * the static GameState.result, and each screen sets it back to null when it leaves, so the
     * next visit starts at the loader again.
     */
    public GameState hero;
    /**
     * Unlock flags kept in the "stage" record. loadSettings reads them at construction and
     * saveSettings writes all three whenever a purchase sets one. hasWeapon decides whether
     * drawOverwriteConfirm saves the game or first sends the player to purchase screen 22.
     */
    public boolean hasWeapon;
    /**
     * Needed before key 9 fires a skill; every pose handler that reads key 9 opens screen 23
     * instead while this is false.
     */
    public boolean hasKey;
    /**
     * Needed to enter chapter 5 section 3; a portal to that stage leads to screen 25 while this is
     * false.
     */
    public boolean doorOpen;
    /**
     * Holds the logo of the current phase only between its load and its first drawing; drawLogos
     * drops the reference right after painting it.
     */
    public Image logoImage;
    /**
     * Frames spent in the current logo phase; 20 frames or a key 14 press advance the phase and
     * reset this to 0.
     */
    public int logoFrames;
    public int logoPhase;
    public int introPhase = 0;
    /**
     * Raw bytes of the "continue" record. drawLoadScreen refills it on every frame of the load,
     * and saveGame keeps a copy of what it has just written.
     */
    public byte[] saveData;
    /**
     * Step counter for drawContinueLoading, one step per frame; it and continueLoaded are both
     * reset when the load finishes.
     */
    public int continueStep;
    public boolean continueLoaded;
    /**
     * Portals of the current stage, rebuilt by loadEnemies from the stage file; checkPortals,
     * handleKnockback and step 4 of updateLoading all read them.
     */
    public Portal[] portals;
    /**
     * Step counter for updateLoading on screen 7. The arguments of that screen come from
     * targetChapter, targetSection and targetPortal, which the portal checks store.
     */
    public int transitionStep = 0;
    public boolean transitionLoaded;
    public Level currentLevel;
    /**
     * Tile sheet cut into 16 by 16 images by loadTiles, indexed [row][column] of the sheet;
     * paintScene turns each map cell into that pair of indices with tileColumns.
     */
    public Image[][] tileImages = null;
    public Image hitSparkImage;
    public Image deathCloudImage;
    public Image explosionImage;
    public Image bladeSwingImage;
    public Image staffSwingImage;
    public Image hudBarImage;
    /**
     * Weapon swing effect tied to the current player. It must exist before applyEquipment runs,
     * because applyEquipment assigns swing.animation for weapon types 1 to 3.
     */
    public WeaponSwing swing;
    /**
     * The one player object. loadEnemies replaces it when called with true, the continue loader
     * builds it from the save, and only clearAssets sets it to null; a stage change keeps the same
     * object.
     */
    public Player player;
    public Animation playerAnimation;
    public Animation swingAnimation;
    public Animation staffSwingAnimation;
    public Animation bladeSwingAnimation;
    public Image playerImage;
    public Image swingImage;
    public Image waveImage;
    public Image lightningImage;
    /**
     * Skill objects for the slot 4 item. applyEquipment creates wave for type 7 at levels 1 to 3
     * and lightning for higher levels, and sets both to null for any other item while also
     * clearing player.waveActive and player.lightningActive.
     */
    public Skill wave;
    public Skill lightning;
    /**
     * Enemy arrays are rebuilt by loadEnemies from the stage file. A defeated enemy stays in its
     * slot with removed set, and the draw loops skip it rather than shrinking the array.
     */
    public Bat[] bats;
    public Image batImage;
    public Animation batAnimation;
    public Bianren[] bianrens;
    public Image bianrenImage;
    public Animation bianrenAnimation;
    public Image guyangImage;
    public Animation guyangAnimation;
    /**
     * Also replaced by the single guard of a final boss when the stage file lists final bosses.
     * guyangs[0].dead must be true before the portal from chapter 1 into chapter 2 section 1 lets
     * the player through.
     */
    public Guyang[] guyangs;
    public Image snakeImage;
    public Animation snakeAnimation;
    /**
     * Replaced by each snake boss's two summoned snakes when the stage has snake bosses, so after
     * loading it holds the last boss's pair.
     */
    public Snake[] snakes;
    /**
     * snakeBosses[0].dead must be true before the portal from chapter 3 into chapter 4 section 1
     * lets the player through.
     */
    public SnakeBoss[] snakeBosses;
    public Image snakeBossImage;
    public Animation snakeBossAnimation;
    public Image shotImage;
    /**
     * jiachongs[0].dead must be true before the portal from chapter 2 into chapter 3 section 1
     * lets the player through.
     */
    public Jiachong[] jiachongs;
    public Image jiachongImage;
    public Animation jiachongAnimation;
    /**
     * bosses[0].dead must be true before the portal from chapter 4 into chapter 5 section 1 lets
     * the player through.
     */
    public Boss[] bosses;
    public Image bossImage;
    public Animation bossAnimation;
    /**
     * Final bosses use the same Boss class and bossImage as bosses, built with kind 1 and mode 2.
     * checkPopup reads finalBosses[0].dead in chapter 5 section 3 to start the ending dialogue.
     */
    public Boss[] finalBosses;
    public Image skeletonImage;
    /**
     * Replaced by the two summoned skeletons of each boss and each final boss, so the skeletons
     * read from the file remain in this array only in stages with neither.
     */
    public Skeleton[] skeletons;
    public Animation skeletonAnimation;
    public Image beeImage;
    public Animation beeAnimation;
    public Bee[] bees;
    public Douli[] doulis;
    public Image douliImage;
    public Animation douliAnimation;
    public Image piaofuImage;
    public Piaofu[] piaofus;
    public Animation piaofuAnimation;
    public Image sparkImage;
    /**
     * Viewport built by loadMap for the current map size; enemies, portals, merchants and ground
     * items receive it when loadEnemies creates them.
     */
    public Viewport viewport;
    /**
     * Image drawn where a defeated jiachong, snake boss, snake, guyang or bianren lies until its
     * isFinished reports true.
     */
    public Image remainsImage;
    /**
     * Step counter for the new-game loader; loadStep runs the step for the current value and
     * drawNewGameLoading advances it.
     */
    public int newGameStep;
    /**
     * Shared by two screens: drawLogos uses it to load each logo once per phase, and the new-game
     * loader sets it at step 12 to leave. drawLogos sets it back to false when the logos end, so
     * the loader starts clear.
     */
    public boolean loaded;
    /**
     * Number of 16 pixel tiles across one row of the current tile sheet, set by loadTiles for each
     * chapter.
     */
    public int tileColumns;
    /**
     * Map size in pixels set by loadMap for each stage and passed to both Level and Viewport.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Merchants of the current stage. The shop screens read merchants[0].stock whichever merchant
     * was touched, and drawItem reads its first two rows for item types 9 and 10.
     */
    public Merchant[] merchants;
    public Image merchantImage;
    /**
     * Highlighted entry of the status menu, kept in 0 to 2 with wrap-around; drawInventory also
     * uses it to place the cyan box.
     */
    public int statusIndex = 0;
    /**
     * Cursor row inside the four-row window of drawInventory, kept from 0 to 4.
     */
    public int cursorRow;
    /**
     * How far the inventory window has scrolled, from 0 to 5; cursorRow plus scrollRow is the
     * position in the combined list of equipped and carried items.
     */
    public int scrollRow;
    public int scrollSpeed;
    public boolean soundOn = true;
    /**
     * True until the chapter 1 opening dialogue is closed; checkPopup opens that dialogue on the
     * play screen while it holds. resetGameState sets it again and a loaded save clears it.
     */
    public boolean introDialogPending = true;
    public int shopPage = 0;          // panel page: 0=sell, 1=buy
    public int buyStep = 0;             // buy sub-state
    public int dialogueStep = 0;
    public int shopCursor;          // cursor in item list
    public int sellStep = 0;           // sell sub-state
    /**
     * waitStep counts frames of the wait and save screens and waitDone ends them at step 12; both
     * fields are shared by drawWaitScreen and drawSaveScreen and reset on exit.
     */
    public boolean waitDone;
    public int waitStep;
    /**
     * Highlighted row of the store menu, kept in 0 to storeItems.length - 1 with wrap-around.
     */
    public int storeIndex;
    /**
     * Row labels of the store menu. Its length drives the cursor wrap, so five entries give rows 0
     * to 4.
     */
    public String[] storeItems = {"金币", "记录权限", "技能", "二段蹦",
            "终极Boss"};
    /**
     * Result text shown by the buy and sell confirmations. messageTimer counts down the frames it
     * stays on screen, and a value of 0 or less means the yes or no question is showing instead.
     */
    public String statusMessage;
    public int messageTimer;
    /**
     * Stats of the highlighted item as returned by ItemDrop.getItemStats. The lists draw index 0
     * as the price, 1 as attack, 2 as defense, 3 as health and 4 as energy, and both confirmations
     * use index 0 as the price.
     */
    public int[] itemStats;
    public boolean firstRun = true;
    /**
     * Backdrop images chosen by loadSceneImages for each stage: bgImageA is drawn fixed at the top
     * of the scene and bgImageB is tiled by paintBackground.
     */
    public Image bgImageA;
    public Image bgImageB;
    /**
     * Static so addScroll can move the background without an instance; step 5 of updateLoading
     * sets the start value for each stage.
     */
    public static int scrollX;
    public static int scrollY;
    public static int backgroundStyle = 5;
    /**
     * Background tiling mode set by loadSceneImages: 0 repeats bgImageB sideways by scrollX, 1
     * repeats it vertically by Viewport.posY.
     */
    public int scrollMode = 0;
    /**
     * Frame count for the success and failure notices, shared by both and reset to 0 when either
     * returns to play.
     */
    public int requestTimer;

    public GameScene(ActionMIDlet midlet) {
        setFullScreenMode(true);
        super.midlet = midlet;
        // The chapter and section start at 1 until a saved game or a portal sets them.
        super.chapter = 1;
        super.section = 1;
        // The three unlock flags are read before the first frame, so the purchase screens and the
        // portal checks see the stored values from the start.
        loadSettings();
        // Screen 0 is the logo sequence, which leads on to the intro and then the main menu.
        setScreen((byte) 0);
    }

    /**
     * Reads the three flags in the order saveSettings writes them. With no "stage" record all
     * three keep their false defaults. A read failure is only printed, and flags already read keep
     * their new values: a record of two bytes sets hasWeapon and hasKey, then the third read fails
     * and doorOpen stays false.
     */
    private void loadSettings() {
        byte[] data;
        if ((data = GameUtil.record(true, null, "stage")) != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            try {
                hasWeapon = dis.readBoolean();
                hasKey = dis.readBoolean();
                doorOpen = dis.readBoolean();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws exactly one screen per call, chosen by screenState. Because input is read inside these
     * routines, a screen only reacts to keys while it is current and being painted.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        // Values 0 to 29 each map to one routine; any other value leaves the frame blank.
        switch (screenState) {
            case 0:
                drawLogos(g);
                return;
            case 1:
                drawIntro(g);
                return;
            case 2:
                drawMainMenu(g);
                return;
            case 3:
                drawGameFrame(g);
                return;
            case 4:
                drawNewGameLoading(g);
                return;
            case 5:
                drawStatusMenu(g);
                return;
            case 6:
                drawEquipPanel(g);
                return;
            case 7:
                // The portal targets are passed in again on every frame of the load, so they must
                // not change while screen 7 is current.
                updateLoading(g, targetChapter, targetSection, targetPortal);
                return;
            case 8:
                drawDialogue(g);
                return;
            case 9:
                drawShopPanel(g);
                return;
            case 10:
                drawMessageBox(g);
                return;
            case 11:
                drawRestartConfirm(g);
                return;
            case 12:
                drawLoadScreen(g);
                return;
            case 13:
                drawSound(g);
                return;
            case 14:
                drawHelp(g);
                return;
            case 15:
                drawAbout(g);
                return;
            case 16:
                drawSaveScreen(g);
                return;
            case 17:
                drawReturnConfirm(g);
                return;
            case 18:
                drawOverwriteConfirm(g);
                return;
            case 19:
                drawWaitScreen(g);
                return;
            case 20:
                drawCoinPurchase(g);
                return;
            case 21:
                drawStoreMenu(g);
                return;
            case 22:
                drawPurchaseA(g);
                return;
            case 23:
                drawPurchaseB(g);
                return;
            case 24:
                drawPurchaseC(g);
                return;
            case 25:
                drawPurchaseD(g);
                return;
            case 26:
                drawRequestScreen(g);
                return;
            case 27:
                drawRequestSuccess(g);
                return;
            case 28:
                drawRequestFail(g);
                break;
            case 29:
                drawActivate(g);
                return;
            default:
                break;
        }
    }

    private void drawRequestScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // The branches act on state left by earlier frames and the key checks below start a new
        // request, so a press is acted on no earlier than the next frame. Until key 17 is pressed,
        // the shared loader is set up with code 5 and drawn each frame.
        if (hero == null) {
            GameState.loader.load((byte) 5);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else if (GameState.result == 1) {
            // On success the player is put in pose 5 and its health and energy are refilled before
            // the success screen shows.
            player.setPose(5);
            player.health = player.maxHealth;
            player.energy = player.maxEnergy;
            player.tileX = 2;
            // Screen 27 shows the success notice for 12 frames and then returns to play.
            setScreen((byte) STATE_PURCHASE_A1);
            hero = null;
        } else {
            // Any result other than 0 or 1 counts as a failure and leads to screen 28.
            hero = null;
            setScreen((byte) STATE_REQUEST_FAIL);
        }
        // 左软键发送请求，右软键取消
        if (isPressed((byte) 17)) {
            // run() is called here, inside paint, and its return value becomes the shared result
            // that the branches above read on the following frame.
            hero = new GameState();
            GameState.result = hero.run();
        }
        // Key 18 backs out to the wait screen, which tears down the scene and returns to the main
        // menu, instead of resuming play.
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_WAIT);
            hero = null;
        }
    }

    private void drawRequestSuccess(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x00ffffff);
        g.drawString("服务请求成功", 120, 160, Graphics.HCENTER | Graphics.TOP);
        // requestTimer++ > 10 compares the old value, so from a start of 0 the notice is drawn on
        // 12 frames, for old values 0 to 11, and play resumes on the twelfth.
        if (requestTimer++ > 10) {
            setScreen((byte) STATE_SCENE);
            requestTimer = 0;
        }
    }

    private void drawRequestFail(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("服务请求失败", 120, 160, Graphics.HCENTER | Graphics.TOP);
        // Uses the same 12-frame count and the same shared timer as the success notice; resetting
        // it on exit keeps the next notice at full length.
        if (requestTimer++ > 10) {
            setScreen((byte) STATE_SCENE);
            requestTimer = 0;
        }
    }
    

    /**
     * Writes the three flags in the fixed order loadSettings reads. It runs right after a purchase
     * sets one flag, so all three are stored together each time.
     */
    private void saveSettings() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeBoolean(hasWeapon);
            dos.writeBoolean(hasKey);
            dos.writeBoolean(doorOpen);
            dos.flush();
            // The first argument is false here, with the bytes to store, where the reads pass true
            // and null; the bytes are taken before the stream is closed.
            GameUtil.record(false, bos.toByteArray(), "stage");
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void drawPurchaseD(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Screen 25, reached from the store and from a portal into chapter 5 section 3 while
        // doorOpen is false. The loader is set up with code 1 until a request starts.
        if (hero == null) {
            GameState.loader.load((byte) 1);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // Setting doorOpen and saving it at once means the locked portal lets the player
                // through from now on, also after the game is restarted.
                doorOpen = true;
                saveSettings();
                hero = null;
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }
        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        // Cancelling returns to play; the portal check sends the player here again on the next
        // attempt while doorOpen stays false.
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
            hero = null;
        }
    }

    private void drawPurchaseC(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Screen 24, reached from the store; the loader is set up with code 0.
        if (hero == null) {
            GameState.loader.load((byte) 0);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                hero = null;
                // Purchase C changes only the in-memory player flag. Nothing is written to the
                // "stage" record here.
                player.attackPressed = true;
                // player.attackPressed unlocks the extra jumps in handleFall, handleApex and
                // handleRise. It is part of the "continue" record, so it lasts past this session
                // only once saveGame writes it.
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }

        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
            hero = null;
        }
    }

    private void drawPurchaseB(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Screen 23, reached from the store and from every pose handler when key 9 is pressed
        // without hasKey; the loader is set up with code 3.
        if (hero == null) {
            GameState.loader.load((byte) 3);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // hasKey lets key 9 fire the slot 4 skill; it is stored together with the other
                // two flags at once.
                hasKey = true;
                saveSettings();
                hero = null;
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }
        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
            hero = null;
        }
    }

    private void drawPurchaseA(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Screen 22, reached from the store and from the overwrite prompt while hasWeapon is
        // false; the loader is set up with code 2.
        if (hero == null) {
            GameState.loader.load((byte) 2);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // Once hasWeapon is stored, drawOverwriteConfirm sends key 17 straight to the save
                // screen.
                hasWeapon = true;
                saveSettings();
                hero = null;
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }
        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
            hero = null;
        }
    }

    private void drawActivate(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Screen 29, reached from the first main menu entry while no valid "jihuo" record exists;
        // the loader is set up with code 6.
        if (hero == null) {
            GameState.loader.load((byte) 6);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // On success a one-byte "jihuo" record is written first. Then state is reset, a
                // new game starts, and the new-game loader (screen 4) opens. On failure or cancel the
                // flow returns to screen 2.
                byte[] jh = { 0x4d };
                // The byte written is 0x4d, which equals the 77 that selectMenuItem checks, so
                // later new games skip this screen. resetGameState and releaseMenuArt then mirror
                // what selectMenuItem does before it opens screen 4.
                GameUtil.record(false, jh, "jihuo");
                resetGameState();
                releaseMenuArt();
                hero = null;
                setScreen((byte) 4);
            } else {
                hero = null;
                setScreen((byte) 2);
            }
        }
        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        // Cancel and failure both return to the main menu, screen 2, so the player can choose the
        // entry again.
        if (isPressed((byte) 18)) {
            setScreen((byte) 2);
            hero = null;
        }
    }

    private void drawStoreMenu(Graphics g) {
        // The play scene is painted underneath as a still backdrop; enemies and the player are not
        // updated while the store is open, because this screen calls none of their routines.
        paintScene(g);
        drawStoreBackground(g);
        g.setColor(0xff);
        for (int i = 0; i < storeItems.length; i++) {
            // Rows are 22 pixels apart from y = 5. All labels are drawn in blue, then the selected
            // one is drawn again in red on top.
            g.drawString(storeItems[i], 3, 5 + i * 22, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xff0000);
        g.drawString(storeItems[storeIndex], 3, 5 + storeIndex * 22, Graphics.LEFT | Graphics.TOP);
        
        // Keys 13 and 8 move down and keys 11 and 2 move up, wrapping at both ends: with five
        // items, down from 4 gives 0 and up from 0 gives 4.
        if (isPressed((byte) 13) || isPressed((byte) 8)) {
            storeIndex++;
            if (storeIndex >= storeItems.length) {
                storeIndex = 0;
            }
        }
        if (isPressed((byte) 11) || isPressed((byte) 2)) {
            storeIndex--;
            if (storeIndex < 0) {
                storeIndex = storeItems.length - 1;
            }
        }
        // The detail text uses the current colour, which is still the red set for the selected
        // row.
        drawStoreDetail(g);
        if (isPressed(fireKey)) {
            // These cases follow the order of storeItems and drawStoreDetail. All three must change
            // together.
            switch (storeIndex) {
                case 0:
                    setScreen((byte) 20);
                    break;
                case 1:
                    setScreen((byte) STATE_PURCHASE_A);
                    break;
                case 2:
                    setScreen((byte) STATE_PURCHASE_B);
                    break;
                case 3:
                    setScreen((byte) STATE_PURCHASE_C);
                    break;
                case 4:
                    setScreen((byte) STATE_PURCHASE_D);
                    break;
                default:
                    break;
            }
            // clearInput runs after any fire press, even when the index matches no case.
            clearInput();
        }
        // backKey leaves the store without buying and resumes play on screen 3.
        if (isPressed(backKey)) {
            setScreen((byte) STATE_SCENE);
        }
    }

    /**
     * Draws the two store panels: a 100 by 150 list box in the top-left corner and a 240 by 170
     * detail box below it from y = 150. Each gets a black outline and a white outline one pixel
     * inside.
     */
    private static void drawStoreBackground(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(0, 0, 100, 150);
        g.fillRect(0, 150, 240, 170);
        g.setColor(0x000000);
        g.drawRect(0, 0, 100, 150);
        g.drawRect(0, 150, 240, 170);
        g.setColor(0xffffff);
        g.drawRect(1, 1, 98, 148);
        g.drawRect(1, 151, 238, 168);
    }

    /**
     * Describes the highlighted store entry in one or two lines at y = 155 and 180. An index
     * without a case draws nothing.
     */
    private void drawStoreDetail(Graphics g) {
        switch (storeIndex) {
            case 0:
                g.drawString("2元可获得40000金币！", 3, 155, Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                g.drawString("2元购买永久性储存权限", 3, 155, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                g.drawString("2元可获得一个技能，我", 3, 155, Graphics.LEFT | Graphics.TOP);
                g.drawString("们再赠送你一个技能", 3, 180, Graphics.LEFT | Graphics.TOP);
                break;
            case 3:
                g.drawString("2元购买二段蹦！", 3, 155, Graphics.LEFT | Graphics.TOP);
                break;
            case 4:
                g.drawString("2元购买进入最后一关", 3, 155, Graphics.LEFT | Graphics.TOP);
                g.drawString("权限", 3, 180, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                break;
        }
    }

    private void drawCoinPurchase(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Screen 20, reached from the first store entry; the loader is set up with code 4.
        if (hero == null) {
            GameState.loader.load((byte) 4);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // The 40000 coins are added to the player's money only. They are not written to
                // the "stage" record here.
                player.addGold(40000);
                hero = null;
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }
        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
            hero = null;
        }
    }

    /**
     * Screen 18, reached from drawReturnConfirm and from the third status menu entry. Key 17 saves
     * only when hasWeapon is set and otherwise opens purchase screen 22; key 18 leaves through the
     * wait screen without writing a save.
     */
    private void drawOverwriteConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameUtil.drawText(g, "是否覆盖以前记录?", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff, 0xffffff);
        GameUtil.drawText(g, "是", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xff, 0xffffff);
        GameUtil.drawText(g, "否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xff, 0xffffff);
        if (this.isPressed((byte) 17)) {
            setScreen(hasWeapon ? (byte) START_RELOAD : (byte) STATE_PURCHASE_A);
            this.clearInput();
        } else if (this.isPressed((byte) 18)) {
            setScreen((byte) STATE_WAIT);
            this.clearInput();
        }
    }
    /**
     * 返回选择界面
     * @param g
     */
    private void drawReturnConfirm(Graphics g) {
        // Nothing is cleared first, so the question is drawn over whatever the last play frame
        // left. Key 17 moves on to the overwrite prompt and key 18 resumes play.
        GameUtil.drawText(g, "是否返回主菜单?", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff, 0xffffff);
        GameUtil.drawText(g, "是", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xff, 0xffffff);
        GameUtil.drawText(g, "否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xff, 0xffffff);
        if (this.isPressed((byte) 17)) {
            setScreen((byte) 18);
            this.clearInput();
        } else if (this.isPressed((byte) 18)) {
            setScreen(STATE_SCENE);
            this.clearInput();
        }
    }
    /**
     * 返回主菜单前的等待界面
     * @param g
     */
    private void drawWaitScreen(Graphics g) {
        // Teardown is spread over frames: assets are cleared at count 3, gc runs at 5, and the
        // flow finishes at 12. Each heavy step gets its own frame, and the progress bar repaints
        // in between. waitStep is reset on exit so the next visit starts from 0.
        switch (waitStep) {
            case 3:
                clearAssets();
                break;
            case 5:
                System.gc();
                break;
            case 12:
                waitDone = true;
                break;
            default:
                break;
        }
        // On the frame where waitStep reaches 12 the screen is left before drawing, so the bar is
        // drawn on 12 frames, for steps 0 to 11, and then the main menu opens.
        if (waitDone) {
            waitStep = 0;
            waitDone = false;
            setScreen((byte) 2);
        } else {
            waitStep++;
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("请等待……", 120, 100, Graphics.HCENTER | Graphics.TOP);
            // The bar grows 10 px per frame and is capped at 10 steps, so it is 100 px wide at
            // most. Example: waitStep 4 gives a 40 px bar starting at x = 70.
            g.fillRect(70, 150, (waitStep > 10 ? 10 : waitStep) * 10, 5);
        }
    }

    /**
     * 保存游戏后返回主菜单
     * @param g
     */
    private void drawSaveScreen(Graphics g) {
        // Same frame schedule as drawWaitScreen with one extra step: saveGame runs at step 0,
        // before clearAssets at step 3 drops the player and the arrays it reads. Run after step 3,
        // saveGame would dereference a null player.
        switch (waitStep) {
            case 0:
                saveGame();
                break;
            case 3:
                clearAssets();
                break;
            case 5:
                System.gc();
                break;
            case 12:
                waitDone = true;
                break;
            default:
                break;
        }
        if (waitDone) {
            waitStep = 0;
            waitDone = false;
            setScreen((byte) 2);
        } else {
            waitStep++;
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("请等待……", 120, 100, Graphics.HCENTER | Graphics.TOP);
            // The bar is capped at 10 steps, so it stays full at 100 pixels while the last steps
            // finish.
            g.fillRect(70, 150, (waitStep > 10 ? 10 : waitStep) * 10, 5);
        }
    }

    /**
     * 读取继续游戏的存档
     * 
     * @param g
     */
    private void drawLoadScreen(Graphics g) {
        // The record is read again on every frame of the load, so saveData is refreshed before
        // each step; step 1 parses the copy read on its own frame.
        saveData = GameUtil.record(true, null, "continue");
        if (saveData == null) {
            // With no saved game the player goes straight back to the main menu.
            setScreen((byte) 2);
        } else {
            drawContinueLoading(g);
        }
    }
    
    private void drawContinueLoading(Graphics g) {
        // Loading runs one step per frame, keyed by continueStep. Steps 7 to 11 do nothing, so the bar
        // fills up. Step 12 sets continueLoaded, which leaves the screen on that same frame.
        switch (continueStep) {
            // Step 0 drops everything from the previous session and then loads the player's
            // animation and sheet, which step 1 needs to build the Player.
            case 0:
                clearAssets();
                playerAnimation = GameUtil.loadAnimation("/ani_actor.dat");
                playerImage = GameUtil.loadImage("/aa.png");
                break;
            case 1:
                DataInputStream dis;
                ByteArrayInputStream bis = new ByteArrayInputStream(saveData);
                dis = new DataInputStream(bis);
                try {
                    // Field order must match the layout written by the save. The chapter and
                    // section are read first because loadMap runs right after them, and the Player
                    // is built only once the map exists.
                    chapter = dis.readInt();
                    section = dis.readInt();
                    loadMap();
                    player = new Player(playerAnimation, viewport, currentLevel);
                    player.playerX = dis.readInt();
                    player.playerY = dis.readInt();
                    player.gold = dis.readInt();
                    player.health = dis.readInt();
                    player.maxHealth = dis.readInt();
                    player.energy = dis.readInt();
                    player.maxEnergy = dis.readInt();
                    player.playerLevel = dis.readInt();
                    player.tileX = dis.readInt();
                    player.tileY = dis.readInt();
                    player.experience = dis.readInt();
                    player.levelUpExperience = dis.readInt();
                    player.attackPressed = dis.readBoolean();
                    // The number of pairs read comes from the lengths of equipment and
                    // player.inventory. The record must hold exactly that many int pairs, in this
                    // order.
                    for (int i = 0; i < equipment.length; i++) {
                        equipment[i][0] = dis.readInt();
                        equipment[i][1] = dis.readInt();
                    }
                    for (int i = 0; i < player.inventory.length; i++) {
                        player.inventory[i][0] = dis.readInt();
                        player.inventory[i][1] = dis.readInt();
                    }
                } catch (IOException e) {
                    // A short or damaged record stops the parse here; fields read so far keep
                    // their new values and the rest keep what the new Player or the existing
                    // equipment arrays held.
                    e.printStackTrace();
                }
                break;
            case 2:
                // Step 2 loads the images shared by every stage plus the backdrops for the saved
                // chapter and section.
                loadSceneImages();
                break;
            case 3:
                loadTiles();
                break;
            case 4:
                // Step 4 builds the Level and Viewport again and then the stage's actors.
                // loadEnemies gets false, so the stage file's start position is skipped and the
                // saved player stays where step 1 put it.
                loadMap();
                loadEnemies(false);
                break;
            case 5:
                // The swing is built after the player exists and before applyEquipment, which sets
                // swing.animation and recomputes attack and defense from the loaded equipment.
                swing = new WeaponSwing(swingAnimation, viewport, player);
                applyEquipment();
                break;
            case 6:
                // viewport is aimed first, because player.setViewOffset reads the scroll back
                // from Viewport.
                viewport.follow(player.playerX, player.playerY, 80, 80);
                player.setViewOffset(Viewport.getScrollX(), Viewport.getScrollY());
                break;
            case 12:
                // A loaded game does not show the chapter 1 opening dialogue again.
                introDialogPending = false;
                continueLoaded = true;
                break;
            default:
                break;
        }
        // continueStep and continueLoaded are reset before leaving, so a later load starts again from
        // step 0.
        if (continueLoaded) {
            continueStep = 0;
            continueLoaded = false;
            setScreen(STATE_SCENE);
            return;
        }
        continueStep++;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 100, Graphics.HCENTER | Graphics.TOP);
        // Width is 10 pixels per step, capped at 100: step 7 gives a 70 pixel bar starting at x =
        // 70.
        g.fillRect(70, 150, (continueStep > 10 ? 10 : continueStep) * 10, 5);
    }

// Game scene: main menu, shop, and core gameplay loop

    // Paint about screen
    private void drawAbout(Graphics g) {
        // Screen 15. Key 17 closes the text, returns to the main menu and resets the scroll and
        // the clip before returning, so no part of the panel is drawn on that frame.
        if(super.isPressed((byte) 17))
        {
            super.closeAbout();
            super.setScreen((byte) 2);
            super.repaint();
            super.textScroll = 0;
            g.setClip(0, 0, 240, 320);
            return;
        }
        // Paint frame
        g.drawImage(super.panelImage, super.panelX, 130, 20);
        
        // Anchor 17 is TOP | HCENTER, so the title is centred on x = 182 over the panel; anchor 36
        // on the label below is BOTTOM | LEFT, pinning it to the bottom-left corner.
        GameUtil.drawText(g, "\u5173  \u4e8e", 182, 140, 17, 0xcccccc, 0xff);
        g.setColor(255, 0, 0);
        g.drawString("\u786e\u5b9a", 2, 318, 36);           // OK
        
        // about
        super.drawMultiline(g, super.aboutText, 140, 155);
        
    }

    // Paint help screen
    private void drawHelp(Graphics g) {
        // Screen 14; it works like drawAbout but shows helpText and closes through closeHelp.
        if(super.isPressed((byte) 17))
        {
            super.closeHelp();
            super.setScreen((byte) 2);
            super.repaint();
            super.textScroll = 0;
            g.setClip(0, 0, 240, 320);
            return;
        }
        // Paint frame
        g.drawImage(super.panelImage, super.panelX, 130, 20);
        
        GameUtil.drawText(g, "\u6e38\u620f\u5e2e\u52a9", 182, 140, 17, 0xcccccc, 0xff);
        g.setColor(255, 0, 0);
        g.drawString("\u786e\u5b9a", 2, 318, 36);           // OK
        
        // help 
        super.drawMultiline(g, super.helpText, 140, 155);
        
    }

    // Paint sound settings
    private void drawSound(Graphics g) {
        // Screen 13. Key 17 returns to the menu at once; keys 10 and 12 set the shared
        // GameConfig.soundOn flag, which drawGameFrame reads on every play frame to start or stop
        // the music.
        if(super.isPressed((byte) 17))
        {
            super.setScreen((byte) 2);
            super.repaint();
            return;
        }

        // Input handling
        if(super.isPressed((byte) 10))
            GameConfig.soundOn = true;
        else
        if(super.isPressed((byte) 12))
            GameConfig.soundOn = false;

        // Paint frame
        g.drawImage(super.panelImage, super.panelX, 130, 20);
        
        g.setColor(255, 255, 0);
            g.drawString("\u58f0\u97f3", 182, 150, 17);        // Sound
        
        // The chosen option is drawn white and the other grey (0x888888), so only the colour shows
        // the current setting.
        g.setColor(GameConfig.soundOn ? 0xffffff : 0x888888);
            g.drawString("\u5f00", 162, 220, 17);              // on
        
        g.setColor(!GameConfig.soundOn ? 0xffffff : 0x888888);
                g.drawString("\u5173", 202, 220, 17);          // off
        
        g.setColor(255, 0, 0);
            g.drawString("\u786e\u5b9a", 2, 318, 36);           // OK
        
    }


    // Paint main game frame
    private void drawGameFrame(Graphics g) {
        
        
        // Turn off BGM if sound disabled
        if(GameConfig.soundOn) {
            // The flag is checked on every play frame, so a change made on the sound screen takes
            // effect as soon as play resumes.
            super.soundPlayer.setMusicOn(true);
        } else {
            super.soundPlayer.stop();
        }
        
        // The calls run in painting order: map first, then enemies, merchants, items and the
        // player, then attack effects, with the HUD and any popup last so they sit on top.
        // checkPortals follows updatePlayer so it tests the position moved this frame.
        paintScene(g);
        drawEnemies(g);
        drawMerchantLayer(g);
        drawGroundItems(g);
        updatePlayer(g);
        drawPlayerAttacks(g);
        checkPortals();
        drawHud(g);
        checkPopup(g);
        
        // Key 17 opens the return-to-menu prompt (screen 17) and key 18 the store (screen 21);
        // both are tested after the whole frame has run.
        if(super.isPressed((byte) 17))
        {
            super.setScreen((byte) 17);
            super.repaint();
        }
        
        if(super.isPressed((byte) 18))
        {
            super.setScreen((byte) 21);
            super.repaint();
        }
        
    }


    // Paint main menu
    private void drawMainMenu(Graphics g) {
        // Screen 2. The sky, the title at titleY and the menu panel at panelX are drawn first;
        // menu rows sit 25 pixels apart from y = 140.
        g.drawImage(super.skyImage,       0,         0,         20);
        g.drawImage(super.titleImage,    22,   super.titleY,         20);
        
        g.drawImage(super.panelImage,         super.panelX,   130,       20);
        
        for(int i = 0; i < super.menuItems.length; i++)
        {
            
            GameUtil.drawText(g, super.menuItems[i], super.panelX + 52, 140 + i * 25, 17, 0xcccccc, 0xff);
            
        }
        
        g.setColor(0x0000ff);
        // The blue selection box follows menuIndex in 25 pixel steps, 5 pixels above its text row.
        g.drawRect(140, 135 + super.menuIndex * 25, 84, 22);
        
        // Menu input
        
        if(super.isPressed((byte) 2) || super.isPressed((byte) 11))
        {
            // Keys 2 and 11 move up and keys 8 and 13 move down, wrapping at both ends of
            // menuItems.
            super.menuIndex--;
            if(super.menuIndex < 0)
                super.menuIndex = super.menuItems.length - 1;
        }
        if(super.isPressed((byte) 8) || super.isPressed((byte) 13))
        {
            super.menuIndex++;
            if(super.menuIndex > super.menuItems.length - 1)
                super.menuIndex = 0;
        }

        // A true result means an entry was chosen, so the highlight goes back to the first row for
        // the next visit.
        if(handleMenuInput())
        {
            super.menuIndex = 0;
            super.repaint();
        }
    }

    // Handle menu keys
    private boolean handleMenuInput() {
        // Returns at once with no key down. Any key asks for a repaint, but only fireKey runs the
        // highlighted entry and makes the result true.
        if(super.keyState == 0)
            return false;
        boolean flag = false;
        if(super.isPressed(super.fireKey))
        {
            selectMenuItem();
            flag = true;
        }
        super.repaint();
        return flag;
    }

    // Run the selected main menu entry
    private void selectMenuItem() {
        // Entry 0 starts a new game only when the "jihuo" record exists and its first byte is 77;
        // otherwise it opens activation screen 29. Menu art is released only before the loading
        // screens (new game and continue), since the sound, help and about screens still draw the
        // panel image.
        switch(super.menuIndex)
        {
        case 0:
            byte record[] = GameUtil.record(true, null, "jihuo");
            if(record != null && record[0] == 77)
            {
                resetGameState();
                super.releaseMenuArt();
                super.setScreen((byte) 4);
            } else
            {
                super.setScreen((byte) 29);
            }
            break;

        case 1:
            super.releaseMenuArt();
            super.setScreen((byte) 12);
            break;

        case 2:
            super.setScreen((byte) 13);
            break;

        case 3:
            super.setScreen((byte) 14);
            break;

        case 4:
            super.setScreen((byte) 15);
            break;

        case 5:
            // The last entry only sets exitRequested; the screen itself stays unchanged.
            super.exitRequested=true;
            break;
        }
    }

    // Paint splash / intro screen
    private void drawIntro(Graphics g) {
        // Screen 1, driven by introPhase. Phase 0 slides introImage1 left 10 pixels a frame until
        // introX reaches 0; for example introX 30 becomes 0 after three frames and the phase
        // changes on the fourth.
        g.drawImage(super.sceneImage, 0, 0, 20);
        switch(introPhase)
        {
        case 0:
            if(super.introX > 0)
            {
                super.introX -= 10;
            } else
            {
                introPhase = 1;
            }
            g.drawImage(super.introImage1, super.introX, 110, 20);
            break;

        case 1:
            g.drawImage(super.introImage1, super.introX, 110, 20);
            // Phase 1 lowers the title 10 pixels a frame until titleY is 20 or more, then phase 2
            // waits for a key.
            if(super.titleY < 20)
            {
                super.titleY += 10;
            } else
            {
                introPhase = 2;
                super.repaint();
            }
            g.drawImage(super.introImage2, 22, super.titleY, 20);
            break;

        case 2:
            // Any nonzero keyState ends the wait, the same test handleMenuInput uses to detect no
            // input.
            if(super.keyState != 0)
            {
                introPhase = 3;
                super.repaint();
            }
            g.drawImage(super.introImage1, super.introX, 110, 20);
            g.drawImage(super.introImage2, 22, super.titleY, 20);
           
            g.setColor(255, 0, 0);
            // frameCount % 5 < 3 shows the prompt on three frames out of every five, so it blinks.
            if(GameConfig.frameCount % 5 < 3)
                
                GameUtil.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 280, 17, 0xcccccc, 0xff);
                
            break;

        case 3:
            // Phase 3 slides introImage1 back off to the right until introX reaches 250.
            if(super.introX < 250)
            {
                super.introX += 10;
            } else
            {
                introPhase = 4;
            }
            g.drawImage(super.introImage1, super.introX, 110, 20);
            g.drawImage(super.introImage2, 22, super.titleY, 20);
            break;

        case 4:
            g.drawImage(super.introImage2, 22, super.titleY, 20);
            g.drawImage(super.introImage3, super.panelX, 130, 20);
           
            for(int i = 0; i < super.menuItems.length; i++)
                GameUtil.drawText(g, super.menuItems[i], super.panelX + 52, 140 + i * 25, 17, 0xcccccc, 0xff);
                        
            // Phase 4 moves the menu panel left 10 pixels a frame and hands over to the main menu
            // once panelX is 130 or less, where drawMainMenu draws the panel in the same place.
            if(super.panelX > 130)
            {
                super.panelX -= 10;
            } else
            {
                super.setScreen((byte) 2);
            }
            break;
        }
    }

    // Flow: logo_0 -> wait -> logo_1 -> wait -> main menu
    private void drawLogos(Graphics g) {
        
        
        // The phase advances after 20 frames or on a key 14 press. When the phase reaches 2 the
        // logo reference is dropped and the intro opens.
        if(super.isPressed((byte) 14) || logoFrames >= 20)
        {
            logoFrames=0;
            logoPhase++;
            if(logoPhase >= 2)
            {if(logoImage != null)
                {	
                   logoImage = null;
                }
                super.setScreen((byte) 1);
                super.repaint();
                // loaded is cleared on the way out because the new-game loader reads the same flag
                // to know when it has finished.
                loaded = false;
                return;
            } else
            {
                loaded = false;
            }
        }
        
        // loaded is cleared whenever the phase advances, so each logo image is loaded exactly once
        // per phase.
        if(!loaded)
        {
            switch(logoPhase)
            {
            case 0:
                logoImage = GameUtil.loadImage("/logo_0.png");
                loaded = true;
                break;

            case 1:
                logoImage = GameUtil.loadImage("/logo_1.png");
                loaded = true;
                break;

            case 2:
                logoImage = GameUtil.loadImage("/logo_2.png");
                loaded = true;
                break;
            }
        }
        
        // Each logo is drawn centred (anchor 3 is HCENTER | VCENTER) on a white screen on the
        // frame it is loaded; the reference is then dropped, so later frames of the phase skip
        // this block.
        if(logoImage != null)
        {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(logoImage, 120, 160, 3);
                logoImage = null;
        }
        logoFrames++;
    }

    // Paint quit / restart confirm dialog
    private void drawRestartConfirm(Graphics g) {
        
        // Screen 11, reached when the chapter 5 ending dialogue closes. Key 17 resets to a new
        // game and opens the new-game loader, screen 4; key 18 leaves through the wait screen to
        // the main menu.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x666666);
        g.drawString("\u793a\u4f8b\u516c\u53f8\u7248\u6743\u6240\u6709", 120, 2, 17);
        g.drawString("www.game.example", 150, 2, 17);
        g.setColor(255, 0, 0);
        g.drawString("\u662f\u5426\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\uff1f", 120, 160, 17);
        g.setColor(255, 255, 255);
        // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the two answers sit in the
        // bottom corners.
        g.drawString("\u786e\u5b9a", 0, 319, 36);
        g.drawString("\u53d6\u6d88", 239, 319, 40);
        
        if(super.isPressed((byte) 17))
        {
            resetGameState();
            super.setScreen((byte) 4);
        }
        if(super.isPressed((byte) 18))
        {
            super.setScreen(STATE_WAIT);
        }
        
    }

    // Reset to new-game state
    private void resetGameState() {
        // Puts the base fields back to a new game: the opening dialogue is pending again and play
        // starts at chapter 1 section 1. Player stats are not touched here; the new-game loader
        // creates a fresh Player from the stage file.
        introDialogPending    = true;
        super.chapter  = 1;
        super.section    = 1;
        // Six slots, one per equipment kind as drawWearPanel places them: slot 0 for types 1 to 3,
        // then types 4, 5, 6, 7 and 8. A new game starts with type 1 level 1 in slot 0 and type 4
        // level 1 in slot 1.
        super.equipment     = new int[][] {
                {1,1},{4,1},{0,0},{0,0},{0,0},{0,0}
        };
    }

    // Paint generic in-game dialog box
    private void drawMessageBox(Graphics g) {
        // Screen 10, opened when a portal is entered. The lines start at y = 40 and are
        // GameConfig.lineSpacing apart, shifted up by textScroll. Key 14 or 5 clears the text and
        // opens screen 7, which loads the portal's target.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffff00);
        for(int i = 0; i < super.textLines.length; i++)
        {
            g.drawString(super.textLines[i], 80, 40 + i * GameConfig.lineSpacing - super.textScroll, 20);
        }
        g.setColor(0xff0000);
        g.drawString("\u786e\u5b9a", 120, 290, 17);                  // OK
        if(super.isPressed((byte) 14) || super.isPressed((byte) 5))
        {
            super.textLines = null;
            super.clearText();
            super.setScreen((byte) 7);
            super.textScroll = 0;
            super.repaint();
        }
    }
    /**
     * Screen 9, opened by a touching merchant. The scene and HUD are painted underneath, then the
     * 150 by 165 panel at (50, 80). drawMerchantLayer is not called here, so restock does not run
     * while the shop is open and the stock stays fixed.
     */
    private void drawShopPanel(Graphics g)
    {
        paintScene(g);
        drawHud(g);
        g.setColor(0x515151);
        g.fillRect(50, 80, 150, 165);
        g.setColor(0);
        g.drawRect(50, 80, 150, 165);
        g.setColor(0xffffff);
        g.drawRect(51, 81, 148, 163);
        // shopPage 0 is the sell list and 1 the buy list; keys 10 and 12 switch between them from
        // either list.
        switch(shopPage)
        {
        case 0:
            
            drawSellMenu(g);
            return;

        case 1:
            drawBuyMenu(g);
            break;
          
        }
        
    }
    private void drawBuyMenu(Graphics g)
    {
        
        drawBuyList(g);
        // buyStep 0 is browsing and 1 the confirmation. The list is drawn first in both, so
        // itemStats belongs to the highlighted row when the confirmation reads it.
        switch(buyStep)
        {
        case 0:
            // Keys 13 and 11 move through merchants[0].stock with wrap-around; with seven rows,
            // key 13 on row 6 goes to row 0.
            if(super.isPressed((byte) 13))
            {
                shopCursor++;
                if(shopCursor >= merchants[0].stock.length)
                    shopCursor = 0;
            }
            if(super.isPressed((byte) 11))
            {
                shopCursor--;
                if(shopCursor < 0)
                    shopCursor = merchants[0].stock.length - 1;
            }
            
            if(super.isPressed(super.fireKey))
            {
                buyStep = 1;
                super.repaint();
            }
            
            if(super.isPressed((byte) 10))
            {
                shopPage = 0;
                shopCursor = 0;
            }
            
            if(super.isPressed((byte) 12))
            {
                shopPage = 1;
                
            }
            
            // Key 18 closes the shop from the list; inside the confirmation the same key only
            // answers no.
            if(super.isPressed((byte) 18))
            {
                super.setScreen(STATE_SCENE);
                return;
            }
            break;
        case 1:
            drawBuyResult(g);
            break;
        }
    }
    
    private void drawBuyResult(Graphics g)
    {
        g.setColor(0x515151);
        g.fillRect(60, 120, 80, 50);
        g.setColor(0);
        g.drawRect(60, 120, 80, 50);
        g.setColor(0xffffff);
        
        g.drawRect(61, 121, 78, 48);
        g.setColor(0xff0000);
        // A messageTimer of 0 or less means the question is showing. A confirmed answer sets it to
        // 20, and the else branch then shows the result for 20 frames before returning to
        // browsing.
        if(messageTimer <= 0)
        {
            if(GameConfig.frameCount % 5 < 3)
            {
                
                g.drawString("\u786e\u5b9a\u8d2d\u4e70", 100, 125, 17);
            }
            g.drawString("\u662f", 80, 145, 17);
            g.drawString("\u5426", 120, 145, 17);
            
            // "yes" confirmed
            if(super.isPressed(super.fireKey))
            {
                // Only the first two list entries are stackable consumables: buying one adds to a
                // potion count and decrements the slot's stock count rather than clearing the
                // slot. itemStats[0] is the price, refreshed by drawBuyList each frame for the
                // row under the cursor, so it must run before this check.
                if((shopCursor == 0 || shopCursor == 1) && player.gold < itemStats[0])
                {
                    statusMessage = "\u94b1\u4e0d\u591f";
                } else
                if((shopCursor == 0 || shopCursor == 1) && player.gold >= itemStats[0])
                {
                    statusMessage = "\u8d2d\u4e70\u6210\u529f";
                    if(shopCursor == 0)
                        player.healthPotions++;
                    else
                        player.energyPotions++;
                    player.gold-=itemStats[0];
                    // Rows 0 and 1 stay in the list and count down; the count drawItem shows for
                    // item types 9 and 10 comes from these same two rows.
                    merchants[0].stock[shopCursor][1]--;
                    
                } else
                if(shopCursor > 1)
                {
                    // later entries go into the first empty carry slot
                    for(int j = 0; j < player.inventory.length; j++)
                    {
                        // The loop stops at the first empty slot (type 0): there it either reports
                        // too little gold or moves the item in. Each full slot passed before it
                        // writes the bag-full message, which stands only if no empty slot follows.
                        // With slots full then empty, slot 0 sets bag full and slot 1 takes the
                        // item, so the message becomes success.
                        if(player.inventory[j][0] == 0)
                        {
                            if(player.gold < itemStats[0])
                            {
                                statusMessage = "\u94b1\u4e0d\u591f";
                                break;
                            }
                            player.inventory[j][0] = merchants[0].stock[shopCursor][0];
                            player.inventory[j][1] = merchants[0].stock[shopCursor][1];
                            // The merchant's row is emptied, so buying this row again finds type 0
                            // until restock refills it on the play screen.
                            merchants[0].stock[shopCursor][0] = 0;
                            merchants[0].stock[shopCursor][1] = 0;
                            player.gold -= itemStats[0];
                            statusMessage = "\u8d2d\u4e70\u6210\u529f";
                            break;
                        }
                        statusMessage = "\u643a\u5e26\u7bb1\u6ee1";
                    }
                }
                // The cursor goes back to row 0 after every confirmed answer, successful or not.
                shopCursor = 0;
                messageTimer = 20;
                super.repaint();
            }
            
            // "no" chosen
            if(super.isPressed((byte) 18))
            {
                buyStep = 0;
                messageTimer = 0;
                super.repaint();
            }
            
            g.setColor(0xffff00);
            g.drawString("\u8fd4\u56de", 198, 240, 40);                  // back
        } else
        {
            // messageTimer-- compares before decrementing: from 20 the message shows on frames
            // with values 20 down to 2, and on value 1 the dialog closes, 20 frames in all.
            if(messageTimer-- <= 1)
            {
                buyStep = 0;
                messageTimer = 0;
                super.repaint();
            }
            g.drawString(statusMessage, 100, 145, 17);
        }
    }
    
    /**
     * Draws the buy list with the buy tab white and the sell tab grey. Rows are 25 pixels apart
     * from y = 100, and the details of the highlighted row are drawn at fixed positions to the
     * right of the icons.
     */
    private void drawBuyList(Graphics g)
    {
        
        g.setColor(0xffffff);
        g.drawString("\u4e70", 115, 83, 20);
        // buy
        g.setColor(0x666666);
        g.drawString("\u5356", 75, 83, 20);
        // sell
        for(int i = 0; i < merchants[0].stock.length; i++)
        {
            // drawItem draws every row, and a row whose type is outside 1 to 10 shows no icon.
            drawItem(g, merchants[0].stock[i][0], merchants[0].stock[i][1], 55, 100 + i * 25);
            
            if(shopCursor != i)
                continue;
            
            // itemStats is recomputed every frame for the highlighted row only; the buy confirm
            // dialog reads it afterwards, so this loop has to run before it.
            itemStats = ItemDrop.getItemStats(merchants[0].stock[i][0], merchants[0].stock[i][1]);
           
            
            g.setColor(0xffffff);
            g.drawString(ItemDrop.getItemName(merchants[0].stock[i][0], merchants[0].stock[i][1]), 95, 100, 20);
            g.setColor(0xff0000);
            // Attack, defense, price, health and energy come from itemStats indices 1, 2, 0, 3 and
            // 4.
            g.drawString("\u653b+ " + itemStats[1], 95, 120, 20); // attack
            g.setColor(65280);
            g.drawString("\u9632+ " + itemStats[2], 95, 140, 20);  // defense
           
            g.setColor(0xfc00ff);
            g.drawString("\u4ef7\u94b1\uff1a" + itemStats[0], 85, 160, 20);
            
            g.setColor(0x000FFF);
            g.drawString("\u8840+ " + itemStats[3], 85, 180, 20); // hp
            g.drawString("\u9b54+\uff1a" + itemStats[4], 85, 200, 20); // mp
               
            g.setColor(0x0000ff);
            
            // For type 7 the level decides which skill name is shown: levels up to 3 name the wave
            // and 4 to 6 the lightning, the same split applyEquipment and the pose handlers use.
            if(merchants[0].stock[i][0] == 7 && merchants[0].stock[i][1] <= 3)
            {
                g.drawString("\u5200\u82b1\u653b\u51fb", 85, 220, 20);
            }
            else if(merchants[0].stock[i][0] == 7 && merchants[0].stock[i][1] <= 6)
            {
                g.drawString("\u95ea\u7535\u653b\u51fb", 85, 220, 20); 
            }
        }
    
        g.setColor(0xff0000);
        
        
        // Rows 0 and 1 get a narrower 10 pixel frame at x = 54; other rows get a 20 by 20 frame
        // around the icon.
        if(shopCursor > 1)
            g.drawRect(55, 100 + shopCursor * 25, 20, 20);
        else
            g.drawRect(54, 100 + shopCursor * 25, 10, 20);
        
        g.setColor(0xffff00);
        g.drawString("\u8fd4\u56de", 198, 240, 40);              // "back"
    }
    private void drawSellMenu(Graphics g)
    {
        
        drawSellList(g);
        
        // Same two-step flow as the buy menu, over player.inventory. Here backKey closes the shop,
        // where the buy list uses key 18.
        switch(sellStep)
        {
        case 0:
            if(super.isPressed((byte) 13))
                {
                    shopCursor++;
                    // Cursor wraps around the carry slots in the same way; this index is later
                    // used directly into player.inventory when selling.
                    if(shopCursor >= player.inventory.length)
                    shopCursor = 0;
                }
                
                
                if(super.isPressed((byte) 11))
                {
                    shopCursor--;
                    if(shopCursor < 0)
                    shopCursor = player.inventory.length - 1;
                }
                
                
                if(super.isPressed(super.fireKey))
                {
                    sellStep=1;
                    super.repaint();
                }
                
                
                if(super.isPressed((byte) 10))
                {
                    shopPage = 0;
                    shopCursor = 0;
                }
                
                
                if(super.isPressed((byte) 12))
                {
                    shopPage = 1;
                }
                
                
                if(super.isPressed(super.backKey))
                {
                    super.setScreen(STATE_SCENE);
                    super.repaint();
                    return;
                }
            break;
        case 1:
            drawSellResult(g);
            break;
        }
    }
    
    private void drawSellResult(Graphics g)
    {
        g.setColor(0x515151);
        g.fillRect(60, 120, 80, 50);
        g.setColor(0);
        g.drawRect(60, 120, 80, 50);
        g.setColor(0xffffff);
        g.drawRect(61, 121, 78, 48);
        g.setColor(0xff0000);
        // Uses the same question-then-message timer as drawBuyResult.
        if(messageTimer <= 0)
        {
            if(GameConfig.frameCount % 5 < 3)
                g.drawString("\u786e\u5b9a\u5356\u51fa", 100, 125, 17);
            
            g.drawString("\u662f", 80, 145, 17);
            
            g.drawString("\u5426", 120, 145, 17);
            
            if(super.isPressed(super.fireKey))
            {
                // sell
                if(player.inventory[shopCursor][0] == 0)
                {
                    statusMessage = "\u65e0\u9053\u5177";
                }
                else
                {
                    // A slot counts as empty when its type is 0, so clearing the type is what
                    // frees it; the level value stays stored.
                    player.inventory[shopCursor][0] = 0;
                    player.inventory[shopCursor][0] = 0;
                    // The sale price is itemStats[0], computed by drawSellList earlier in this
                    // frame for this same inventory slot.
                    player.addGold(itemStats[0]);
                    statusMessage = "\u5356\u51fa\u6210\u529f";
                   
                }
            // After any confirmed answer the cursor returns to slot 0 and the result shows for 20
            // frames.
            shopCursor = 0;
            messageTimer = 20;
            super.repaint();
        }

                
        // "no" chosen
                if(super.isPressed((byte) 18))
                {
                    // Key 18 answers no and returns to browsing without changing the inventory.
                    sellStep = 0;
                    messageTimer = 0;
                    super.repaint();
                }
                
                g.setColor(0xffff00);
                g.drawString("\u8fd4\u56de", 198, 240, 40);                  // back
            } else
            {
                if(messageTimer-- <= 1)
                {
                    sellStep = 0;
                    messageTimer = 0;
                    super.repaint();
                }
                g.drawString(statusMessage, 100, 145, 17);
            }
    }

    /**
     * Draws the carried items with the sell tab highlighted. Every slot gets a white outline so
     * empty ones stay visible, the red cursor frame goes on last, and the highlighted slot's stats
     * are kept in itemStats as the sale price.
     */
    private void drawSellList(Graphics g) {
        g.setColor(0x666666);
        g.drawString("买", 115, 83, 20);
        g.setColor(0xffffff);
        g.drawString("卖", 75, 83, 20);

        for (int i = 0; i < player.inventory.length; i++) {
            drawItem(g, player.inventory[i][0], player.inventory[i][1], 55, 100 + i * 25);
            g.setColor(0xffffff);
            g.drawRect(55, 100 + i * 25, 20, 20);
            if (shopCursor == i) {
                itemStats = ItemDrop.getItemStats(player.inventory[i][0], player.inventory[i][1]);
                g.setColor(0xffffff);
                g.drawString(ItemDrop.getItemName(player.inventory[i][0], player.inventory[i][1]), 95, 100, 20);
                g.setColor(0xff0000);
                g.drawString("攻+ " + itemStats[1], 95, 120, 20);
                g.setColor(0x00ff00);
                g.drawString("防+ " + itemStats[2], 95, 140, 20);
                g.setColor(0xfc00ff);
                g.drawString("价钱：" + itemStats[0], 85, 160, 20);
                g.setColor(0x0fff);
                g.drawString("血+ " + itemStats[3], 85, 180, 20);
                g.drawString("魔+：" + itemStats[4], 85, 200, 20);
                g.setColor(0x0000ff);
                if (player.inventory[i][0] == 7 && player.inventory[i][1] <= 3) {
                    g.drawString("刀花攻击", 85, 220, 20);
                } else if (player.inventory[i][0] == 7 && player.inventory[i][1] <= 6) {
                    g.drawString("闪电攻击", 85, 220, 20);
                }
            }
        }

        g.setColor(0xff0000);
        g.drawRect(55, 100 + shopCursor * 25, 20, 20);
        g.setColor(0xffff00);
        g.drawString("返回", 198, 240, 40);
    }

    private void drawMerchantLayer(Graphics g) {
        drawMerchants(g);
    }

    private void drawMerchants(Graphics g) {
        for (int i = 0; i < merchants.length; i++) {
            // Every merchant is updated before its active check, so inactive merchants still advance
            // each frame.
            merchants[i].update();
            if (!merchants[i].isActive()) {
                continue;
            }
            // Anchor 0x21 is BOTTOM | HCENTER, so posX and posY are the merchant's foot point; the
            // trade prompt is drawn 70 pixels above it.
            g.drawImage(merchantImage, merchants[i].posX, merchants[i].posY, 0x21);
            boolean hit = merchants[i].touches(player);
            if (hit) {
                g.setColor(0xff0000);
                // Showing the trade prompt and reading key 16 only happen while the merchant touches
                // the player, so the trade command can only be sent in range.
                g.drawString("按#交易", merchants[i].posX, merchants[i].posY - 70, 0x11);
                if (isPressed((byte) 16)) {
                    // Screen 9 opens the shop with whatever shopPage and shopCursor were left from
                    // the last visit.
                    setScreen((byte) 9);
                }
            }
            // The slots are rolled again on every frame for each active merchant.
            restock(merchants[i]);
        }
    }

    /**
     * Refills stock rows 2 and up with a random item; rows 0 and 1 are left alone, so their counts
     * change only through purchases. The type comes from GameUtil.randomRange(1, 8); types 1 to 3
     * then get a level from randomRange(1, 3) and types 4 to 8 from randomRange(1, 6).
     */
    private static void restock(Merchant b) {
        for (int t = 2; t < b.stock.length; t++) {
            b.stock[t][0] = GameUtil.randomRange(1, 8);
            switch (b.stock[t][0]) {
                case 1: case 2: case 3:
                    b.stock[t][1] = GameUtil.randomRange(1, 3);
                    break;
                case 4: case 5: case 6: case 7: case 8:
                    b.stock[t][1] = GameUtil.randomRange(1, 6);
                    break;
            }
        }
    }

    /**
     * Screen 8. Only chapters 1 and 5 have dialogue cases; in any other chapter only the grey box
     * is drawn.
     */
    private void drawDialogue(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(2, 54, 236, 66);
        switch (chapter) {
            case 1:
                // dialogueStep 0 refreshes the portrait when the speaker changes and moves to step
                // 1 on the same frame; step 1 draws the page and acts on pageAction once drawPage
                // reports true.
                switch (dialogueStep) {
                    case 0:
                        if (hasSpeakerChanged()) {
                            switch (speaker) {
                                // Speakers 1 and 2 pick their portraits and 3 shows none; any
                                // other value keeps the previous portrait.
                                case 1: portrait = portrait1; break;
                                case 2: portrait = portrait2; break;
                                case 3: portrait = null; break;
                            }
                        }
                        dialogueStep = 1;
                        if (portrait != null) {
                            g.drawImage(portrait, 2, 53, 20);
                        }
                        break;
                    case 1:
                        if (portrait != null) {
                            g.drawImage(portrait, 2, 53, 20);
                        }
                        // In chapter 1, pageAction 1 returns to step 0 so the speaker is checked
                        // again, 2 stays in step 1, and 3 closes the dialogue and resumes play.
                        if (drawPage(g, 53, 54, 2)) {
                            switch (pageAction) {
                                case 2:
                                    break;
                                case 3:
                                    closeDialogue();
                                    setScreen(STATE_SCENE);
                                    dialogueStep = 0;
                                    // Clearing introDialogPending stops checkPopup from reopening the
                                    // chapter 1 popup after screen 3 has been set.
                                    introDialogPending = false;
                                    break;
                                case 1: default:
                                    dialogueStep = 0;
                                    break;
                            }
                        }
                        break;
                }
                break;

            case 5:
                switch (dialogueStep) {
                    case 0:
                        if (hasSpeakerChanged()) {
                            switch (speaker) {
                                case 1: portrait = portrait1; break;
                                case 2: portrait = portrait2; break;
                                case 3: portrait = null; break;
                            }
                        }
                        dialogueStep = 1;
                        if (portrait != null) {
                            g.drawImage(portrait, 2, 53, 20);
                        }
                        break;
                    case 1:
                        if (portrait != null) {
                            g.drawImage(portrait, 2, 53, 20);
                        }
                        // In chapter 5, closing with pageAction 3 leads to the restart prompt,
                        // screen 11, instead of back to play.
                        if (drawPage(g, 53, 54, 2)) {
                            switch (pageAction) {
                                case 2:
                                    // In chapter 5, choice 2 returns before dialogueStep is reset, so
                                    // the selector stays open.
                                    return;
                                case 3:
                                    closeDialogue();
                                    setScreen((byte) 11);
                                    break;
                                case 1: default:
                                    break;
                            }
                            dialogueStep = 0;
                        }
                        break;
                }
                break;
        }
    }

    private void checkPopup(Graphics g) {
        // Runs at the end of each play frame and may switch to screen 8 over the frame just drawn;
        // the popup frame is drawn first so that frame already shows the box.
        if (chapter == 1 && introDialogPending) {
            showDialog(1);
            drawPopupFrame(g);
            setScreen((byte) 8);
        }
        // The chapter 5 popup opens in section 3 once the final boss, finalBosses[0], is dead; its
        // ending dialogue leads to screen 11. This needs finalBosses to hold at least one entry.
        if (chapter == 5 && section == 3 && finalBosses[0].dead) {
            showDialog(5);
            drawPopupFrame(g);
            setScreen((byte) 8);
        }
    }

    /**
     * Draws the dialogue box: a 240 by 70 grey (0x515151) band from y = 50 with a black outline
     * and a white one inside it.
     */
    private static void drawPopupFrame(Graphics g) {
        g.setColor(5329233);
        g.fillRect(0, 50, 240, 70);
        g.setColor(0);
        g.drawRect(0, 50, 240, 70);
        g.setColor(0xffffff);
        g.drawRect(1, 51, 238, 68);
    }

    private void drawHud(Graphics g) {
        g.setColor(0);
        // The top 50 and bottom 62 pixel bands are cleared to black so the HUD sits on solid
        // strips over the scene.
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 258, 240, 62);
        g.drawImage(hudBarImage, 10, 10, 20);
        // Health is drawn as digits inside the bar image; energy is the blue bar beside it.
        drawNumber(g, player.health, 15, 15);
        g.setColor(0x0000ff);
        // The bar width is 50 times energy divided by maxEnergy, in integer math. For example, energy 30
        // with maxEnergy 60 gives 25 pixels. A maxEnergy of 0 would throw.
        g.fillRect(38, 13, (50 * player.energy / player.maxEnergy), 4);
        // Anchor 0x21 is BOTTOM | HCENTER; the potion counts are drawn next to their icons.
        g.drawImage(hpPotionIcon, 5, 315, 0x21);
        g.drawImage(mpPotionIcon, 45, 315, 0x21);
        drawNumber(g, player.healthPotions, 30, 305);
        drawNumber(g, player.energyPotions, 70, 305);
        g.setColor(0xfc00ff);
        g.drawString("金钱:", 150, 10, 20);
        drawNumber(g, player.gold, 190, 10);
    }

    /**
     * Which part the equipment screen shows: 0 the list, 1 the unequip popup for an equipped row,
     * 2 the equip popup for a carried row.
     */
    public int equipPanel;
    /**
     * Cleared when the unequip popup finds no free carried slot; the bag-full warning shows until
     * key 18 closes the popup and sets it back.
     */
    public boolean bagNotFull = true;

    private void drawEquipPanel(Graphics g) {
        // Screen 6, opened from the status menu.
        switch (equipPanel) {
            case 0:
                drawInventory(g);
                break;
            case 1:
                drawStripPanel(g);
                break;
            case 2:
                drawWearPanel(g);
                break;
        }
    }

    /**
     * Left or right choice in both popups: true picks the first action (equip or unequip), false
     * the discard action. It keeps its value from one popup to the next.
     */
    public boolean equipSelected = true;

    private void drawWearPanel(Graphics g) {
        g.setColor(5329233);
        g.fillRect(117, 136, 90, 50);
        g.setColor(0);
        g.drawRect(117, 136, 90, 50);
        g.setColor(0xffffff);
        g.drawRect(118, 137, 88, 48);

        // The chosen action is drawn white and the other grey; keys 4 and 10 choose the left one,
        // 6 and 12 the right one.
        if (equipSelected) {
            g.setColor(0xffffff);
            g.drawString("穿上", 122, 146, 20);
            g.setColor(0x666666);
        } else {
            g.setColor(0x666666);
            g.drawString("穿上", 122, 146, 20);
            g.setColor(0xffffff);
        }
        g.drawString("丢弃", 167, 146, 20);

        if (isPressed((byte) 4) || isPressed((byte) 10)) {
            equipSelected = true;
        }
        if (isPressed((byte) 6) || isPressed((byte) 12)) {
            equipSelected = false;
        }
        if (isPressed(fireKey)) {
            if (equipSelected) {
                // Carried items are addressed after the equipped ones in one combined list, so the
                // combined position minus equipment.length gives the carried slot. With four equipped
                // slots, a combined position of 6 means carried slot 2.
                int idx = scrollRow + cursorRow - equipment.length;
                // The carried item's type selects the equipment slot it swaps with, and the
                // displaced equipped item lands in the carried slot. A type outside 1 to 8, such
                // as an empty slot, changes nothing.
                switch (player.inventory[idx][0]) {
                    case 1: case 2: case 3: swapItems(0, idx); break;
                    case 4: swapItems(1, idx); break;
                    case 5: swapItems(2, idx); break;
                    case 6: swapItems(3, idx); break;
                    case 7: swapItems(4, idx); break;
                    case 8: swapItems(5, idx); break;
                }
            } else {
                player.inventory[scrollRow + cursorRow - equipment.length][0] = 0;
                player.inventory[scrollRow + cursorRow - equipment.length][1] = 0;
            }
            // After either action the window scrolls back to the top, the list returns and
            // applyEquipment recomputes attack, defense, weapon art and skill.
            scrollRow = 0;
            cursorRow = 0;
            equipPanel = 0;
            applyEquipment();
        }
        if (isPressed((byte) 18)) {
            equipPanel = 0;
        }
    }

    /**
     * Exchanges one equipped slot with one carried slot, type and level together, so nothing is
     * lost or copied: swapping slot 0 holding type 1 level 2 with a carried type 2 level 3 leaves
     * type 2 level 3 equipped and type 1 level 2 carried.
     */
    private void swapItems(int equipIndex, int invIndex) {
        int tempType = equipment[equipIndex][0];
        int tempLevel = equipment[equipIndex][1];
        equipment[equipIndex][0] = player.inventory[invIndex][0];
        equipment[equipIndex][1] = player.inventory[invIndex][1];
        player.inventory[invIndex][0] = tempType;
        player.inventory[invIndex][1] = tempLevel;
    }

    private void drawStripPanel(Graphics g) {
        g.setColor(5329233);
        g.fillRect(117, 136, 90, 50);
        g.setColor(0);
        g.drawRect(117, 136, 90, 50);
        g.setColor(0xffffff);
        g.drawRect(118, 137, 88, 48);

        if (equipSelected) {
            g.setColor(0xffffff);
            g.drawString("脱下", 122, 146, 20);
            g.setColor(0x666666);
        } else {
            g.setColor(0x666666);
            g.drawString("脱下", 122, 146, 20);
            g.setColor(0xffffff);
        }
        g.drawString("丢弃", 167, 146, 20);

        if (!bagNotFull) {
            g.setColor(0);
            g.fillRect(85, 80, 76, 50);
            g.setColor(0xff0000);
            g.drawString("携带箱满", 122, 141, 20);
            g.drawString("请返回", 122, 161, 20);
        }

        if (isPressed((byte) 4) || isPressed((byte) 10)) {
            equipSelected = true;
        }
        if (isPressed((byte) 6) || isPressed((byte) 12)) {
            equipSelected = false;
        }

        if (isPressed(fireKey)) {
            boolean done = false;
            if (equipSelected) {
                // Only types 4 and above can be taken off or discarded; a weapon in slot 0 (types
                // 1 to 3) stays, and confirming does nothing to it besides applyEquipment.
                if (equipment[scrollRow + cursorRow][0] >= 4) {
                    // Only the first four carried slots are searched for a free place, whatever
                    // the length of player.inventory. The item goes into the first slot whose type
                    // is 0.
                    for (int s = 0; s < 4; s++) {
                        if (player.inventory[s][0] == 0) {
                            player.inventory[s][0] = equipment[scrollRow + cursorRow][0];
                            player.inventory[s][1] = equipment[scrollRow + cursorRow][1];
                            done = true;
                            break;
                        }
                    }
                    if (!done) {
                        bagNotFull = false;
                    }
                }
            } else {
                // Discarding needs the same type 4 or above; the item is then cleared from its
                // slot without going anywhere.
                done = equipment[scrollRow + cursorRow][0] >= 4;
            }
            if (done) {
                equipment[scrollRow + cursorRow][0] = 0;
                equipment[scrollRow + cursorRow][1] = 0;
                scrollRow = 0;
                cursorRow = 0;
                equipPanel = 0;
            }
            // applyEquipment runs on every confirm, even when nothing moved.
            applyEquipment();
        }
        // Key 18 closes the popup and clears the bag-full warning.
        if (isPressed((byte) 18)) {
            equipPanel = 0;
            bagNotFull = true;
        }
    }

    // --- inventory screen ---
    private void drawInventory(Graphics g) {
        // Draws the stat screen shared with the status menu, then a scrolling list of equipped
        // items followed by carried items in a 93 by 146 box, with the details of the selected row
        // to the right.
        g.drawImage(statusBackground, 120, 160, 3);
        g.setColor(0xffffff);
        g.drawString(labels[0], 70, 30, 20);
        g.drawString(labels[1], 70, 50, 20);
        g.drawString(labels[2], 150, 30, 20);
        g.drawString(labels[3], 150, 50, 20);
        g.drawString(labels[4], 10, 95, 20);
        g.drawString(labels[5], 10, 115, 20);
        g.drawString(labels[6], 10, 135, 20);
        g.drawString(labels[7], 10, 180, 20);
        g.drawString(labels[8], 10, 198, 20);
        g.drawString(labels[9], 10, 216, 20);
        g.drawString(labels[12], 10, 234, 20);

        drawNumber(g, player.health, 110, 35);
        drawNumber(g, player.energy, 110, 55);
        drawNumber(g, player.playerLevel, 195, 35);
        drawNumber(g, player.gold, 195, 55);
        drawNumber(g, player.attack, 35, 185);
        drawNumber(g, player.defense, 35, 203);
        drawNumber(g, player.experience, 35, 221);
        drawNumber(g, player.levelUpExperience, 35, 239);

        // The cyan box marks the status menu entry that opened this screen.
        g.setColor(0xffff);
        g.drawRect(5, 91 + statusIndex * 20, 80, 21);

        g.setColor(0x191E6D);
        g.fillRect(109, 111, 93, 146);
        g.drawImage(leftSoftKeyImage, 2, 315, 0x24);
        g.drawImage(rightSoftKeyImage, 238, 315, 40);
        g.setColor(0xffffff);

        for (int i = 0; i < equipment.length; i++) {
            // A row is drawn only if its top edge lies strictly between 111 and 237. Rows are 30
            // pixels apart from 116, shifted up by 30 for each scrollRow step, so at most four
            // rows show at once. This matches cursorRow being capped at 4.
            if (116 + i * 30 - scrollRow * 30 <= 111 || 116 + i * 30 - scrollRow * 30 >= 237) {
                continue;
            }
            // An empty slot draws no icon, so it gets a plain outline instead.
            drawItem(g, equipment[i][0], equipment[i][1], 112, 116 + i * 30 - scrollRow * 30);
            if (equipment[i][0] == 0) {
                g.drawRect(112, 116 + i * 30 - scrollRow * 30, 20, 20);
            }
            // The selected row is cursorRow + scrollRow, counted over the equipped items
            // first.
            if (cursorRow + scrollRow == i) {
                int[] attr = ItemDrop.getItemStats(equipment[i][0], equipment[i][1]);
                g.setColor(0xff0000);
                g.drawString(labels[10], 137, 116, 20);
                g.setColor(0xffffff);
                g.drawString(ItemDrop.getItemName(equipment[i][0], equipment[i][1]), 137, 136, 20);
                g.drawString("攻+ " + attr[1], 137, 156, 20);
                g.drawString("防+ " + attr[2], 137, 176, 20);
                g.drawString("￥" + attr[0], 137, 196, 20);
                if (equipment[i][0] == 7 && equipment[i][1] <= 3) {
                    g.drawString("刀花", 137, 216, 20);
                } else if (equipment[i][0] == 7 && equipment[i][1] <= 6) {
                    g.drawString("闪电", 137, 216, 20);
                }
            }
        }

        for (int i = 0; i < player.inventory.length; i++) {
            // Carried items continue the list right after the equipped ones, so their row index is
            // offset by equipment.length.
            if (116 + (i + equipment.length) * 30 - scrollRow * 30 <= 111
                    || 116 + (i + equipment.length) * 30 - scrollRow * 30 >= 237) {
                continue;
            }
            drawItem(g, player.inventory[i][0], player.inventory[i][1], 112,
                    116 + (i + equipment.length) * 30 - scrollRow * 30);
            if (player.inventory[i][0] == 0) {
                g.drawRect(112, 116 + (i + equipment.length) * 30 - scrollRow * 30, 20, 20);
            }
            if (cursorRow + scrollRow == i + equipment.length) {
                int[] attr = ItemDrop.getItemStats(player.inventory[i][0], player.inventory[i][1]);
                g.setColor(0x00ff10);
                g.drawString(labels[11], 137, 116, 20);
                g.setColor(0xffffff);
                g.drawString(ItemDrop.getItemName(player.inventory[i][0], player.inventory[i][1]), 137, 136, 20);
                g.drawString("攻+ " + attr[1], 137, 156, 20);
                g.drawString("防+ " + attr[2], 137, 176, 20);
                g.drawString("￥" + attr[0], 137, 196, 20);
                if (player.inventory[i][0] == 7 && player.inventory[i][1] <= 3) {
                    g.drawString("刀花", 137, 216, 20);
                } else if (player.inventory[i][0] == 7 && player.inventory[i][1] <= 6) {
                    g.drawString("闪电", 137, 216, 20);
                }
            }
        }
        g.setColor(0xff0000);
        // The red cursor frame sits at cursorRow only, which is its position within the visible
        // window, not in the whole list.
        g.drawRect(112, 116 + cursorRow * 30, 20, 20);

        if (isPressed((byte) 2) || isPressed((byte) 11)) {
            // cursorRow moves the cursor inside the window. Only when it passes the top row does
            // the window itself scroll up through scrollRow, which stops at 0.
            cursorRow--;
            if (cursorRow < 0) {
                cursorRow = 0;
                scrollRow--;
                if (scrollRow <= 0) {
                    scrollRow = 0;
                }
            }
        }
        if (isPressed((byte) 8) || isPressed((byte) 13)) {
            cursorRow++;
            // When the cursor passes the fourth visible row, it stays there and the window scrolls
            // down instead, with scrollRow capped at 5. The furthest combined position is 4 + 5
            // = 9.
            if (cursorRow > 4) {
                cursorRow = 4;
                scrollRow++;
                if (scrollRow >= 5) {
                    scrollRow = 5;
                }
            }
        }
        // Positions 0 to 5 are the six equipped slots and higher ones are carried slots, so fire
        // opens the unequip popup for the first and the equip popup for the second; drawWearPanel
        // subtracts equipment.length from the same sum.
        if (isPressed(fireKey)) {
            equipPanel = (scrollRow + cursorRow > 5) ? 2 : 1;
        }
        // Key 18 goes back to the status menu, screen 5.
        if (isPressed((byte) 18)) {
            setScreen((byte) 5);
        }
    }

    // --- ground items ---
    private void drawGroundItems(Graphics g) {
        for (int i = 0; i < groundItems.length; i++) {
            // Each item's screen position is refreshed first, whether or not it is then drawn.
            groundItems[i].updatePosition();
            // An item is drawn and offered for pickup only while its 20 by 20 box overlaps the 240
            // by 320 screen, its type is non-zero, and the player holds nothing of the same type
            // and level; an item matching something held is neither drawn nor picked up.
            if (groundItems[i].screenX <= 240 && groundItems[i].screenX + 20 >= 0
                    && groundItems[i].screenY <= 320 && groundItems[i].screenY + 20 >= 0
                    && groundItems[i].itemType != 0
                    && isItemFree(groundItems[i].itemType, groundItems[i].itemLevel)) {
                drawItem(g, groundItems[i].itemType, groundItems[i].itemLevel,
                        groundItems[i].screenX, groundItems[i].screenY);
                // tryPickUp is tried on every frame the item is visible; a false result shows the
                // bag-full text above it.
                boolean ok = groundItems[i].tryPickUp(player);
                if (!ok) {
                    g.setColor(0xff0000);
                    g.drawString("携带箱满", groundItems[i].screenX + 10, groundItems[i].screenY - 20, 0x11);
                }
            }
        }
    }

    // True when neither the carried items nor the equipped ones already hold this type and level.
    private boolean isItemFree(int type, int level) {
        // Compares type and level together, so the same type at another level still counts as
        // free.
        for (int i = 0; i < player.inventory.length; i++) {
            if (type == player.inventory[i][0] && level == player.inventory[i][1]) {
                return false;
            }
        }
        for (int i = 0; i < equipment.length; i++) {
            if (type == equipment[i][0] && level == equipment[i][1]) {
                return false;
            }
        }
        return true;
    }

    // Functions
    private void drawStatusMenu(Graphics g) {
        // Screen 5, opened by key 0 during play and by key 18 on the equipment screen. Equipped
        // icons are drawn at itemPositions offset by (32, 56).
        g.drawImage(statusBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        
        for (int i = 0; i < equipment.length; i++) {
            drawItem(g, equipment[i][0], equipment[i][1], itemPositions[i][0] + 32, itemPositions[i][1] + 56);
        }

        g.setColor(0xFFFFFF);
        g.drawString(labels[0], 70,30, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[1], 70,50, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[2], 150,30, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[3], 150,50, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[4], 10,95, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[5], 10,115, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[6], 10,135, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[7], 10,180, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[8], 10,198, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[9], 10,216, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[12], 10,234, Graphics.TOP | Graphics.LEFT);
        
        drawNumber(g, player.health, 110, 35);
        drawNumber(g, player.energy, 110, 55);
        drawNumber(g, player.playerLevel, 195, 35);
        drawNumber(g, player.gold, 195, 55);
        drawNumber(g, player.attack, 35, 185);
        drawNumber(g, player.defense, 35, 203);
        drawNumber(g, player.experience, 35, 221);
        drawNumber(g, player.levelUpExperience, 35, 239);
        
        g.setColor(0xFF0000);
        g.drawImage(leftSoftKeyImage, 2, 315, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(rightSoftKeyImage, 238, 315, Graphics.RIGHT | Graphics.BOTTOM);
        
        g.setColor(0x00FFFF);
        g.drawRect(5, 91 + (statusIndex * 20), 80, 21);
        // statusIndex wraps over three entries, 0 to 2.
        if (this.isPressed((byte)11) || this.isPressed((byte)2)) {
            statusIndex--;
            if (statusIndex < 0) {
                statusIndex = 2;
            }
        }
        if (this.isPressed((byte)13) || this.isPressed((byte)8)) {
            statusIndex++;
            if (statusIndex > 2) {
                statusIndex = 0;
            }
        }
        // Entry 1 opens the equipment screen and entry 2 the save prompt, screen 18; entry 0 has
        // no action here.
        if (this.isPressed(super.fireKey)) {
            switch (statusIndex) {
                case 1:
                    this.setScreen((byte)6);
                    break;
                case 2:
                    this.clearInput();
                    
                    this.setScreen((byte)18);
                    break;
            }
        }
        // Key 18 resumes play.
        if (this.isPressed((byte)18)) {
            this.clearInput();
            
            this.setScreen(STATE_SCENE);
        }
    }

    // Helpers
    
    private void drawNumber(Graphics g, int n, int ix, int iy) {
        // Draws n as 5 by 7 digits from digitsImage, where digit d is the strip row at y = d * 7
        // and each digit steps 5 pixels right. Each branch handles one digit count, from six down
        // to one: 345 draws 3, 4 and 5 at ix, ix + 5 and ix + 10. A two-digit number starts at ix
        // + 5, and 0 or a negative value draws the digit 0 at ix.
        if ((n)>=100000) {
            g.drawRegion(digitsImage, 0, (n /100000)*7, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 100000)/10000)*7, 5, 7, 0, ix+5, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10000)/1000)*7, 5, 7, 0, ix+10, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 1000)/100)*7, 5, 7, 0, ix+15, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 100)/10)*7, 5, 7, 0, ix+20, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10))*7, 5, 7, 0, ix+25, iy, Graphics.TOP | Graphics.LEFT);
        }else if ((n)>=10000) {
            g.drawRegion(digitsImage, 0, (n /10000)*7, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10000)/1000)*7, 5, 7, 0, ix+5, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 1000)/100)*7, 5, 7, 0, ix+10, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 100)/10)*7, 5, 7, 0, ix+15, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10))*7, 5, 7, 0, ix+20, iy, Graphics.TOP | Graphics.LEFT);
        }else if ((n)>=1000) {
            g.drawRegion(digitsImage, 0, (n /1000)*7, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 1000)/100)*7, 5, 7, 0, ix+5, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 100)/10)*7, 5, 7, 0, ix+10, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10))*7, 5, 7, 0, ix+15, iy, Graphics.TOP | Graphics.LEFT);
        }else if ((n)>=100) {
            g.drawRegion(digitsImage, 0, (n /100)*7, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 100)/10)*7, 5, 7, 0, ix+5, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10))*7, 5, 7, 0, ix+10, iy, Graphics.TOP | Graphics.LEFT);
        }else if ((n)>=10) {
            g.drawRegion(digitsImage, 0, ((n /10)*7), 5, 7, 0, ix+5, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10))*7, 5, 7, 0, ix+10, iy, Graphics.TOP | Graphics.LEFT);
        }else if ((n)<10&&(n)>0) {
            g.drawRegion(digitsImage, 0, (n %10)*7, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
        }else {
            g.drawRegion(digitsImage, 0, 0, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Types outside 1..10, such as an empty slot, draw nothing.
     */
    private void drawItem(Graphics g, int type, int level, int ix, int iy) {
        switch(type) {
        // Icon strips hold 20x20 frames stacked vertically; level is 1-based, so level 3 reads the
        // frame at y = 40. A level of 0 gives a negative source y.
        case 1:g.drawRegion(saberImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 2:g.drawRegion(swordImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 3:g.drawRegion(staffImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 4:g.drawRegion(armorImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 5:g.drawRegion(shoesImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 6:g.drawRegion(ringImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 7:g.drawRegion(necklaceImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 8:g.drawRegion(helmetImage, 0, (level-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        // Cases 9 and 10 ignore level and show an icon with a count read from merchants[0].slots, so
        // merchants must hold at least one element whenever a slot of kind 9 or 10 is shown.
        case 9:	g.setColor(0xFF0000);
                g.drawImage(hpPotionIcon, ix, iy+10, Graphics.LEFT | Graphics.VCENTER);
                g.drawString(new StringBuffer().append(this.merchants[0].stock[0][1]).toString(), ix+14, (iy), Graphics.TOP | Graphics.LEFT);
                break;
        case 10:g.setColor(0xFF0000);
                g.drawImage(mpPotionIcon, ix, iy+10, Graphics.LEFT | Graphics.VCENTER);
                g.drawString(new StringBuffer().append(this.merchants[0].stock[1][1]).toString(), ix+14, (iy), Graphics.TOP | Graphics.LEFT);
                break;
        }
    }
    
    // Save
    private void saveGame() {
        // Record layout, read back in this exact order: chapter, section, player x/y, gold, health,
        // max health, energy, max energy, level, tile x/y, experience, level-up experience (ints),
        // attackPressed flag (boolean), then two ints per equipment slot and two per inventory item.
        // Adding, removing or reordering any field breaks older saves and the loader alike.
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        DataOutputStream state = new DataOutputStream(values);

        try {
            state.writeInt(this.chapter);
            state.writeInt(this.section);
            state.writeInt(player.playerX);
            state.writeInt(player.playerY);
            
            state.writeInt(this.player.gold);
            state.writeInt(this.player.health);
            state.writeInt(this.player.maxHealth);
            state.writeInt(this.player.energy);
            state.writeInt(this.player.maxEnergy);
            state.writeInt(this.player.playerLevel);
            
            state.writeInt(player.tileX);
            state.writeInt(player.tileY);
            state.writeInt(player.experience);
            state.writeInt(player.levelUpExperience);
            state.writeBoolean(player.attackPressed);

            for (int i = 0; i < this.equipment.length; i++) {
                state.writeInt(this.equipment[i][0]);
                state.writeInt(this.equipment[i][1]);
            }

            for (int i = 0; i < player.inventory.length; i++) {
                state.writeInt(player.inventory[i][0]);
                state.writeInt(player.inventory[i][1]);
            }

            state.flush();
            // The bytes are kept in saveData as well as written; drawLoadScreen reads the record
            // itself, so the stored record is what a later load uses.
            this.saveData = values.toByteArray();

            // The record name must match the "continue" read in drawLoadScreen.
            GameUtil.record(false, this.saveData, "continue");

            state.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Order sets layering: the weapon swing first, then the wave, then the lightning on top.
     */
    private void drawPlayerAttacks(Graphics g) {
        // Hud
        drawSwing(g);
        
        // Overlays
        drawWave(g);
        
        // Lightning
        drawLightning(g);
    }
    private void drawLightning(Graphics g) {
        if (player.lightningActive) {
            // The bolt's column is picked again from four choices on every frame while it is
            // active, so it jumps across the screen.
            placeLightning();
            player.lightningFrame++;
            // the flash is on for the frame in which the animation wraps
            if (player.lightningFrame > 3) {
                player.lightningFrame = 0;
                Skill.striking = true;
            } else {
                Skill.striking = false;
            }
            // lightningImage holds four 41 by 205 frames stacked vertically; lightningFrame picks
            // the row.
            g.drawRegion(lightningImage, 0, player.lightningFrame * 205, 41, 205, 0, lightning.x, lightning.y, Graphics.TOP | Graphics.LEFT);

            // Every enemy group member not yet dead is passed to strike; bees are tested by
            // removed because that is the flag their draw loop uses.
            for (int i = 0; i < this.bats.length; i++) {
                if (!this.bats[i].dead) {
                    lightning.strike(this.bats[i]);
                }
            }
            for (int i = 0; i < this.bianrens.length; i++) {
                if (!this.bianrens[i].dead) {
                    lightning.strike(this.bianrens[i]);
                }
            }
            for (int i = 0; i < this.guyangs.length; i++) {
                if (!this.guyangs[i].dead) {
                    lightning.strike(this.guyangs[i]);
                }
            }
            for (int i = 0; i < this.snakes.length; i++) {
                if (!this.snakes[i].dead) {
                    lightning.strike(this.snakes[i]);
                }
            }
            for (int i = 0; i < this.snakeBosses.length; i++) {
                if (!this.snakeBosses[i].dead) {
                    lightning.strike(this.snakeBosses[i]);
                }
            }
            for (int i = 0; i < this.jiachongs.length; i++) {
                if (!this.jiachongs[i].dead) {
                    lightning.strike(this.jiachongs[i]);
                }
            }
            for (int i = 0; i < this.skeletons.length; i++) {
                if (!this.skeletons[i].dead) {
                    lightning.strike(this.skeletons[i]);
                }
            }
            for (int i = 0; i < this.bosses.length; i++) {
                if (!this.bosses[i].dead) {
                    lightning.strike(this.bosses[i]);
                }
            }
            for (int i = 0; i < this.finalBosses.length; i++) {
                if (!this.finalBosses[i].dead) {
                    lightning.strike(this.finalBosses[i]);
                }
            }
            for (int i = 0; i < this.doulis.length; i++) {
                if (!this.doulis[i].dead) {
                    lightning.strike(this.doulis[i]);
                }
            }
            for (int i = 0; i < this.bees.length; i++) {
                if (!this.bees[i].removed) {
                    lightning.strike(this.bees[i]);
                }
            }
            for (int i = 0; i < this.piaofus.length; i++) {
                if (!this.piaofus[i].dead) {
                    lightning.strike(this.piaofus[i]);
                }
            }
            // timer++ > 20 compares the old value, so from timer 0 the lightning lasts 22 frames
            // before it switches off and the timer resets.
            if (lightning.timer++ > 20) {
                lightning.timer = 0;
                player.lightningActive = false;
            }
        }
    }
    // Moves the lightning to one of four random columns
    private void placeLightning() {
        // Columns are 44 pixels apart for a 41 pixel wide bolt, at x = 0, 44, 88 or 132; y is set
        // only when one of those cases matched.
        switch (GameUtil.randomRange(0, 3)) {
            case 0:
                lightning.x = 0;
                break;
            case 1:
                lightning.x = 44;
                break;
            case 2:
                lightning.x = 88;
                break;
            case 3:
                lightning.x = 132;
                break;
            default:
                return;
        }
        lightning.y = 2;
    }
    private void drawWave(Graphics g) {
        if (player.waveActive) {
            // The wave moves before the hit tests, so collisions use this frame's position; once
            // isDone reports true the wave turns off without being drawn again.
            wave.move();
            for (int i = 0; i < this.bats.length; i++) {
                if (!this.bats[i].dead) {
                    wave.hit(this.bats[i]);
                }
            }
            for (int i = 0; i < this.bianrens.length; i++) {
                if (!this.bianrens[i].dead) {
                    wave.hit(this.bianrens[i]);
                }
            }
            for (int i = 0; i < this.guyangs.length; i++) {
                if (!this.guyangs[i].dead) {
                    wave.hit(this.guyangs[i]);
                }
            }
            for (int i = 0; i < this.snakes.length; i++) {
                if (!this.snakes[i].dead) {
                    wave.hit(this.snakes[i]);
                }
            }
            for (int i = 0; i < this.snakeBosses.length; i++) {
                if (!this.snakeBosses[i].dead) {
                    wave.hit(this.snakeBosses[i]);
                }
            }
            for (int i = 0; i < this.jiachongs.length; i++) {
                if (!this.jiachongs[i].dead) {
                    wave.hit(this.jiachongs[i]);
                }
            }
            for (int i = 0; i < this.skeletons.length; i++) {
                if (!this.skeletons[i].dead) {
                    wave.hit(this.skeletons[i]);
                }
            }
            for (int i = 0; i < this.bosses.length; i++) {
                if (!this.bosses[i].dead) {
                    wave.hit(this.bosses[i]);
                }
            }
            for (int i = 0; i < this.finalBosses.length; i++) {
                if (!this.finalBosses[i].dead) {
                    wave.hit(this.finalBosses[i]);
                }
            }
            for (int i = 0; i < this.doulis.length; i++) {
                if (!this.doulis[i].dead) {
                    wave.hit(this.doulis[i]);
                }
            }
            for (int i = 0; i < this.bees.length; i++) {
                if (!this.bees[i].removed) {
                    wave.hit(this.bees[i]);
                }
            }
            for (int i = 0; i < this.piaofus.length; i++) {
                if (!this.piaofus[i].dead) {
                    wave.hit(this.piaofus[i]);
                }
            }
            if (wave.isDone()) {
                player.waveActive = false;
                return;
            }
            // mirrored (transform 2) when not flipped
            if (wave.flipped) {
                // The pose handlers set flipped true for a rightward wave (positive speed), so the
                // frame as stored is used going right and the mirrored frame going left.
                g.drawRegion(waveImage, 0, 0, 41, 25, 0, wave.x, wave.y, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawRegion(waveImage, 0, 0, 41, 25, 2, wave.x, wave.y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    private void drawSwing(Graphics g) {
        // The swing is cleared every frame and refilled from live objects only, so dead ones
        // drop off at once.
        swing.reset();
        
        // While the player is swinging, every enemy still alive is passed to swing.hit before the
        // swing is drawn with the current weapon image; otherwise the swing is hidden.
        if (player.swinging) {
            for (int i = 0; i < this.bats.length; i++) {
                if (!this.bats[i].dead) {
                    swing.hit(this.bats[i]);
                }
            }
            for (int i = 0; i < this.bianrens.length; i++) {
                if (!this.bianrens[i].dead) {
                    swing.hit(this.bianrens[i]);
                }
            }
            for (int i = 0; i < this.guyangs.length; i++) {
                if (!this.guyangs[i].dead) {
                    swing.hit(this.guyangs[i]);
                }
            }
            for (int i = 0; i < this.snakes.length; i++) {
                if (!this.snakes[i].dead) {
                    swing.hit(this.snakes[i]);
                }
            }
            for (int i = 0; i < this.snakeBosses.length; i++) {
                if (!this.snakeBosses[i].dead) {
                    swing.hit(this.snakeBosses[i]);
                }
            }
            for (int i = 0; i < this.jiachongs.length; i++) {
                if (!this.jiachongs[i].dead) {
                    swing.hit(this.jiachongs[i]);
                }
            }
            for (int i = 0; i < this.skeletons.length; i++) {
                if (!this.skeletons[i].dead) {
                    swing.hit(this.skeletons[i]);
                }
            }
            for (int i = 0; i < this.bosses.length; i++) {
                if (!this.bosses[i].dead) {
                    swing.hit(this.bosses[i]);
                }
            }
            for (int i = 0; i < this.finalBosses.length; i++) {
                if (!this.finalBosses[i].dead) {
                    swing.hit(this.finalBosses[i]);
                }
            }
            for (int i = 0; i < this.doulis.length; i++) {
                if (!this.doulis[i].dead) {
                    swing.hit(this.doulis[i]);
                }
            }
            for (int i = 0; i < this.bees.length; i++) {
                if (!this.bees[i].removed) {
                    swing.hit(this.bees[i]);
                }
            }
            for (int i = 0; i < this.piaofus.length; i++) {
                if (!this.piaofus[i].dead) {
                    swing.hit(this.piaofus[i]);
                }
            }
            // Draw
            swing.draw(g, swingImage);
        } else {
            swing.hide();
        }
    }

    // Update

    private void checkPortals() {
        // Each trigger in portals is tested every frame; more than one match in a frame calls
        // setScreen for each, and the last one wins.
        for (int i = 0; i < this.portals.length; i++) {
            // Left half of the screen, while pressing left
            if (player.playerScreenX < 120) {
                // Only the left keys (10, 4) count on the left half and the right keys (12, 6) on
                // the right half, and they must be held rather than just pressed. A player at
                // exactly x = 120 on screen tests neither side.
                if (this.isHeld((byte)10) || this.isHeld((byte)4)) {
                    if (this.portals[i].canEnterLeft(player)) {
                        // The target is stored before the checks below, so a blocked portal still
                        // overwrites targetChapter, targetSection and targetPortal.
                        this.targetChapter = this.portals[i].targetChapter;
                        this.targetSection = this.portals[i].targetSection;
                        this.targetPortal = this.portals[i].targetPortal;

                        // This check comes first, so a closed door for chapter 5 section 3 always gives
                        // screen 25, whatever the other conditions.
                        if (this.targetChapter == 5 && this.targetSection == 3 && !this.doorOpen) {
                            // Screen 25 is purchase D, which sets doorOpen on success.
                            this.setScreen((byte)25);
                        } else if (this.chapter == 1 && this.targetChapter == 2 && this.targetSection == 1 && !this.guyangs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 2 && this.targetChapter == 3 && this.targetSection == 1 && !this.jiachongs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 3 && this.targetChapter == 4 && this.targetSection == 1 && !this.snakeBosses[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 4 && this.targetChapter == 5 && this.targetSection == 1 && !this.bosses[0].dead) {
                            // Blocked until it is defeated
                        } else {
                            // Moving forward into the next chapter's first section waits until the
                            // object in slot 0 of the guarding array is dead; these arrays must
                            // therefore hold at least one element in those stages.
                            this.setScreen((byte)10);
                        }
                    }
                }
            }

            // Right half of the screen, while pressing right
            if (player.playerScreenX > 120) {
                if (this.isHeld((byte)12) || this.isHeld((byte)6)) {
                    if (this.portals[i].canEnterRight(player)) {
                        this.targetChapter = this.portals[i].targetChapter;
                        this.targetSection = this.portals[i].targetSection;
                        this.targetPortal = this.portals[i].targetPortal;
                        
                        if (this.targetChapter == 5 && this.targetSection == 3 && !this.doorOpen) {
                            this.setScreen((byte)25);
                        } else if (this.chapter == 1 && this.targetChapter == 2 && this.targetSection == 1 && !this.guyangs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 2 && this.targetChapter == 3 && this.targetSection == 1 && !this.jiachongs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 3 && this.targetChapter == 4 && this.targetSection == 1 && !this.snakeBosses[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 4 && this.targetChapter == 5 && this.targetSection == 1 && !this.bosses[0].dead) {
                            // Blocked until it is defeated
                        } else {
                            this.setScreen((byte)10);
                        }
                    }
                }
            }
        }
    }

    // Runs one loading step per call and draws the progress bar.
    private void updateLoading(Graphics g, int chapter, int section, int portalId) {
        // Each call runs one step, then advances transitionStep by one. The first six steps build the scene
        // in order. Step 4 reads portals, which step 0 creates, and step 5 follows the target
        // that step 4 sets. Steps 6 to 11 do no work but still move the bar. At step 12 the scene
        // switches.
        switch (transitionStep) {
            case 0:
                // Unlocked before the scene is built so that steps 4 and 5 can move the player.
                player.locked = false;

                // The chapter and section are stored on the base class before any clear call, so the
                // loaders and the scrollX choice in step 5 see the new values.
                super.chapter = chapter;
                super.section = section;

                // Step 0 clears images, animations, actors and the world, but not player,
                // playerImage or playerAnimation, so the same Player with its stats carries into
                // the new stage.
                clearEnemyImages();
                clearShotImages();
                clearEffectImages();
                clearBackground();

                clearHudImages();
                clearAttackImages();

                clearEnemyAnimations();
                clearSwingAnimations();
                clearActors();

                clearWorld();

                break;
            case 1:
                // Steps 1 to 3 reload, in order, the shared and stage images with the tile sheet,
                // then the map, then the stage's actors; loadEnemies gets false so the file's
                // start position is skipped and the player is placed at a portal instead.
                loadSceneImages();

                loadTiles();

                break;
            case 2:
                loadMap();

                break;
            case 3:
                loadEnemies(false);

                break;
            case 4:

                // The swing is built from swingAnimation, viewport and player, so clearActors and the player
                // setup in step 0 must already have run.
                swing = new WeaponSwing(swingAnimation, viewport, player);
                applyEquipment();

                // The player is put at the centre-bottom of the portal whose id matches portalId.
                // For example, x 100, width 20, y 50 and height 30 give a target of (110,
                // 80). If several portals match, the last one wins. If none match, the target
                // keeps whatever value it had before.
                for (int i = 0; i < portals.length; i++) {
                    if (portals[i].id == portalId) {
                        player.playerX = portals[i].x + portals[i].width / 2;
                        player.playerY = portals[i].y + portals[i].height;

                        // player.level is pointed at the Level from step 2 only inside a match, so
                        // with no matching portal it keeps the previous stage's Level.
                        player.level = currentLevel;
                    }
                }

                break;

            case 5:
                Viewport.offsetX = 0;
                Viewport.offsetY = 0;

                // The horizontal scroll starts at 0 when chapter is 2 or 5 and section is not 2.
                // Every other stage starts at 32.
                scrollX = (super.chapter == 2 && super.section != 2) || (super.chapter == 5 && super.section != 2) ? 0 : 32;
                scrollY = 0;

                // The viewport centres on the target set in step 4. Its position is then copied back
                // from Viewport, so both agree before play starts.
                viewport.follow(player.playerX, player.playerY, 80, 80);
                player.setViewOffset(Viewport.getScrollX(), Viewport.getScrollY());

                break;
            case 12:
                // Setting transitionLoaded makes the check below leave the loader on this same call. No
                // progress frame is drawn for step 12.
                transitionLoaded = true;

                break;
        }

        // On leaving, transitionStep and transitionLoaded are reset first, so the next load starts
        // again from step 0.
        if (transitionLoaded) {
            transitionStep = 0;
            transitionLoaded = false;

            setScreen(STATE_SCENE);
        } else {
            transitionStep++;

            g.setColor(0);
            // The clear and the bar use fixed 240 by 320 coordinates.
            g.fillRect(0, 0, 240, 320);

            g.setColor(0xffffff);
            g.drawString("\u88c5\u8f7d\u4e2d\u2026\u2026", 120, 100, Graphics.HCENTER | Graphics.TOP);
            // Width is 10 pixels per step from x = 70, full at 100 pixels from step 10.
            g.fillRect(70, 150, (transitionStep > 10 ? 10 : transitionStep) * 10, 5);
        }
    }

    /**
     * Draw order sets layering. Later groups are painted over earlier ones, so piaofus end up on top
     * of everything else.
     */
    private void drawEnemies(Graphics g) {
        drawBats(g);
        drawBianrens(g);
        drawGuyangs(g);
        drawSnakes(g);
        drawSnakeBosses(g);
        drawJiachongs(g);
        drawFinalBosses(g);
        drawBosses(g);
        drawSkeletons(g);
        drawBees(g);
        drawDoulis(g);

        drawPiaofus(g);
    }

    private void drawDoulis(Graphics g) {
        for (int i = 0; i < doulis.length; i++) {
            if (!doulis[i].removed) {
                // State 0 is alive and updating and 1 plays the death cloud; any other state draws
                // nothing for that douli.
                switch (doulis[i].state) {
                    case 0:
                        doulis[i].update();
                        doulis[i].render(g, douliImage);

                        // The hit flash shows for six frames, frame 0 to 5. Frame % 2 switches
                        // between two 44-pixel rows of hitSparkImage, and the flash stops once frame
                        // reaches 6.
                        if (doulis[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (doulis[i].hitFrame % 2) * 44, 21, 44, 0, doulis[i].posX, doulis[i].posY + 10, Graphics.HCENTER | Graphics.BOTTOM);
                            doulis[i].hitFrame++;
                        }

                        // Each entry in scoreOffsets is one rising number. The value is checked before it
                        // is raised by 2, and the raised value is what lifts the score above the
                        // centre. Starting from 0, a score is drawn 8 times at heights 2 to 16,
                        // then stops.
                        for (int k = 0; k < doulis[i].scoreOffsets.length; k++) {
                            if (doulis[i].scoreOffsets[k] < 15) {
                                drawDamage(g, doulis[i].posX, doulis[i].getCenterY() - (doulis[i].scoreOffsets[k] += 2));
                            }
                        }

                        break;
                    case 1:
                        // The cloud plays five 55-pixel rows. It is marked removed at cloudFrame 4 but
                        // still drawn on that frame. The removed flag then drops the douli from
                        // later passes.
                        if (doulis[i].cloudFrame < 5) {
                            g.drawRegion(deathCloudImage, 0, (doulis[i].cloudFrame % 5) * 55, 32, 55, 0, doulis[i].posX, doulis[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (doulis[i].cloudFrame == 4) {
                                doulis[i].removed = true;
                            }
                            doulis[i].cloudFrame++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * This loop runs while removed is false. Reaching the last cloud frame sets removed to true,
     * which stops further drawing of that bee.
     */
    private void drawBees(Graphics g) {
        for (int i = 0; i < bees.length; i++) {
            if (!bees[i].removed) {
                switch (bees[i].state) {
                    case 0:
                        bees[i].update();
                        bees[i].render(g, beeImage);

                        // The hit flash uses the same six-frame, two-row rule as the doulis, counted
                        // in hitFrame.
                        if (bees[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (bees[i].hitFrame % 2) * 44, 21, 44, 0, bees[i].screenX, bees[i].screenY + 10, Graphics.HCENTER | Graphics.BOTTOM);
                            bees[i].hitFrame++;
                        }

                        for (int k = 0; k < bees[i].scoreOffsets.length; k++) {
                            if (bees[i].scoreOffsets[k] < 15) {
                                drawDamage(g, bees[i].screenX, bees[i].getCenterY() - (bees[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        // cloudFrame plays the same five-frame cloud that the doulis use. removed is
                        // set on the fifth frame.
                        if (bees[i].cloudFrame < 5) {
                            g.drawRegion(deathCloudImage, 0, (bees[i].cloudFrame % 5) * 55, 32, 55, 0, bees[i].screenX, bees[i].screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (bees[i].cloudFrame == 4) {
                                bees[i].removed = true;
                            }
                            bees[i].cloudFrame++;
                        }
                        break;
                }
            }
        }
    }

    private void drawBosses(Graphics g) {
        for (int i = 0; i < bosses.length; i++) {
            if (!bosses[i].removed) {
                // prepareFrame runs for every boss not removed, before the state switch and
                // whatever the state.
                bosses[i].prepareFrame();

                // States 0 to 4 each run their own routine (update, updateShooting, updateCharge,
                // updateDash, updateRetreat) and then draw the boss with its hit spark and rising
                // numbers; state 5 only plays the explosion.
                switch (bosses[i].state) {
                    case 0:
                        bosses[i].update();
                        bosses[i].render(g, bossImage);

                        // The spark is placed at one entry of hitPoints, offset from the boss's
                        // position and picked again every frame, so it jumps between points: with
                        // three hit points the index comes from randomRange(0, 2).
                        int ti = GameUtil.randomRange(0, bosses[i].hitPoints.length - 1);
                        if (bosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (bosses[i].hitFrame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].hitPoints[ti][0], bosses[i].posY + bosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].hitFrame++;
                        }

                        for (int k = 0; k < bosses[i].scoreOffsets.length; k++) {
                            if (bosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        bosses[i].updateShooting();
                        bosses[i].updateShot();

                        // shot.frame cycles 0, 1, 2 over three 27-pixel rows of shotImage.
                        // Anchor 3 is HCENTER | VCENTER, so the shot is centred on its point.
                        if (++bosses[i].shot.frame >= 3) {
                            bosses[i].shot.frame = 0;
                        }
                        // The shot is drawn before the boss, so the boss's body covers it where
                        // they overlap.
                        g.drawRegion(shotImage, 0, bosses[i].shot.frame * 27, 27, 27, 0, bosses[i].shot.x, bosses[i].shot.y, 3);

                        bosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, bosses[i].hitPoints.length - 1);
                        if (bosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (bosses[i].hitFrame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].hitPoints[ti][0], bosses[i].posY + bosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].hitFrame++;
                        }

                        for (int k = 0; k < bosses[i].scoreOffsets.length; k++) {
                            if (bosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 2:
                        bosses[i].updateCharge();
                        bosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, bosses[i].hitPoints.length - 1);
                        if (bosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (bosses[i].hitFrame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].hitPoints[ti][0], bosses[i].posY + bosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].hitFrame++;
                        }

                        for (int k = 0; k < bosses[i].scoreOffsets.length; k++) {
                            if (bosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 3:
                        bosses[i].updateDash();
                        bosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, bosses[i].hitPoints.length - 1);
                        if (bosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (bosses[i].hitFrame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].hitPoints[ti][0], bosses[i].posY + bosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].hitFrame++;
                        }

                        for (int k = 0; k < bosses[i].scoreOffsets.length; k++) {
                            if (bosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 4:
                        bosses[i].updateRetreat();
                        bosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, bosses[i].hitPoints.length - 1);
                        if (bosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (bosses[i].hitFrame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].hitPoints[ti][0], bosses[i].posY + bosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].hitFrame++;
                        }

                        for (int k = 0; k < bosses[i].scoreOffsets.length; k++) {
                            if (bosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 5:
                        // The explosion is shifted sideways by a new offset from randomRange(-40,
                        // 40) each frame, so it shakes around the boss.
                        ti = GameUtil.randomRange(-40, 40);
                        // explosionFrame % 4 steps through four 95-pixel rows. Here removed is set when
                        // explosionFrame reaches 10, so 11 frames are drawn (0 to 10). The outer removed
                        // check stops the loop before the 12 limit is reached.
                        if (bosses[i].explosionFrame < 12) {
                            g.drawRegion(explosionImage, 0, (bosses[i].explosionFrame % 4) * 95, 56, 95, 0, bosses[i].posX + ti, bosses[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (bosses[i].explosionFrame == 10) {
                                bosses[i].removed = true;
                            }
                            bosses[i].explosionFrame++;

                            // This prints the removed flag and explosionFrame to standard output on
                            // every frame of this sequence.
                            System.out.println(bosses[i].removed);
                            System.out.println(bosses[i].explosionFrame);
                        }

                        break;
                }

            }
        }

    }

    private void drawPiaofus(Graphics g) {
        for (int i = 0; i < piaofus.length; i++) {
            if (!piaofus[i].removed) {
                // State 0 updates and draws the piaofu with numbers and spark; state 1 runs tick
                // and animate and also draws its sparks; state 2 plays the death cloud.
                switch (piaofus[i].state) {
                    case 0:
                        piaofus[i].update();
                        piaofus[i].render(g, piaofuImage);

                        for (int k = 0; k < piaofus[i].scoreOffsets.length; k++) {
                            if (piaofus[i].scoreOffsets[k] < 15) {
                                drawDamage(g, piaofus[i].posX, piaofus[i].getCenterY() - (piaofus[i].scoreOffsets[k] += 2));
                            }
                        }

                        int ti = GameUtil.randomRange(0, piaofus[i].hitPoints.length - 1);
                        if (piaofus[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (piaofus[i].hitFrame % 2) * 44, 21, 44, 0, piaofus[i].posX + piaofus[i].hitPoints[ti][0], piaofus[i].posY + piaofus[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            piaofus[i].hitFrame++;
                        }
                        break;
                    case 1:
                        piaofus[i].tick();
                        piaofus[i].animate();
                        // sparkFrame cycles 0, 1, 2 and is shared by all sparks of one piaofu, so its
                        // sparks always show the same 16-pixel row together.
                        if (++piaofus[i].sparkFrame >= 3) {
                            piaofus[i].sparkFrame = 0;
                        }

                        piaofus[i].render(g, piaofuImage);

                        // Each spark is drawn centred (anchor 3) on its own position, all from the
                        // same row of sparkImage.
                        for (int k = 0; k < piaofus[i].sparks.length; k++) {
                            g.drawRegion(sparkImage, 0, piaofus[i].sparkFrame * 16, 16, 16, 0, piaofus[i].sparks[k].x, piaofus[i].sparks[k].y, 3);
                        }

                        for (int k = 0; k < piaofus[i].scoreOffsets.length; k++) {
                            if (piaofus[i].scoreOffsets[k] < 15) {
                                drawDamage(g, piaofus[i].posX, piaofus[i].getCenterY() - (piaofus[i].scoreOffsets[k] += 2));
                            }
                        }

                        ti = GameUtil.randomRange(0, piaofus[i].hitPoints.length - 1);
                        if (piaofus[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (piaofus[i].hitFrame % 2) * 44, 21, 44, 0, piaofus[i].posX + piaofus[i].hitPoints[ti][0], piaofus[i].posY + piaofus[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            piaofus[i].hitFrame++;
                        }
                        break;
                    case 2:
                        // Same five-frame cloud as the doulis. The piaofu is marked removed on
                        // cloudFrame 4.
                        if (piaofus[i].cloudFrame < 5) {
                            g.drawRegion(deathCloudImage, 0, (piaofus[i].cloudFrame % 5) * 55, 32, 55, 0, piaofus[i].posX, piaofus[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (piaofus[i].cloudFrame == 4) {
                                piaofus[i].removed = true;
                            }
                            piaofus[i].cloudFrame++;
                        }
                        break;
                }
            }
        }
    }

    private void drawSkeletons(Graphics g) {
        for (int i = 0; i < skeletons.length; i++) {
            if (!skeletons[i].removed) {
                // State 0 is alive and 1 plays the death cloud; skeletons summoned by bosses live
                // in this array too.
                switch (skeletons[i].state) {
                    case 0:
                        skeletons[i].update();
                        skeletons[i].render(g, skeletonImage);

                        int ti = GameUtil.randomRange(0, skeletons[i].hitPoints.length - 1);
                        if (skeletons[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (skeletons[i].hitFrame % 2) * 44, 21, 44, 0, skeletons[i].posX + skeletons[i].hitPoints[ti][0], skeletons[i].posY + skeletons[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            skeletons[i].hitFrame++;
                        }

                        for (int k = 0; k < skeletons[i].scoreOffsets.length; k++) {
                            if (skeletons[i].scoreOffsets[k] < 15) {
                                drawDamage(g, skeletons[i].posX, skeletons[i].getCenterY() - (skeletons[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        // Same five-frame cloud as the doulis, keyed on phase.
                        if (skeletons[i].cloudFrame < 5) {
                            g.drawRegion(deathCloudImage, 0, (skeletons[i].cloudFrame % 5) * 55, 32, 55, 0, skeletons[i].posX, skeletons[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (skeletons[i].cloudFrame == 4) {
                                skeletons[i].removed = true;
                            }
                            skeletons[i].cloudFrame++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The loop over finalBosses matches the one over bosses, with one difference in type 5 noted
     * below.
     */
    private void drawFinalBosses(Graphics g) {
        for (int i = 0; i < finalBosses.length; i++) {
            if (!finalBosses[i].removed) {
                // Final bosses are drawn with bossImage, the same sheet as ordinary bosses.
                finalBosses[i].prepareFrame();

                switch (finalBosses[i].state) {
                    case 0:
                        finalBosses[i].update();
                        finalBosses[i].render(g, bossImage);

                        int ti = GameUtil.randomRange(0, finalBosses[i].hitPoints.length - 1);
                        if (finalBosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (finalBosses[i].hitFrame % 2) * 44, 21, 44, 0, finalBosses[i].posX + finalBosses[i].hitPoints[ti][0], finalBosses[i].posY + finalBosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            finalBosses[i].hitFrame++;
                        }

                        for (int k = 0; k < finalBosses[i].scoreOffsets.length; k++) {
                            if (finalBosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, finalBosses[i].posX, finalBosses[i].getCenterY() - (finalBosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        finalBosses[i].updateShooting();
                        finalBosses[i].updateShot();

                        if (++finalBosses[i].shot.frame >= 3) {
                            finalBosses[i].shot.frame = 0;
                        }
                        g.drawRegion(shotImage, 0, finalBosses[i].shot.frame * 27, 27, 27, 0, finalBosses[i].shot.x, finalBosses[i].shot.y, 3);

                        finalBosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, finalBosses[i].hitPoints.length - 1);
                        if (finalBosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (finalBosses[i].hitFrame % 2) * 44, 21, 44, 0, finalBosses[i].posX + finalBosses[i].hitPoints[ti][0], finalBosses[i].posY + finalBosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            finalBosses[i].hitFrame++;
                        }

                        for (int k = 0; k < finalBosses[i].scoreOffsets.length; k++) {
                            if (finalBosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, finalBosses[i].posX, finalBosses[i].getCenterY() - (finalBosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 2:
                        finalBosses[i].updateCharge();
                        finalBosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, finalBosses[i].hitPoints.length - 1);
                        if (finalBosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (finalBosses[i].hitFrame % 2) * 44, 21, 44, 0, finalBosses[i].posX + finalBosses[i].hitPoints[ti][0], finalBosses[i].posY + finalBosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            finalBosses[i].hitFrame++;
                        }

                        for (int k = 0; k < finalBosses[i].scoreOffsets.length; k++) {
                            if (finalBosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, finalBosses[i].posX, finalBosses[i].getCenterY() - (finalBosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 3:
                        finalBosses[i].updateDash();
                        finalBosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, finalBosses[i].hitPoints.length - 1);
                        if (finalBosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (finalBosses[i].hitFrame % 2) * 44, 21, 44, 0, finalBosses[i].posX + finalBosses[i].hitPoints[ti][0], finalBosses[i].posY + finalBosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            finalBosses[i].hitFrame++;
                        }

                        for (int k = 0; k < finalBosses[i].scoreOffsets.length; k++) {
                            if (finalBosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, finalBosses[i].posX, finalBosses[i].getCenterY() - (finalBosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 4:
                        finalBosses[i].updateRetreat();
                        finalBosses[i].render(g, bossImage);

                        ti = GameUtil.randomRange(0, finalBosses[i].hitPoints.length - 1);
                        if (finalBosses[i].hitFrame < 6) {
                            g.drawRegion(hitSparkImage, 0, (finalBosses[i].hitFrame % 2) * 44, 21, 44, 0, finalBosses[i].posX + finalBosses[i].hitPoints[ti][0], finalBosses[i].posY + finalBosses[i].hitPoints[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            finalBosses[i].hitFrame++;
                        }

                        for (int k = 0; k < finalBosses[i].scoreOffsets.length; k++) {
                            if (finalBosses[i].scoreOffsets[k] < 15) {
                                drawDamage(g, finalBosses[i].posX, finalBosses[i].getCenterY() - (finalBosses[i].scoreOffsets[k] += 2));
                            }
                        }
                        break;
                    case 5:
                        // In this loop the jitter is only rolled while frames remain. removed is
                        // set at explosionFrame 11, so all 12 frames are drawn (0 to 11).
                        if (finalBosses[i].explosionFrame < 12) {
                            ti = GameUtil.randomRange(-40, 40);
                            g.drawRegion(explosionImage, 0, (finalBosses[i].explosionFrame % 4) * 95, 56, 95, 0, finalBosses[i].posX + ti, finalBosses[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (finalBosses[i].explosionFrame == 11) {
                                finalBosses[i].removed = true;
                            }
                            finalBosses[i].explosionFrame++;
                        }

                        break;
                }
            }
        }

    }

/**
 * States run 0 walk, 1 shoot, 2 recoil, 3 explode, 4 remains. Only states 3 and 4 move the jiachong
 * along, and removal happens only in state 4.
 */
private void drawJiachongs(Graphics g)
{
    // update runs for every jiachong not removed before its state is handled, including while it
    // explodes or lies as remains.
    for(int counter = 0; counter < jiachongs.length; counter++)
        {
        if(!jiachongs[counter].removed)
        {
            jiachongs[counter].update();
            switch(jiachongs[counter].state)
            {
            
                case 0:
        // State 0 calls walk, 1 calls aim then shoot and draws the shot before the body, and 2
        // calls recoil and places its spark from recoilHitPoints instead of hitPoints.
        jiachongs[counter].walk();
        jiachongs[counter].draw(g, jiachongImage);
                    
                    // hit spark at a random hit point for the first frames
                    int l = GameUtil.randomRange(0, jiachongs[counter].hitPoints.length - 1); 
                    if(jiachongs[counter].hitFrame < 6) 
                    {
                        
                        
                                    // The spark uses two 21x44 frames from hitSparkImage, alternated
                                    // by hitFrame % 2. It shows for 6 frames after hitFrame is
                                    // reset to 0.
                                    g.drawRegion(hitSparkImage, 0, ( jiachongs[counter].hitFrame % 2)*44,21, 44, 0,
                                    
                                         jiachongs[counter].posX + jiachongs[counter].hitPoints[l][0], 
                                            jiachongs[counter].posY + jiachongs[counter].hitPoints[l][1], 
                                            Graphics.BOTTOM | Graphics.HCENTER);
                        
                    
                                             jiachongs[counter].hitFrame++; 
                    }
                    // rising damage numbers
                    for(int i = 0; i < jiachongs[counter].scoreOffsets.length; i++)
                    {  
                        if(jiachongs[counter].scoreOffsets[i] < 15)
                        {        
                            // Rising numbers start from getTop here, where the douli, bee, boss
                            // and piaofu loops use getCenterY.
                            drawDamage(g	,jiachongs[counter].posX, 
                        ((jiachongs[counter].getTop() - (jiachongs[counter].scoreOffsets[i] += 2))));
                        }
                    }
                 
                break;
            
            
            case 1:
                jiachongs[counter].aim();
        
                jiachongs[counter].shoot();
                
        if(++jiachongs[counter].shot.frame >= 3) jiachongs[counter].shot.frame = 0;       
        g.drawRegion(shotImage, 0, 
                (jiachongs[counter].shot.frame)*27, 27, 27, 0, jiachongs[counter].shot.x,  

                        jiachongs[counter].shot.y, 
                 
            Graphics.VCENTER | Graphics.HCENTER);  
                jiachongs[counter].draw(g, jiachongImage);
            
                
                                
    l = GameUtil.randomRange(0, jiachongs[counter].hitPoints.length - 1); 
            if(jiachongs[counter].hitFrame < 6)
            {
                g.drawRegion(hitSparkImage, 0, ( jiachongs[counter].hitFrame % 2)*44,21, 
                        44, 0,  jiachongs[counter].posX + 
                    jiachongs[counter].hitPoints[l][0], 
                        jiachongs[counter].posY + 
                    jiachongs[counter].hitPoints[l][1], 
                        
                            Graphics.BOTTOM |
                         
                Graphics.HCENTER);
            jiachongs[counter].hitFrame++;
            }
                    
                for(int i = 0; i < jiachongs[counter].scoreOffsets.length; i++)
                    {
                        if(jiachongs[counter].scoreOffsets[i] < 15)
                        {
                    drawDamage(g,  jiachongs[counter].posX, 
                (jiachongs[counter].getTop() - (jiachongs[counter].scoreOffsets[i] += 2)));
                        }
                    }
                break;
            case 2:
                jiachongs[counter].recoil();
                
                
                jiachongs[counter].draw(g, jiachongImage);
            
                
                  
                    l = GameUtil.randomRange(0, jiachongs[counter].recoilHitPoints.length - 1); 
                    if(jiachongs[counter].hitFrame < 6) 
                    {
                    
                    g.drawRegion(hitSparkImage, 0,( 
                            jiachongs[counter].hitFrame % 2)*44,21, 
                            44, 0,
                            
                            jiachongs[counter].posX + jiachongs[counter].recoilHitPoints[l][0], 
                                jiachongs[counter].posY + jiachongs[counter].recoilHitPoints[l][1], 
                                
                                        
                                     Graphics.BOTTOM | Graphics.HCENTER);
                         
                                
                                jiachongs[counter].hitFrame++; 
                    }
                    for(int i = 0; i < jiachongs[counter].scoreOffsets.length; i++)
                    {
                        if(jiachongs[counter].scoreOffsets[i] < 15)
                        {
                      drawDamage(g, jiachongs[counter].posX, 
            (jiachongs[counter].getTop() - (jiachongs[counter].scoreOffsets[i] += 2)));
                    }
                    }
                break;
            case 3:
                // explosion with horizontal jitter, then the remains
                 if(jiachongs[counter].explosionFrame < 12)
                  {
                       l = GameUtil.randomRange(-40, 40);
                             g.drawRegion(
                               explosionImage, 0, (jiachongs[counter].explosionFrame%4)*95,
                               
                                56, 95, 0, 
                                
                                    
                               jiachongs[counter].posX + l,
                          jiachongs[counter].posY,
                    Graphics.BOTTOM | 
                       Graphics.HCENTER);
                  // Moving to state 4 on frame 11 means all 12 explosion frames are drawn before
                  // the remains appear.
                  if(jiachongs[counter].explosionFrame == 11) jiachongs[counter].state = 4;
                      jiachongs[counter].explosionFrame++;
                  }
                break;
            case 4:

                g.drawImage(remainsImage, jiachongs[counter].posX, jiachongs[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);                 
                // Remains stay on screen until isFinished reports true. After that the jiachong is
                // skipped entirely, with no further updates.
                if(jiachongs[counter].isFinished())
                      {	
                       jiachongs[counter].removed = true;

                     }

                break;
            }
        }
        }
 
}
    
/**
 * This uses the same state layout as drawJiachongs. In state 1, a second spark at the snake boss's origin
 * also advances hitFrame, so the spark sequence ends sooner.
 */
private void drawSnakeBosses(Graphics g)
{
    for(int counter = 0; counter < snakeBosses.length; counter++)
    {
        if(!snakeBosses[counter].removed)
        {
            // Same sequence as the jiachongs: update first, then walk, aim and shoot, recoil, a
            // 12-frame explosion that shakes by randomRange(-30, 30), and remains until
            // isFinished.
            snakeBosses[counter].update();
            switch(snakeBosses[counter].state)
            {
            
            case 0:
        snakeBosses[counter].walk();
        snakeBosses[counter].draw(g, snakeBossImage);
                            
                            int l = GameUtil.randomRange(0, snakeBosses[counter].hitPoints.length - 1); 
                            if(snakeBosses[counter].hitFrame < 6)
                            {
                                g.drawRegion(hitSparkImage, 0,( snakeBosses[counter].hitFrame % 2)*44,21, 44, 0,
                                    snakeBosses[counter].posX + snakeBosses[counter].hitPoints[l][0], 
                                snakeBosses[counter].posY + snakeBosses[counter].hitPoints[l][1], 
                                        Graphics.BOTTOM | 
                                    Graphics.HCENTER);
                                
                            snakeBosses[counter].hitFrame++;
                            }
                
                            for(int i = 0; i < snakeBosses[counter].scoreOffsets.length; i++)
                        {
                            if(snakeBosses[counter].scoreOffsets[i] < 15)
                                {
                        drawDamage(g,snakeBosses[counter].posX,(snakeBosses[counter].getTop() - (snakeBosses[counter].scoreOffsets[i] += 2)));
                                }
                        }
                break;
            
            
            case 1:
                snakeBosses[counter].aim();
        
                snakeBosses[counter].shoot();
                
        if(++snakeBosses[counter].shot.frame >= 3) snakeBosses[counter].shot.frame = 0;       
        g.drawRegion(shotImage, 0, (snakeBosses[counter].shot.frame)*27, 27, 27, 0, snakeBosses[counter].shot.x,  
                        snakeBosses[counter].shot.y,  Graphics.VCENTER | Graphics.HCENTER);  
                snakeBosses[counter].draw(g, snakeBossImage);
            
                
                            
                             l = GameUtil.randomRange(0, snakeBosses[counter].hitPoints.length - 1); 
                                    if(snakeBosses[counter].hitFrame < 6)
                    {
                        g.drawRegion(hitSparkImage, 0, (snakeBosses[counter].hitFrame % 2)*44,21, 44, 0, snakeBosses[counter].posX + snakeBosses[counter].hitPoints[l][0], 
                        snakeBosses[counter].posY + snakeBosses[counter].hitPoints[l][1], 
                                     Graphics.BOTTOM | Graphics.HCENTER);
                        snakeBosses[counter].hitFrame++;
                    }
                            // This second spark is drawn at posX, posY with hitFrame already
                            // raised by the first: at hitFrame 4 the first spark draws and makes
                            // it 5, this one draws frame 5 and makes it 6.
                            if(snakeBosses[counter].hitFrame < 6)
                            {g.drawRegion(hitSparkImage, 0, ( snakeBosses[counter].hitFrame % 2)*44,21, 44, 0,snakeBosses[counter].posX, snakeBosses[counter].posY, 
                                        Graphics.BOTTOM | 
                                    Graphics.HCENTER);
      
                            snakeBosses[counter].hitFrame++;
                            }
                            for(int i = 0; i < snakeBosses[counter].scoreOffsets.length; i++)
                    {
                                if(snakeBosses[counter].scoreOffsets[i] < 15)
                                {
                        drawDamage(g,snakeBosses[counter].posX, 
                                (snakeBosses[counter].getTop() - (snakeBosses[counter].scoreOffsets[i] += 2)));
                                }
                    }
                break;
                                             
            case 2:
                snakeBosses[counter].recoil();
                
                
                snakeBosses[counter].draw(g, snakeBossImage);
                    
                    l = GameUtil.randomRange(0, snakeBosses[counter].hitPoints.length - 1); 
                                        if(snakeBosses[counter].hitFrame < 6)
                                        {
                                            
                        g.drawRegion(hitSparkImage, 0, 
                                (snakeBosses[counter].hitFrame % 2)*44,21, 44, 0,
                                snakeBosses[counter].posX + snakeBosses[counter].hitPoints[l][0], 
                            snakeBosses[counter].posY + snakeBosses[counter].hitPoints[l][1], 
                                                
                                                
                                                
                                        
                                    Graphics.BOTTOM | Graphics.HCENTER);
                                snakeBosses[counter].hitFrame++; }
                        for(int i = 0; i < snakeBosses[counter].scoreOffsets.length; i++)
                        {
                            if(snakeBosses[counter].scoreOffsets[i] < 15)
                            {
                                drawDamage(g, snakeBosses[counter].posX, 
                        (snakeBosses[counter].getTop() - (snakeBosses[counter].scoreOffsets[i] += 2)));
                            }
                        }
                break;
    
            
            case 3:
                                        if(snakeBosses[counter].explosionFrame < 12)
                                        {l = GameUtil.randomRange(-30, 30);
                                            g.drawRegion(explosionImage, 0, (snakeBosses[counter].explosionFrame % 4)*95,56, 95, 0, 
                                    snakeBosses[counter].posX + l,snakeBosses[counter].posY, 
                                                    Graphics.BOTTOM | Graphics.HCENTER);
                                                // State 4 is reached on explosion frame 11, after 12
                                                // frames have been drawn.
                                                if(snakeBosses[counter].explosionFrame == 11) snakeBosses[counter].state = 4;
                                            snakeBosses[counter].explosionFrame++;}
                
                            break;
            case 4:
                
                        g.drawImage(remainsImage, snakeBosses[counter].posX, snakeBosses[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);              
         if(snakeBosses[counter].isFinished())
          {	
              snakeBosses[counter].removed = true;
                } break;

            }
            }
        }
    
}
    
    
/**
 * Snakes have no shoot state. Here 2 is a 5-frame cloud of 32x55 frames from deathCloudImage, and 3 is
 * the remains.
 */
private void drawSnakes(Graphics g)
{
    for(int counter = 0; counter < snakes.length; counter++)
    {
        if(!snakes[counter].removed)
        {
            // State 0 walks, 1 runs attack and drawAttack, 2 plays the five-frame death cloud and
            // 3 shows the remains until isFinished.
            snakes[counter].update();
            switch(snakes[counter].state)
            {
            
            case 0:
        snakes[counter].walk();
        snakes[counter].draw(g, snakeImage);
        
        
                            int l = GameUtil.randomRange(0, snakes[counter].hitPoints.length - 1); 
                                    if(snakes[counter].hitFrame < 6)
                                        {
                                        g.drawRegion(hitSparkImage, 0, 
                (snakes[counter].hitFrame % 2)*44, 
                                21, 44, 0, 
            snakes[counter].posX + snakes[counter].hitPoints[l][0], 
                        snakes[counter].posY + snakes[counter].hitPoints[l][1], 
                                            
    Graphics.BOTTOM | 
Graphics.HCENTER);
                                
                                                snakes[counter].hitFrame++; }
                        for(int i = 0; i < snakes[counter].scoreOffsets.length; i++)
                                                {

                            
                            if(snakes[counter].scoreOffsets[i] < 15)
                                                {
                                                drawDamage(g, snakes[counter].posX,
                                                                
       (snakes[counter].getTop() - (snakes[counter].scoreOffsets[i] += 2)));
                                                }
                                                }
                break;
            
            
            case 1:
                snakes[counter].attack();
            
                snakes[counter].drawAttack(g, snakeImage);
            
                
                  
                    l = GameUtil.randomRange(0, snakes[counter].hitPoints.length - 1); 
                    if(snakes[counter].hitFrame < 6) 
                    {
                    
                    g.drawRegion(hitSparkImage, 0,( 
                            snakes[counter].hitFrame % 2)*44,
                            
                            
                            
                            21, 
                            44, 0,
                            
                            snakes[counter].posX + 
                        snakes[counter].hitPoints[l][0],
                        
                        snakes[counter].posY + 
                        snakes[counter].hitPoints[l][1], 
                        
                                
                                
                                        
                                     Graphics.BOTTOM | Graphics.HCENTER);
                         
                        snakes[counter].hitFrame++; 
                    }
                    for(int i = 0; i < snakes[counter].scoreOffsets.length; i++)
                    {
                        if(snakes[counter].scoreOffsets[i] < 15)
                        {
                      drawDamage(g, snakes[counter].posX, 
            (snakes[counter].getTop() - (snakes[counter].scoreOffsets[i] += 2)));
                    }
                    }
                break;
            case 2:
                if(snakes[counter].explosionFrame < 5)
          {		   g.drawRegion(deathCloudImage, 0, 
                (snakes[counter].explosionFrame % 5)*55, 
                        32, 55, 0,
                    snakes[counter].posX,
            snakes[counter].posY,
                    
                    Graphics.BOTTOM |
                    Graphics.HCENTER
                                                     );
              
                   
                   
              // Cloud frames run 0 to 4, and on frame 4 the snake moves to the remains state, so
              // the cloud is drawn five times.
              if(snakes[counter].explosionFrame == 4) snakes[counter].state = 3;
          snakes[counter].explosionFrame++;
    }
                break;
            case 3:

                   g.drawImage(remainsImage, snakes[counter].posX, snakes[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);                 
                   if(snakes[counter].isFinished())
                      {	
                       snakes[counter].removed = true;

                     }

                break;
            }
        }
        }
    
}
    
    
/**
 * The guyangs array is drawn here with states 0 walk, 1 attack, 2 explode with a 20-pixel jitter,
 * and 3 remains.
 */
private void drawGuyangs(Graphics g)
{
    for(int counter = 0; counter < guyangs.length; counter++)
    {
        if(!guyangs[counter].removed)
        {
            // State 0 walks and 1 attacks with drawAttack; the explosion in state 2 shakes by
            // randomRange(-20, 20) and hands over to the remains on frame 11.
            guyangs[counter].update();
            switch(guyangs[counter].state)
            {
            
            case 0:
        guyangs[counter].walk();
        guyangs[counter].draw(g, guyangImage);
                            
                            int l = GameUtil.randomRange(0, guyangs[counter].hitPoints.length - 1); 
                                    if(guyangs[counter].hitFrame < 6)
                                    {
                                        g.drawRegion(hitSparkImage, 0, 
                        (guyangs[counter].hitFrame % 2)*44, 
                                21, 44, 0,
                                guyangs[counter].posX + guyangs[counter].hitPoints[l][0], 
                                                                                      
                        guyangs[counter].posY + guyangs[counter].hitPoints[l][1], 
                                            
                                                                
                                        Graphics.BOTTOM | 
                                    Graphics.HCENTER);
                                
                                                guyangs[counter].hitFrame++; }
                      
                        for(int i = 0; i < guyangs[counter].scoreOffsets.length; i++)
                                                {     
                            if(guyangs[counter].scoreOffsets[i] < 15)
                                                                {
                                                        drawDamage(g, guyangs[counter].posX, 
                (guyangs[counter].getTop() - (guyangs[counter].scoreOffsets[i] += 2)));
                                                                }
                                                        }
                break;
                                                 
            case 1:
                guyangs[counter].attack();
            
                guyangs[counter].drawAttack(g, guyangImage);
            
                  
                    l = GameUtil.randomRange(0, guyangs[counter].hitPoints.length - 1); 
                    if(guyangs[counter].hitFrame < 6) 
                    {
                    
                    g.drawRegion(hitSparkImage, 0,( 
                            guyangs[counter].hitFrame % 2)*44,
                            21, 
                    44, 0,
                    guyangs[counter].posX + guyangs[counter].hitPoints[l][0], 
                                                             guyangs[counter].posY + guyangs[counter].hitPoints[l][1], 
                     
                        
                            Graphics.BOTTOM | Graphics.HCENTER);  
                                
                        guyangs[counter].hitFrame++; 
                    }
                    for(int i = 0; i < guyangs[counter].scoreOffsets.length; i++)
                    {
                        if(guyangs[counter].scoreOffsets[i] < 15)
                        {
                      drawDamage(g, guyangs[counter].posX, 
            (guyangs[counter].getTop() - (guyangs[counter].scoreOffsets[i] += 2)));
                    }
                    }
                break;
                           
            case 2:
                if(guyangs[counter].explosionFrame < 12)
              {
                   l = GameUtil.randomRange(-20, 20);
                         g.drawRegion(
                           explosionImage, 0, 
                           (guyangs[counter].explosionFrame%4)*95,
                56, 95, 0, 
                           guyangs[counter].posX + l,
              guyangs[counter].posY,
            Graphics.BOTTOM | 
Graphics.HCENTER);
                  if(guyangs[counter].explosionFrame == 11) guyangs[counter].state = 3;
                  guyangs[counter].explosionFrame++;
              }
                break;
            
            case 3:
                 g.drawImage(remainsImage, guyangs[counter].posX, guyangs[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);  
                if(guyangs[counter].isFinished())
                  {	
                 guyangs[counter].removed = true;
               }
                break;
            }
        }
        }
    
}
    
    
    
    
    
/**
 * Bianrens follow the snakes' states: walk, attack, a five-frame death cloud and remains. Their
 * spark shows only while hitFrame is below 2, so for two frames, at a hit point picked by
 * randomRange(0, 2).
 */
private void drawBianrens(Graphics g)
{
    for(int counter = 0; counter < bianrens.length; counter++)
    {
        if(!bianrens[counter].removed)
        {
            bianrens[counter].update();
            switch(bianrens[counter].state)
            {
            
            case 0:
                        bianrens[counter].walk();
                        bianrens[counter].draw(g, bianrenImage);
                        
          if(bianrens[counter].hitFrame < 2)
                        {int l = GameUtil.randomRange(0,2); 
                        g.drawRegion(hitSparkImage, 0, 
                (bianrens[counter].hitFrame % 2)*44,
                        21, 44, 0,
                        bianrens[counter].posX + bianrens[counter].hitPoints[l][0], 
                bianrens[counter].posY + bianrens[counter].hitPoints[l][1], 
                            
                                 Graphics.BOTTOM | 
                              Graphics.HCENTER);
                            
                        bianrens[counter].hitFrame++; }
            for(int i = 0; i < bianrens[counter].scoreOffsets.length; i++)
                {

                    if(bianrens[counter].scoreOffsets[i] < 15)
                    {
                        drawDamage(g, bianrens[counter].posX, 
                                
    bianrens[counter].getTop() - (bianrens[counter].scoreOffsets[i] += 2));
                    }

            }
                break;
            
            
            case 1:
        bianrens[counter].attack();
    
        bianrens[counter].drawAttack(g, bianrenImage);
    
  
               if(bianrens[counter].hitFrame < 2)
            {
               int l = GameUtil.randomRange(0,2); 
            
                   g.drawRegion(hitSparkImage, 0,(
                   bianrens[counter].hitFrame % 2)*44, 21, 
                   
                   44, 0,
                   
                   bianrens[counter].posX + bianrens[counter].hitPoints[l][0], 
              bianrens[counter].posY + bianrens[counter].hitPoints[l][1], 
                    
            
                            
        Graphics.BOTTOM | Graphics.HCENTER); 
                    
             bianrens[counter].hitFrame++; }
        
                    for(int i = 0; i < bianrens[counter].scoreOffsets.length; i++)
                    {
                        if(bianrens[counter].scoreOffsets[i] < 15)
                        {
                             drawDamage(g, bianrens[counter].posX,
                          (bianrens[counter].getTop() - (bianrens[counter].scoreOffsets[i] += 2)));
                        }
                    }
                break;
                                             
            
            case 2:
        if(bianrens[counter].explosionFrame < 5)
      {
                        g.drawRegion(deathCloudImage, 0, (bianrens[counter].explosionFrame % 5)*55,32, 55, 0, bianrens[counter].posX,bianrens[counter].posY,Graphics.BOTTOM | 
                            Graphics.HCENTER 
                                                
                    );
                        // State 3 shows the remains; the cloud hands over on frame 4.
                        if(bianrens[counter].explosionFrame == 4) bianrens[counter].state = 3;
                        bianrens[counter].explosionFrame++;
                    }
                break;
            
            case 3:
                   g.drawImage(remainsImage, bianrens[counter].posX, bianrens[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);
                   if(bianrens[counter].isFinished())
                      {	
                        bianrens[counter].removed = true;
    
                     }

                break;
            }
            
            }
        }
    
}



  // Draws the player's damage value as 5x7 digits from the number strip.
  private void drawDamage(Graphics g, int x, int y)
  {
     // Digits are 5 pixels wide and 7 pixels tall, stacked vertically in digitsImage, so digit d
     // sits at source y = d * 7. For example, damage 1234 draws the rows for 1, 2, 3 and 4 at x,
     // x+5, x+10 and x+15.
     if(player.damage >= 1000)
     {
        // The value is always player.damage read at drawing time, so every rising number on screen
        // shows the player's current damage rather than the amount of its own hit.
        g.drawRegion(super.digitsImage, 0, 
                (player.damage/1000) * 7, 
                        5, 7, 0, x, y,
                        Graphics.TOP | Graphics.LEFT);
            g.drawRegion(super.digitsImage, 0,
                    (player.damage % 1000/100) * 7,
                    5, 7, 0, x + 5, y,
                    Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(super.digitsImage, 0,
                        (player.damage % 100/10) * 7,
                        5, 7, 0, x + 10, y,
                        Graphics.TOP | Graphics.LEFT);
                        g.drawRegion(super.digitsImage, 0,
                                (player.damage % 10) * 7,
                        5, 7, 0, x + 15, y,
                        Graphics.TOP | Graphics.LEFT);
     }
     else
         if(player.damage >= 100)
         {
            g.drawRegion(super.digitsImage, 0, 
                        (player.damage/100) * 7,
                        5, 7, 0, x, y,
                        Graphics.TOP | Graphics.LEFT);
                        g.drawRegion(super.digitsImage, 0,
                            (player.damage % 100/10) * 7,
                            5, 7, 0, x + 5, y,
                            Graphics.TOP | Graphics.LEFT);
                            g.drawRegion(super.digitsImage, 0,
                                (player.damage % 10) * 7,
                                5, 7, 0, x + 10, y,
                                Graphics.TOP | Graphics.LEFT);
         }
         else
             if(player.damage >= 10)
             {
                 // A two-digit value starts at x + 5, one cell right of where one-digit and
                 // three-digit values start.
                 g.drawRegion(super.digitsImage, 0, 
                            (player.damage/10) * 7,
                            5, 7, 0, x + 5, y,
                            Graphics.TOP | Graphics.LEFT);
                            g.drawRegion(super.digitsImage, 0,
                                (player.damage % 10) * 7,
                                5, 7, 0, x + 10, y,
                                Graphics.TOP | Graphics.LEFT);
             }
             else
                {
 g.drawRegion(super.digitsImage, 0, (player.damage % 10) * 7,
        5, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);
                }
  } 
    
    
    
    

    
/**
 * Bats have two states: 0 walks and draws with a two-frame spark at the bat's own position, 1
 * plays the five-frame death cloud and sets removed on frame 4. Unlike the other enemy loops, no
 * update call comes before the state switch.
 */
private void drawBats(Graphics g)
{
    for(int counter = 0; counter < bats.length; counter++)
    {
        if(!bats[counter].removed)
        {
            switch(bats[counter].state)
            {
            
            case 0:
        bats[counter].walk();
        bats[counter].draw(g, batImage);
        
                            if(bats[counter].hitFrame < 2)
                            {g.drawRegion(hitSparkImage, 0, (bats[counter].hitFrame % 2)*44, 21, 44, 0, bats[counter].posX, bats[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);
                            bats[counter].hitFrame++; }
                            for(int i = 0; i < bats[counter].scoreOffsets.length; i++)
                {
                    if(bats[counter].scoreOffsets[i] < 15)
                    {
                        drawDamage(g, 
                bats[counter].posX, bats[counter].getTop() - (bats[counter].scoreOffsets[i] += 2));
                    }
                }
                break;
                    
                            
            case 1:
                if(bats[counter].explosionFrame < 5)
                    {g.drawRegion(deathCloudImage, 0,(
                            bats[counter].explosionFrame % 5)*55, 32, 55, 0,
                            bats[counter].posX,	bats[counter].posY,	
                                    Graphics.BOTTOM | 
                            
                                  Graphics.HCENTER);
                            
                                        if(bats[counter].explosionFrame == 4) 
                bats[counter].removed = true;
                                    bats[counter].explosionFrame++;}
                break;
            }
            }
    }
    
}
    
    
    
private void updatePlayer(Graphics g)
{
    // player.update runs once for every pose before the pose handler; handleKnockback calls it a
    // second time in the same frame.
    player.update();
    // The player's pose chooses the single update-and-draw routine that runs this frame. States
    // with no case here draw no hero.
    switch(player.pose)
    {
    
    case 0:
        handleStand(g);
        break;


        case 1:
        handleGroundAttack(g);
        break;
    
    case 2:
        handleWalk(g);
        break;
        
        case 3:
        handleTakeOff(g);
        break;
    
        case 4:
        handleAirAttack(g);
        break;
        
        case 5:
        handleStop(g);
        break;
            
        case 6:
        handleWalkAttack(g);
        break;
    
        case 7:
    handleLanding(g);
        break;
    
        case 8:
    handleRise(g);
        break;
    
        case 9:
    handleApex(g);
        break;	
    
        case 10:
    handleFall(g);
        break;
        
        case 11:
     handleKnockback(g);
        break;
        
        case 12:
    handleIdle(g);
        break;
        
        case 13:
    handleResult(g);
        break;

        case 14:
    handleDeath(g);
        break;
    }
    
    // levelUpTimer is decremented every frame before the test, so a timer set to 30 shows the
    // level-up text on 29 frames; the text is hidden during the death pose.
    if(--player.levelUpTimer>0&& player.pose!=14)
    {g.setColor(16711680);
    int textX=player.playerScreenX;
    int textY=player.playerScreenY-60;
    g.drawString("升级", textX, textY, 17);   
    }
    
    
    // The same countdown shows the double-jump text 80 pixels above the player.
    if(--player.jumpLearnedTimer>0&& player.pose!=14)
    {g.setColor(16711680);
    g.drawString("学会二段蹦", player.playerScreenX, player.playerScreenY-80, 17);
    }
    

    
    
    // The pause key and both potion keys are ignored in pose 14, so nothing can interrupt the
    // ending sequence.
    if(isPressed((byte)0) && player.pose!=14) setScreen((byte)5);
     // use a health potion
     if(isPressed((byte)7) && player.pose!=14 && player.healthPotions > 0)
        {
            // A health potion adds 50, clamped to maxHealth: health 80 of 100 becomes 100. It is
            // spent even when health is already full.
            player.healthPotions--;
    
                 player.health += 50; 
                if(player.health > player.maxHealth) 
                    player.health = player.maxHealth;
        }
     
     // use an energy potion
     if(isPressed((byte)15) && player.pose!=14 && player.energyPotions > 0)
     {
         // An energy potion adds 70 with the same clamp: energy 10 of 60 becomes 60.
         player.energyPotions--;
     
             player.energy += 70;
        
            if(player.energy > player.maxEnergy)
                player.energy = player.maxEnergy;
     }
    
}

    private void handleDeath(Graphics g)
    {
        // The dying flag is set again every frame while in pose 14. The game switches to screen
        // 26 only once the player reports that the death has finished.
        player.dying = true;
        player.drawDeath(g, playerImage);
      
        if(player.deathDone)
       {
            // Screen 26 is the service request screen; its success refills health and energy and
            // puts the player in pose 5.
            setScreen((byte)26);
       }
    }
    
    private void handleResult(Graphics g)
    { 
        // The result screen updates its own animation every frame. It has no exit here, so another
        // path must change the player's pose.
        player.updateResult();
        player.drawResult(g, playerImage);
        
    }

/**
 * Per-frame handlers for the player's poses on the play screen. Each reads input through
 * isHeld/isPressed and the inherited equipment, moves or poses player, then draws it with playerImage.
 */

    
    
    /**
     * A stage change is only triggered when playerScreenX is under 120 and facing right, or
     * when it is over 120 and facing left. At exactly 120 neither branch fires.
     */
    private void handleKnockback(Graphics gc) {

        // player.update runs here a second time this frame; the portal rules below match
        // checkPortals but use facing instead of a held key.
        player.update();
        player.draw(gc, playerImage);
        // Every enemy in range is tested. If several match, the last one's targetChapter, targetSection and
        // targetPortal win, and setScreen may be called more than once in a frame.
        for (int i = 0; i < portals.length; i++) {
            if (player.playerScreenX < 120 && !player.facingLeft && portals[i].canEnterLeft(player)) {
                // The target is stored before the guards run. A blocked transition still leaves
                // targetChapter/targetSection/targetPortal overwritten.
                targetChapter = portals[i].targetChapter;
                targetSection = portals[i].targetSection;
                targetPortal = portals[i].targetPortal;
                // Chapter 5 section 3 needs doorOpen; without it the game goes to screen 25 instead of
                // 10.
                if (targetChapter == 5 && targetSection == 3 && !doorOpen) {
                    setScreen((byte) 25);
                } else if (targetChapter == 2 && targetSection == 1 && chapter == 1 && !guyangs[0].dead) {
                } else if (targetChapter == 3 && targetSection == 1 && chapter == 2 && !jiachongs[0].dead) {
                } else if (targetChapter == 4 && targetSection == 1 && chapter == 3 && !snakeBosses[0].dead) {
                } else {
                    // Moving forward from chapter 1 to 4 on section 1 needs that chapter's guardian
                    // dead. The empty branches block the move silently. Only
                    // element 0 of each array is checked.
                    if (targetChapter == 5 && targetSection == 1 && chapter == 4 && !bosses[0].dead) {
                    } else {
                        // Screen 10 shows the stage's message text, and confirming it opens the
                        // loader for the stored target.
                        setScreen((byte) 10);
                    }
                }
            }
            if (player.playerScreenX > 120 && player.facingLeft && portals[i].canEnterRight(player)) {
                targetChapter = portals[i].targetChapter;
                targetSection = portals[i].targetSection;
                targetPortal = portals[i].targetPortal;
                if (targetChapter == 5 && targetSection == 3 && !doorOpen) {
                    setScreen((byte) 25);
                } else if (targetChapter == 2 && targetSection == 1 && chapter == 1 && !guyangs[0].dead) {
                } else if (targetChapter == 3 && targetSection == 1 && chapter == 2 && !jiachongs[0].dead) {
                } else if (targetChapter == 4 && targetSection == 1 && chapter == 3 && !snakeBosses[0].dead) {
                } else {
                    if (targetChapter == 5 && targetSection == 1 && chapter == 4 && !bosses[0].dead) {
                    } else {
                        setScreen((byte) 10);
                    }
                }
            }
        }
    }

    private void handleAirAttack(Graphics gc) {

        // While moving is set (from a sideways take-off) the held keys only turn the player, who
        // keeps walking in the facing direction; otherwise keys 10 or 4 and 12 or 6 walk without
        // setting facingLeft here.
        if (player.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                player.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                player.facingLeft = false;
            }

            if (player.facingLeft) {
                player.walkLeft(player.walkStep);
            } else {
                player.walkRight(player.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.walkLeft(player.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.walkRight(player.walkStep);
        }

        // airAttack runs after the horizontal move, so the attack frame is drawn at the new
        // position.
        player.airAttack();
        player.draw(gc, playerImage);
    }

    private void handleIdle(Graphics gc) {

        // The first matching key wins, in this order: left or right starts walking (pose 2), key
        // 11 or 2 starts the take-off pose 3, key 1 or 3 does the same with facing and moving set,
        // key 14 or 5 attacks (pose 1), and key 9 uses the skill.
        if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.setPose(2);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.setPose(2);
        } else if (isPressed((byte) 11) || isPressed((byte) 2)) {
            player.setPose(3);
        } else if (isHeld((byte) 1)) {
            player.facingLeft = true;
            player.moving = true;
            player.setPose(3);
        } else if (isHeld((byte) 3)) {
            player.facingLeft = false;
            player.moving = true;
            player.setPose(3);
        } else if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(1);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                // Screen 23 is purchase B, which sets hasKey on success.
                setScreen((byte) 23);
            } else {
                // Firing needs hasKey and equipment[4][0] equal to 7. equipment[4][1] then picks
                // the kind: 3 or less fires a shot for 10 energy, 4 to 6 charges for 20, and
                // anything above 6 does nothing.
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        // The waveActive flag allows only one shot until something else clears it. With
                        // energy 25 one press leaves 15; with 9 nothing happens and no energy is
                        // spent.
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(1);
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                // The shot starts at the player's x, offset in y by waveOffsetY, and
                                // offset is reset so it begins its travel from zero.
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        // The check for more than 3 repeats the outer branch condition. Charging
                        // spends 20 only while lightningActive is false, so holding a charge does not keep
                        // draining energy.
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        } else {

            // With no recognised input, idle() runs every frame in this pose.
            player.idle();
        }

        player.draw(gc, playerImage);
    }

    private void handleGroundAttack(Graphics gc) {

        player.groundAttack();
        player.draw(gc, playerImage);
    }

    private void handleWalkAttack(Graphics gc) {

        player.walkAttack();
        player.draw(gc, playerImage);
    }

    private void handleLanding(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(6);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(6);
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // These three run on every landing frame, after any pose change above, so stand() is
        // called even on the frame an attack or skill starts.
        player.moving = false;
        player.stand();
        player.draw(gc, playerImage);
    }

    private void handleFall(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(4);
            // resumePose is static on Player. It picks the pose to go to after pose 4 and differs by
            // caller: 10 from falling, 9 from running, 8 from climbing or attacking.
            Player.resumePose = 10;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(4);
                                Player.resumePose = 10;
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // An air action costs one of the shared static airJumpsLeft and resets fallSpeed to 15. Left
        // or right also sets facing and starts moving. At 0 the key press is ignored.
        if (player.attackPressed) {
            if (isPressed((byte) 11) || isPressed((byte) 2)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.fallSpeed = 15;
                    // Pose 8 is handled by handleRise, so an extra jump restarts the climb from
                    // fallSpeed 15.
                    player.setPose(8);
                }
            } else if (isPressed((byte) 1)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.moving = true;
                    player.facingLeft = true;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            } else if (isPressed((byte) 3)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.moving = true;
                    player.facingLeft = false;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            }
        }

        if (player.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                player.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                player.facingLeft = false;
            }

            if (player.facingLeft) {
                player.walkLeft(player.walkStep);
            } else {
                player.walkRight(player.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.walkLeft(player.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.walkRight(player.walkStep);
        }

        // Gravity is added before the ground test, so the probe reaches as far as this frame's
        // fall: fallSpeed 6 with gravity 2 probes 8 pixels below the feet.
        player.fallSpeed += player.gravity;

        // Landing switches to pose 7 and adds the groundY value at the current position to playerY,
        // without calling fall() this frame.
        if (currentLevel.isBlocked(Level.groundLayer, player.playerX, player.playerY, player.playerX, player.playerY + player.fallSpeed)) {
            player.setPose(7);
            player.playerY += currentLevel.groundY(player.playerX, player.playerY);
        } else {
            player.fall();
        }

        player.draw(gc, playerImage);
    }

    private void handleApex(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(4);
            Player.resumePose = 9;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(4);
                                Player.resumePose = 9;
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        if (player.attackPressed) {
            if (isPressed((byte) 11) || isPressed((byte) 2)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            } else if (isPressed((byte) 1)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.moving = true;
                    player.facingLeft = true;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            } else if (isPressed((byte) 3)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.moving = true;
                    player.facingLeft = false;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            }
        }

        if (player.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                player.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                player.facingLeft = false;
            }

            if (player.facingLeft) {
                player.walkLeft(player.walkStep);
            } else {
                player.walkRight(player.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.walkLeft(player.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.walkRight(player.walkStep);
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.walkLeft(player.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.walkRight(player.walkStep);
        }

        // The end of the apex pose overrides any pose set earlier in this frame, because it is
        // checked last.
        if (player.poseDone) {
            player.setPose(10);
        }

        player.draw(gc, playerImage);
    }

    private void handleRise(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(4);
            Player.resumePose = 8;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(4);
                                Player.resumePose = 8;
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        if (player.attackPressed) {
            if (isPressed((byte) 11) || isPressed((byte) 2)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            } else if (isPressed((byte) 1)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.moving = true;
                    player.facingLeft = true;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            } else if (isPressed((byte) 3)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    player.moving = true;
                    player.facingLeft = false;
                    player.fallSpeed = 15;
                    player.setPose(8);
                }
            }
        }

        if (player.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                player.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                player.facingLeft = false;
            }

            if (player.facingLeft) {
                player.walkLeft(player.walkStep);
            } else {
                player.walkRight(player.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.walkLeft(player.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.walkRight(player.walkStep);
        }

        // rise() moves the player; once fallSpeed lies strictly between -2 and 2, for example 1,
        // the apex pose 9 takes over.
        player.rise();

        if (player.fallSpeed < 2 && player.fallSpeed > -2) {
            player.setPose(9);
        }

        // getFrameBounds gives offsets for the current frame; adding playerY makes frameBounds[1] an
        // absolute y.
        // The hazard probe sits 16 above it as a single point. A hit stops vertical motion and
        // switches to pose 10.
        player.frameBounds = playerAnimation.getFrameBounds(player.frameId);
        player.frameBounds[1] += player.playerY;

        if (currentLevel.isBlocked(Level.ceilingLayer, player.playerX, player.frameBounds[1] - 16, player.playerX, player.frameBounds[1] - 16)) {
            player.fallSpeed = 0;
            player.setPose(10);
        }

        player.draw(gc, playerImage);
    }

    private void handleTakeOff(Graphics gc) {

        // The launch speed is set every frame: 15 by default and 21 while key 11, 2, 1 or 3 is
        // held, so a held key gives the larger value. Keys 1 and 3 also set facing and moving.
        player.fallSpeed = 15;

        if (isHeld((byte) 11) || isHeld((byte) 2)) {
            player.fallSpeed = 21;
        } else if (isHeld((byte) 1)) {
            player.facingLeft = true;
            player.moving = true;
            player.fallSpeed = 21;
            player.setPose(3);
        } else if (isHeld((byte) 3)) {
            player.facingLeft = false;
            player.moving = true;
            player.fallSpeed = 21;
            player.setPose(3);
        }

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(4);
            Player.resumePose = 8;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(4);
                                Player.resumePose = 8;
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // takeOff runs after any attack or skill choice, whatever pose was set above.
        player.takeOff();
        player.draw(gc, playerImage);
    }

    private void handleStand(Graphics gc) {

        // Same key order as handleIdle: walk, take-off, sideways take-off, attack (pose 1), skill;
        // with no key, idle() runs.
        if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.setPose(2);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.setPose(2);
        } else if (isPressed((byte) 11) || isPressed((byte) 2)) {
            player.setPose(3);
        } else if (isHeld((byte) 1)) {
            player.facingLeft = true;
            player.moving = true;
            player.setPose(3);
        } else if (isHeld((byte) 3)) {
            player.facingLeft = false;
            player.moving = true;
            player.setPose(3);
        } else if (isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(1);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(1);
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        } else {

            player.idle();
        }

        player.draw(gc, playerImage);
    }

    private void handleWalk(Graphics gc) {

        if (isHeld((byte) 10) || isHeld((byte) 4)) {
            player.walkLeft(player.walkStep);

            // When walkPhase is 2 the ground five pixels below the feet is probed; with nothing
            // there the player starts falling in pose 10.
            if (player.walkPhase == 2) {
                if (!currentLevel.isBlocked(Level.groundLayer, player.playerX, player.playerY, player.playerX, player.playerY + 5)) {
                    player.setPose(10);
                }
            }
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            player.walkRight(player.walkStep);

            if (player.walkPhase == 2) {
                if (!currentLevel.isBlocked(Level.groundLayer, player.playerX, player.playerY, player.playerX, player.playerY + 5)) {
                    player.setPose(10);
                }
            }
        } else {
            // With neither direction held the walk ends in pose 5.
            player.setPose(5);
        }

        // The take-off keys are tested after the walk, so they override the stop or fall set above
        // in the same frame.
        if (isHeld((byte) 11) || isHeld((byte) 2)) {
            player.setPose(3);
        } else if (isHeld((byte) 1)) {
            player.facingLeft = true;
            player.moving = true;
            player.setPose(3);
        } else if (isHeld((byte) 3)) {
            player.facingLeft = false;
            player.moving = true;
            player.setPose(3);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (equipment[4][0] == 7) {
                    if (equipment[4][1] <= 3) {
                        if (!player.waveActive) {
                            if (player.energy >= 10) {
                                player.waveActive = true;
                                player.setPose(6);
                                if (player.facingLeft) {
                                    wave.speed = -player.waveSpeed;
                                    wave.flipped = false;
                                } else {
                                    wave.speed = player.waveSpeed;
                                    wave.flipped = true;
                                }
                                wave.offset = 0;
                                wave.originX = player.playerX;
                                wave.originY = player.playerY + player.waveOffsetY;

                                player.energy -= 10;
                            }
                        }
                    } else if (equipment[4][1] <= 6) {
                        if (!player.lightningActive && equipment[4][1] > 3) {
                            if (player.energy >= 20) {
                                player.energy -= 20;
                                player.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // This pose uses drawWalk, where every other pose calls draw.
        player.drawWalk(gc, playerImage);
    }

    // 装备类型（与道具图片对应）
    private static final int EQUIP_SABER = 1;     // dao.png
    /**
     * These are the item type values loadEnemies uses to load the icon strip for each ground item;
     * drawItem uses the same numbers 1 to 8 for the same images.
     */
    private static final int EQUIP_SWORD = 2;     // jian.png
    private static final int EQUIP_STAFF = 3;     // gun.png
    private static final int EQUIP_ARMOR = 4;     // kuijia.png
    private static final int EQUIP_SHOES = 5;     // xiezi.png
    private static final int EQUIP_RING = 6;      // jiezhi.png
    private static final int EQUIP_NECKLACE = 7;  // xianglian.png
    private static final int EQUIP_HELMET = 8;    // toukui.png

    private void handleStop(Graphics g) {
        // Key order here: left or right walks, 11 or 2 takes off, 13 or 8 returns to pose 0, 1 or
        // 3 takes off sideways, 14 or 5 starts the walking attack (pose 6), and 9 uses the skill;
        // with no key, stand() runs.
        if(isHeld((byte) 10) || isHeld((byte) 4)) {
            player.setPose(2);
        }
        else if(isHeld((byte) 12) || isHeld((byte) 6)) {
            player.setPose(2);
        }
        else if(isHeld((byte) 11) || isHeld((byte) 2)) {
            player.setPose(3);
        }
        else if(isHeld((byte) 13) || isHeld((byte) 8)) {
            player.setPose(0);
        }
        else if(isHeld((byte) 1)) {
            player.facingLeft = true;
            player.moving = true;
            player.setPose(3);
        }
        else if(isHeld((byte) 3)) {
            player.facingLeft = false;
            player.moving = true;
            player.setPose(3);
        }
        else if(isPressed((byte) 14) || isPressed((byte) 5)) {
            player.setPose(6);
        }
        else if(isPressed((byte) 9)) {
            if(!hasKey) {
                // 技能未开启时切换到状态23
                setScreen((byte) 23);
            } else {
                // 第4格装备为类型7且等级不超过3：发射火球，消耗10
                if(equipment[4][0] == 7 && equipment[4][1] <= 3 && !player.waveActive && player.energy >= 10) {
                    player.waveActive = true;
                    player.setPose(6);
                    // The sign of the fireball speed carries its direction, and flipped is kept
                    // consistent with that sign. It starts from the player's position with the
                    // vertical offset added, and its travelled distance reset to 0.
                    if(player.facingLeft) {
                        wave.speed = -player.waveSpeed;
                        wave.flipped = false;
                    } else {
                        wave.speed = player.waveSpeed;
                        wave.flipped = true;
                    }
                    wave.offset = 0;
                    wave.originX = player.playerX;
                    wave.originY = player.playerY + player.waveOffsetY;
                    player.energy -= 10;
                }
                // 等级4到6：开启另一技能，消耗20
                else if(equipment[4][0] == 7 && equipment[4][1] <= 6 && !player.lightningActive && equipment[4][1] > 3
                        && player.energy >= 20) {
                    player.energy -= 20;
                    player.lightningActive = true;
                }
            }
        }
        else {
            player.stand();
        }

        player.draw(g, playerImage);
    }

    private void drawNewGameLoading(Graphics g) {
        // After step 12 sets loaded, this frame resets the counter and leaves the loading screen
        // without drawing it.
        if(loaded) {
            newGameStep = 0;
            loaded = false;
            setScreen(STATE_SCENE);
            return;
        }
        loadStep();
        newGameStep++;

        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 100, Graphics.HCENTER | Graphics.TOP);
        // The bar is drawn with the step already advanced: after step 3 it is 40 pixels wide.
        g.fillRect(70, 150, 10 * (newGameStep > 10 ? 10 : newGameStep), 5);
    }

    /**
     * 按加载进度分步加载资源，第12步时标记加载完成
     */
    private void loadStep() {
        // Each call runs one step and drawNewGameLoading then increments newGameStep. clearAssets
        // therefore runs before loadSceneImages, and tiles and the map load before the enemies.
        // Steps 5 and 7 to 11 do nothing, and step 12 only raises loaded. The next frame after
        // that switches to screen 3.
        switch(newGameStep) {
            case 0: 
                clearAssets();
                break;
            case 1: 
                loadSceneImages();
                break;
            case 2: 
                loadTiles();  
                break;
            case 3: 
                // loadMap must come before the actors, because the Player and every enemy are
                // built with the Level and Viewport it creates.
                loadMap();  
                break;
            case 4: 
                // loadEnemies(true) creates the Player from the stage file and binds a new swing
                // to it, so applyEquipment in step 6 finds both.
                loadEnemies(true);
                break;
            case 5: 
                break;
            case 6: 
                // applyEquipment also sets attack and defense from the equipment that
                // resetGameState put back.
                applyEquipment();
                break;
            case 12:
                loaded = true;
                break;
            default:
                break;
        }
    }

    private void showDialog(int i) {
        // The file name is built from the number: showDialog(5) opens "/dialog5.txt". checkPopup
        // uses 1 and 5.
        openDialogue(3, 9, "/dialog" + i + ".txt");
    }

    /**
     * 加载场景所需资源
     */
    private void loadSceneImages() {
        // Shared images are loaded only when null, so they survive stage changes unless a clear
        // call has dropped them; updateLoading and clearAssets null most of them, and this method
        // brings each back on the next load.
        if(remainsImage == null) {
            remainsImage = GameUtil.loadImage("/money.png");
        }
        if(digitsImage == null) {
            digitsImage = GameUtil.loadImage("/num.png");
        }
        if(hitSparkImage == null) {
            hitSparkImage = GameUtil.loadImage("/idattacted.png");
        }
        if(hpImage == null) {
            hpImage = GameUtil.loadImage("/hp.png");
        }
        if(mpImage == null) {
            mpImage = GameUtil.loadImage("/mp.png");
        }
        if(hudBarImage == null) {
            hudBarImage = GameUtil.loadImage("/tiao.png");
        }
        if(deathCloudImage == null) {
            deathCloudImage = GameUtil.loadImage("/xiaobingdead.png");
        }

        // Every chapter/section pair sets scrollMode and the static backgroundStyle together with its
        // two background images. Pairs not listed here leave the previous values in place.
        switch(chapter) {
            case 1:
                switch(section){
                    case 1:
                        scrollMode = 0;
                        backgroundStyle = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/kaichang.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        backgroundStyle = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/jiayu.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        backgroundStyle = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/jiayu.png");
                        }            
                        break;
                    case 4:
                        scrollMode = 0;
                        backgroundStyle = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/jiayu.png");
                        }            
                        if(explosionImage == null) {
                            explosionImage = GameUtil.loadImage("/bossdead.png");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(section){
                    case 1:
                        scrollMode = 0;
                        backgroundStyle = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/backzhuzi.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/zhongzhuzi.png");
                        } 
                        break;
                    case 2:
                        scrollMode = 1;
                        backgroundStyle = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/shu.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        backgroundStyle = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/backzhuzi.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/zhongzhuzi.png");
                        }
                        if(shotImage == null) {
                            shotImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(explosionImage == null) {
                            explosionImage = GameUtil.loadImage("/bossdead.png");
                        }  
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch(section){
                    case 1:
                        scrollMode = 0;
                        backgroundStyle = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        backgroundStyle = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        if(sparkImage == null) {
                            sparkImage = GameUtil.loadImage("/79.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        backgroundStyle = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        if(shotImage == null) {
                            shotImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(explosionImage == null) {
                            explosionImage = GameUtil.loadImage("/bossdead.png");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch(section){
                    case 1:
                        scrollMode = 0;
                        backgroundStyle = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/gongzhong.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        backgroundStyle = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/gongzhong.png");
                        }
                        if(sparkImage == null) {
                            sparkImage = GameUtil.loadImage("/79.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        backgroundStyle = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/gongzhong.png");
                        }
                        if(shotImage == null) {
                            shotImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(explosionImage == null) {
                            explosionImage = GameUtil.loadImage("/bossdead.png");
                        } 
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch(section){
                    case 1:
                        scrollMode = 1;
                        backgroundStyle = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/shu.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        backgroundStyle = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        backgroundStyle = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        if(shotImage == null) {
                            shotImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(explosionImage == null) {
                            explosionImage = GameUtil.loadImage("/bossdead.png");
                        }  
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从关卡记录文件读取主角、敌人、传送点、道具和NPC
     */
    private void loadEnemies(boolean loadPlayer) {
        // Reads the stage file "/record" + chapter + section + ".dat" (chapter 3 section 2 gives
        // /record32.dat) as a fixed sequence of count-prefixed blocks: actors, bats, bianrens,
        // guyangs, portals, jiachongs, snakes, skeletons, snake bosses, bosses, final bosses,
        // bees, doulis, piaofus, ground items, merchants. The file must match this order field for
        // field.
        try {
            // 构建文件路径
            String path = "/record" + chapter + section + ".dat";
            // 从该类的Class对象获取输入流
            InputStream input = new Object().getClass().getResourceAsStream(path);
            
            // 创建数据输入流用于读取二进制数据
            DataInputStream in = new DataInputStream(input);
            
            // 读取主角
            int actorCount = in.readInt();
            // Enemies built further down keep a reference to player, so the player block must come
            // first. When loadPlayer is false they reuse the player that already exists.
            if(actorCount > 0 && loadPlayer) {
                // The player's art is loaded only when a player is built here; each actor record
                // is x, y and facing.
                playerAnimation = GameUtil.loadAnimation("/ani_actor.dat");
                playerImage = GameUtil.loadImage("/aa.png");
                for(int i = 0; i < actorCount; i++) {
                    player = new Player(playerAnimation, viewport, currentLevel);
                    player.playerX = in.readInt();
                    player.playerY = in.readInt();
                    player.facingLeft = in.readBoolean();
                    // viewport.follow must run before setViewOffset so that the player picks up the
                    // new offsets. If actorCount is above 1, each record replaces player, and the
                    // last one wins.
                    viewport.follow(player.playerX, player.playerY, 80, 80);
                    player.setViewOffset(Viewport.getScrollX(), Viewport.getScrollY());
                }
                // The swing is bound to the player created last in the loop above.
                swing = new WeaponSwing(swingAnimation, viewport, player);
            } else if(actorCount > 0) {
                // 不重新创建主角时跳过其数据
                in.readInt(); // x
                // Skips exactly one actor record, two ints and a boolean, so the next count is
                // read from the right place.
                in.readInt(); // y
                in.readBoolean(); // 朝向
            }

            // 读取蝙蝠
            int batCount = in.readInt();
            if(batCount > 0) {
                // Each kind loads its animation and sheet only when its count is above 0; with a
                // count of 0 the existing references are left as they are.
                batAnimation = GameUtil.loadAnimation("/ani_bird.dat");
                batImage = GameUtil.loadImage("/bianfu.png");
            }
            // Arrays are built even when the count is 0, giving empty arrays rather than null, so
            // the draw and attack loops can run over them.
            bats = new Bat[batCount];
            for(int i = 0; i < batCount; i++) {
            bats[i] = new Bat(batAnimation, viewport, player);
            bats[i].x = in.readInt();
            bats[i].y = in.readInt();
            // Bat records are x, y and range; bianrens, guyangs, jiachongs, snakes, skeletons,
            // snake bosses, bosses, final bosses and doulis use the same three ints.
            bats[i].range = in.readInt();
            }
            
            // 读取bianren
            int bianrenCount = in.readInt();
            if(bianrenCount > 0) {
            bianrenAnimation = GameUtil.loadAnimation("/ani_bianren.dat");
                bianrenImage = GameUtil.loadImage("/bianren.png");
            }
            bianrens = new Bianren[bianrenCount];
            for(int i = 0; i < bianrenCount; i++) {
            bianrens[i] = new Bianren(bianrenAnimation, viewport, player);
            bianrens[i].x = in.readInt();
            bianrens[i].y = in.readInt();
            bianrens[i].range = in.readInt();
            }

            // 读取guyang
            int guyangCount = in.readInt();
            if(guyangCount > 0) {
                guyangAnimation = GameUtil.loadAnimation("/ani_guyang.dat");    
                guyangImage = GameUtil.loadImage("/guyang.png");
            }
            guyangs = new Guyang[guyangCount];
            for(int i = 0; i < guyangCount; i++) {
                guyangs[i] = new Guyang(guyangAnimation, viewport, player);
                guyangs[i].x = in.readInt();
                guyangs[i].y = in.readInt();
                guyangs[i].range = in.readInt();
                }

            // 读取传送点
            int portalCount = in.readInt();
            // Portal records hold seven ints in this order: id, type, x, y, targetChapter,
            // targetSection, targetPortal.
            portals = new Portal[portalCount];
            for(int i = 0; i < portalCount; i++) {
                portals[i] = new Portal(viewport);
            portals[i].id = in.readInt();
            portals[i].type = in.readInt();
            portals[i].x = in.readInt();
            portals[i].y = in.readInt();
            portals[i].targetChapter = in.readInt();
            portals[i].targetSection = in.readInt();
            portals[i].targetPortal = in.readInt();
            }
            
            // 读取jiachong
            int jiachongCount = in.readInt();
            if(jiachongCount > 0) {
            jiachongAnimation = GameUtil.loadAnimation("/ani_jiachong.dat");
                   jiachongImage = GameUtil.loadImage("/jiachong.png");
            }
            jiachongs = new Jiachong[jiachongCount];
            for(int i = 0; i < jiachongCount; i++) {
                jiachongs[i] = new Jiachong(jiachongAnimation, viewport, player);
            jiachongs[i].x = in.readInt();
            jiachongs[i].y = in.readInt();
            jiachongs[i].range = in.readInt();
            }
            
            // 读取蛇
            int sheCount = in.readInt();
            if(sheCount > 0) {
                snakeAnimation = GameUtil.loadAnimation("/ani_she.dat");
                snakeImage = GameUtil.loadImage("/she_1.png");
            }
            snakes = new Snake[sheCount];
            for(int i = 0; i < sheCount; i++) {
                snakes[i] = new Snake(snakeAnimation, viewport, player);
            snakes[i].x = in.readInt();
            snakes[i].y = in.readInt();
            snakes[i].range = in.readInt();
            }
            
            // 读取骷髅
            int kuloCount = in.readInt();
            if(kuloCount > 0) {
                skeletonAnimation = GameUtil.loadAnimation("/ani_kulou.dat");
                skeletonImage = GameUtil.loadImage("/kulou.png");
            }
            skeletons = new Skeleton[kuloCount];
            for(int i = 0; i < kuloCount; i++) {
                skeletons[i] = new Skeleton(skeletonAnimation, viewport, player);
            skeletons[i].x = in.readInt();
            skeletons[i].y = in.readInt();
            skeletons[i].range = in.readInt();
            }

            // 读取蛇Boss，每个附带两条蛇
            int sheBossCount = in.readInt();
            if(sheBossCount > 0) {
                snakeBossAnimation = GameUtil.loadAnimation("/ani_she_boss.dat");
                snakeBossImage = GameUtil.loadImage("/she.png");
            }
            snakeBosses = new SnakeBoss[sheBossCount];
            for(int i = 0; i < sheBossCount; i++) {
                snakeBosses[i] = new SnakeBoss(snakeBossAnimation, viewport, player);
            snakeBosses[i].x = in.readInt();
            snakeBosses[i].y = in.readInt();
            snakeBosses[i].range = in.readInt();
            // Each snake boss gets two new summoned snakes at its own position and range.
            // Assigning snakes here replaces the array, so afterwards it holds only the last
            // boss's pair, which is what drawSnakes and the attack loops use.
            snakes = new Snake[2];
            if(snakeAnimation == null) {
                snakeAnimation = GameUtil.loadAnimation("/ani_she.dat");
            }
            if(snakeImage == null) {
                snakeImage = GameUtil.loadImage("/she_1.png");
            }
            // 将Bullet2数组赋值给Bug对象
            for(int j = 0; j < 2; j++) {
                snakes[j] = new Snake(snakeAnimation, viewport, player);
                snakes[j].x = snakeBosses[i].x;
                snakes[j].y = snakeBosses[i].y;
                snakes[j].range = snakeBosses[i].range;
                // startRange keeps the boss's range as the summoned snake's starting range.
                snakes[j].startRange = snakes[j].range;
                snakes[j].summoned = true;                
                }
                snakeBosses[i].minions = snakes;
            }

            // 读取bosses，每个附带两个骷髅
            int bossCount = in.readInt();
            if(bossCount > 0) {
               bossAnimation = GameUtil.loadAnimation("/ani_boss.dat");
                bossImage = GameUtil.loadImage("/boss1.png");
            }
            bosses = new Boss[bossCount];
            for(int i = 0; i < bossCount; i++) {
                bosses[i] = new Boss(bossAnimation, viewport, player);
                bosses[i].x = in.readInt();
                bosses[i].y = in.readInt();
                bosses[i].range = in.readInt();
                // Ordinary bosses start in mode 0; final bosses below use mode 2 and kind 1.
                bosses[i].setMode(0);
                
                skeletons = new Skeleton[2];
                
                if(skeletonAnimation == null) {
                    skeletonAnimation = GameUtil.loadAnimation("/ani_kulou.dat");
                }
                if(skeletonImage == null) {
                    skeletonImage = GameUtil.loadImage("/kulou.png");
                }
                for(int j = 0; j < skeletons.length; j++) {
                    skeletons[j] = new Skeleton(skeletonAnimation, viewport, player);
                    skeletons[j].x = bosses[i].x;
                    if(j == 0) {
                        // Both summoned skeletons start 16 pixels below the boss's y, at its x and
                        // with its range.
                        skeletons[j].y = bosses[i].y + 16;
                    } else {
                        skeletons[j].y = bosses[i].y + 16;
                    }
                skeletons[j].range = bosses[i].range;
                skeletons[j].startRange = bosses[i].range;
                    skeletons[j].summoned = true;
                }
            bosses[i].minions = skeletons;
                }

            // 读取barriers，每个附带两个骷髅和一个guyang
            int bossCount2 = in.readInt();
            if(bossCount2 > 0) {
               bossAnimation = GameUtil.loadAnimation("/ani_boss.dat");
                bossImage = GameUtil.loadImage("/boss1.png");
            }
            finalBosses = new Boss[bossCount2];
            for(int i = 0; i < bossCount2; i++) {
                finalBosses[i] = new Boss(bossAnimation, viewport, player);
                finalBosses[i].x = in.readInt();
                finalBosses[i].y = in.readInt();
                finalBosses[i].range = in.readInt();
                finalBosses[i].kind = 1;
                finalBosses[i].setMode(2);
                
                skeletons = new Skeleton[2];
                
                if(skeletonAnimation == null) {
                    skeletonAnimation = GameUtil.loadAnimation("/ani_kulou.dat");
                }
                if(skeletonImage == null) {
                    skeletonImage = GameUtil.loadImage("/kulou.png");
                }
                for(int j = 0; j < skeletons.length; j++) {
                    skeletons[j] = new Skeleton(skeletonAnimation, viewport, player);
                    skeletons[j].x = finalBosses[i].x;
                    if(j == 0) {
                        // Final boss skeletons start 32 pixels below it and its single guyang
                        // guard 48 pixels below; guyangs is replaced by that guard.
                        skeletons[j].y = finalBosses[i].y + 32;
                    } else {
                        skeletons[j].y = finalBosses[i].y + 32;
                    }
                skeletons[j].range = finalBosses[i].range;
                skeletons[j].startRange = finalBosses[i].range;
                    skeletons[j].summoned = true;
                }
            guyangs = new Guyang[1];
            if(guyangAnimation == null) {
                        guyangAnimation = GameUtil.loadAnimation("/ani_guyang.dat");
            }
            if(guyangImage == null) {
                        guyangImage = GameUtil.loadImage("/guyang.png");
            }
            for(int j = 0; j < guyangs.length; j++) {
                guyangs[j] = new Guyang(guyangAnimation, viewport, player);
                guyangs[j].x = finalBosses[i].x;
                    guyangs[j].y = finalBosses[i].y + 48;
                    guyangs[j].range = finalBosses[i].range;
                    guyangs[j].startRange = finalBosses[i].range;
                    guyangs[j].summoned = true;
                }
            finalBosses[i].minions = skeletons;
            finalBosses[i].guards = guyangs;
                }

            // 读取xiaomifeng
            int xiaomifengCount = in.readInt();
            if(xiaomifengCount > 0) {
                beeAnimation = GameUtil.loadAnimation("/ani_xiaomifeng.dat");
                beeImage = GameUtil.loadImage("/xiaomifeng.png");
            }
            bees = new Bee[xiaomifengCount];
            for(int i = 0; i < xiaomifengCount; i++) {
                bees[i] = new Bee(beeAnimation, viewport, player);
            // Bees store their position as baseX and baseY instead of x and y.
            bees[i].baseX = in.readInt();
            bees[i].baseY = in.readInt();
            bees[i].range = in.readInt();
            }
            
            // 读取douli
            int douliCount = in.readInt();
            if(douliCount > 0) {
                douliAnimation = GameUtil.loadAnimation("/ani_douli.dat");
                douliImage = GameUtil.loadImage("/douli.png");
            }
            doulis = new Douli[douliCount];
            for(int i = 0; i < douliCount; i++) {
                doulis[i] = new Douli(douliAnimation, viewport, player);
            doulis[i].x = in.readInt();
            doulis[i].y = in.readInt();
            doulis[i].range = in.readInt();
            }
            
            // 读取piaofu
            int piaofuCount = in.readInt();
            if(piaofuCount > 0) {
                piaofuAnimation = GameUtil.loadAnimation("/ani_piaofu.dat");
                piaofuImage = GameUtil.loadImage("/piaofu.png");
            }
            piaofus = new Piaofu[piaofuCount];
            for(int i = 0; i < piaofuCount; i++) {
                piaofus[i] = new Piaofu(piaofuAnimation, viewport, player);
            piaofus[i].x = in.readInt();
            piaofus[i].y = in.readInt();
            in.readInt(); // 第三个值读取后不使用
            }

             // 读取道具数量
             int itemCount = in.readInt();
             // Item records are type, level, x and y; the type decides which icon strip gets
             // loaded, once per strip.
             groundItems = new ItemDrop[itemCount];
             for(int i = 0; i < itemCount; i++) {
                 groundItems[i] = new ItemDrop(viewport, player);
                 groundItems[i].itemType = in.readInt();
                 groundItems[i].itemLevel = in.readInt();
                 groundItems[i].baseX = in.readInt();
                 groundItems[i].baseY = in.readInt();
                 
                 // 根据道具类型加载对应的图片
                 switch(groundItems[i].itemType) {
                     case EQUIP_SABER:
                         if(saberImage == null) {
                             saberImage = GameUtil.loadImage("/dao.png");
                         }
                         break;
                     case EQUIP_SWORD:
                         if(swordImage == null) {
                             swordImage = GameUtil.loadImage("/jian.png");
                         }
                         break;
                     case EQUIP_STAFF:
                         if(staffImage == null) {
                             staffImage = GameUtil.loadImage("/gun.png");
                         }
                         break;
                     case EQUIP_ARMOR:
                         if(armorImage == null) {
                             armorImage = GameUtil.loadImage("/kuijia.png");
                         }
                         break;
                     case EQUIP_SHOES:
                         if(shoesImage == null) {
                             shoesImage = GameUtil.loadImage("/xiezi.png");
                         }
                         break;
                     case EQUIP_RING:
                         if(ringImage == null) {
                             ringImage = GameUtil.loadImage("/jiezhi.png");
                         }
                         break;
                     case EQUIP_NECKLACE:
                         if(necklaceImage == null) {
                             necklaceImage = GameUtil.loadImage("/xianglian.png");
                         }
                         break;
                     case EQUIP_HELMET:
                         if(helmetImage == null) {
                             helmetImage = GameUtil.loadImage("/toukui.png");
                         }
                         break;
                     default:
                         break;
                 }
             }
            
             // 读取NPC
             int npcCount = in.readInt();
             if(npcCount > 0) {
                 if(merchantImage == null) {
                     merchantImage = GameUtil.loadImage("/npc.png");
                 }
             }
             merchants = new Merchant[npcCount];
             for(int i = 0; i < npcCount; i++) {
                 // Merchant records hold only x and y.
                 merchants[i] = new Merchant(viewport);
                 merchants[i].x = in.readInt();
                 merchants[i].y = in.readInt();
             }
         } catch(Exception e) {
             // Any failure is only printed; blocks after the failing read keep whatever they held
             // before, which may be null after a clear.
             e.printStackTrace();
         }
     }

    private void applyEquipment() { //初始化场景
        // Attack and defense are rebuilt from the player's base values plus stats[1] and stats[2]
        // of all six slots, then raised to at least 1: base attack 10 with bonuses 5 and -20 gives
        // -5, stored as 1.
        this.player.attack = this.player.baseAttack;
        this.player.defense = this.player.baseDefense;
        // add the bonuses of every equipped item
        for (int i = 0; i < super.equipment.length; i++) {
            int[] stats = ItemDrop.getItemStats(super.equipment[i][0], super.equipment[i][1]);
            this.player.attack += stats[1];
            this.player.defense += stats[2];
        }
        if (this.player.attack <= 0) {
            this.player.attack = 1;
        }
        if (this.player.defense <= 0) {
            this.player.defense = 1;
        }
        // The weapon in slot 0 decides which attack image and animation are kept in memory. The
        // set that is not in use is released first, and the needed one is loaded only if it is
        // missing. Any other weapon type leaves the current attack art and swing.animation
        // unchanged.
        switch (super.equipment[0][0]) {
        case 1:
            this.staffSwingAnimation = null;
            this.staffSwingImage = null;
            if (this.bladeSwingImage == null) {
                this.bladeSwingImage = GameUtil.loadImage("/daoying.png");
            }
            if (this.bladeSwingAnimation == null) {
                this.bladeSwingAnimation = GameUtil.loadAnimation("/attack_1.dat");
            }
            this.swingImage = this.bladeSwingImage;
            this.swingAnimation = this.bladeSwingAnimation;
            this.swing.animation = this.swingAnimation;
            break;
        case 2:
            this.staffSwingAnimation = null;
            this.staffSwingImage = null;
            if (this.bladeSwingImage == null) {
                this.bladeSwingImage = GameUtil.loadImage("/daoying.png");
            }
            if (this.bladeSwingAnimation == null) {
                this.bladeSwingAnimation = GameUtil.loadAnimation("/attack_1.dat");
            }
            this.swingImage = this.bladeSwingImage;
            this.swingAnimation = this.bladeSwingAnimation;
            this.swing.animation = this.swingAnimation;
            break;
        case 3:
            this.bladeSwingAnimation = null;
            this.bladeSwingImage = null;
            if (this.staffSwingImage == null) {
                this.staffSwingImage = GameUtil.loadImage("/ani_gunzi.png");
            }
            if (this.staffSwingAnimation == null) {
                this.staffSwingAnimation = GameUtil.loadAnimation("/ani_gunzi.dat");
            }
            this.swingImage = this.staffSwingImage;
            this.swingAnimation = this.staffSwingAnimation;
            this.swing.animation = this.swingAnimation;
            break;
        }
        // Slot 4 item type 7 picks a skill by level: levels 1-3 use the blade-flower wave
        // and higher levels use lightning. Any other item releases both effects. The older effect
        // objects are not nulled when a type 7 item switches between the two.
        switch (super.equipment[4][0]) {
        case 7:
            switch (super.equipment[4][1]) {
            case 1:
            case 2:
            case 3:
                // Each call loads the image again and builds a new Skill, even when slot 4 has not
                // changed.
                this.waveImage = GameUtil.loadImage("/daohua.png");
                this.wave = new Skill(this.viewport, this.player, 41, 25);
                break;
            default:
                this.lightningImage = GameUtil.loadImage("/shandian.png");
                this.lightning = new Skill(this.viewport, this.player, 41, 205);
                break;
            }
            break;
        default:
            this.lightningImage = null;
            this.lightning = null;
            this.wave = null;
            this.waveImage = null;
            // a wave or bolt still in play goes with them
            this.player.waveActive = this.player.lightningActive = false;
            break;
        }
    }
    
    /**
     * mapWidth and mapHeight act here as the map width and height handed to Level and Viewport. A
     * chapter/section pair not listed keeps the previous values but still loads "/map" + chapter +
     * section + ".dat". For chapter 1, section 2 that file is /map12.dat.
     */
    private void loadMap() {   //加载地图
        switch (super.chapter) {
        case 1:
            switch (super.section) {
            case 1:
                // Every listed stage sets Viewport.viewHeight to 208; only the map size differs,
                // with 624 pixel tall maps for chapter 2 section 2 and chapter 5 section 1.
                Viewport.viewHeight = 208;
                this.mapWidth = 320;
                this.mapHeight = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 4:
                Viewport.viewHeight = 208;
                this.mapWidth = 240;
                this.mapHeight = 208;
                break;
            }
            break;
        case 2:
            switch (super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.mapWidth = 240;
                this.mapHeight = 624;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.mapWidth = 240;
                this.mapHeight = 208;
                break;
            }
            break;
        case 3:
            switch (super.section) {
            case 1:
                Viewport.viewHeight = 208;
                // Only chapter 3 section 1 resets Viewport.offsetX. The other sections keep whatever
                // value is already there.
                Viewport.offsetX = 0;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.mapWidth = 240;
                this.mapHeight = 208;
                break;
            }
            break;
        case 4:
            switch ( super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.mapWidth = 240;
                this.mapHeight = 208;
                break;
            }
            break;
        case 5:
            switch ( super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.mapWidth = 240;
                this.mapHeight = 624;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.mapWidth = 640;
                this.mapHeight = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.mapWidth = 320;
                this.mapHeight = 240;
                break;
            }
            break;
        }
        // The Level has to exist and be loaded before the player is created from the same size.
        this.currentLevel = new Level(this.mapHeight, this.mapWidth);
        this.currentLevel.load( "/map" + super.chapter + super.section + ".dat");
        // Viewport.create takes width first, the reverse of the Level constructor above.
        this.viewport = Viewport.create(this.mapWidth, this.mapHeight);
    }

    private void loadTiles() {  //加载瓷砖
        Image t=null;                  //地图瓷砖
        // Each chapter picks a tile sheet, one solid tile list copied to all four Level sides, and
        // tileColumns; chapters 1 and 2 share tile1.png.
        switch (super.chapter) {
        case 1:
            t = GameUtil.loadImage("/tile1.png");
            Level.solidTop = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            Level.solidBottom = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            Level.solidLeft = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            Level.solidRight = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            // tileColumns must match how many 16-pixel tiles fit across tile1.png, or the lookup in
            // paintScene picks wrong tiles or goes out of bounds.
            this.tileColumns = 4;
            break;
        case 2:
            t = GameUtil.loadImage("/tile1.png");
            Level.solidTop = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            Level.solidBottom = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            Level.solidLeft = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            Level.solidRight = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7
            };
            this.tileColumns = 4;
            break;
        case 3:
            t = GameUtil.loadImage("/tile3.png");
            Level.solidTop = new byte[] {
                0, 1
            };
            Level.solidBottom = new byte[] {
                0, 1
            };
            Level.solidLeft = new byte[] {
                0, 1
            };
            Level.solidRight = new byte[] {
                0, 1
            };
            this.tileColumns = 2;
            break;
        case 4:
            t = GameUtil.loadImage("/tile4.png");
            Level.solidTop = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 11
            };
            Level.solidBottom = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 11
            };
            Level.solidLeft = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 11
            };
            Level.solidRight = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 11
            };
            this.tileColumns = 7;
            break;
        case 5:
            t = GameUtil.loadImage("/tile5.png");
            Level.solidTop = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
            };
            Level.solidBottom = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
            };
            Level.solidLeft = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
            };
            Level.solidRight = new byte[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
            };
            this.tileColumns = 6;
            break;
        }
        // The sheet is cut into a grid of 16 pixel tiles, row by row: a 64 by 48 sheet gives 3
        // rows of 4 tiles. Pixels past the last whole tile are dropped.
        this.tileImages = new Image[t.getHeight() / 16][t.getWidth() / 16];
        for (int i = 0; i < t.getHeight() / 16; i++) {
            for (int j = 0; j < t.getWidth() / 16; j++) {
                this.tileImages[i][j] = Image.createImage(t, j * 16, i * 16, 16, 16, 0);
            }
        }
    }
    
    /**
     * Drops the references to images, animation bars, actors and the player so they can be garbage
     * collected. The scene is not usable again until it is set up anew.
     */
    private void clearAssets() {   //清空资源
        clearImages();
        clearAnimations();
        clearCore();
    }
    
    private void clearAnimations() {   //清空动画帧
        this.playerAnimation = null;
        clearEnemyAnimations();
        clearSwingAnimations();
    }
    
    private void clearSwingAnimations() {
        this.swingAnimation = null;
        this.bladeSwingAnimation = null;
        this.staffSwingAnimation = null;
    }
    
    private void clearEnemyAnimations() {
        this.batAnimation = null;
        this.bianrenAnimation = null;
        this.bossAnimation = null;
        this.douliAnimation = null;
        this.jiachongAnimation = null;
        this.skeletonAnimation = null;
        this.beeAnimation = null;
        this.piaofuAnimation = null;
        this.snakeAnimation = null;
        this.guyangAnimation = null;
    }
        
    private void clearCore() {
        // player is dropped only here, which runs through clearAssets; the stage change in
        // updateLoading calls clearActors and clearWorld directly and never this.
        this.player = null;
        clearActors();
        clearWorld();
    }
    
    private void clearWorld() {
        // With viewport and currentLevel gone, loadMap must run before anything paints the scene
        // again.
        this.swing = null;
        this.lightning = null;
        this.wave = null;
        this.viewport = null;
        this.currentLevel = null;
    }
        
    private void clearActors() {
        // guyangs, piaofus and groundItems are not in this list; loadEnemies replaces them on the
        // next stage load.
        this.merchants = null;
        this.bianrens = null;
        this.bosses = null;
        this.finalBosses = null;
        this.bats = null;
        this.doulis = null;
        this.snakes = null;
        this.skeletons = null;
        this.bees = null;
        this.jiachongs = null;
        this.snakeBosses = null;
    }
        
    private void clearImages() {
        this.playerImage = null;
        clearEnemyImages();
        clearShotImages();
        clearEffectImages();
        clearBackground();
        clearHudImages();
        clearAttackImages();
    }
    
    private void clearAttackImages() {
        this.swingImage = null;
        this.bladeSwingImage = null;
        this.staffSwingImage = null;
        this.waveImage = null;
        this.lightningImage = null;
    }
    
    private void clearHudImages() {
        // These base-class HUD images and remainsImage are dropped together; loadSceneImages
        // reloads remainsImage when it finds it null.
        super.hudPanel = null;
        super.hudFrame = null;
        super.hudIcons = null;
        super.hudDigits = null;
        super.hudBars = null;
        super.hudLabels = null;
        super.hudArrows = null;
        super.hudMarks = null;
        super.hudBorder = null;
        super.hudCursor = null;
        this.remainsImage = null;
    }
    
    private void clearBackground() {
        this.bgImageA = null;
        this.bgImageB = null;
        // hudBarImage is dropped with the backdrops and reloaded by loadSceneImages.
        this.hudBarImage = null;
    }
        
    private void clearEffectImages() {
        // clearAttackImages drops several of these same fields; clearImages calls both, so either
        // order leaves them null.
        this.bladeSwingImage = null;
        this.waveImage = null;
        this.staffSwingImage = null;
        this.lightningImage = null;
        this.deathCloudImage = null;
        this.explosionImage = null;
        this.hitSparkImage = null;
    }

    private void clearShotImages() {
        this.shotImage = null;
        this.sparkImage = null;
    }
    
    private void clearEnemyImages() {
        this.merchantImage = null;
        this.batImage = null;
        this.bianrenImage = null;
        this.guyangImage = null;
        this.skeletonImage = null;
        this.beeImage = null;
        this.piaofuImage = null;
        this.snakeBossImage = null;
        this.jiachongImage = null;
        this.bossImage = null;
        this.snakeImage = null;
        this.douliImage = null;
    }

    private void paintScene(Graphics g){  //绘制场景
        // The map is moved to the viewport position, then painted back to front: bgImageA fixed at
        // the vertical offset, the repeating bgImageB layer, then the tiles.
        this.currentLevel.scrollTo(Viewport.posX, Viewport.posY);
        g.drawImage(this.bgImageA, 0, Viewport.offsetY, 20);
        this.paintBackground(g);
        // Only the rows and columns the Level reports as visible are drawn. scrollTo above must
        // run first so these bounds match the current viewport position.
        for (int row = this.currentLevel.firstRow(); row < this.currentLevel.lastRow(Viewport.bottom()); row++) {
            for (int col = this.currentLevel.firstCol(); col < this.currentLevel.lastCol(Viewport.right()); col++) {
                if( Level.cells[row][col] != -1){
                    // Level.cells holds a tile index into the sheet, read row-major with tileColumns
                    // tiles per row: index 9 with tileColumns 4 is row 2, column 1. A -1 cell is
                    // skipped and drawn as nothing.
                    g.drawImage( this.tileImages[Level.cells[row][col] / this.tileColumns][Level.cells[row][col] % this.tileColumns], (col + this.currentLevel.colOffset) * 16 +this.currentLevel.pixelOffsetX + Viewport.screenOffsetX(), (row + this.currentLevel.rowOffset) * 16 + this.currentLevel.pixelOffsetY + Viewport.screenOffsetY(), 20);
                }
            }
        }
    }
    
    public static void addScroll(int x, int y) {  //滚动
        // Moves the background layer by the given amounts; values add up across calls until step 5
        // of updateLoading sets them again.
        scrollX += x;
        scrollY += y;
    }
    
    /**
     * scrollMode 0 scrolls horizontally using scrollX/scrollY, and mode 1 tiles vertically
     * following Viewport.posY. Any other value draws no bgImageB.
     */
    private void paintBackground(Graphics g) {
        switch (this.scrollMode) {
        case 0:
            // Mode 0 draws two copies 240 pixels apart so the strip covers the screen: scrollX
            // -250 gives copies at -10 and 230, and scrollX 50 gives 50 and -190. With scrollY
            // above 0 nothing is drawn.
            if (GameScene.scrollX <= 0 && GameScene.scrollY <= 0) {
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + Viewport.offsetX,
                        GameScene.scrollY + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + 240 + Viewport.offsetX, GameScene.scrollY + Viewport.offsetY, 20);
            } else if (GameScene.scrollX > 0 && GameScene.scrollY <= 0) {
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + Viewport.offsetX, GameScene.scrollY + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + -240 + Viewport.offsetX, GameScene.scrollY + Viewport.offsetY, 20);
            }
            break;
        case 1:
            // Mode 1 stacks four copies 126 pixels apart: posY -130 gives -4, 122, 248 and 374,
            // and posY 130 gives 4, -122, -248 and -374, each plus offsetY.
            if (Viewport.posY <= 0) {
                g.drawImage(this.bgImageB,
                        Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + 126 + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + 252 + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + 378 + Viewport.offsetY, 20);
            } else {
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + -126 + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + -252 + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, Viewport.backgroundX() + Viewport.offsetX,
                        Viewport.posY % 126 + -378 + Viewport.offsetY, 20);
            }
        }
        
    }
}
