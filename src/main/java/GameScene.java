import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One full-screen canvas for every screen. paint() dispatches on screenState, and each draw method
 * also polls keys and calls setScreen, so painting frames is what drives the state machine.
 */
public final class GameScene extends BaseScreen{
    static final byte STATE_SCENE = 3,
            START_RELOAD = 16,
            STATE_WAIT = 19, STATE_PURCHASE_A = 22, STATE_PURCHASE_B = 23, STATE_PURCHASE_C = 24, STATE_PURCHASE_D = 25,
            STATE_PURCHASE_A1 = 27, STATE_REQUEST = 26, STATE_REQUEST_FAIL = 28;

    public GameState hero;
    public boolean hasWeapon;
    public boolean hasKey;
    public boolean doorOpen;
    public Image backImage;
    public int logoFrames;
    public int logoPhase;
    public int splashPhase = 0;
    public byte[] mapData;
    public int loopCount;
    public boolean pauseOpen;
    public Portal[] enemies2;
    public int state = 0;
    public boolean dirty;
    public Level currentLevel;
    public Image[][] tileImages = null;
    public Image backImage2;
    public Image cloudImageA;
    public Image aboutImage;
    public Image helpImage;
    public Image groundImage;
    public Image bgImage;
    public WeaponSwing menu;
    public Player camera;
    public Animation layerA;
    public Animation layerB;
    public Animation cursorTimer;
    public Animation bossTimer;
    public Image bannerImage;
    public Image boardImage;
    public Image flowerImage;
    public Image lightningImage;
    public Skill backdrop;
    public Skill batch;
    public Bat[] enemies;
    public Image dropImage;
    public Animation focus;
    public Bianren[] birds;
    public Image barImage;
    public Animation buyPanel;
    public Image barFrameImage;
    public Animation checkZone;
    public Guyang[] coins;
    public Image actorImage;
    public Animation goalZone;
    public Snake[] actorArray;
    public SnakeBoss[] bugs;
    public Image bugImage;
    public Animation scenery;
    public Image flashImage;
    public Jiachong[] blobs;
    public Image blobImage;
    public Animation shotTimer;
    public Boss[] bosses;
    public Image iconImageB;
    public Animation spriteListF;
    public Boss[] barriers;
    public Image effectImage;
    public Skeleton[] monsterArray;
    public Animation healthBar;
    public Image gaugeImage;
    public Animation energyBar;
    public Bee[] animations;
    public Douli[] effects;
    public Image imgEffect;
    public Animation spriteListI;
    public Image digitImage;
    public Piaofu[] buttons;
    public Animation bonusBar;
    public Image frameImage;
    public Viewport gameCamera;
    public Image hudImage;
    public int comboCount;
    public boolean paused;
    public int cameraX;
    public int ammo;
    public int bombs;
    public Merchant[] bulletArray;
    public Image bulletImage;
    public int selected = 0;
    public int scrollOffset;
    public int scrollStepY;
    public int scrollSpeed;
    public boolean soundOn = true;
    public boolean needsReset = true;
    public int panelState = 0;          // panel page: 0=sell, 1=buy
    public int buyState = 0;             // buy sub-state
    public int shopStep = 0;
    public int cursorIndex;          // cursor in item list
    public int sellState = 0;           // sell sub-state
    public boolean resultReady;
    public int waitCount;
    public int menuIndex;
    public String[] menuItems = {"金币", "记录权限", "技能", "二段蹦",
            "终极Boss"};
    public String statusMessage;
    public int messageTimer;
    public int[] itemStats;
    public boolean firstRun = true;
    public Image bgImageA;
    public Image bgImageB;
    public static int scrollX;
    public static int scrollY;
    public static int Image_type = 5;
    public int scrollMode = 0;
    public int requestTimer;

    public GameScene(ActionMIDlet midlet) {
        setFullScreenMode(true);
        super.midlet = midlet;
        // The chapter and section start at 1 until a saved game or a portal sets them.
        super.chapter = 1;
        super.section = 1;
        // The stored unlocks are read before the first setScreen, so every screen already sees
        // them.
        loadSettings();
        setScreen((byte) 0);
    }

    private void loadSettings() {
        byte[] data;
        // The "stage" record holds three booleans in a fixed order: weapon, key, door. If the
        // record is absent, all three stay false. If a read fails partway, the flags read so far
        // keep their values.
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
     * The font is set once per frame, before any screen draws text.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        switch (screenState) {
            case 0:
                drawBasicItems(g);
                return;
            case 1:
                drawSplash(g);
                return;
            case 2:
                drawMainMenu(g);
                return;
            case 3:
                drawGameFrame(g);
                return;
            case 4:
                drawStageMenu(g);
                return;
            case 5:
                drawMenu(g);
                return;
            case 6:
                drawEquipPanel(g);
                return;
            case 7:
                updateLoading(g, targetStage, targetArea, targetEntry);
                return;
            case 8:
                drawTradeMenu(g);
                return;
            case 9:
                drawShopPanel(g);
                return;
            case 10:
                drawMessageBox(g);
                return;
            case 11:
                drawQuitConfirm(g);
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

    /**
     * Shared pattern for the request screens. While hero is null, the loader's prompt is shown.
     * Once a request has run, result 0 means pending, 1 means success, and any other value means
     * failure. hero goes back to null whenever the screen is left, so the next visit shows the
     * prompt again.
     */
    private void drawRequestScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (hero == null) {
            GameState.loader.load((byte) 5);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else if (GameState.result == 1) {
            // On success the player is put in pose 5 and its health and energy are refilled before
            // the success screen shows.
            camera.setPose(5);
            camera.health = camera.maxHealth;
            camera.energy = camera.maxEnergy;
            camera.tileX = 2;
            setScreen((byte) STATE_PURCHASE_A1);
            hero = null;
        } else {
            hero = null;
            setScreen((byte) STATE_REQUEST_FAIL);
        }
        // 左软键发送请求，右软键取消
        if (isPressed((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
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
        // The post-increment compares the old value. The screen therefore switches on the 12th
        // frame: the old value reaches 11, and 11 > 10. The success and fail screens share this
        // counter and reset it to 0 on exit.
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
        if (requestTimer++ > 10) {
            setScreen((byte) STATE_SCENE);
            requestTimer = 0;
        }
    }
    

    /**
     * The write order must match loadSettings: weapon, key, door.
     */
    private void saveSettings() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeBoolean(hasWeapon);
            dos.writeBoolean(hasKey);
            dos.writeBoolean(doorOpen);
            // Flushing before toByteArray makes sure every written byte is in the stored array.
            dos.flush();
            GameUtil.record(false, bos.toByteArray(), "stage");
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Purchase D sets doorOpen and persists it at once, so the unlock survives a restart.
     */
    private void drawPurchaseD(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (hero == null) {
            GameState.loader.load((byte) 1);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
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
        if (isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
            hero = null;
        }
    }

    private void drawPurchaseC(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (hero == null) {
            GameState.loader.load((byte) 0);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                hero = null;
                // Purchase C changes only the in-memory camera flag. Nothing is written to the
                // "stage" record here.
                camera.attackPressed = true;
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
        if (hero == null) {
            GameState.loader.load((byte) 3);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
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
        if (hero == null) {
            GameState.loader.load((byte) 2);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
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
        if (hero == null) {
            GameState.loader.load((byte) 6);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // On success a one-byte "jihuo" record is written first. Then state is reset, a
                // new game starts, and the stage menu (screen 4) opens. On failure or cancel the
                // flow returns to screen 2.
                byte[] jh = { 0x4d };
                GameUtil.record(false, jh, "jihuo");
                resetGameState();
                clearScreen();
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
        if (isPressed((byte) 18)) {
            setScreen((byte) 2);
            hero = null;
        }
    }

    private void drawStoreMenu(Graphics g) {
        paintScene(g);
        drawStoreBackground(g);
        g.setColor(0xff);
        // Every item is drawn in blue, then the selected one is drawn again in red on top. Rows
        // are 22 px apart: index 2 sits at y = 49.
        for (int i = 0; i < menuItems.length; i++) {
            g.drawString(menuItems[i], 3, 5 + i * 22, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xff0000);
        g.drawString(menuItems[menuIndex], 3, 5 + menuIndex * 22, Graphics.LEFT | Graphics.TOP);
        
        // Keys 13/8 move down and 11/2 move up. Both directions wrap: from index 4, down goes to
        // 0, and from 0, up goes to 4.
        if (isPressed((byte) 13) || isPressed((byte) 8)) {
            menuIndex++;
            if (menuIndex >= menuItems.length) {
                menuIndex = 0;
            }
        }
        if (isPressed((byte) 11) || isPressed((byte) 2)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = menuItems.length - 1;
            }
        }
        drawStoreDetail(g);
        if (isPressed(fireKey)) {
            // These cases follow the order of menuItems and drawStoreDetail. All three must change
            // together.
            switch (menuIndex) {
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
            // Input is cleared so the same fire press is not read again by the screen just
            // entered.
            clearInput();
        }
        if (isPressed(backKey)) {
            setScreen((byte) STATE_SCENE);
        }
    }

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
     * Detail text starts at y = 155, inside the lower panel that drawStoreBackground draws from y
     * = 150.
     */
    private void drawStoreDetail(Graphics g) {
        switch (menuIndex) {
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
        if (hero == null) {
            GameState.loader.load((byte) 4);
            GameState.loader.draw(g);
        } else if (GameState.result == 0) {
            g.setColor(0x00ffffff);
            g.drawString("服务请求中……", 120, 160, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (GameState.result == 1) {
                // The 40000 coins are added to the camera's money only. They are not written to
                // the "stage" record here.
                camera.addGold(40000);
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

    private void drawOverwriteConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameUtil.drawText(g, "是否覆盖以前记录?", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff, 0xffffff);
        GameUtil.drawText(g, "是", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xff, 0xffffff);
        GameUtil.drawText(g, "否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xff, 0xffffff);
        if (this.isPressed((byte) 17)) {
            // Confirming goes to reload when the weapon unlock is owned; otherwise it opens
            // purchase A first.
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
        GameUtil.drawText(g, "是否返回主菜单?", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xff, 0xffffff);
        GameUtil.drawText(g, "是", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xff, 0xffffff);
        GameUtil.drawText(g, "否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xff, 0xffffff);
        if (this.isPressed((byte) 17)) {
            setScreen((byte) 18);
            this.clearInput();
        } else if (this.isPressed((byte) 18)) {
            setScreen((byte) STATE_SCENE);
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
        // in between. waitCount is reset on exit so the next visit starts from 0.
        switch (waitCount) {
            case 3:
                clearAssets();
                break;
            case 5:
                System.gc();
                break;
            case 12:
                resultReady = true;
                break;
            default:
                break;
        }
        if (resultReady) {
            waitCount = 0;
            resultReady = false;
            setScreen((byte) 2);
        } else {
            waitCount++;
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("请等待……", 120, 100, Graphics.HCENTER | Graphics.TOP);
            // The bar grows 10 px per frame and is capped at 10 steps, so it is 100 px wide at
            // most. Example: waitCount 4 gives a 40 px bar starting at x = 70.
            g.fillRect(70, 150, (waitCount > 10 ? 10 : waitCount) * 10, 5);
        }
    }

    /**
     * 保存游戏后返回主菜单
     * @param g
     */
    private void drawSaveScreen(Graphics g) {
        switch (waitCount) {
            case 0:
                // The game is saved at count 0, before clearAssets at count 3 frees what it writes
                // from.
                saveState();
                break;
            case 3:
                clearAssets();
                break;
            case 5:
                System.gc();
                break;
            case 12:
                resultReady = true;
                break;
            default:
                break;
        }
        if (resultReady) {
            waitCount = 0;
            resultReady = false;
            setScreen((byte) 2);
        } else {
            waitCount++;
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("请等待……", 120, 100, Graphics.HCENTER | Graphics.TOP);
            g.fillRect(70, 150, (waitCount > 10 ? 10 : waitCount) * 10, 5);
        }
    }

    /**
     * 读取继续游戏的存档
     * 
     * @param g
     */
    private void drawLoadScreen(Graphics g) {
        // The "continue" record is read again on every frame of this screen. If there is no
        // record, the flow returns to screen 2.
        mapData = GameUtil.record(true, null, "continue");
        if (mapData == null) {
            setScreen((byte) 2);
        } else {
            drawLoading(g);
        }
    }
    
    private void drawLoading(Graphics g) {
        // Loading runs one step per frame, keyed by loopCount. Steps 7 to 11 do nothing, so the bar
        // fills up. Step 12 sets pauseOpen, which leaves the screen on that same frame.
        switch (loopCount) {
            case 0:
                clearAssets();
                layerA = GameUtil.loadAnimation("/ani_actor.dat");
                bannerImage = GameUtil.loadImage("/aa.png");
                break;
            case 1:
                DataInputStream dis;
                ByteArrayInputStream bis = new ByteArrayInputStream(mapData);
                dis = new DataInputStream(bis);
                try {
                    // Field order must match the layout written by the save. The chapter and
                    // section are read first because loadMap runs right after them, and the Player
                    // is built only once the map exists.
                    chapter = dis.readInt();
                    section = dis.readInt();
                    loadMap();
                    camera = new Player(layerA, gameCamera, currentLevel);
                    camera.playerX = dis.readInt();
                    camera.playerY = dis.readInt();
                    camera.gold = dis.readInt();
                    camera.health = dis.readInt();
                    camera.maxHealth = dis.readInt();
                    camera.energy = dis.readInt();
                    camera.maxEnergy = dis.readInt();
                    camera.playerLevel = dis.readInt();
                    camera.tileX = dis.readInt();
                    camera.tileY = dis.readInt();
                    camera.experience = dis.readInt();
                    camera.levelUpExperience = dis.readInt();
                    camera.attackPressed = dis.readBoolean();
                    // The number of pairs read comes from the lengths of bag and
                    // camera.inventory. The record must hold exactly that many int pairs, in this
                    // order.
                    for (int i = 0; i < bag.length; i++) {
                        bag[i][0] = dis.readInt();
                        bag[i][1] = dis.readInt();
                    }
                    for (int i = 0; i < camera.inventory.length; i++) {
                        camera.inventory[i][0] = dis.readInt();
                        camera.inventory[i][1] = dis.readInt();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                loadSceneImages();
                break;
            case 3:
                loadTiles();
                break;
            case 4:
                loadMap();
                loadEnemies(false);
                break;
            case 5:
                menu = new WeaponSwing(layerB, gameCamera, camera);
                setupStage();
                break;
            case 6:
                // gameCamera is aimed first, because camera.setViewOffset reads the scroll back
                // from Viewport.
                gameCamera.follow(camera.playerX, camera.playerY, 80, 80);
                camera.setViewOffset(Viewport.getScrollX(), Viewport.getScrollY());
                break;
            case 12:
                needsReset = false;
                pauseOpen = true;
                break;
            default:
                break;
        }
        // loopCount and pauseOpen are reset before leaving, so a later load starts again from
        // step 0.
        if (pauseOpen) {
            loopCount = 0;
            pauseOpen = false;
            setScreen((byte)STATE_SCENE);
            return;
        }
        loopCount++;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 100, Graphics.HCENTER | Graphics.TOP);
        g.fillRect(70, 150, (loopCount > 10 ? 10 : loopCount) * 10, 5);
    }

// Game scene: main menu, shop, and core gameplay loop

    // Paint about screen
    private void drawAbout(Graphics g) {
        if(super.isPressed((byte) 17))
        {
            super.closeAbout();
            super.setScreen((byte) 2);
            super.repaint();
            // The scroll offset and the full-screen clip are reset on leaving, so the next text
            // screen starts at the top and is not clipped to this panel.
            super.textScroll = 0;
            g.setClip(0, 0, 240, 320);
            return;
        }
        // Paint frame
        g.drawImage(super.panelImage, super.panelX, 130, 20);
        
        GameUtil.drawText(g, "\u5173  \u4e8e", 182, 140, 17, 0xcccccc, 0xff);
        g.setColor(255, 0, 0);
        g.drawString("\u786e\u5b9a", 2, 318, 36);           // OK
        
        // about
        super.drawMultiline(g, super.aboutText, 140, 155);
        
    }

    // Paint help screen
    private void drawHelp(Graphics g) {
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
            super.soundPlayer.setMusicOn(true);
        } else {
            super.soundPlayer.stop();
        }
        
        paintScene(g);
        drawSprites2(g);
        drawBulletsLayer(g);
        drawGroundItems(g);
        drawCurrentScene(g);
        drawFrame(g);
        // Triggers run after the world and HUD layers are drawn but before the panel frame and
        // overlay, so those two draw on top of anything the triggers change.
        handleTriggers();
        drawPanelFrame(g);
        checkPopup(g);
        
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
        g.drawImage(super.skyImage,       0,         0,         20);
        g.drawImage(super.cloudImage,    22,   super.cloudY,         20);
        
        g.drawImage(super.panelImage,         super.panelX,   130,       20);
        
        for(int i = 0; i < super.menuItems.length; i++)
        {
            
            GameUtil.drawText(g, super.menuItems[i], super.panelX + 52, 140 + i * 25, 17, 0xcccccc, 0xff);
            
        }
        
        g.setColor(0x0000ff);
        g.drawRect(140, 135 + super.menuIndex * 25, 84, 22);
        
        // Menu input
        
        if(super.isPressed((byte) 2) || super.isPressed((byte) 11))
        {
            // Menu selection wraps in both directions; key codes 2/11 move up and 8/13 move down.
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

        if(handleMenuInput())
        {
            // menuIndex is reset after any fire press, so returning to the menu always starts at
            // the first entry.
            super.menuIndex = 0;
            super.repaint();
        }
    }

    // Handle menu keys
    private boolean handleMenuInput() {
        // Returns false with no repaint when no key is held. It only returns true when fire was
        // pressed and an entry was run.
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
        switch(super.menuIndex)
        {
        case 0:
            byte record[] = GameUtil.record(true, null, "jihuo");
            // A new game starts only when the stored "jihuo" record exists and its first byte is
            // 77; otherwise control goes to screen 29.
            if(record != null && record[0] == 77)
            {
                resetGameState();
                super.clearScreen();
                super.setScreen((byte) 4);
            } else
            {
                super.setScreen((byte) 29);
            }
            break;

        case 1:
            super.clearScreen();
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
            super.exitRequested=true;
            break;
        }
    }

    // Paint splash / intro screen
    private void drawSplash(Graphics g) {
        g.drawImage(super.sceneImage, 0, 0, 20);
        // Intro sequence: slide image 1 left to x 0, drop the cloud image to y 20, wait for any
        // key, slide image 1 back off to x 250, then slide the panel in to x 130 and open the main
        // menu. Each stage moves 10 pixels per frame.
        switch(splashPhase)
        {
        case 0:
            if(super.introX > 0)
            {
                super.introX -= 10;
            } else
            {
                splashPhase = 1;
            }
            g.drawImage(super.introImage1, super.introX, 110, 20);
            break;

        case 1:
            g.drawImage(super.introImage1, super.introX, 110, 20);
            if(super.cloudY < 20)
            {
                super.cloudY += 10;
            } else
            {
                splashPhase = 2;
                super.repaint();
            }
            g.drawImage(super.introImage2, 22, super.cloudY, 20);
            break;

        case 2:
            if(super.keyState != 0)
            {
                splashPhase = 3;
                super.repaint();
            }
            g.drawImage(super.introImage1, super.introX, 110, 20);
            g.drawImage(super.introImage2, 22, super.cloudY, 20);
           
            g.setColor(255, 0, 0);
            // Blinks the prompt: it is shown on 3 frames out of every 5.
            if(GameConfig.frameCount % 5 < 3)
                
                GameUtil.drawText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 280, 17, 0xcccccc, 0xff);
                
            break;

        case 3:
            if(super.introX < 250)
            {
                super.introX += 10;
            } else
            {
                splashPhase = 4;
            }
            g.drawImage(super.introImage1, super.introX, 110, 20);
            g.drawImage(super.introImage2, 22, super.cloudY, 20);
            break;

        case 4:
            g.drawImage(super.introImage2, 22, super.cloudY, 20);
            g.drawImage(super.introImage3, super.panelX, 130, 20);
           
            for(int i = 0; i < super.menuItems.length; i++)
                GameUtil.drawText(g, super.menuItems[i], super.panelX + 52, 140 + i * 25, 17, 0xcccccc, 0xff);
                        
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
    private void drawBasicItems(Graphics g) {
        
        
        // Each logo stays for 20 frames, or less if key 14 is pressed. Two phases are shown (0 and
        // 1), and reaching phase 2 leaves for the menu, so case 2 below is never loaded.
        if(super.isPressed((byte) 14) || logoFrames >= 20)
        {
            logoFrames=0;
            logoPhase++;
            if(logoPhase >= 2)
            {if(backImage != null)
                {	
                   backImage = null;
                }
                super.setScreen((byte) 1);
                super.repaint();
                paused = false;
                return;
            } else
            {
                paused = false;
            }
        }
        
        // paused is cleared whenever the phase advances, so each logo image is loaded exactly once
        // per phase.
        if(!paused)
        {
            switch(logoPhase)
            {
            case 0:
                backImage = GameUtil.loadImage("/logo_0.png");
                paused = true;
                break;

            case 1:
                backImage = GameUtil.loadImage("/logo_1.png");
                paused = true;
                break;

            case 2:
                backImage = GameUtil.loadImage("/logo_2.png");
                paused = true;
                break;
            }
        }
        
        if(backImage != null)
        {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(backImage, 120, 160, 3);
                // The image reference is dropped right after drawing, so the logo is painted only
                // on the frame it was loaded, and later frames draw nothing over it.
                backImage = null;
        }
        logoFrames++;
    }

    // Paint quit / restart confirm dialog
    private void drawQuitConfirm(Graphics g) {
        
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x666666);
        g.drawString("\u793a\u4f8b\u516c\u53f8\u7248\u6743\u6240\u6709", 120, 2, 17);
        g.drawString("www.game.example", 150, 2, 17);
        g.setColor(255, 0, 0);
        g.drawString("\u662f\u5426\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\uff1f", 120, 160, 17);
        g.setColor(255, 255, 255);
        g.drawString("\u786e\u5b9a", 0, 319, 36);
        g.drawString("\u53d6\u6d88", 239, 319, 40);
        
        // The OK key fully resets progress through resetGameState before gameplay (screen 4)
        // starts again, while cancel returns to screen 19.
        if(super.isPressed((byte) 17))
        {
            resetGameState();
            super.setScreen((byte) 4);
        }
        if(super.isPressed((byte) 18))
        {
            super.setScreen((byte) 19);
        }
        
    }

    // Reset to new-game state
    private void resetGameState() {
        needsReset    = true;
        super.chapter  = 1;
        super.section    = 1;
        // Each pair appears to be {type, level}; two starting entries are filled and the four
        // slots of {0,0} are empty, matching the "type 0 is empty" rule used in the shop.
        super.bag     = new int[][] {
                {1,1},{4,1},{0,0},{0,0},{0,0},{0,0}
        };
    }

    // Paint generic in-game dialog box
    private void drawMessageBox(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffff00);
        for(int i = 0; i < super.textLines.length; i++)
        {
            g.drawString(super.textLines[i], 80, 40 + i * GameConfig.lineSpacing - super.textScroll, 20);
        }
        g.setColor(0xff0000);
        g.drawString("\u786e\u5b9a", 120, 290, 17);                  // OK
        // Either key 14 or key 5 dismisses the text and goes to screen 7. textLines is cleared
        // first so this loop is not run again with stale text.
        if(super.isPressed((byte) 14) || super.isPressed((byte) 5))
        {
            super.textLines = null;
            super.clearText();
            super.setScreen((byte) 7);
            super.textScroll = 0;
            super.repaint();
        }
    }
    private void drawShopPanel(Graphics g)
    {
        paintScene(g);
        drawPanelFrame(g);
        g.setColor(0x515151);
        g.fillRect(50, 80, 150, 165);
        g.setColor(0);
        g.drawRect(50, 80, 150, 165);
        g.setColor(0xffffff);
        g.drawRect(51, 81, 148, 163);
        // The sell page returns immediately and the buy page breaks; both simply end the frame
        // here.
        switch(panelState)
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
        
        drawItemDetail(g);
        switch(buyState)
        {
        case 0:
            if(super.isPressed((byte) 13))
            {
                cursorIndex++;
                // Cursor movement wraps at both ends of the shop slot list, so the list must hold
                // at least one entry.
                if(cursorIndex >= bulletArray[0].slots.length)
                    cursorIndex = 0;
            }
            if(super.isPressed((byte) 11))
            {
                cursorIndex--;
                if(cursorIndex < 0)
                    cursorIndex = bulletArray[0].slots.length - 1;
            }
            
            if(super.isPressed(super.fireKey))
            {
                buyState = 1;
                super.repaint();
            }
            
            if(super.isPressed((byte) 10))
            {
                panelState = 0;
                cursorIndex = 0;
            }
            
            if(super.isPressed((byte) 12))
            {
                panelState = 1;
                
            }
            
            if(super.isPressed((byte) 18))
            {
                super.setScreen((byte) 3);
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
                // slot. itemStats[0] is the price, refreshed by drawItemDetail each frame for the
                // row under the cursor, so it must run before this check.
                if((cursorIndex == 0 || cursorIndex == 1) && camera.gold < itemStats[0])
                {
                    statusMessage = "\u94b1\u4e0d\u591f";
                } else
                if((cursorIndex == 0 || cursorIndex == 1) && camera.gold >= itemStats[0])
                {
                    statusMessage = "\u8d2d\u4e70\u6210\u529f";
                    if(cursorIndex == 0)
                        camera.healthPotions++;
                    else
                        camera.energyPotions++;
                    camera.gold-=itemStats[0];
                    bulletArray[0].slots[cursorIndex][1]--;
                    
                } else
                if(cursorIndex > 1)
                {
                    // later entries go into the first empty carry slot
                    for(int j = 0; j < camera.inventory.length; j++)
                    {
                        if(camera.inventory[j][0] == 0)
                        {
                            // Gold is checked only after an empty slot is found, so with a full
                            // bag the player sees the full-bag message even when short of gold.
                            if(camera.gold < itemStats[0])
                            {
                                statusMessage = "\u94b1\u4e0d\u591f";
                                break;
                            }
                            camera.inventory[j][0] = bulletArray[0].slots[cursorIndex][0];
                            camera.inventory[j][1] = bulletArray[0].slots[cursorIndex][1];
                            bulletArray[0].slots[cursorIndex][0] = 0;
                            bulletArray[0].slots[cursorIndex][1] = 0;
                            camera.gold -= itemStats[0];
                            statusMessage = "\u8d2d\u4e70\u6210\u529f";
                            break;
                        }
                        statusMessage = "\u643a\u5e26\u7bb1\u6ee1";
                    }
                }
                // The cursor returns to the top after any purchase attempt because a cleared shop
                // slot may now be the one under it. messageTimer 20 switches the box to showing
                // statusMessage for about 20 frames.
                cursorIndex = 0;
                messageTimer = 20;
                super.repaint();
            }
            
            // "no" chosen
            if(super.isPressed((byte) 18))
            {
                buyState = 0;
                messageTimer = 0;
                super.repaint();
            }
            
            g.setColor(0xffff00);
            g.drawString("\u8fd4\u56de", 198, 240, 40);                  // back
        } else
        {
            // Post-decrement: with a timer of 20, the result shows for 20 frames, and on the frame
            // where it reads 1 the state returns to browsing with the timer pinned at 0.
            if(messageTimer-- <= 1)
            {
                buyState = 0;
                messageTimer = 0;
                super.repaint();
            }
            g.drawString(statusMessage, 100, 145, 17);
        }
    }
    
    private void drawItemDetail(Graphics g)
    {
        
        g.setColor(0xffffff);
        g.drawString("\u4e70", 115, 83, 20);
        // buy
        g.setColor(0x666666);
        g.drawString("\u5356", 75, 83, 20);
        // sell
        for(int i = 0; i < bulletArray[0].slots.length; i++)
        {
            drawItem(g, bulletArray[0].slots[i][0], bulletArray[0].slots[i][1], 55, 100 + i * 25);
            
            if(cursorIndex != i)
                continue;
            
            // itemStats is recomputed every frame for the highlighted row only; the buy confirm
            // dialog reads it afterwards, so this loop has to run before it.
            itemStats = ItemDrop.getItemStats(bulletArray[0].slots[i][0], bulletArray[0].slots[i][1]);
           
            
            g.setColor(0xffffff);
            g.drawString(ItemDrop.getItemName(bulletArray[0].slots[i][0], bulletArray[0].slots[i][1]), 95, 100, 20);
            g.setColor(0xff0000);
            g.drawString("\u653b+ " + itemStats[1], 95, 120, 20); // attack
            g.setColor(65280);
            g.drawString("\u9632+ " + itemStats[2], 95, 140, 20);  // defense
           
            g.setColor(0xfc00ff);
            g.drawString("\u4ef7\u94b1\uff1a" + itemStats[0], 85, 160, 20);
            
            g.setColor(0x000FFF);
            g.drawString("\u8840+ " + itemStats[3], 85, 180, 20); // hp
            g.drawString("\u9b54+\uff1a" + itemStats[4], 85, 200, 20); // mp
               
            g.setColor(0x0000ff);
            
            // Type 7 items up to level 3 show one special-attack label and levels 4 to 6 show the
            // other; higher levels show none.
            if(bulletArray[0].slots[i][0] == 7 && bulletArray[0].slots[i][1] <= 3)
            {
                g.drawString("\u5200\u82b1\u653b\u51fb", 85, 220, 20);
            }
            else if(bulletArray[0].slots[i][0] == 7 && bulletArray[0].slots[i][1] <= 6)
            {
                g.drawString("\u95ea\u7535\u653b\u51fb", 85, 220, 20); 
            }
        }
    
        g.setColor(0xff0000);
        
        
        // Rows from index 2 on get a 20-wide highlight box, while the first two potion rows get a
        // narrower one starting one pixel to the left.
        if(cursorIndex > 1)
            g.drawRect(55, 100 + cursorIndex * 25, 20, 20);
        else
            g.drawRect(54, 100 + cursorIndex * 25, 10, 20);
        
        g.setColor(0xffff00);
        g.drawString("\u8fd4\u56de", 198, 240, 40);              // "back"
    }
    private void drawSellMenu(Graphics g)
    {
        
        drawShopList(g);
        
        switch(sellState)
        {
        case 0:
            if(super.isPressed((byte) 13))
                {
                    cursorIndex++;
                    // Cursor wraps around the carry slots in the same way; this index is later
                    // used directly into camera.inventory when selling.
                    if(cursorIndex >= camera.inventory.length)
                    cursorIndex = 0;
                }
                
                
                if(super.isPressed((byte) 11))
                {
                    cursorIndex--;
                    if(cursorIndex < 0)
                    cursorIndex = camera.inventory.length - 1;
                }
                
                
                if(super.isPressed(super.fireKey))
                {
                    sellState=1;
                    super.repaint();
                }
                
                
                if(super.isPressed((byte) 10))
                {
                    panelState = 0;
                    cursorIndex = 0;
                }
                
                
                if(super.isPressed((byte) 12))
                {
                    panelState = 1;
                }
                
                
                if(super.isPressed(super.backKey))
                {
                    super.setScreen((byte) 3);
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
        if(messageTimer <= 0)
        {
            if(GameConfig.frameCount % 5 < 3)
                g.drawString("\u786e\u5b9a\u5356\u51fa", 100, 125, 17);
            
            g.drawString("\u662f", 80, 145, 17);
            
            g.drawString("\u5426", 120, 145, 17);
            
            if(super.isPressed(super.fireKey))
            {
                // sell
                if(camera.inventory[cursorIndex][0] == 0)
                {
                    statusMessage = "\u65e0\u9053\u5177";
                }
                else
                {
                    // Only the type field is cleared (the same statement appears twice), so the
                    // slot reads as empty while its level value is left as it was.
                    camera.inventory[cursorIndex][0] = 0;
                    camera.inventory[cursorIndex][0] = 0;
                    // The sale price is itemStats[0], computed by drawShopList earlier in this
                    // frame for this same inventory slot.
                    camera.addGold(itemStats[0]);
                    statusMessage = "\u5356\u51fa\u6210\u529f";
                   
                }
            cursorIndex = 0;
            messageTimer = 20;
            super.repaint();
        }

                
        // "no" chosen
                if(super.isPressed((byte) 18))
                {
                    sellState = 0;
                    messageTimer = 0;
                    super.repaint();
                }
                
                g.setColor(0xffff00);
                g.drawString("\u8fd4\u56de", 198, 240, 40);                  // back
            } else
            {
                // Same countdown as the buy result: about 20 frames of status text, then back to
                // browsing.
                if(messageTimer-- <= 1)
                {
                    sellState = 0;
                    messageTimer = 0;
                    super.repaint();
                }
                g.drawString(statusMessage, 100, 145, 17);
            }
    }

    private void drawShopList(Graphics g) {
        g.setColor(0x666666);
        g.drawString("买", 115, 83, 20);
        g.setColor(0xffffff);
        g.drawString("卖", 75, 83, 20);

        for (int i = 0; i < camera.inventory.length; i++) {
            drawItem(g, camera.inventory[i][0], camera.inventory[i][1], 55, 100 + i * 25);
            g.setColor(0xffffff);
            g.drawRect(55, 100 + i * 25, 20, 20);
            if (cursorIndex == i) {
                // itemStats keeps the stats of the row under the cursor after the frame is drawn.
                itemStats = ItemDrop.getItemStats(camera.inventory[i][0], camera.inventory[i][1]);
                g.setColor(0xffffff);
                g.drawString(ItemDrop.getItemName(camera.inventory[i][0], camera.inventory[i][1]), 95, 100, 20);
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
                // For type 7, levels up to 3 are labelled "blade flower" and levels 4 to 6
                // "lightning". Higher levels get no label.
                if (camera.inventory[i][0] == 7 && camera.inventory[i][1] <= 3) {
                    g.drawString("刀花攻击", 85, 220, 20);
                } else if (camera.inventory[i][0] == 7 && camera.inventory[i][1] <= 6) {
                    g.drawString("闪电攻击", 85, 220, 20);
                }
            }
        }

        g.setColor(0xff0000);
        g.drawRect(55, 100 + cursorIndex * 25, 20, 20);
        g.setColor(0xffff00);
        g.drawString("返回", 198, 240, 40);
    }

    private void drawBulletsLayer(Graphics g) {
        drawBullets(g);
    }

    private void drawBullets(Graphics g) {
        for (int i = 0; i < bulletArray.length; i++) {
            // Every bullet is updated before its active check, so inactive bullets still advance
            // each frame.
            bulletArray[i].update();
            if (!bulletArray[i].isActive()) {
                continue;
            }
            g.drawImage(bulletImage, bulletArray[i].posX, bulletArray[i].posY, 0x21);
            boolean hit = bulletArray[i].checkHit(camera);
            if (hit) {
                g.setColor(0xff0000);
                // Showing the trade prompt and reading key 16 only happen while the bullet touches
                // the player, so the trade command can only be sent in range.
                g.drawString("按#交易", bulletArray[i].posX, bulletArray[i].posY - 70, 0x11);
                if (isPressed((byte) 16)) {
                    setScreen((byte) 9);
                }
            }
            // The slots are rolled again on every frame for each active bullet.
            randomizeBullet(bulletArray[i]);
        }
    }

    private static void randomizeBullet(Merchant b) {
        // Entries 0 and 1 are never changed here. From index 2 on, the first value is 1 to 8 and
        // the second is limited to 1 to 3 for values 1 to 3, or 1 to 6 for values 4 to 8.
        for (int t = 2; t < b.slots.length; t++) {
            b.slots[t][0] = GameUtil.randomRange(1, 8);
            switch (b.slots[t][0]) {
                case 1: case 2: case 3:
                    b.slots[t][1] = GameUtil.randomRange(1, 3);
                    break;
                case 4: case 5: case 6: case 7: case 8:
                    b.slots[t][1] = GameUtil.randomRange(1, 6);
                    break;
            }
        }
    }

    private void drawTradeMenu(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(2, 54, 236, 66);
        switch (chapter) {
            case 1:
                switch (shopStep) {
                    case 0:
                        if (hasTabChanged()) {
                            switch (tab) {
                                case 1: currentImage = tabImage1; break;
                                case 2: currentImage = tabImage2; break;
                                case 3: currentImage = null; break;
                            }
                        }
                        // Step 0 sets up the image only once and moves straight to step 1, where
                        // the selector is handled on later frames.
                        shopStep = 1;
                        if (currentImage != null) {
                            g.drawImage(currentImage, 2, 53, 20);
                        }
                        break;
                    case 1:
                        if (currentImage != null) {
                            g.drawImage(currentImage, 2, 53, 20);
                        }
                        if (drawSelector(g, 53, 54, 2)) {
                            switch (action) {
                                case 2:
                                    break;
                                case 3:
                                    closeMenu();
                                    setScreen((byte) 3);
                                    shopStep = 0;
                                    // Clearing needsReset stops checkPopup from reopening the
                                    // chapter 1 popup after screen 3 has been set.
                                    needsReset = false;
                                    break;
                                case 1: default:
                                    shopStep = 0;
                                    break;
                            }
                        }
                        break;
                }
                break;

            case 5:
                switch (shopStep) {
                    case 0:
                        if (hasTabChanged()) {
                            switch (tab) {
                                case 1: currentImage = tabImage1; break;
                                case 2: currentImage = tabImage2; break;
                                case 3: currentImage = null; break;
                            }
                        }
                        shopStep = 1;
                        if (currentImage != null) {
                            g.drawImage(currentImage, 2, 53, 20);
                        }
                        break;
                    case 1:
                        if (currentImage != null) {
                            g.drawImage(currentImage, 2, 53, 20);
                        }
                        if (drawSelector(g, 53, 54, 2)) {
                            switch (action) {
                                case 2:
                                    // In chapter 5, choice 2 returns before shopStep is reset, so
                                    // the selector stays open.
                                    return;
                                case 3:
                                    closeMenu();
                                    setScreen((byte) 11);
                                    break;
                                case 1: default:
                                    break;
                            }
                            shopStep = 0;
                        }
                        break;
                }
                break;
        }
    }

    private void checkPopup(Graphics g) {
        if (chapter == 1 && needsReset) {
            showDialog(1);
            drawPopupFrame(g);
            setScreen((byte) 8);
        }
        // The chapter 5 popup opens in section 3 once the final boss, barriers[0], is dead; its
        // ending dialogue leads to screen 11. This needs barriers to hold at least one entry.
        if (chapter == 5 && section == 3 && barriers[0].dead) {
            showDialog(5);
            drawPopupFrame(g);
            setScreen((byte) 8);
        }
    }

    private static void drawPopupFrame(Graphics g) {
        g.setColor(5329233);
        g.fillRect(0, 50, 240, 70);
        g.setColor(0);
        g.drawRect(0, 50, 240, 70);
        g.setColor(0xffffff);
        g.drawRect(1, 51, 238, 68);
    }

    private void drawPanelFrame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 258, 240, 62);
        g.drawImage(bgImage, 10, 10, 20);
        drawNumber(g, camera.health, 15, 15);
        g.setColor(0x0000ff);
        // The bar width is 50 times energy divided by maxEnergy, in integer math. For example, energy 30
        // with maxEnergy 60 gives 25 pixels. A maxEnergy of 0 would throw.
        g.fillRect(38, 13, (50 * camera.energy / camera.maxEnergy), 4);
        g.drawImage(arrowLeft, 5, 315, 0x21);
        g.drawImage(arrowRight, 45, 315, 0x21);
        drawNumber(g, camera.healthPotions, 30, 305);
        drawNumber(g, camera.energyPotions, 70, 305);
        g.setColor(0xfc00ff);
        g.drawString("金钱:", 150, 10, 20);
        drawNumber(g, camera.gold, 190, 10);
    }

    public int paintMode;
    public boolean bagNotFull = true;

    private void drawEquipPanel(Graphics g) {
        switch (paintMode) {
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

    public boolean equipSelected = true;

    private void drawWearPanel(Graphics g) {
        g.setColor(5329233);
        g.fillRect(117, 136, 90, 50);
        g.setColor(0);
        g.drawRect(117, 136, 90, 50);
        g.setColor(0xffffff);
        g.drawRect(118, 137, 88, 48);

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
                // combined position minus bag.length gives the carried slot. With four equipped
                // slots, a combined position of 6 means carried slot 2.
                int idx = scrollStepY + scrollOffset - bag.length;
                // The item type picks the equipped slot it swaps into: types 1 to 3 share slot 0,
                // and types 4 to 8 go to slots 1 to 5. Any other type, including an empty slot of
                // type 0, matches no case, so nothing is swapped.
                switch (camera.inventory[idx][0]) {
                    case 1: case 2: case 3: swapItems(0, idx); break;
                    case 4: swapItems(1, idx); break;
                    case 5: swapItems(2, idx); break;
                    case 6: swapItems(3, idx); break;
                    case 7: swapItems(4, idx); break;
                    case 8: swapItems(5, idx); break;
                }
            } else {
                // Discarding sets both type and level to 0, which the other panels treat as an
                // empty slot.
                camera.inventory[scrollStepY + scrollOffset - bag.length][0] = 0;
                camera.inventory[scrollStepY + scrollOffset - bag.length][1] = 0;
            }
            // Confirming always sends the cursor back to the top of the list and returns to the
            // inventory view, so the next frame does not act on the same slot again.
            scrollStepY = 0;
            scrollOffset = 0;
            paintMode = 0;
            // The stage is rebuilt after every confirmed change to the equipment or carried items.
            setupStage();
        }
        if (isPressed((byte) 18)) {
            paintMode = 0;
        }
    }

    /**
     * This is a full swap of type and level. An empty carried slot therefore empties the equipped
     * slot, and the item taken off lands in the carried slot that was picked.
     */
    private void swapItems(int equipIndex, int invIndex) {
        int tempType = 0;
        int tempLevel = 0;
        tempType = bag[equipIndex][0];
        tempLevel = bag[equipIndex][1];
        bag[equipIndex][0] = camera.inventory[invIndex][0];
        bag[equipIndex][1] = camera.inventory[invIndex][1];
        camera.inventory[invIndex][0] = tempType;
        camera.inventory[invIndex][1] = tempLevel;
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
                // Only equipped items of type 4 or above can be taken off or discarded here. For
                // types 1 to 3, done stays false, so the slot is left as it is.
                if (bag[scrollStepY + scrollOffset][0] >= 4) {
                    // Only the first four carried slots are searched for a free place, whatever
                    // the length of camera.inventory. The item goes into the first slot whose type
                    // is 0.
                    for (int s = 0; s < 4; s++) {
                        if (camera.inventory[s][0] == 0) {
                            camera.inventory[s][0] = bag[scrollStepY + scrollOffset][0];
                            camera.inventory[s][1] = bag[scrollStepY + scrollOffset][1];
                            done = true;
                            break;
                        }
                    }
                    if (!done) {
                        // When no slot is free, the "carry box full" notice stays on screen until
                        // the back key clears bagNotFull.
                        bagNotFull = false;
                    }
                }
            } else {
                // Discarding follows the same type rule but needs no free carried slot.
                done = bag[scrollStepY + scrollOffset][0] >= 4;
            }
            if (done) {
                bag[scrollStepY + scrollOffset][0] = 0;
                bag[scrollStepY + scrollOffset][1] = 0;
                scrollStepY = 0;
                scrollOffset = 0;
                paintMode = 0;
            }
            // setupStage runs on every confirm, even when nothing moved.
            setupStage();
        }
        if (isPressed((byte) 18)) {
            paintMode = 0;
            bagNotFull = true;
        }
    }

    // --- inventory screen ---
    private void drawInventory(Graphics g) {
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

        drawNumber(g, camera.health, 110, 35);
        drawNumber(g, camera.energy, 110, 55);
        drawNumber(g, camera.playerLevel, 195, 35);
        drawNumber(g, camera.gold, 195, 55);
        drawNumber(g, camera.attack, 35, 185);
        drawNumber(g, camera.defense, 35, 203);
        drawNumber(g, camera.experience, 35, 221);
        drawNumber(g, camera.levelUpExperience, 35, 239);

        g.setColor(0xffff);
        g.drawRect(5, 91 + selected * 20, 80, 21);

        g.setColor(0x191E6D);
        g.fillRect(109, 111, 93, 146);
        g.drawImage(leftSoftKeyImage, 2, 315, 0x24);
        g.drawImage(rightSoftKeyImage, 238, 315, 40);
        g.setColor(0xffffff);

        for (int i = 0; i < bag.length; i++) {
            // A row is drawn only if its top edge lies strictly between 111 and 237. Rows are 30
            // pixels apart from 116, shifted up by 30 for each scrollStepY step, so at most four
            // rows show at once. This matches scrollOffset being capped at 4.
            if (116 + i * 30 - scrollStepY * 30 <= 111 || 116 + i * 30 - scrollStepY * 30 >= 237) {
                continue;
            }
            drawItem(g, bag[i][0], bag[i][1], 112, 116 + i * 30 - scrollStepY * 30);
            if (bag[i][0] == 0) {
                g.drawRect(112, 116 + i * 30 - scrollStepY * 30, 20, 20);
            }
            // The selected row is scrollOffset + scrollStepY, counted over the equipped items
            // first.
            if (scrollOffset + scrollStepY == i) {
                int[] attr = ItemDrop.getItemStats(bag[i][0], bag[i][1]);
                g.setColor(0xff0000);
                g.drawString(labels[10], 137, 116, 20);
                g.setColor(0xffffff);
                g.drawString(ItemDrop.getItemName(bag[i][0], bag[i][1]), 137, 136, 20);
                g.drawString("攻+ " + attr[1], 137, 156, 20);
                g.drawString("防+ " + attr[2], 137, 176, 20);
                g.drawString("￥" + attr[0], 137, 196, 20);
                if (bag[i][0] == 7 && bag[i][1] <= 3) {
                    g.drawString("刀花", 137, 216, 20);
                } else if (bag[i][0] == 7 && bag[i][1] <= 6) {
                    g.drawString("闪电", 137, 216, 20);
                }
            }
        }

        for (int i = 0; i < camera.inventory.length; i++) {
            // Carried items continue the list right after the equipped ones, so their row index is
            // offset by bag.length.
            if (116 + (i + bag.length) * 30 - scrollStepY * 30 <= 111
                    || 116 + (i + bag.length) * 30 - scrollStepY * 30 >= 237) {
                continue;
            }
            drawItem(g, camera.inventory[i][0], camera.inventory[i][1], 112,
                    116 + (i + bag.length) * 30 - scrollStepY * 30);
            if (camera.inventory[i][0] == 0) {
                g.drawRect(112, 116 + (i + bag.length) * 30 - scrollStepY * 30, 20, 20);
            }
            if (scrollOffset + scrollStepY == i + bag.length) {
                int[] attr = ItemDrop.getItemStats(camera.inventory[i][0], camera.inventory[i][1]);
                g.setColor(0x00ff10);
                g.drawString(labels[11], 137, 116, 20);
                g.setColor(0xffffff);
                g.drawString(ItemDrop.getItemName(camera.inventory[i][0], camera.inventory[i][1]), 137, 136, 20);
                g.drawString("攻+ " + attr[1], 137, 156, 20);
                g.drawString("防+ " + attr[2], 137, 176, 20);
                g.drawString("￥" + attr[0], 137, 196, 20);
                if (camera.inventory[i][0] == 7 && camera.inventory[i][1] <= 3) {
                    g.drawString("刀花", 137, 216, 20);
                } else if (camera.inventory[i][0] == 7 && camera.inventory[i][1] <= 6) {
                    g.drawString("闪电", 137, 216, 20);
                }
            }
        }
        g.setColor(0xff0000);
        // The red cursor frame sits at scrollOffset only, which is its position within the visible
        // window, not in the whole list.
        g.drawRect(112, 116 + scrollOffset * 30, 20, 20);

        if (isPressed((byte) 2) || isPressed((byte) 11)) {
            // scrollOffset moves the cursor inside the window. Only when it passes the top row does
            // the window itself scroll up through scrollStepY, which stops at 0.
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
                scrollStepY--;
                if (scrollStepY <= 0) {
                    scrollStepY = 0;
                }
            }
        }
        if (isPressed((byte) 8) || isPressed((byte) 13)) {
            scrollOffset++;
            // When the cursor passes the fourth visible row, it stays there and the window scrolls
            // down instead, with scrollStepY capped at 5. The furthest combined position is 4 + 5
            // = 9.
            if (scrollOffset > 4) {
                scrollOffset = 4;
                scrollStepY++;
                if (scrollStepY >= 5) {
                    scrollStepY = 5;
                }
            }
        }
        if (isPressed(fireKey)) {
            // Combined positions above 5 open the wear panel for a carried item, and the rest open
            // the strip panel for an equipped one. This split assumes that positions 0 to 5 are
            // the equipped slots.
            paintMode = (scrollStepY + scrollOffset > 5) ? 2 : 1;
        }
        if (isPressed((byte) 18)) {
            setScreen((byte) 5);
        }
    }

    // --- ground items ---
    private void drawGroundItems(Graphics g) {
        for (int i = 0; i < groundItems.length; i++) {
            groundItems[i].updatePosition();
            // An item is drawn and offered for pickup only if its 20-pixel box touches the 240 by
            // 320 screen, it is not empty (type 0), and the player does not already hold the same
            // type and level.
            if (groundItems[i].screenX <= 240 && groundItems[i].screenX + 20 >= 0
                    && groundItems[i].screenY <= 320 && groundItems[i].screenY + 20 >= 0
                    && groundItems[i].itemType != 0
                    && isItemFree(groundItems[i].itemType, groundItems[i].itemLevel)) {
                drawItem(g, groundItems[i].itemType, groundItems[i].itemLevel,
                        groundItems[i].screenX, groundItems[i].screenY);
                // Pickup is tried every frame the item is shown. The full warning appears for any
                // frame in which tryPickUp returns false.
                boolean ok = groundItems[i].tryPickUp(camera);
                if (!ok) {
                    g.setColor(0xff0000);
                    g.drawString("携带箱满", groundItems[i].screenX + 10, groundItems[i].screenY - 20, 0x11);
                }
            }
        }
    }

    // True when neither the carried items nor the equipped ones already hold this type and level.
    private boolean isItemFree(int type, int level) {
        for (int i = 0; i < camera.inventory.length; i++) {
            if (type == camera.inventory[i][0] && level == camera.inventory[i][1]) {
                return false;
            }
        }
        for (int i = 0; i < bag.length; i++) {
            if (type == bag[i][0] && level == bag[i][1]) {
                return false;
            }
        }
        return true;
    }

    // Fields

    // Functions
    private void drawMenu(Graphics g) {
        g.drawImage(statusBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        
        for (int i = 0; i < bag.length; i++) {
            drawItem(g, bag[i][0], bag[i][1], itemPositions[i][0] + 32, itemPositions[i][1] + 56);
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
        
        drawNumber(g, camera.health, 110, 35);
        drawNumber(g, camera.energy, 110, 55);
        drawNumber(g, camera.playerLevel, 195, 35);
        drawNumber(g, camera.gold, 195, 55);
        drawNumber(g, camera.attack, 35, 185);
        drawNumber(g, camera.defense, 35, 203);
        drawNumber(g, camera.experience, 35, 221);
        drawNumber(g, camera.levelUpExperience, 35, 239);
        
        g.setColor(0xFF0000);
        g.drawImage(leftSoftKeyImage, 2, 315, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(rightSoftKeyImage, 238, 315, Graphics.RIGHT | Graphics.BOTTOM);
        
        g.setColor(0x00FFFF);
        // The highlight box moves 20 px per entry and covers the three rows drawn at y 95, 115 and
        // 135.
        g.drawRect(5, 91 + (selected * 20), 80, 21);
        // Up and down wrap the cursor through 0..2. Input is read inside the draw call, so the
        // cursor moves once per painted frame while a key reads as pressed.
        if (this.isPressed((byte)11) || this.isPressed((byte)2)) {
            selected--;
            if (selected < 0) {
                selected = 2;
            }
        }
        if (this.isPressed((byte)13) || this.isPressed((byte)8)) {
            selected++;
            if (selected > 2) {
                selected = 0;
            }
        }
        if (this.isPressed(super.fireKey)) {
            // Entry 0 has no action when fire is pressed.
            switch (selected) {
                case 1:
                    this.setScreen((byte)6);
                    break;
                case 2:
                    // Input is cleared before the state changes so the same press is not seen
                    // again by the next state.
                    this.clearInput();
                    
                    this.setScreen((byte)18);
                    break;
            }
        }
        if (this.isPressed((byte)18)) {
            this.clearInput();
            
            this.setScreen((byte)3);
        }
    }

    // Helpers
    
    private void drawNumber(Graphics g, int n, int ix, int iy) {
        // Right-aligned digit strip: each glyph is a 5x7 cell in digitsImage, with digit d at row
        // d*7. Values of 1,000,000 or more give n/100000 above 9 and read past the ten cells;
        // negative values fall to the last branch and draw a single 0.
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
            // Two-digit values start one digit width (5 px) to the right, so 10..99 end in the
            // same column as a three-digit value drawn at ix; single digits and zero start at ix.
            // Example: 42 draws "4" at ix+5 and "2" at ix+10.
            g.drawRegion(digitsImage, 0, ((n /10)*7), 5, 7, 0, ix+5, iy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(digitsImage, 0, ((n % 10))*7, 5, 7, 0, ix+10, iy, Graphics.TOP | Graphics.LEFT);
        }else if ((n)<10&&(n)>0) {
            g.drawRegion(digitsImage, 0, (n %10)*7, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
        }else {
            g.drawRegion(digitsImage, 0, 0, 5, 7, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Kind values outside 1..10, such as an empty slot, draw nothing.
     */
    private void drawItem(Graphics g, int i, int n, int ix, int iy) {
        switch(i) {
        // Icon strips hold 20x20 frames stacked vertically; n is 1-based, so n = 3 reads the frame
        // at y = 40. An n of 0 gives a negative source y.
        case 1:g.drawRegion(saberImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 2:g.drawRegion(swordImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 3:g.drawRegion(staffImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 4:g.drawRegion(armorImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 5:g.drawRegion(shoesImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 6:g.drawRegion(ringImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 7:g.drawRegion(necklaceImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        case 8:g.drawRegion(helmetImage, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
                break;
        // Cases 9 and 10 ignore n and show an icon with a count read from bulletArray[0].slots, so
        // bulletArray must hold at least one element whenever a slot of kind 9 or 10 is shown.
        case 9:	g.setColor(0xFF0000);
                g.drawImage(itemIcon9, ix, iy+10, Graphics.LEFT | Graphics.VCENTER);
                g.drawString(new StringBuffer().append(this.bulletArray[0].slots[0][1]).toString(), ix+14, (iy), Graphics.TOP | Graphics.LEFT);
                break;
        case 10:g.setColor(0xFF0000);
                g.drawImage(itemIcon10, ix, iy+10, Graphics.LEFT | Graphics.VCENTER);
                g.drawString(new StringBuffer().append(this.bulletArray[0].slots[1][1]).toString(), ix+14, (iy), Graphics.TOP | Graphics.LEFT);
                break;
        }
    }
    
    // Save
    private void saveState() {
        // Record layout, read back in this exact order: chapter, section, player x/y, gold, health,
        // max health, energy, max energy, level, tile x/y, experience, level-up experience (ints), attackPressed flag
        // (boolean), then two ints per bag slot and two per inventory item. Adding, removing or
        // reordering any field breaks older saves and the loader alike.
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        DataOutputStream state = new DataOutputStream(values);

        try {
            state.writeInt(this.chapter);
            state.writeInt(this.section);
            state.writeInt(camera.playerX);
            state.writeInt(camera.playerY);
            
            state.writeInt(this.camera.gold);
            state.writeInt(this.camera.health);
            state.writeInt(this.camera.maxHealth);
            state.writeInt(this.camera.energy);
            state.writeInt(this.camera.maxEnergy);
            state.writeInt(this.camera.playerLevel);
            
            state.writeInt(camera.tileX);
            state.writeInt(camera.tileY);
            state.writeInt(camera.experience);
            state.writeInt(camera.levelUpExperience);
            state.writeBoolean(camera.attackPressed);

            for (int i = 0; i < this.bag.length; i++) {
                state.writeInt(this.bag[i][0]);
                state.writeInt(this.bag[i][1]);
            }

            for (int i = 0; i < camera.inventory.length; i++) {
                state.writeInt(camera.inventory[i][0]);
                state.writeInt(camera.inventory[i][1]);
            }

            // The data stream buffers nothing the byte array can miss only after flush, so the
            // bytes are taken after it.
            state.flush();
            this.mapData = values.toByteArray();

            // Written to the "continue" record before the stream is closed. A failure in any write
            // skips the save and the close; the exception is only printed.
            GameUtil.record(false, this.mapData, "continue");

            state.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Order sets layering: the menu first, then the wave (backdrop), then the lightning (batch) on top.
     */
    private void drawFrame(Graphics g) {
        // Hud
        drawHud(g);
        
        // Overlays
        drawOverlay(g);
        
        // Lightning
        drawSprites(g);
    }
    private void drawSprites(Graphics g) {
        // Each frame the bolt jumps to a new random column and advances one of four 205-px tall
        // frames.
        if (camera.lightningActive) {
            placeLightning();
            camera.lightningFrame++;
            // the flash is on for the frame in which the animation wraps
            if (camera.lightningFrame > 3) {
                camera.lightningFrame = 0;
                Skill.flash = true;
            } else {
                Skill.flash = false;
            }
            g.drawRegion(lightningImage, 0, camera.lightningFrame * 205, 41, 205, 0, batch.x, batch.y, Graphics.TOP | Graphics.LEFT);

            for (int i = 0; i < this.enemies.length; i++) {
                if (!this.enemies[i].dead) {
                    batch.strike(this.enemies[i]);
                }
            }
            for (int i = 0; i < this.birds.length; i++) {
                if (!this.birds[i].dead) {
                    batch.strike(this.birds[i]);
                }
            }
            for (int i = 0; i < this.coins.length; i++) {
                if (!this.coins[i].dead) {
                    batch.strike(this.coins[i]);
                }
            }
            for (int i = 0; i < this.actorArray.length; i++) {
                if (!this.actorArray[i].dead) {
                    batch.strike(this.actorArray[i]);
                }
            }
            for (int i = 0; i < this.bugs.length; i++) {
                if (!this.bugs[i].dead) {
                    batch.strike(this.bugs[i]);
                }
            }
            for (int i = 0; i < this.blobs.length; i++) {
                if (!this.blobs[i].dead) {
                    batch.strike(this.blobs[i]);
                }
            }
            for (int i = 0; i < this.monsterArray.length; i++) {
                if (!this.monsterArray[i].dead) {
                    batch.strike(this.monsterArray[i]);
                }
            }
            for (int i = 0; i < this.bosses.length; i++) {
                if (!this.bosses[i].dead) {
                    batch.strike(this.bosses[i]);
                }
            }
            for (int i = 0; i < this.barriers.length; i++) {
                if (!this.barriers[i].dead) {
                    batch.strike(this.barriers[i]);
                }
            }
            for (int i = 0; i < this.effects.length; i++) {
                if (!this.effects[i].dead) {
                    batch.strike(this.effects[i]);
                }
            }
            for (int i = 0; i < this.animations.length; i++) {
                if (!this.animations[i].onScreen) {
                    batch.strike(this.animations[i]);
                }
            }
            for (int i = 0; i < this.buttons.length; i++) {
                if (!this.buttons[i].dead) {
                    batch.strike(this.buttons[i]);
                }
            }
            // Post-increment: the bolt stays up while the timer goes 0..21 and ends on the frame
            // it reads 21, about 22 frames in all.
            if (batch.timer++ > 20) {
                batch.timer = 0;
                camera.lightningActive = false;
            }
        }
    }
    // Moves the lightning to one of four random columns
    private void placeLightning() {
        // Columns are 44 px apart and the bolt is 41 px wide, so the four positions span x 0..172
        // without overlapping.
        switch (GameUtil.randomRange(0, 3)) {
            case 0:
                batch.x = 0;
                break;
            case 1:
                batch.x = 44;
                break;
            case 2:
                batch.x = 88;
                break;
            case 3:
                batch.x = 132;
                break;
            // Any value outside 0..3 leaves x and y unchanged from the last frame.
            default:
                return;
        }
        batch.y = 2;
    }
    private void drawOverlay(Graphics g) {
        if (camera.waveActive) {
            backdrop.move();
            for (int i = 0; i < this.enemies.length; i++) {
                if (!this.enemies[i].dead) {
                    backdrop.hit(this.enemies[i]);
                }
            }
            for (int i = 0; i < this.birds.length; i++) {
                if (!this.birds[i].dead) {
                    backdrop.hit(this.birds[i]);
                }
            }
            for (int i = 0; i < this.coins.length; i++) {
                if (!this.coins[i].dead) {
                    backdrop.hit(this.coins[i]);
                }
            }
            for (int i = 0; i < this.actorArray.length; i++) {
                if (!this.actorArray[i].dead) {
                    backdrop.hit(this.actorArray[i]);
                }
            }
            for (int i = 0; i < this.bugs.length; i++) {
                if (!this.bugs[i].dead) {
                    backdrop.hit(this.bugs[i]);
                }
            }
            for (int i = 0; i < this.blobs.length; i++) {
                if (!this.blobs[i].dead) {
                    backdrop.hit(this.blobs[i]);
                }
            }
            for (int i = 0; i < this.monsterArray.length; i++) {
                if (!this.monsterArray[i].dead) {
                    backdrop.hit(this.monsterArray[i]);
                }
            }
            for (int i = 0; i < this.bosses.length; i++) {
                if (!this.bosses[i].dead) {
                    backdrop.hit(this.bosses[i]);
                }
            }
            for (int i = 0; i < this.barriers.length; i++) {
                if (!this.barriers[i].dead) {
                    backdrop.hit(this.barriers[i]);
                }
            }
            for (int i = 0; i < this.effects.length; i++) {
                if (!this.effects[i].dead) {
                    backdrop.hit(this.effects[i]);
                }
            }
            for (int i = 0; i < this.animations.length; i++) {
                if (!this.animations[i].onScreen) {
                    backdrop.hit(this.animations[i]);
                }
            }
            for (int i = 0; i < this.buttons.length; i++) {
                if (!this.buttons[i].dead) {
                    backdrop.hit(this.buttons[i]);
                }
            }
            // Hits are applied before the done check, so targets are still struck on the final
            // frame even though nothing is drawn then.
            if (backdrop.isDone()) {
                camera.waveActive = false;
                return;
            }
            // mirrored (transform 2) when not flipped
            if (backdrop.flipped) {
                // Transform 2 in drawRegion mirrors the sprite horizontally.
                g.drawRegion(flowerImage, 0, 0, 41, 25, 0, backdrop.x, backdrop.y, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawRegion(flowerImage, 0, 0, 41, 25, 2, backdrop.x, backdrop.y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    private void drawHud(Graphics g) {
        // The menu is cleared every frame and refilled from live objects only, so dead ones
        // drop off at once.
        menu.reset();
        
        if (camera.swinging) {
            for (int i = 0; i < this.enemies.length; i++) {
                if (!this.enemies[i].dead) {
                    menu.add(this.enemies[i]);
                }
            }
            for (int i = 0; i < this.birds.length; i++) {
                if (!this.birds[i].dead) {
                    menu.add(this.birds[i]);
                }
            }
            for (int i = 0; i < this.coins.length; i++) {
                if (!this.coins[i].dead) {
                    menu.add(this.coins[i]);
                }
            }
            for (int i = 0; i < this.actorArray.length; i++) {
                if (!this.actorArray[i].dead) {
                    menu.add(this.actorArray[i]);
                }
            }
            for (int i = 0; i < this.bugs.length; i++) {
                if (!this.bugs[i].dead) {
                    menu.add(this.bugs[i]);
                }
            }
            for (int i = 0; i < this.blobs.length; i++) {
                if (!this.blobs[i].dead) {
                    menu.add(this.blobs[i]);
                }
            }
            for (int i = 0; i < this.monsterArray.length; i++) {
                if (!this.monsterArray[i].dead) {
                    menu.add(this.monsterArray[i]);
                }
            }
            for (int i = 0; i < this.bosses.length; i++) {
                if (!this.bosses[i].dead) {
                    menu.add(this.bosses[i]);
                }
            }
            for (int i = 0; i < this.barriers.length; i++) {
                if (!this.barriers[i].dead) {
                    menu.add(this.barriers[i]);
                }
            }
            for (int i = 0; i < this.effects.length; i++) {
                if (!this.effects[i].dead) {
                    menu.add(this.effects[i]);
                }
            }
            for (int i = 0; i < this.animations.length; i++) {
                if (!this.animations[i].onScreen) {
                    menu.add(this.animations[i]);
                }
            }
            for (int i = 0; i < this.buttons.length; i++) {
                if (!this.buttons[i].dead) {
                    menu.add(this.buttons[i]);
                }
            }
            // Draw
            menu.draw(g, boardImage);
        } else {
            menu.hide();
        }
    }

    // Update

    private void handleTriggers() {
        // Each trigger in enemies2 is tested every frame; more than one match in a frame calls
        // setScreen for each, and the last one wins.
        for (int i = 0; i < this.enemies2.length; i++) {
            // Left half of the screen, while pressing left
            if (camera.playerScreenX < 120) {
                if (this.isHeld((byte)10) || this.isHeld((byte)4)) {
                    if (this.enemies2[i].canEnterLeft(camera)) {
                        // Targets are stored even when the move is then blocked, so target fields
                        // may hold a destination that was never entered.
                        this.targetStage = this.enemies2[i].targetStage;
                        this.targetArea = this.enemies2[i].targetArea;
                        this.targetEntry = this.enemies2[i].targetEntry;

                        // This check comes first, so a closed door for chapter 5 section 3 always gives
                        // screen 25, whatever the other conditions.
                        if (this.targetStage == 5 && this.targetArea == 3 && !this.doorOpen) {
                            this.setScreen((byte)25);
                        } else if (this.chapter == 1 && this.targetStage == 2 && this.targetArea == 1 && !this.coins[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 2 && this.targetStage == 3 && this.targetArea == 1 && !this.blobs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 3 && this.targetStage == 4 && this.targetArea == 1 && !this.bugs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 4 && this.targetStage == 5 && this.targetArea == 1 && !this.bosses[0].dead) {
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
            if (camera.playerScreenX > 120) {
                if (this.isHeld((byte)12) || this.isHeld((byte)6)) {
                    if (this.enemies2[i].canEnterRight(camera)) {
                        this.targetStage = this.enemies2[i].targetStage;
                        this.targetArea = this.enemies2[i].targetArea;
                        this.targetEntry = this.enemies2[i].targetEntry;
                        
                        // Same gating as the left side; a change to one branch has to be made to
                        // both.
                        if (this.targetStage == 5 && this.targetArea == 3 && !this.doorOpen) {
                            this.setScreen((byte)25);
                        } else if (this.chapter == 1 && this.targetStage == 2 && this.targetArea == 1 && !this.coins[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 2 && this.targetStage == 3 && this.targetArea == 1 && !this.blobs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 3 && this.targetStage == 4 && this.targetArea == 1 && !this.bugs[0].dead) {
                            // Blocked until it is defeated
                        } else if (this.chapter == 4 && this.targetStage == 5 && this.targetArea == 1 && !this.bosses[0].dead) {
                            // Blocked until it is defeated
                        } else {
                            this.setScreen((byte)10);
                        }
                    }
                }
            }
        }
    }

// One section of the GameScene class. It covers the loading-progress routine and the
// per-frame drawing of effects, missiles, enemies, bosses, projectiles and traps.
// Members declared in other sections and used here:
//   void loadSceneImages()
//   void loadTiles()
//   void loadMap()
//   void loadEnemies(boolean)
//   void setupStage()
//   void clearArrays()
//   void clearMiscImages()
//   void clearPieceImages()
//   void clearBackground()
//   void clearSuperImages()
//   void clearAttackImages()
//   void clearSprites()
//   void clearAnimations()
//   void clearLists()
//   void clearEffects()
//   void drawDrops(Graphics)
//   void drawBirds(Graphics)
//   void drawShooters(Graphics)
//   void drawMechs(Graphics)
//   void drawBugs(Graphics)
//   void drawBlobs(Graphics)
//   void drawScore(Graphics graphics, int x, int y)

    // Runs one loading step per call and draws the progress bar.
    private void updateLoading(Graphics g, int chapter, int section, int selectedOpId) {
        // Each call runs one step, then advances state by one. The first six steps build the scene
        // in order. Step 4 reads enemies2, which step 0 creates, and step 5 follows the target
        // that step 4 sets. Steps 6 to 11 do no work but still move the bar. At step 12 the scene
        // switches.
        switch (state) {
            case 0:
                // Unlocked before the scene is built so that steps 4 and 5 can move the camera.
                camera.locked = false;

                // The chapter and section are stored on the base class before any clear call, so the
                // loaders and the scrollX choice in step 5 see the new values.
                super.chapter = chapter;
                super.section = section;

                clearArrays();
                clearMiscImages();
                clearPieceImages();
                clearBackground();

                clearSuperImages();
                clearAttackImages();

                clearSprites();
                clearAnimations();
                clearLists();

                clearEffects();

                break;
            case 1:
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

                // The menu is built from layerB, gameCamera and camera, so clearLists and the camera
                // setup in step 0 must already have run.
                menu = new WeaponSwing(layerB, gameCamera, camera);
                setupStage();

                // The camera aims at the centre-bottom of the enemy whose id matches selectedOpId.
                // For example, x 100, width 20, y 50 and height 30 give a target of (110,
                // 80). If several enemies match, the last one wins. If none match, the target
                // keeps whatever value it had before.
                for (int i = 0; i < enemies2.length; i++) {
                    if (enemies2[i].id == selectedOpId) {
                        camera.playerX = enemies2[i].x + enemies2[i].width / 2;
                        camera.playerY = enemies2[i].y + enemies2[i].height;

                        camera.level = currentLevel;
                    }
                }

                break;

            case 5:
                // The shared offsets are zeroed before follow so the new position is measured from
                // the origin, not from the last scene.
                Viewport.offsetX = 0;
                Viewport.offsetY = 0;

                // The horizontal scroll starts at 0 when chapter is 2 or 5 and section is not 2.
                // Every other stage starts at 32.
                scrollX = (super.chapter == 2 && super.section != 2) || (super.chapter == 5 && super.section != 2) ? 0 : 32;
                scrollY = 0;

                // The camera centres on the target set in step 4. Its position is then copied back
                // from Viewport, so both agree before play starts.
                gameCamera.follow(camera.playerX, camera.playerY, 80, 80);
                camera.setViewOffset(Viewport.getScrollX(), Viewport.getScrollY());

                break;
            case 12:
                // Setting dirty makes the check below leave the loader on this same call. No
                // progress frame is drawn for step 12.
                dirty = true;

                break;
        }

        // On leaving, state and dirty are reset first, so the next load starts again from step 0.
        if (dirty) {
            state = 0;
            dirty = false;

            setScreen((byte) 3);
        } else {
            state++;

            g.setColor(0);
            // The clear and the bar use fixed 240 by 320 coordinates.
            g.fillRect(0, 0, 240, 320);

            g.setColor(0xffffff);
            g.drawString("\u88c5\u8f7d\u4e2d\u2026\u2026", 120, 100, Graphics.HCENTER | Graphics.TOP);
            // The bar grows 10 pixels per step and is capped at 10 steps. It is 10 pixels wide
            // after the first step and stops at 100 pixels, ending at x 170.
            g.fillRect(70, 150, (state > 10 ? 10 : state) * 10, 5);
        }
    }

    /**
     * Draw order sets layering. Later groups are painted over earlier ones, so traps end up on top
     * of everything else.
     */
    private void drawSprites2(Graphics g) {
        drawDrops(g);
        drawBirds(g);
        drawShooters(g);
        drawMechs(g);
        drawBugs(g);
        drawBlobs(g);
        drawBosses(g);
        drawEnemies(g);
        drawProjectiles(g);
        drawMissiles(g);
        drawEffects(g);

        drawTraps(g);
    }

    private void drawEffects(Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].finished) {
                switch (effects[i].type) {
                    case 0:
                        effects[i].update();
                        effects[i].render(g, imgEffect);

                        // The hit flash shows for six frames, frame 0 to 5. Frame % 2 switches
                        // between two 44-pixel rows of backImage2, and the flash stops once frame
                        // reaches 6.
                        if (effects[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (effects[i].frame % 2) * 44, 21, 44, 0, effects[i].posX, effects[i].posY + 10, Graphics.HCENTER | Graphics.BOTTOM);
                            effects[i].frame++;
                        }

                        // Each entry in delays is one rising score. The value is checked before it
                        // is raised by 2, and the raised value is what lifts the score above the
                        // centre. Starting from 0, a score is drawn 8 times at heights 2 to 16,
                        // then stops.
                        for (int k = 0; k < effects[i].delays.length; k++) {
                            if (effects[i].delays[k] < 15) {
                                drawScore(g, effects[i].posX, effects[i].getCenterY() - (effects[i].delays[k] += 2));
                            }
                        }

                        break;
                    case 1:
                        // The cloud plays five 55-pixel rows. It is marked finished at phase 4 but
                        // still drawn on that frame. The finished flag then drops the effect from
                        // later passes.
                        if (effects[i].phase < 5) {
                            g.drawRegion(cloudImageA, 0, (effects[i].phase % 5) * 55, 32, 55, 0, effects[i].posX, effects[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (effects[i].phase == 4) {
                                effects[i].finished = true;
                            }
                            effects[i].phase++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * This loop runs while onScreen is false. Reaching the last cloud frame sets onScreen to true,
     * which stops further drawing of that missile.
     */
    private void drawMissiles(Graphics g) {
        for (int i = 0; i < animations.length; i++) {
            if (!animations[i].onScreen) {
                switch (animations[i].frameIndex) {
                    case 0:
                        animations[i].update();
                        animations[i].render(g, gaugeImage);

                        // The hit flash uses the same six-frame, two-row rule as effects, counted
                        // in hitOffsetY.
                        if (animations[i].hitOffsetY < 6) {
                            g.drawRegion(backImage2, 0, (animations[i].hitOffsetY % 2) * 44, 21, 44, 0, animations[i].screenX, animations[i].screenY + 10, Graphics.HCENTER | Graphics.BOTTOM);
                            animations[i].hitOffsetY++;
                        }

                        for (int k = 0; k < animations[i].frameDelays.length; k++) {
                            if (animations[i].frameDelays[k] < 15) {
                                drawScore(g, animations[i].screenX, animations[i].getCenterY() - (animations[i].frameDelays[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        // hitDepth plays the same five-frame cloud that effects use. onScreen is
                        // set on the fifth frame.
                        if (animations[i].hitDepth < 5) {
                            g.drawRegion(cloudImageA, 0, (animations[i].hitDepth % 5) * 55, 32, 55, 0, animations[i].screenX, animations[i].screenY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (animations[i].hitDepth == 4) {
                                animations[i].onScreen = true;
                            }
                            animations[i].hitDepth++;
                        }
                        break;
                }
            }
        }
    }

    private void drawEnemies(Graphics g) {
        for (int i = 0; i < bosses.length; i++) {
            if (!bosses[i].finished) {
                // prepareFrame runs for every live boss before the type-specific update, whatever
                // its type.
                bosses[i].prepareFrame();

                switch (bosses[i].type) {
                    case 0:
                        bosses[i].update();
                        bosses[i].render(g, iconImageB);

                        // A random row of offsets is picked every frame, so the flash jumps
                        // between the listed points. The offsets array must have at least one row
                        // for the call to be valid.
                        int ti = GameUtil.randomRange(0, bosses[i].offsets.length - 1);
                        if (bosses[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (bosses[i].frame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].offsets[ti][0], bosses[i].posY + bosses[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].frame++;
                        }

                        for (int k = 0; k < bosses[i].delays.length; k++) {
                            if (bosses[i].delays[k] < 15) {
                                drawScore(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        bosses[i].updateShooting();
                        bosses[i].updateShot();

                        // sprite.frame cycles 0, 1, 2 over three 27-pixel rows of flashImage.
                        // Anchor 3 is HCENTER | VCENTER, so the sprite is centred on its point.
                        if (++bosses[i].sprite.frame >= 3) {
                            bosses[i].sprite.frame = 0;
                        }
                        // The muzzle flash is drawn before render, so the boss body covers it
                        // where they overlap.
                        g.drawRegion(flashImage, 0, bosses[i].sprite.frame * 27, 27, 27, 0, bosses[i].sprite.x, bosses[i].sprite.y, 3);

                        bosses[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, bosses[i].offsets.length - 1);
                        if (bosses[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (bosses[i].frame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].offsets[ti][0], bosses[i].posY + bosses[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].frame++;
                        }

                        for (int k = 0; k < bosses[i].delays.length; k++) {
                            if (bosses[i].delays[k] < 15) {
                                drawScore(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 2:
                        bosses[i].updateCharge();
                        bosses[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, bosses[i].offsets.length - 1);
                        if (bosses[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (bosses[i].frame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].offsets[ti][0], bosses[i].posY + bosses[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].frame++;
                        }

                        for (int k = 0; k < bosses[i].delays.length; k++) {
                            if (bosses[i].delays[k] < 15) {
                                drawScore(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 3:
                        bosses[i].updateDash();
                        bosses[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, bosses[i].offsets.length - 1);
                        if (bosses[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (bosses[i].frame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].offsets[ti][0], bosses[i].posY + bosses[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].frame++;
                        }

                        for (int k = 0; k < bosses[i].delays.length; k++) {
                            if (bosses[i].delays[k] < 15) {
                                drawScore(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 4:
                        bosses[i].updateRetreat();
                        bosses[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, bosses[i].offsets.length - 1);
                        if (bosses[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (bosses[i].frame % 2) * 44, 21, 44, 0, bosses[i].posX + bosses[i].offsets[ti][0], bosses[i].posY + bosses[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            bosses[i].frame++;
                        }

                        for (int k = 0; k < bosses[i].delays.length; k++) {
                            if (bosses[i].delays[k] < 15) {
                                drawScore(g, bosses[i].posX, bosses[i].getCenterY() - (bosses[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 5:
                        // Every frame picks a new sideways jitter between -40 and 40, so the
                        // sprite appears to shake.
                        ti = GameUtil.randomRange(-40, 40);
                        // counter % 4 steps through four 95-pixel rows. Here finished is set when
                        // counter reaches 10, so 11 frames are drawn (0 to 10). The outer finished
                        // check stops the loop before the 12 limit is reached.
                        if (bosses[i].counter < 12) {
                            g.drawRegion(aboutImage, 0, (bosses[i].counter % 4) * 95, 56, 95, 0, bosses[i].posX + ti, bosses[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (bosses[i].counter == 10) {
                                bosses[i].finished = true;
                            }
                            bosses[i].counter++;

                            // This prints the finished flag and counter to standard output on
                            // every frame of this sequence.
                            System.out.println(bosses[i].finished);
                            System.out.println(bosses[i].counter);
                        }

                        break;
                }

            }
        }

    }

    private void drawTraps(Graphics g) {
        for (int i = 0; i < buttons.length; i++) {
            if (!buttons[i].finished) {
                switch (buttons[i].type) {
                    case 0:
                        buttons[i].update();
                        buttons[i].render(g, digitImage);

                        // Scores are drawn before the flash here, so the flash paints over them.
                        // In the other loops the order is the other way round.
                        for (int k = 0; k < buttons[i].delays.length; k++) {
                            if (buttons[i].delays[k] < 15) {
                                drawScore(g, buttons[i].posX, buttons[i].getCenterY() - (buttons[i].delays[k] += 2));
                            }
                        }

                        int ti = GameUtil.randomRange(0, buttons[i].offsets.length - 1);
                        if (buttons[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (buttons[i].frame % 2) * 44, 21, 44, 0, buttons[i].posX + buttons[i].offsets[ti][0], buttons[i].posY + buttons[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            buttons[i].frame++;
                        }
                        break;
                    case 1:
                        buttons[i].tick();
                        buttons[i].animate();
                        // spinFrame cycles 0, 1, 2 and is shared by all sparks of one trap, so its
                        // sparks always show the same 16-pixel row together.
                        if (++buttons[i].spinFrame >= 3) {
                            buttons[i].spinFrame = 0;
                        }

                        buttons[i].render(g, digitImage);

                        for (int k = 0; k < buttons[i].sparks.length; k++) {
                            // Each spark is centred on its own point with anchor 3 (HCENTER |
                            // VCENTER).
                            g.drawRegion(frameImage, 0, buttons[i].spinFrame * 16, 16, 16, 0, buttons[i].sparks[k].x, buttons[i].sparks[k].y, 3);
                        }

                        for (int k = 0; k < buttons[i].delays.length; k++) {
                            if (buttons[i].delays[k] < 15) {
                                drawScore(g, buttons[i].posX, buttons[i].getCenterY() - (buttons[i].delays[k] += 2));
                            }
                        }

                        ti = GameUtil.randomRange(0, buttons[i].offsets.length - 1);
                        if (buttons[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (buttons[i].frame % 2) * 44, 21, 44, 0, buttons[i].posX + buttons[i].offsets[ti][0], buttons[i].posY + buttons[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            buttons[i].frame++;
                        }
                        break;
                    case 2:
                        // Same five-frame cloud as effects. The trap is marked finished on phase
                        // 4.
                        if (buttons[i].phase < 5) {
                            g.drawRegion(cloudImageA, 0, (buttons[i].phase % 5) * 55, 32, 55, 0, buttons[i].posX, buttons[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (buttons[i].phase == 4) {
                                buttons[i].finished = true;
                            }
                            buttons[i].phase++;
                        }
                        break;
                }
            }
        }
    }

    private void drawProjectiles(Graphics g) {
        for (int i = 0; i < monsterArray.length; i++) {
            if (!monsterArray[i].finished) {
                switch (monsterArray[i].type) {
                    case 0:
                        monsterArray[i].update();
                        monsterArray[i].render(g, effectImage);

                        // offsets must hold at least one row before the random pick.
                        int ti = GameUtil.randomRange(0, monsterArray[i].offsets.length - 1);
                        if (monsterArray[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (monsterArray[i].frame % 2) * 44, 21, 44, 0, monsterArray[i].posX + monsterArray[i].offsets[ti][0], monsterArray[i].posY + monsterArray[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            monsterArray[i].frame++;
                        }

                        for (int k = 0; k < monsterArray[i].delays.length; k++) {
                            if (monsterArray[i].delays[k] < 15) {
                                drawScore(g, monsterArray[i].posX, monsterArray[i].getCenterY() - (monsterArray[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        // Same five-frame cloud as effects, keyed on phase.
                        if (monsterArray[i].phase < 5) {
                            g.drawRegion(cloudImageA, 0, (monsterArray[i].phase % 5) * 55, 32, 55, 0, monsterArray[i].posX, monsterArray[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (monsterArray[i].phase == 4) {
                                monsterArray[i].finished = true;
                            }
                            monsterArray[i].phase++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The loop over barriers matches the one over bosses, with one difference in type 5 noted
     * below.
     */
    private void drawBosses(Graphics g) {
        for (int i = 0; i < barriers.length; i++) {
            if (!barriers[i].finished) {
                barriers[i].prepareFrame();

                switch (barriers[i].type) {
                    case 0:
                        barriers[i].update();
                        barriers[i].render(g, iconImageB);

                        int ti = GameUtil.randomRange(0, barriers[i].offsets.length - 1);
                        if (barriers[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (barriers[i].frame % 2) * 44, 21, 44, 0, barriers[i].posX + barriers[i].offsets[ti][0], barriers[i].posY + barriers[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            barriers[i].frame++;
                        }

                        for (int k = 0; k < barriers[i].delays.length; k++) {
                            if (barriers[i].delays[k] < 15) {
                                drawScore(g, barriers[i].posX, barriers[i].getCenterY() - (barriers[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 1:
                        barriers[i].updateShooting();
                        barriers[i].updateShot();

                        if (++barriers[i].sprite.frame >= 3) {
                            barriers[i].sprite.frame = 0;
                        }
                        g.drawRegion(flashImage, 0, barriers[i].sprite.frame * 27, 27, 27, 0, barriers[i].sprite.x, barriers[i].sprite.y, 3);

                        barriers[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, barriers[i].offsets.length - 1);
                        if (barriers[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (barriers[i].frame % 2) * 44, 21, 44, 0, barriers[i].posX + barriers[i].offsets[ti][0], barriers[i].posY + barriers[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            barriers[i].frame++;
                        }

                        for (int k = 0; k < barriers[i].delays.length; k++) {
                            if (barriers[i].delays[k] < 15) {
                                drawScore(g, barriers[i].posX, barriers[i].getCenterY() - (barriers[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 2:
                        barriers[i].updateCharge();
                        barriers[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, barriers[i].offsets.length - 1);
                        if (barriers[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (barriers[i].frame % 2) * 44, 21, 44, 0, barriers[i].posX + barriers[i].offsets[ti][0], barriers[i].posY + barriers[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            barriers[i].frame++;
                        }

                        for (int k = 0; k < barriers[i].delays.length; k++) {
                            if (barriers[i].delays[k] < 15) {
                                drawScore(g, barriers[i].posX, barriers[i].getCenterY() - (barriers[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 3:
                        barriers[i].updateDash();
                        barriers[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, barriers[i].offsets.length - 1);
                        if (barriers[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (barriers[i].frame % 2) * 44, 21, 44, 0, barriers[i].posX + barriers[i].offsets[ti][0], barriers[i].posY + barriers[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            barriers[i].frame++;
                        }

                        for (int k = 0; k < barriers[i].delays.length; k++) {
                            if (barriers[i].delays[k] < 15) {
                                drawScore(g, barriers[i].posX, barriers[i].getCenterY() - (barriers[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 4:
                        barriers[i].updateRetreat();
                        barriers[i].render(g, iconImageB);

                        ti = GameUtil.randomRange(0, barriers[i].offsets.length - 1);
                        if (barriers[i].frame < 6) {
                            g.drawRegion(backImage2, 0, (barriers[i].frame % 2) * 44, 21, 44, 0, barriers[i].posX + barriers[i].offsets[ti][0], barriers[i].posY + barriers[i].offsets[ti][1], Graphics.HCENTER | Graphics.BOTTOM);
                            barriers[i].frame++;
                        }

                        for (int k = 0; k < barriers[i].delays.length; k++) {
                            if (barriers[i].delays[k] < 15) {
                                drawScore(g, barriers[i].posX, barriers[i].getCenterY() - (barriers[i].delays[k] += 2));
                            }
                        }
                        break;
                    case 5:
                        // In this loop the jitter is only rolled while frames remain. finished is
                        // set at counter 11, so all 12 frames are drawn (0 to 11).
                        if (barriers[i].counter < 12) {
                            ti = GameUtil.randomRange(-40, 40);
                            g.drawRegion(aboutImage, 0, (barriers[i].counter % 4) * 95, 56, 95, 0, barriers[i].posX + ti, barriers[i].posY, Graphics.HCENTER | Graphics.BOTTOM);
                            if (barriers[i].counter == 11) {
                                barriers[i].finished = true;
                            }
                            barriers[i].counter++;
                        }

                        break;
                }
            }
        }

    }

/**
 * States run 0 walk, 1 shoot, 2 recoil, 3 explode, 4 remains. Only states 3 and 4 move the blob
 * along, and removal happens only in state 4.
 */
private void drawBlobs(Graphics g)
{
    for(int counter = 0; counter < blobs.length; counter++)
        {
        if(!blobs[counter].removed)
        {
            blobs[counter].update();
            switch(blobs[counter].state)
            {
            
                case 0:
        blobs[counter].walk();
        blobs[counter].draw(g, blobImage);
                    
                    // hit spark at a random hit point for the first frames
                    int l = GameUtil.randomRange(0, blobs[counter].hitPoints.length - 1); 
                    if(blobs[counter].hitFrame < 6) 
                    {
                        
                        
                                    // The spark uses two 21x44 frames from backImage2, alternated
                                    // by hitFrame % 2. It shows for 6 frames after hitFrame is
                                    // reset to 0.
                                    g.drawRegion(backImage2, 0, ( blobs[counter].hitFrame % 2)*44,21, 44, 0,
                                    
                                         blobs[counter].posX + blobs[counter].hitPoints[l][0], 
                                            blobs[counter].posY + blobs[counter].hitPoints[l][1], 
                                            Graphics.BOTTOM | Graphics.HCENTER);
                        
                    
                                             blobs[counter].hitFrame++; 
                    }
                    // rising damage numbers
                    for(int i = 0; i < blobs[counter].scoreOffsets.length; i++)
                    {  
                        // Each score offset rises 2 pixels per frame until it reaches 15, so a new
                        // number stays visible for about 8 frames.
                        if(blobs[counter].scoreOffsets[i] < 15)
                        {        
                            drawScore(g	,blobs[counter].posX, 
                        ((blobs[counter].getTop() - (blobs[counter].scoreOffsets[i] += 2))));
                        }
                    }
                 
                break;
            
            
            case 1:
                blobs[counter].aim();
        
                blobs[counter].shoot();
                
        // The muzzle flash cycles through three 27x27 frames, centered on the flash position.
        if(++blobs[counter].flash.frame >= 3) blobs[counter].flash.frame = 0;       
        g.drawRegion(flashImage, 0, 
                (blobs[counter].flash.frame)*27, 27, 27, 0, blobs[counter].flash.x,  

                        blobs[counter].flash.y, 
                 
            Graphics.VCENTER | Graphics.HCENTER);  
                blobs[counter].draw(g, blobImage);
            
                
                                
    l = GameUtil.randomRange(0, blobs[counter].hitPoints.length - 1); 
            if(blobs[counter].hitFrame < 6)
            {
                g.drawRegion(backImage2, 0, ( blobs[counter].hitFrame % 2)*44,21, 
                        44, 0,  blobs[counter].posX + 
                    blobs[counter].hitPoints[l][0], 
                        blobs[counter].posY + 
                    blobs[counter].hitPoints[l][1], 
                        
                            Graphics.BOTTOM |
                         
                Graphics.HCENTER);
            blobs[counter].hitFrame++;
            }
                    
                for(int i = 0; i < blobs[counter].scoreOffsets.length; i++)
                    {
                        if(blobs[counter].scoreOffsets[i] < 15)
                        {
                    drawScore(g,  blobs[counter].posX, 
                (blobs[counter].getTop() - (blobs[counter].scoreOffsets[i] += 2)));
                        }
                    }
                break;
            case 2:
                blobs[counter].recoil();
                
                
                blobs[counter].draw(g, blobImage);
            
                
                  
                    // While recoiling, hit sparks are placed from recoilHitPoints instead of
                    // hitPoints, so that array must also be non-empty.
                    l = GameUtil.randomRange(0, blobs[counter].recoilHitPoints.length - 1); 
                    if(blobs[counter].hitFrame < 6) 
                    {
                    
                    g.drawRegion(backImage2, 0,( 
                            blobs[counter].hitFrame % 2)*44,21, 
                            44, 0,
                            
                            blobs[counter].posX + blobs[counter].recoilHitPoints[l][0], 
                                blobs[counter].posY + blobs[counter].recoilHitPoints[l][1], 
                                
                                        
                                     Graphics.BOTTOM | Graphics.HCENTER);
                         
                                
                                blobs[counter].hitFrame++; 
                    }
                    for(int i = 0; i < blobs[counter].scoreOffsets.length; i++)
                    {
                        if(blobs[counter].scoreOffsets[i] < 15)
                        {
                      drawScore(g, blobs[counter].posX, 
            (blobs[counter].getTop() - (blobs[counter].scoreOffsets[i] += 2)));
                    }
                    }
                break;
            case 3:
                // explosion with horizontal jitter, then the remains
                 if(blobs[counter].explosionFrame < 12)
                  {
                       // The explosion is shifted by a new random offset of up to 40 pixels each
                       // frame, which makes it jitter. Its four 56x95 frames repeat three times
                       // over 12 frames.
                       l = GameUtil.randomRange(-40, 40);
                             g.drawRegion(
                               aboutImage, 0, (blobs[counter].explosionFrame%4)*95,
                               
                                56, 95, 0, 
                                
                                    
                               blobs[counter].posX + l,
                          blobs[counter].posY,
                    Graphics.BOTTOM | 
                       Graphics.HCENTER);
                  // State 4 is set on the final frame of the explosion, so the remains are drawn
                  // starting next frame. explosionFrame is not reset here.
                  if(blobs[counter].explosionFrame == 11) blobs[counter].state = 4;
                      blobs[counter].explosionFrame++;
                  }
                break;
            case 4:

                g.drawImage(hudImage, blobs[counter].posX, blobs[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);                 
                // Remains stay on screen until isFinished reports true. After that the blob is
                // skipped entirely, with no further updates.
                if(blobs[counter].isFinished())
                      {	
                       blobs[counter].removed = true;

                     }

                break;
            }
        }
        }
 
}
    
/**
 * This uses the same state layout as drawBlobs. In state 1, a second spark at the bug's origin
 * also advances hitFrame, so the spark sequence ends sooner.
 */
private void drawBugs(Graphics g)
{
    for(int counter = 0; counter < bugs.length; counter++)
    {
        if(!bugs[counter].removed)
        {
            bugs[counter].update();
            switch(bugs[counter].state)
            {
            
            case 0:
        bugs[counter].walk();
        bugs[counter].draw(g, bugImage);
                            
                            int l = GameUtil.randomRange(0, bugs[counter].hitPoints.length - 1); 
                            if(bugs[counter].hitFrame < 6)
                            {
                                g.drawRegion(backImage2, 0,( bugs[counter].hitFrame % 2)*44,21, 44, 0,
                                    bugs[counter].posX + bugs[counter].hitPoints[l][0], 
                                bugs[counter].posY + bugs[counter].hitPoints[l][1], 
                                        Graphics.BOTTOM | 
                                    Graphics.HCENTER);
                                
                            bugs[counter].hitFrame++;
                            }
                
                            for(int i = 0; i < bugs[counter].scoreOffsets.length; i++)
                        {
                            if(bugs[counter].scoreOffsets[i] < 15)
                                {
                        drawScore(g,bugs[counter].posX,(bugs[counter].getTop() - (bugs[counter].scoreOffsets[i] += 2)));
                                }
                        }
                break;
            
            
            case 1:
                bugs[counter].aim();
        
                bugs[counter].shoot();
                
        if(++bugs[counter].flash.frame >= 3) bugs[counter].flash.frame = 0;       
        g.drawRegion(flashImage, 0, (bugs[counter].flash.frame)*27, 27, 27, 0, bugs[counter].flash.x,  
                        bugs[counter].flash.y,  Graphics.VCENTER | Graphics.HCENTER);  
                bugs[counter].draw(g, bugImage);
            
                
                            
                             l = GameUtil.randomRange(0, bugs[counter].hitPoints.length - 1); 
                                    if(bugs[counter].hitFrame < 6)
                    {
                        g.drawRegion(backImage2, 0, (bugs[counter].hitFrame % 2)*44,21, 44, 0, bugs[counter].posX + bugs[counter].hitPoints[l][0], 
                        bugs[counter].posY + bugs[counter].hitPoints[l][1], 
                                     Graphics.BOTTOM | Graphics.HCENTER);
                        bugs[counter].hitFrame++;
                    }
                            if(bugs[counter].hitFrame < 6)
                            {g.drawRegion(backImage2, 0, ( bugs[counter].hitFrame % 2)*44,21, 44, 0,bugs[counter].posX, bugs[counter].posY, 
                                        Graphics.BOTTOM | 
                                    Graphics.HCENTER);
      
                            bugs[counter].hitFrame++;
                            }
                            for(int i = 0; i < bugs[counter].scoreOffsets.length; i++)
                    {
                                if(bugs[counter].scoreOffsets[i] < 15)
                                {
                        drawScore(g,bugs[counter].posX, 
                                (bugs[counter].getTop() - (bugs[counter].scoreOffsets[i] += 2)));
                                }
                    }
                break;
                                             
            case 2:
                bugs[counter].recoil();
                
                
                bugs[counter].draw(g, bugImage);
                    
                    l = GameUtil.randomRange(0, bugs[counter].hitPoints.length - 1); 
                                        if(bugs[counter].hitFrame < 6)
                                        {
                                            
                        g.drawRegion(backImage2, 0, 
                                (bugs[counter].hitFrame % 2)*44,21, 44, 0,
                                bugs[counter].posX + bugs[counter].hitPoints[l][0], 
                            bugs[counter].posY + bugs[counter].hitPoints[l][1], 
                                                
                                                
                                                
                                        
                                    Graphics.BOTTOM | Graphics.HCENTER);
                                bugs[counter].hitFrame++; }
                        for(int i = 0; i < bugs[counter].scoreOffsets.length; i++)
                        {
                            if(bugs[counter].scoreOffsets[i] < 15)
                            {
                                drawScore(g, bugs[counter].posX, 
                        (bugs[counter].getTop() - (bugs[counter].scoreOffsets[i] += 2)));
                            }
                        }
                break;
    
            
            case 3:
                                        if(bugs[counter].explosionFrame < 12)
                                        {l = GameUtil.randomRange(-30, 30);
                                            g.drawRegion(aboutImage, 0, (bugs[counter].explosionFrame % 4)*95,56, 95, 0, 
                                    bugs[counter].posX + l,bugs[counter].posY, 
                                                    Graphics.BOTTOM | Graphics.HCENTER);
                                                if(bugs[counter].explosionFrame == 11) bugs[counter].state = 4;
                                            bugs[counter].explosionFrame++;}
                
                            break;
            case 4:
                
                        g.drawImage(hudImage, bugs[counter].posX, bugs[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);              
         if(bugs[counter].isFinished())
          {	
              bugs[counter].removed = true;
                } break;

            }
            }
        }
    
}
    
    
/**
 * Mechs have no shoot state. Here 2 is a 5-frame cloud of 32x55 frames from cloudImageA, and 3 is
 * the remains.
 */
private void drawMechs(Graphics g)
{
    for(int counter = 0; counter < actorArray.length; counter++)
    {
        if(!actorArray[counter].removed)
        {
            actorArray[counter].update();
            switch(actorArray[counter].state)
            {
            
            case 0:
        actorArray[counter].walk();
        actorArray[counter].draw(g, actorImage);
        
        
                            int l = GameUtil.randomRange(0, actorArray[counter].hitPoints.length - 1); 
                                    if(actorArray[counter].hitFrame < 6)
                                        {
                                        g.drawRegion(backImage2, 0, 
                (actorArray[counter].hitFrame % 2)*44, 
                                21, 44, 0, 
            actorArray[counter].posX + actorArray[counter].hitPoints[l][0], 
                        actorArray[counter].posY + actorArray[counter].hitPoints[l][1], 
                                            
    Graphics.BOTTOM | 
Graphics.HCENTER);
                                
                                                actorArray[counter].hitFrame++; }
                        for(int i = 0; i < actorArray[counter].scoreOffsets.length; i++)
                                                {

                            
                            if(actorArray[counter].scoreOffsets[i] < 15)
                                                {
                                                drawScore(g, actorArray[counter].posX,
                                                                
       (actorArray[counter].getTop() - (actorArray[counter].scoreOffsets[i] += 2)));
                                                }
                                                }
                break;
            
            
            case 1:
                actorArray[counter].attack();
            
                actorArray[counter].drawAttack(g, actorImage);
            
                
                  
                    l = GameUtil.randomRange(0, actorArray[counter].hitPoints.length - 1); 
                    if(actorArray[counter].hitFrame < 6) 
                    {
                    
                    g.drawRegion(backImage2, 0,( 
                            actorArray[counter].hitFrame % 2)*44,
                            
                            
                            
                            21, 
                            44, 0,
                            
                            actorArray[counter].posX + 
                        actorArray[counter].hitPoints[l][0],
                        
                        actorArray[counter].posY + 
                        actorArray[counter].hitPoints[l][1], 
                        
                                
                                
                                        
                                     Graphics.BOTTOM | Graphics.HCENTER);
                         
                        actorArray[counter].hitFrame++; 
                    }
                    for(int i = 0; i < actorArray[counter].scoreOffsets.length; i++)
                    {
                        if(actorArray[counter].scoreOffsets[i] < 15)
                        {
                      drawScore(g, actorArray[counter].posX, 
            (actorArray[counter].getTop() - (actorArray[counter].scoreOffsets[i] += 2)));
                    }
                    }
                break;
            case 2:
                if(actorArray[counter].explosionFrame < 5)
          {		   g.drawRegion(cloudImageA, 0, 
                (actorArray[counter].explosionFrame % 5)*55, 
                        32, 55, 0,
                    actorArray[counter].posX,
            actorArray[counter].posY,
                    
                    Graphics.BOTTOM |
                    Graphics.HCENTER
                                                     );
              
                   
                   
              // explosionFrame % 5 is always the frame itself here, because the guard keeps the
              // value at 4 or less.
              if(actorArray[counter].explosionFrame == 4) actorArray[counter].state = 3;
          actorArray[counter].explosionFrame++;
    }
                break;
            case 3:

                   g.drawImage(hudImage, actorArray[counter].posX, actorArray[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);                 
                   if(actorArray[counter].isFinished())
                      {	
                       actorArray[counter].removed = true;

                     }

                break;
            }
        }
        }
    
}
    
    
/**
 * The coins array is drawn here with states 0 walk, 1 attack, 2 explode with a 20-pixel jitter,
 * and 3 remains.
 */
private void drawShooters(Graphics g)
{
    for(int counter = 0; counter < coins.length; counter++)
    {
        if(!coins[counter].removed)
        {
            coins[counter].update();
            switch(coins[counter].state)
            {
            
            case 0:
        coins[counter].walk();
        coins[counter].draw(g, barFrameImage);
                            
                            int l = GameUtil.randomRange(0, coins[counter].hitPoints.length - 1); 
                                    if(coins[counter].hitFrame < 6)
                                    {
                                        g.drawRegion(backImage2, 0, 
                        (coins[counter].hitFrame % 2)*44, 
                                21, 44, 0,
                                coins[counter].posX + coins[counter].hitPoints[l][0], 
                                                                                      
                        coins[counter].posY + coins[counter].hitPoints[l][1], 
                                            
                                                                
                                        Graphics.BOTTOM | 
                                    Graphics.HCENTER);
                                
                                                coins[counter].hitFrame++; }
                      
                        for(int i = 0; i < coins[counter].scoreOffsets.length; i++)
                                                {     
                            if(coins[counter].scoreOffsets[i] < 15)
                                                                {
                                                        drawScore(g, coins[counter].posX, 
                (coins[counter].getTop() - (coins[counter].scoreOffsets[i] += 2)));
                                                                }
                                                        }
                break;
                                                 
            case 1:
                coins[counter].attack();
            
                coins[counter].drawAttack(g, barFrameImage);
            
                  
                    l = GameUtil.randomRange(0, coins[counter].hitPoints.length - 1); 
                    if(coins[counter].hitFrame < 6) 
                    {
                    
                    g.drawRegion(backImage2, 0,( 
                            coins[counter].hitFrame % 2)*44,
                            21, 
                    44, 0,
                    coins[counter].posX + coins[counter].hitPoints[l][0], 
                                                             coins[counter].posY + coins[counter].hitPoints[l][1], 
                     
                        
                            Graphics.BOTTOM | Graphics.HCENTER);  
                                
                        coins[counter].hitFrame++; 
                    }
                    for(int i = 0; i < coins[counter].scoreOffsets.length; i++)
                    {
                        if(coins[counter].scoreOffsets[i] < 15)
                        {
                      drawScore(g, coins[counter].posX, 
            (coins[counter].getTop() - (coins[counter].scoreOffsets[i] += 2)));
                    }
                    }
                break;
                           
            case 2:
                if(coins[counter].explosionFrame < 12)
              {
                   l = GameUtil.randomRange(-20, 20);
                         g.drawRegion(
                           aboutImage, 0, 
                           (coins[counter].explosionFrame%4)*95,
                56, 95, 0, 
                           coins[counter].posX + l,
              coins[counter].posY,
            Graphics.BOTTOM | 
Graphics.HCENTER);
                  if(coins[counter].explosionFrame == 11) coins[counter].state = 3;
                  coins[counter].explosionFrame++;
              }
                break;
            
            case 3:
                 g.drawImage(hudImage, coins[counter].posX, coins[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);  
                if(coins[counter].isFinished())
                  {	
                 coins[counter].removed = true;
               }
                break;
            }
        }
        }
    
}
    
    
    
    
    
private void drawBirds(Graphics g)
{
    for(int counter = 0; counter < birds.length; counter++)
    {
        if(!birds[counter].removed)
        {
            birds[counter].update();
            switch(birds[counter].state)
            {
            
            case 0:
                        birds[counter].walk();
                        birds[counter].draw(g, barImage);
                        
          // Birds show only 2 spark frames, not 6.
          if(birds[counter].hitFrame < 2)
                        {int l = GameUtil.randomRange(0,2); 
                        g.drawRegion(backImage2, 0, 
                (birds[counter].hitFrame % 2)*44,
                        21, 44, 0,
                        birds[counter].posX + birds[counter].hitPoints[l][0], 
                birds[counter].posY + birds[counter].hitPoints[l][1], 
                            
                                 Graphics.BOTTOM | 
                              Graphics.HCENTER);
                            
                        birds[counter].hitFrame++; }
            for(int i = 0; i < birds[counter].scoreOffsets.length; i++)
                {

                    if(birds[counter].scoreOffsets[i] < 15)
                    {
                        drawScore(g, birds[counter].posX, 
                                
    birds[counter].getTop() - (birds[counter].scoreOffsets[i] += 2));
                    }

            }
                break;
            
            
            case 1:
        birds[counter].attack();
    
        birds[counter].drawAttack(g, barImage);
    
  
               if(birds[counter].hitFrame < 2)
            {
               int l = GameUtil.randomRange(0,2); 
            
                   g.drawRegion(backImage2, 0,(
                   birds[counter].hitFrame % 2)*44, 21, 
                   
                   44, 0,
                   
                   birds[counter].posX + birds[counter].hitPoints[l][0], 
              birds[counter].posY + birds[counter].hitPoints[l][1], 
                    
            
                            
        Graphics.BOTTOM | Graphics.HCENTER); 
                    
             birds[counter].hitFrame++; }
        
                    for(int i = 0; i < birds[counter].scoreOffsets.length; i++)
                    {
                        if(birds[counter].scoreOffsets[i] < 15)
                        {
                             drawScore(g, birds[counter].posX,
                          (birds[counter].getTop() - (birds[counter].scoreOffsets[i] += 2)));
                        }
                    }
                break;
                                             
            
            case 2:
        if(birds[counter].explosionFrame < 5)
      {
                        g.drawRegion(cloudImageA, 0, (birds[counter].explosionFrame % 5)*55,32, 55, 0, birds[counter].posX,birds[counter].posY,Graphics.BOTTOM | 
                            Graphics.HCENTER 
                                                
                    );
                        if(birds[counter].explosionFrame == 4) birds[counter].state = 3;
                        birds[counter].explosionFrame++;
                    }
                break;
            
            case 3:
                   g.drawImage(hudImage, birds[counter].posX, birds[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);
                   if(birds[counter].isFinished())
                      {	
                        birds[counter].removed = true;
    
                     }

                break;
            }
            
            }
        }
    
}



  // Draws the hero's damage value as 5x7 digits from the number strip.
  private void drawScore(Graphics g, int x, int y)
  {
     // Digits are 5 pixels wide and 7 pixels tall, stacked vertically in digitsImage, so digit d
     // sits at source y = d * 7. For example, damage 1234 draws the rows for 1, 2, 3 and 4 at x,
     // x+5, x+10 and x+15.
     if(camera.damage >= 1000)
     {
        // The thousands digit is damage/1000 with no modulo, so it indexes a real digit row only
        // while damage stays below 10000.
        g.drawRegion(super.digitsImage, 0, 
                (camera.damage/1000) * 7, 
                        5, 7, 0, x, y,
                        Graphics.TOP | Graphics.LEFT);
            g.drawRegion(super.digitsImage, 0,
                    (camera.damage % 1000/100) * 7,
                    5, 7, 0, x + 5, y,
                    Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(super.digitsImage, 0,
                        (camera.damage % 100/10) * 7,
                        5, 7, 0, x + 10, y,
                        Graphics.TOP | Graphics.LEFT);
                        g.drawRegion(super.digitsImage, 0,
                                (camera.damage % 10) * 7,
                        5, 7, 0, x + 15, y,
                        Graphics.TOP | Graphics.LEFT);
     }
     else
         if(camera.damage >= 100)
         {
            g.drawRegion(super.digitsImage, 0, 
                        (camera.damage/100) * 7,
                        5, 7, 0, x, y,
                        Graphics.TOP | Graphics.LEFT);
                        g.drawRegion(super.digitsImage, 0,
                            (camera.damage % 100/10) * 7,
                            5, 7, 0, x + 5, y,
                            Graphics.TOP | Graphics.LEFT);
                            g.drawRegion(super.digitsImage, 0,
                                (camera.damage % 10) * 7,
                                5, 7, 0, x + 10, y,
                                Graphics.TOP | Graphics.LEFT);
         }
         else
             if(camera.damage >= 10)
             {
                 // The two-digit case starts at x + 5, not at x, so its digits line up with the
                 // last two columns of the wider cases.
                 g.drawRegion(super.digitsImage, 0, 
                            (camera.damage/10) * 7,
                            5, 7, 0, x + 5, y,
                            Graphics.TOP | Graphics.LEFT);
                            g.drawRegion(super.digitsImage, 0,
                                (camera.damage % 10) * 7,
                                5, 7, 0, x + 10, y,
                                Graphics.TOP | Graphics.LEFT);
             }
             else
                {
 // A single digit, including zero, is drawn at x.
 g.drawRegion(super.digitsImage, 0, (camera.damage % 10) * 7,
        5, 7, 0, x, y, Graphics.TOP | Graphics.LEFT);
                }
  } 
    
    
    
    

    
/**
 * Unlike the other lists, enemies are not updated here. A dead one goes straight from the cloud
 * animation to removed, with no remains state.
 */
private void drawDrops(Graphics g)
{
    for(int counter = 0; counter < enemies.length; counter++)
    {
        if(!enemies[counter].removed)
        {
            switch(enemies[counter].state)
            {
            
            case 0:
        enemies[counter].walk();
        enemies[counter].draw(g, dropImage);
        
                            // This spark is drawn at the drop's own position, not at a hit point.
                            if(enemies[counter].hitFrame < 2)
                            {g.drawRegion(backImage2, 0, (enemies[counter].hitFrame % 2)*44, 21, 44, 0, enemies[counter].posX, enemies[counter].posY, Graphics.BOTTOM | Graphics.HCENTER);
                            enemies[counter].hitFrame++; }
                            for(int i = 0; i < enemies[counter].scoreOffsets.length; i++)
                {
                    if(enemies[counter].scoreOffsets[i] < 15)
                    {
                        drawScore(g, 
                enemies[counter].posX, enemies[counter].getTop() - (enemies[counter].scoreOffsets[i] += 2));
                    }
                }
                break;
                    
                            
            case 1:
                if(enemies[counter].explosionFrame < 5)
                    {g.drawRegion(cloudImageA, 0,(
                            enemies[counter].explosionFrame % 5)*55, 32, 55, 0,
                            enemies[counter].posX,	enemies[counter].posY,	
                                    Graphics.BOTTOM | 
                            
                                  Graphics.HCENTER);
                            
                                        // Removal happens on the last cloud frame, which is still
                                        // drawn first, so the animation is not cut short.
                                        if(enemies[counter].explosionFrame == 4) 
                enemies[counter].removed = true;
                                    enemies[counter].explosionFrame++;}
                break;
            }
            }
    }
    
}
    
    
    
private void drawCurrentScene(Graphics g)
{
    camera.update();
    // The hero's state chooses the single update-and-draw routine that runs this frame. States
    // with no case here draw no hero.
    switch(camera.pose)
    {
    
    case 0:
        handleMove(g);
        break;


        case 1:
        drawJump(g);
        break;
    
    case 2:
        handleHurt(g);
        break;
        
        case 3:
        drawAttack(g);
        break;
    
        case 4:
        drawIdle(g);
        break;
        
        case 5:
        handleControls(g);
        break;
            
        case 6:
        drawCrouch(g);
        break;
    
        case 7:
    drawLand(g);
        break;
    
        case 8:
    drawClimb(g);
        break;
    
        case 9:
    drawRun(g);
        break;	
    
        case 10:
    updateFall(g);
        break;
        
        case 11:
     checkTriggers(g);
        break;
        
        case 12:
    handleAction(g);
        break;
        
        case 13:
    drawResultScreen(g);
        break;

        case 14:
    drawEndScreen(g);
        break;
    }
    
    // Both timers are decremented every frame, even after they reach zero, so they keep going
    // negative until something resets them. A message shows only while its timer is still
    // positive.
    if(--camera.levelUpTimer>0&& camera.pose!=14)
    {g.setColor(16711680);
    int textX=camera.playerScreenX;
    int textY=camera.playerScreenY-60;
    g.drawString("升级", textX, textY, 17);   
    }
    
    
    if(--camera.jumpLearnedTimer>0&& camera.pose!=14)
    {g.setColor(16711680);
    g.drawString("学会二段蹦", camera.playerScreenX, camera.playerScreenY-80, 17);
    }
    

    
    
    // The pause key and both potion keys are ignored in state 14, so nothing can interrupt the
    // ending sequence.
    if(isPressed((byte)0) && camera.pose!=14) setScreen((byte)5);
     // use a health potion
     if(isPressed((byte)7) && camera.pose!=14 && camera.healthPotions > 0)
        {
            // A potion is used up only when the count is positive. The heal is then clamped to
            // maxHealth, so a potion used at nearly full health wastes the excess.
            camera.healthPotions--;
    
                 camera.health += 50; 
                if(camera.health > camera.maxHealth) 
                    camera.health = camera.maxHealth;
        }
     
     // use an energy potion
     if(isPressed((byte)15) && camera.pose!=14 && camera.energyPotions > 0)
     {
         camera.energyPotions--;
     
             // Energy is clamped the same way. For example, energy 60 with maxEnergy 100 gives 60
             // + 70 = 130, which is clamped to 100.
             camera.energy += 70;
        
            if(camera.energy > camera.maxEnergy)
                camera.energy = camera.maxEnergy;
     }
    
}

    private void drawEndScreen(Graphics g)
    {
        // The dying flag is set again every frame while in pose 14. The game switches to screen
        // 26 only once the player reports that the death has finished.
        camera.dying = true;
        camera.drawDeath(g, bannerImage);
      
        if(camera.deathDone)
       {
            setScreen((byte)26);
       }
    }
    
    private void drawResultScreen(Graphics g)
    { 
        // The result screen updates its own animation every frame. It has no exit here, so another
        // path must change the camera state.
        camera.updateResult();
        camera.drawResult(g, bannerImage);
        
    }

/**
 * Per-frame handlers for the player states of the play screen. Each reads input through
 * isHeld/isPressed and the inherited bag, moves or poses the player object held in camera,
 * then draws it with bannerImage.
 */

    
    
    /**
     * A stage change is only triggered when playerScreenX is under 120 and facing right, or
     * when it is over 120 and facing left. At exactly 120 neither branch fires.
     */
    private void checkTriggers(Graphics gc) {

        camera.update();
        camera.draw(gc, bannerImage);
        // Every enemy in range is tested. If several match, the last one's targetStage, targetArea and
        // targetEntry win, and setScreen may be called more than once in a frame.
        for (int i = 0; i < enemies2.length; i++) {
            if (camera.playerScreenX < 120 && !camera.facingLeft && enemies2[i].canEnterLeft(camera)) {
                // The target is stored before the guards run. A blocked transition still leaves
                // targetStage/targetArea/targetEntry overwritten.
                targetStage = enemies2[i].targetStage;
                targetArea = enemies2[i].targetArea;
                targetEntry = enemies2[i].targetEntry;
                // Chapter 5 section 3 needs doorOpen; without it the game goes to screen 25 instead of
                // 10.
                if (targetStage == 5 && targetArea == 3 && !doorOpen) {
                    setScreen((byte) 25);
                } else if (targetStage == 2 && targetArea == 1 && chapter == 1 && !coins[0].dead) {
                } else if (targetStage == 3 && targetArea == 1 && chapter == 2 && !blobs[0].dead) {
                } else if (targetStage == 4 && targetArea == 1 && chapter == 3 && !bugs[0].dead) {
                } else {
                    // Moving forward from chapter 1 to 4 on section 1 needs that chapter's coin or
                    // its guardian dead. The empty branches block the move silently. Only
                    // element 0 of each array is checked.
                    if (targetStage == 5 && targetArea == 1 && chapter == 4 && !bosses[0].dead) {
                    } else {
                        setScreen((byte) 10);
                    }
                }
            }
            if (camera.playerScreenX > 120 && camera.facingLeft && enemies2[i].canEnterRight(camera)) {
                targetStage = enemies2[i].targetStage;
                targetArea = enemies2[i].targetArea;
                targetEntry = enemies2[i].targetEntry;
                if (targetStage == 5 && targetArea == 3 && !doorOpen) {
                    setScreen((byte) 25);
                } else if (targetStage == 2 && targetArea == 1 && chapter == 1 && !coins[0].dead) {
                } else if (targetStage == 3 && targetArea == 1 && chapter == 2 && !blobs[0].dead) {
                } else if (targetStage == 4 && targetArea == 1 && chapter == 3 && !bugs[0].dead) {
                } else {
                    if (targetStage == 5 && targetArea == 1 && chapter == 4 && !bosses[0].dead) {
                    } else {
                        setScreen((byte) 10);
                    }
                }
            }
        }
    }

    private void drawIdle(Graphics gc) {

        // When moving, held keys 1/10 turn left and 3/12 turn right before animating. When
        // standing still, keys 10/4 and 12/6 only animate without changing facing.
        if (camera.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                camera.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                camera.facingLeft = false;
            }

            if (camera.facingLeft) {
                camera.walkLeft(camera.walkStep);
            } else {
                camera.walkRight(camera.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.walkLeft(camera.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.walkRight(camera.walkStep);
        }

        camera.airAttack();
        camera.draw(gc, bannerImage);
    }

    private void handleAction(Graphics gc) {

        if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.setPose(2);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.setPose(2);
        } else if (isPressed((byte) 11) || isPressed((byte) 2)) {
            camera.setPose(3);
        } else if (isHeld((byte) 1)) {
            camera.facingLeft = true;
            camera.moving = true;
            camera.setPose(3);
        } else if (isHeld((byte) 3)) {
            camera.facingLeft = false;
            camera.moving = true;
            camera.setPose(3);
        } else if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(1);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                // Firing needs hasKey and bag[4][0] equal to 7. bag[4][1] then picks
                // the kind: 3 or less fires a shot for 10 energy, 4 to 6 charges for 20, and
                // anything above 6 does nothing.
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        // The waveActive flag allows only one shot until something else clears it. With
                        // energy 25 one press leaves 15; with 9 nothing happens and no energy is
                        // spent.
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(1);
                                if (camera.facingLeft) {
                                    // The shot's sign follows facing. Facing left gives a negative
                                    // speed with flipped false, and facing right gives a positive
                                    // speed with flipped true, so the sprite's flip is the
                                    // opposite of the facing.
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                // The shot starts at the player's x, offset in y by waveOffsetY, and
                                // offset is reset so it begins its travel from zero.
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        // The check for more than 3 repeats the outer branch condition. Charging
                        // spends 20 only while lightningActive is false, so holding a charge does not keep
                        // draining energy.
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        } else {

            // With no recognised input, fire() runs every frame in this state.
            camera.idle();
        }

        camera.draw(gc, bannerImage);
    }

    private void drawJump(Graphics gc) {

        camera.groundAttack();
        camera.draw(gc, bannerImage);
    }

    private void drawCrouch(Graphics gc) {

        camera.walkAttack();
        camera.draw(gc, bannerImage);
    }

    private void drawLand(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(6);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(6);
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // Landing always ends horizontal motion and stands the player, even after a shot was
        // started above.
        camera.moving = false;
        camera.stand();
        camera.draw(gc, bannerImage);
    }

    private void updateFall(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(4);
            // resumePose is static on Player. It picks the pose to go to after pose 4 and differs by
            // caller: 10 from falling, 9 from running, 8 from climbing or attacking.
            Player.resumePose = 10;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(4);
                                Player.resumePose = 10;
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // An air action costs one of the shared static airJumpsLeft and resets fallSpeed to 15. Left
        // or right also sets facing and starts moving. At 0 the key press is ignored.
        if (camera.attackPressed) {
            if (isPressed((byte) 11) || isPressed((byte) 2)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            } else if (isPressed((byte) 1)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.moving = true;
                    camera.facingLeft = true;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            } else if (isPressed((byte) 3)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.moving = true;
                    camera.facingLeft = false;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            }
        }

        if (camera.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                camera.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                camera.facingLeft = false;
            }

            if (camera.facingLeft) {
                camera.walkLeft(camera.walkStep);
            } else {
                camera.walkRight(camera.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.walkLeft(camera.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.walkRight(camera.walkStep);
        }

        // Gravity is added before the ground test, so the probe checks where the player will be
        // this frame, not where they are now.
        camera.fallSpeed += camera.gravity;

        // Landing switches to pose 7 and adds the groundY value at the current position to playerY,
        // without calling fall() this frame.
        if (currentLevel.isBlocked(Level.groundLayer, camera.playerX, camera.playerY, camera.playerX, camera.playerY + camera.fallSpeed)) {
            camera.setPose(7);
            camera.playerY += currentLevel.groundY(camera.playerX, camera.playerY);
        } else {
            camera.fall();
        }

        camera.draw(gc, bannerImage);
    }

    private void drawRun(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(4);
            Player.resumePose = 9;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(4);
                                Player.resumePose = 9;
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        if (camera.attackPressed) {
            if (isPressed((byte) 11) || isPressed((byte) 2)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            } else if (isPressed((byte) 1)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.moving = true;
                    camera.facingLeft = true;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            } else if (isPressed((byte) 3)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.moving = true;
                    camera.facingLeft = false;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            }
        }

        if (camera.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                camera.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                camera.facingLeft = false;
            }

            if (camera.facingLeft) {
                camera.walkLeft(camera.walkStep);
            } else {
                camera.walkRight(camera.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.walkLeft(camera.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.walkRight(camera.walkStep);
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.walkLeft(camera.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.walkRight(camera.walkStep);
        }

        // The end of the apex pose overrides any pose set earlier in this frame, because it is checked last.
        if (camera.poseDone) {
            camera.setPose(10);
        }

        camera.draw(gc, bannerImage);
    }

    private void drawClimb(Graphics gc) {

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(4);
            Player.resumePose = 8;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(4);
                                Player.resumePose = 8;
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        if (camera.attackPressed) {
            if (isPressed((byte) 11) || isPressed((byte) 2)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            } else if (isPressed((byte) 1)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.moving = true;
                    camera.facingLeft = true;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            } else if (isPressed((byte) 3)) {
                if (Player.airJumpsLeft > 0) {
                    Player.airJumpsLeft--;
                    camera.moving = true;
                    camera.facingLeft = false;
                    camera.fallSpeed = 15;
                    camera.setPose(8);
                }
            }
        }

        if (camera.moving) {
            if (isHeld((byte) 1) || isHeld((byte) 10)) {
                camera.facingLeft = true;
            } else if (isHeld((byte) 3) || isHeld((byte) 12)) {
                camera.facingLeft = false;
            }

            if (camera.facingLeft) {
                camera.walkLeft(camera.walkStep);
            } else {
                camera.walkRight(camera.walkStep);
            }
        } else if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.walkLeft(camera.walkStep);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.walkRight(camera.walkStep);
        }

        camera.rise();

        // A speed strictly between -2 and 2, for example 1 or -1, counts as the top of the swing
        // and switches to pose 9.
        if (camera.fallSpeed < 2 && camera.fallSpeed > -2) {
            camera.setPose(9);
        }

        // getFrameBounds gives offsets for the current frame; adding playerY makes frameBounds[1] an absolute y.
        // The hazard probe sits 16 above it as a single point. A hit stops vertical motion and
        // switches to pose 10.
        camera.frameBounds = layerA.getFrameBounds(camera.frameId);
        camera.frameBounds[1] += camera.playerY;

        if (currentLevel.isBlocked(Level.hazardLayer, camera.playerX, camera.frameBounds[1] - 16, camera.playerX, camera.frameBounds[1] - 16)) {
            camera.fallSpeed = 0;
            camera.setPose(10);
        }

        camera.draw(gc, bannerImage);
    }

    private void drawAttack(Graphics gc) {

        // The base speed is 15. Holding a direction or key 11/2 raises it to 21 for this frame, so
        // releasing the key drops it back to 15 on the next call.
        camera.fallSpeed = 15;

        if (isHeld((byte) 11) || isHeld((byte) 2)) {
            camera.fallSpeed = 21;
        } else if (isHeld((byte) 1)) {
            camera.facingLeft = true;
            camera.moving = true;
            camera.fallSpeed = 21;
            camera.setPose(3);
        } else if (isHeld((byte) 3)) {
            camera.facingLeft = false;
            camera.moving = true;
            camera.fallSpeed = 21;
            camera.setPose(3);
        }

        if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(4);
            Player.resumePose = 8;
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(4);
                                Player.resumePose = 8;
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        camera.takeOff();
        camera.draw(gc, bannerImage);
    }

    private void handleMove(Graphics gc) {

        if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.setPose(2);
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.setPose(2);
        } else if (isPressed((byte) 11) || isPressed((byte) 2)) {
            camera.setPose(3);
        } else if (isHeld((byte) 1)) {
            camera.facingLeft = true;
            camera.moving = true;
            camera.setPose(3);
        } else if (isHeld((byte) 3)) {
            camera.facingLeft = false;
            camera.moving = true;
            camera.setPose(3);
        } else if (isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(1);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(1);
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        } else {

            camera.idle();
        }

        camera.draw(gc, bannerImage);
    }

    private void handleHurt(Graphics gc) {

        if (isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.walkLeft(camera.walkStep);

            // Only in phase 2, and only if there is no ground within 5 pixels below, the player
            // drops into pose 10. With no direction held the pose becomes 5.
            if (camera.walkPhase == 2) {
                if (!currentLevel.isBlocked(Level.groundLayer, camera.playerX, camera.playerY, camera.playerX, camera.playerY + 5)) {
                    camera.setPose(10);
                }
            }
        } else if (isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.walkRight(camera.walkStep);

            if (camera.walkPhase == 2) {
                if (!currentLevel.isBlocked(Level.groundLayer, camera.playerX, camera.playerY, camera.playerX, camera.playerY + 5)) {
                    camera.setPose(10);
                }
            }
        } else {
            camera.setPose(5);
        }

        // This chain runs after the one above, so a later setPose here replaces pose 5 or 10 in
        // the same frame.
        if (isHeld((byte) 11) || isHeld((byte) 2)) {
            camera.setPose(3);
        } else if (isHeld((byte) 1)) {
            camera.facingLeft = true;
            camera.moving = true;
            camera.setPose(3);
        } else if (isHeld((byte) 3)) {
            camera.facingLeft = false;
            camera.moving = true;
            camera.setPose(3);
        } else if (isPressed((byte) 9)) {
            if (!hasKey) {
                setScreen((byte) 23);
            } else {
                if (bag[4][0] == 7) {
                    if (bag[4][1] <= 3) {
                        if (!camera.waveActive) {
                            if (camera.energy >= 10) {
                                camera.waveActive = true;
                                camera.setPose(6);
                                if (camera.facingLeft) {
                                    backdrop.speed = -camera.waveSpeed;
                                    backdrop.flipped = false;
                                } else {
                                    backdrop.speed = camera.waveSpeed;
                                    backdrop.flipped = true;
                                }
                                backdrop.offset = 0;
                                backdrop.originX = camera.playerX;
                                backdrop.originY = camera.playerY + camera.waveOffsetY;

                                camera.energy -= 10;
                            }
                        }
                    } else if (bag[4][1] <= 6) {
                        if (!camera.lightningActive && bag[4][1] > 3) {
                            if (camera.energy >= 20) {
                                camera.energy -= 20;
                                camera.lightningActive = true;
                            }
                        }
                    }
                }
            }
        }

        // This state uses drawFrame, where every other state calls draw.
        camera.drawWalk(gc, bannerImage);
    }

    // 装备类型（与道具图片对应）
    private static final int EQUIP_SABER = 1;     // dao.png
    private static final int EQUIP_SWORD = 2;     // jian.png
    private static final int EQUIP_STAFF = 3;     // gun.png
    private static final int EQUIP_ARMOR = 4;     // kuijia.png
    private static final int EQUIP_SHOES = 5;     // xiezi.png
    private static final int EQUIP_RING = 6;      // jiezhi.png
    private static final int EQUIP_NECKLACE = 7;  // xianglian.png
    private static final int EQUIP_HELMET = 8;    // toukui.png

    private void handleControls(Graphics g) {
        // This else-if chain is a priority order: only the first matching key acts each frame.
        // Held keys are checked before pressed ones, and the stand pose applies only when no key
        // matches.
        if(isHeld((byte) 10) || isHeld((byte) 4)) {
            camera.setPose(2);
        }
        else if(isHeld((byte) 12) || isHeld((byte) 6)) {
            camera.setPose(2);
        }
        else if(isHeld((byte) 11) || isHeld((byte) 2)) {
            camera.setPose(3);
        }
        else if(isHeld((byte) 13) || isHeld((byte) 8)) {
            camera.setPose(0);
        }
        else if(isHeld((byte) 1)) {
            camera.facingLeft = true;
            camera.moving = true;
            camera.setPose(3);
        }
        else if(isHeld((byte) 3)) {
            camera.facingLeft = false;
            camera.moving = true;
            camera.setPose(3);
        }
        else if(isPressed((byte) 14) || isPressed((byte) 5)) {
            camera.setPose(6);
        }
        else if(isPressed((byte) 9)) {
            // When skills are off, key 9 only changes state and spends no MP.
            if(!hasKey) {
                // 技能未开启时切换到状态23
                setScreen((byte) 23);
            } else {
                // 第4格装备为类型7且等级不超过3：发射火球，消耗10
                if(bag[4][0] == 7 && bag[4][1] <= 3 && !camera.waveActive && camera.energy >= 10) {
                    camera.waveActive = true;
                    camera.setPose(6);
                    // The sign of the fireball speed carries its direction, and flipped is kept
                    // consistent with that sign. It starts from the player's position with the
                    // vertical offset added, and its travelled distance reset to 0.
                    if(camera.facingLeft) {
                        backdrop.speed = -camera.waveSpeed;
                        backdrop.flipped = false;
                    } else {
                        backdrop.speed = camera.waveSpeed;
                        backdrop.flipped = true;
                    }
                    backdrop.offset = 0;
                    backdrop.originX = camera.playerX;
                    backdrop.originY = camera.playerY + camera.waveOffsetY;
                    camera.energy -= 10;
                }
                // 等级4到6：开启另一技能，消耗20
                else if(bag[4][0] == 7 && bag[4][1] <= 6 && !camera.lightningActive && bag[4][1] > 3
                        && camera.energy >= 20) {
                    camera.energy -= 20;
                    camera.lightningActive = true;
                }
            }
        }
        else {
            camera.stand();
        }

        camera.draw(g, bannerImage);
    }

    private void drawStageMenu(Graphics g) {
        // After step 12 sets paused, this frame resets the counter and leaves the loading screen
        // without drawing it.
        if(paused) {
            comboCount = 0;
            paused = false;
            setScreen((byte)3);
            return;
        }
        loadStep();
        comboCount++;

        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 100, Graphics.HCENTER | Graphics.TOP);
        // The bar width is 10 pixels per step, capped at 10 steps. Step 3 draws 30 px, and steps
        // 10 to 12 all draw 100 px.
        g.fillRect(70, 150, 10 * (comboCount > 10 ? 10 : comboCount), 5);
    }

    /**
     * 按加载进度分步加载资源，第12步时标记加载完成
     */
    private void loadStep() {
        // Each call runs one step and drawStageMenu then increments comboCount. clearAssets
        // therefore runs before loadSceneImages, and tiles and the map load before the enemies.
        // Steps 5 and 7 to 11 do nothing, and step 12 only raises paused. The next frame after
        // that switches to state 3.
        switch(comboCount) {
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
                loadMap();  
                break;
            case 4: 
                loadEnemies(true);
                break;
            case 5: 
                break;
            case 6: 
                setupStage();
                break;
            case 12:
                paused = true;
                break;
            default:
                break;
        }
    }

    private void showDialog(int i) {
        // The dialog file path is built from the index, for example "/dialog4.txt" for 4.
        showText(3, 9, "/dialog" + i + ".txt");
    }

    /**
     * 加载场景所需资源
     */
    private void loadSceneImages() {
        // Each image loads only while its field is null, so images persist from one section to the
        // next. Only the clearing done in load step 0 forces a reload.
        if(hudImage == null) {
            hudImage = GameUtil.loadImage("/money.png");
        }
        if(digitsImage == null) {
            digitsImage = GameUtil.loadImage("/num.png");
        }
        if(backImage2 == null) {
            backImage2 = GameUtil.loadImage("/idattacted.png");
        }
        if(hpImage == null) {
            hpImage = GameUtil.loadImage("/hp.png");
        }
        if(mpImage == null) {
            mpImage = GameUtil.loadImage("/mp.png");
        }
        if(bgImage == null) {
            bgImage = GameUtil.loadImage("/tiao.png");
        }
        if(cloudImageA == null) {
            cloudImageA = GameUtil.loadImage("/xiaobingdead.png");
        }

        // Every chapter/section pair sets scrollMode and the static Image_type together with its
        // two background images. Pairs not listed here leave the previous values in place.
        switch(chapter) {
            case 1:
                switch(section){
                    case 1:
                        scrollMode = 0;
                        Image_type = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/kaichang.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/jiayu.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/jiayu.png");
                        }            
                        break;
                    case 4:
                        scrollMode = 0;
                        Image_type = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/jiayu.png");
                        }            
                        if(aboutImage == null) {
                            aboutImage = GameUtil.loadImage("/bossdead.png");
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
                        Image_type = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/backzhuzi.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/zhongzhuzi.png");
                        } 
                        break;
                    case 2:
                        scrollMode = 1;
                        Image_type = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/shu.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/backzhuzi.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/zhongzhuzi.png");
                        }
                        if(flashImage == null) {
                            flashImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(aboutImage == null) {
                            aboutImage = GameUtil.loadImage("/bossdead.png");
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
                        Image_type = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        if(frameImage == null) {
                            frameImage = GameUtil.loadImage("/79.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        if(flashImage == null) {
                            flashImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(aboutImage == null) {
                            aboutImage = GameUtil.loadImage("/bossdead.png");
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
                        Image_type = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/gongzhong.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/gongzhong.png");
                        }
                        if(frameImage == null) {
                            frameImage = GameUtil.loadImage("/79.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 2;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/gongzhong.png");
                        }
                        if(flashImage == null) {
                            flashImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(aboutImage == null) {
                            aboutImage = GameUtil.loadImage("/bossdead.png");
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
                        Image_type = 5;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/shu.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 1;
                        if(bgImageA == null) {
                            bgImageA = GameUtil.loadImage("/back.png");
                        }
                        if(bgImageB == null) {
                            bgImageB = GameUtil.loadImage("/scrol.png");
                        }
                        if(flashImage == null) {
                            flashImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(aboutImage == null) {
                            aboutImage = GameUtil.loadImage("/bossdead.png");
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
    private void loadEnemies(boolean loadActor) {
        try {
            // 构建文件路径
            String path = "/record" + chapter + section + ".dat";
            Object r = new Object();
            // 从该类的Class对象获取输入流
            InputStream input = r.getClass().getResourceAsStream(path);
            
            // 创建数据输入流用于读取二进制数据
            DataInputStream in = new DataInputStream(input);
            
            // 读取主角
            int actorCount = in.readInt();
            // Enemies built further down keep a reference to camera, so the actor block must come
            // first. When loadActor is false they reuse the player that already exists.
            if(actorCount > 0 && loadActor) {
                layerA = GameUtil.loadAnimation("/ani_actor.dat");
                bannerImage = GameUtil.loadImage("/aa.png");
                for(int i = 0; i < actorCount; i++) {
                    camera = new Player(layerA, gameCamera, currentLevel);
                    camera.playerX = in.readInt();
                    camera.playerY = in.readInt();
                    camera.facingLeft = in.readBoolean();
                    // gameCamera.follow must run before setViewOffset so that the player picks up the
                    // new offsets. If actorCount is above 1, each record replaces camera, and the
                    // last one wins.
                    gameCamera.follow(camera.playerX, camera.playerY, 80, 80);
                    camera.setViewOffset(Viewport.getScrollX(), Viewport.getScrollY());
                }
                // The menu is bound to the player created last in the loop above.
                menu = new WeaponSwing(layerB, gameCamera, camera);
            } else if(actorCount > 0) {
                // 不重新创建主角时跳过其数据
                in.readInt(); // x
                in.readInt(); // y
                in.readBoolean(); // 朝向
            }

            // 读取蝙蝠
            int batCount = in.readInt();
            // The animation and image for a type load only when the count is above 0. A count of 0
            // still produces an empty array.
            if(batCount > 0) {
                focus = GameUtil.loadAnimation("/ani_bird.dat");
                dropImage = GameUtil.loadImage("/bianfu.png");
            }
            enemies = new Bat[batCount];
            for(int i = 0; i < batCount; i++) {
            enemies[i] = new Bat(focus, gameCamera, camera);
            enemies[i].x = in.readInt();
            enemies[i].y = in.readInt();
            enemies[i].range = in.readInt();
            }
            
            // 读取bianren
            int bianrenCount = in.readInt();
            if(bianrenCount > 0) {
            buyPanel = GameUtil.loadAnimation("/ani_bianren.dat");
                barImage = GameUtil.loadImage("/bianren.png");
            }
            birds = new Bianren[bianrenCount];
            for(int i = 0; i < bianrenCount; i++) {
            birds[i] = new Bianren(buyPanel, gameCamera, camera);
            birds[i].x = in.readInt();
            birds[i].y = in.readInt();
            birds[i].range = in.readInt();
            }

            // 读取guyang
            int guyangCount = in.readInt();
            if(guyangCount > 0) {
                checkZone = GameUtil.loadAnimation("/ani_guyang.dat");    
                barFrameImage = GameUtil.loadImage("/guyang.png");
            }
            coins = new Guyang[guyangCount];
            for(int i = 0; i < guyangCount; i++) {
                coins[i] = new Guyang(checkZone, gameCamera, camera);
                coins[i].x = in.readInt();
                coins[i].y = in.readInt();
                coins[i].range = in.readInt();
                }

            // 读取传送点
            int portalCount = in.readInt();
            // Portal records hold seven ints in this order: id, type, x, y, targetStage, targetArea, targetEntry.
            enemies2 = new Portal[portalCount];
            for(int i = 0; i < portalCount; i++) {
                enemies2[i] = new Portal(gameCamera);
            enemies2[i].id = in.readInt();
            enemies2[i].type = in.readInt();
            enemies2[i].x = in.readInt();
            enemies2[i].y = in.readInt();
            enemies2[i].targetStage = in.readInt();
            enemies2[i].targetArea = in.readInt();
            enemies2[i].targetEntry = in.readInt();
            }
            
            // 读取jiachong
            int jiachongCount = in.readInt();
            if(jiachongCount > 0) {
            shotTimer = GameUtil.loadAnimation("/ani_jiachong.dat");
                   blobImage = GameUtil.loadImage("/jiachong.png");
            }
            blobs = new Jiachong[jiachongCount];
            for(int i = 0; i < jiachongCount; i++) {
                blobs[i] = new Jiachong(shotTimer, gameCamera, camera);
            blobs[i].x = in.readInt();
            blobs[i].y = in.readInt();
            blobs[i].range = in.readInt();
            }
            
            // 读取蛇
            int sheCount = in.readInt();
            if(sheCount > 0) {
                goalZone = GameUtil.loadAnimation("/ani_she.dat");
                actorImage = GameUtil.loadImage("/she_1.png");
            }
            actorArray = new Snake[sheCount];
            for(int i = 0; i < sheCount; i++) {
                actorArray[i] = new Snake(goalZone, gameCamera, camera);
            actorArray[i].x = in.readInt();
            actorArray[i].y = in.readInt();
            actorArray[i].range = in.readInt();
            }
            
            // 读取骷髅
            int kuloCount = in.readInt();
            if(kuloCount > 0) {
                healthBar = GameUtil.loadAnimation("/ani_kulou.dat");
                effectImage = GameUtil.loadImage("/kulou.png");
            }
            monsterArray = new Skeleton[kuloCount];
            for(int i = 0; i < kuloCount; i++) {
                monsterArray[i] = new Skeleton(healthBar, gameCamera, camera);
            monsterArray[i].x = in.readInt();
            monsterArray[i].y = in.readInt();
            monsterArray[i].range = in.readInt();
            }

            // 读取蛇Boss，每个附带两条蛇
            int sheBossCount = in.readInt();
            // Each snake boss gets its own pair of summoned snakes. They start at the boss
            // position, and startRange keeps the original range.
            if(sheBossCount > 0) {
                scenery = GameUtil.loadAnimation("/ani_she_boss.dat");
                bugImage = GameUtil.loadImage("/she.png");
            }
            bugs = new SnakeBoss[sheBossCount];
            for(int i = 0; i < sheBossCount; i++) {
                bugs[i] = new SnakeBoss(scenery, gameCamera, camera);
            bugs[i].x = in.readInt();
            bugs[i].y = in.readInt();
            bugs[i].range = in.readInt();
            actorArray = new Snake[2];
            // These loads guard against a file with bosses but no regular snakes, which would
            // otherwise leave the animation and image null here.
            if(goalZone == null) {
                goalZone = GameUtil.loadAnimation("/ani_she.dat");
            }
            if(actorImage == null) {
                actorImage = GameUtil.loadImage("/she_1.png");
            }
            // 将Bullet2数组赋值给Bug对象
            for(int j = 0; j < 2; j++) {
                actorArray[j] = new Snake(goalZone, gameCamera, camera);
                actorArray[j].x = bugs[i].x;
                actorArray[j].y = bugs[i].y;
                actorArray[j].range = bugs[i].range;
                actorArray[j].startRange = actorArray[j].range;
                actorArray[j].summoned = true;                
                }
                bugs[i].minions = actorArray;
            }

            // 读取bosses，每个附带两个骷髅
            int bossCount = in.readInt();
            if(bossCount > 0) {
               spriteListF = GameUtil.loadAnimation("/ani_boss.dat");
                iconImageB = GameUtil.loadImage("/boss1.png");
            }
            bosses = new Boss[bossCount];
            for(int i = 0; i < bossCount; i++) {
                bosses[i] = new Boss(spriteListF, gameCamera, camera);
                bosses[i].x = in.readInt();
                bosses[i].y = in.readInt();
                bosses[i].range = in.readInt();
                // These bosses use mode 0, and each one gets two skeletons placed 16 px below it.
                bosses[i].setMode(0);
                
                monsterArray = new Skeleton[2];
                
                // Loaded on demand, as for the snake boss, in case this level has no regular
                // skeletons.
                if(healthBar == null) {
                    healthBar = GameUtil.loadAnimation("/ani_kulou.dat");
                }
                if(effectImage == null) {
                    effectImage = GameUtil.loadImage("/kulou.png");
                }
                for(int j = 0; j < monsterArray.length; j++) {
                    monsterArray[j] = new Skeleton(healthBar, gameCamera, camera);
                    monsterArray[j].x = bosses[i].x;
                    if(j == 0) {
                        monsterArray[j].y = bosses[i].y + 16;
                    } else {
                        monsterArray[j].y = bosses[i].y + 16;
                    }
                monsterArray[j].range = bosses[i].range;
                monsterArray[j].startRange = bosses[i].range;
                    monsterArray[j].summoned = true;
                }
            bosses[i].minions = monsterArray;
                }

            // 读取barriers，每个附带两个骷髅和一个guyang
            int bossCount2 = in.readInt();
            if(bossCount2 > 0) {
               spriteListF = GameUtil.loadAnimation("/ani_boss.dat");
                iconImageB = GameUtil.loadImage("/boss1.png");
            }
            barriers = new Boss[bossCount2];
            for(int i = 0; i < bossCount2; i++) {
                barriers[i] = new Boss(spriteListF, gameCamera, camera);
                barriers[i].x = in.readInt();
                barriers[i].y = in.readInt();
                barriers[i].range = in.readInt();
                // This boss type is marked with kind 1 and mode 2. Its two skeletons sit 32 px
                // below it and its single guyang 48 px below, and all three share the boss range.
                barriers[i].kind = 1;
                barriers[i].setMode(2);
                
                monsterArray = new Skeleton[2];
                
                if(healthBar == null) {
                    healthBar = GameUtil.loadAnimation("/ani_kulou.dat");
                }
                if(effectImage == null) {
                    effectImage = GameUtil.loadImage("/kulou.png");
                }
                for(int j = 0; j < monsterArray.length; j++) {
                    monsterArray[j] = new Skeleton(healthBar, gameCamera, camera);
                    monsterArray[j].x = barriers[i].x;
                    if(j == 0) {
                        monsterArray[j].y = barriers[i].y + 32;
                    } else {
                        monsterArray[j].y = barriers[i].y + 32;
                    }
                monsterArray[j].range = barriers[i].range;
                monsterArray[j].startRange = barriers[i].range;
                    monsterArray[j].summoned = true;
                }
            coins = new Guyang[1];
            if(checkZone == null) {
                        checkZone = GameUtil.loadAnimation("/ani_guyang.dat");
            }
            if(barFrameImage == null) {
                        barFrameImage = GameUtil.loadImage("/guyang.png");
            }
            for(int j = 0; j < coins.length; j++) {
                coins[j] = new Guyang(checkZone, gameCamera, camera);
                coins[j].x = barriers[i].x;
                    coins[j].y = barriers[i].y + 48;
                    coins[j].range = barriers[i].range;
                    coins[j].startRange = barriers[i].range;
                    coins[j].summoned = true;
                }
            barriers[i].minions = monsterArray;
            barriers[i].guards = coins;
                }

            // 读取xiaomifeng
            int xiaomifengCount = in.readInt();
            if(xiaomifengCount > 0) {
                energyBar = GameUtil.loadAnimation("/ani_xiaomifeng.dat");
                gaugeImage = GameUtil.loadImage("/xiaomifeng.png");
            }
            animations = new Bee[xiaomifengCount];
            for(int i = 0; i < xiaomifengCount; i++) {
                animations[i] = new Bee(energyBar, gameCamera, camera);
            animations[i].baseX = in.readInt();
            animations[i].baseY = in.readInt();
            animations[i].moveRange = in.readInt();
            }
            
            // 读取douli
            int douliCount = in.readInt();
            if(douliCount > 0) {
                spriteListI = GameUtil.loadAnimation("/ani_douli.dat");
                imgEffect = GameUtil.loadImage("/douli.png");
            }
            effects = new Douli[douliCount];
            for(int i = 0; i < douliCount; i++) {
                effects[i] = new Douli(spriteListI, gameCamera, camera);
            effects[i].x = in.readInt();
            effects[i].y = in.readInt();
            effects[i].range = in.readInt();
            }
            
            // 读取piaofu
            int piaofuCount = in.readInt();
            if(piaofuCount > 0) {
                bonusBar = GameUtil.loadAnimation("/ani_piaofu.dat");
                digitImage = GameUtil.loadImage("/piaofu.png");
            }
            buttons = new Piaofu[piaofuCount];
            for(int i = 0; i < piaofuCount; i++) {
                buttons[i] = new Piaofu(bonusBar, gameCamera, camera);
            buttons[i].x = in.readInt();
            buttons[i].y = in.readInt();
            // The third int of each piaofu record is still read, so the stream stays aligned with
            // the file.
            in.readInt(); // 第三个值读取后不使用
            }

             // 读取道具数量
             int itemCount = in.readInt();
             groundItems = new ItemDrop[itemCount];
             for(int i = 0; i < itemCount; i++) {
                 groundItems[i] = new ItemDrop(gameCamera, camera);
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
                 if(bulletImage == null) {
                     bulletImage = GameUtil.loadImage("/npc.png");
                 }
             }
             // NPC records hold only x and y.
             bulletArray = new Merchant[npcCount];
             for(int i = 0; i < npcCount; i++) {
                 bulletArray[i] = new Merchant(gameCamera);
                 bulletArray[i].x = in.readInt();
                 bulletArray[i].y = in.readInt();
             }
         } catch(Exception e) {
             e.printStackTrace();
         }
     }

    private void setupStage() { //初始化场景
        // Attack and defense are rebuilt from the base values every time, so repeat calls do not
        // add the equipment bonuses twice.
        this.camera.attack = this.camera.baseAttack;
        this.camera.defense = this.camera.baseDefense;
        // add the bonuses of every equipped item
        for (int i = 0; i < super.bag.length; i++) {
            int[] stats = ItemDrop.getItemStats(super.bag[i][0], super.bag[i][1]);
            this.camera.attack += stats[1];
            this.camera.defense += stats[2];
        }
        // Both stats are kept at least 1, even when equipment penalties push them to zero or
        // below.
        if (this.camera.attack <= 0) {
            this.camera.attack = 1;
        }
        if (this.camera.defense <= 0) {
            this.camera.defense = 1;
        }
        // The weapon in slot 0 decides which attack image and animation are kept in memory. The
        // set that is not in use is released first, and the needed one is loaded only if it is
        // missing. Any other weapon type leaves the current attack art and menu.attackBar
        // unchanged.
        switch (super.bag[0][0]) {
        case 1:
            this.cursorTimer = null;
            this.groundImage = null;
            if (this.helpImage == null) {
                this.helpImage = GameUtil.loadImage("/daoying.png");
            }
            if (this.bossTimer == null) {
                this.bossTimer = GameUtil.loadAnimation("/attack_1.dat");
            }
            this.boardImage = this.helpImage;
            this.layerB = this.bossTimer;
            this.menu.attackBar = this.layerB;
            break;
        case 2:
            this.cursorTimer = null;
            this.groundImage = null;
            if (this.helpImage == null) {
                this.helpImage = GameUtil.loadImage("/daoying.png");
            }
            if (this.bossTimer == null) {
                this.bossTimer = GameUtil.loadAnimation("/attack_1.dat");
            }
            this.boardImage = this.helpImage;
            this.layerB = this.bossTimer;
            this.menu.attackBar = this.layerB;
            break;
        case 3:
            this.bossTimer = null;
            this.helpImage = null;
            if (this.groundImage == null) {
                this.groundImage = GameUtil.loadImage("/ani_gunzi.png");
            }
            if (this.cursorTimer == null) {
                this.cursorTimer = GameUtil.loadAnimation("/ani_gunzi.dat");
            }
            this.boardImage = this.groundImage;
            this.layerB = this.cursorTimer;
            this.menu.attackBar = this.layerB;
            break;
        }
        // Slot 4 item type 7 picks a backdrop effect by level: levels 1-3 use the flower backdrop
        // and higher levels use lightning. Any other item releases both effects. The older effect
        // objects are not nulled when a type 7 item switches between the two.
        switch (super.bag[4][0]) {
        case 7:
            switch (super.bag[4][1]) {
            case 1:
            case 2:
            case 3:
                this.flowerImage = GameUtil.loadImage("/daohua.png");
                this.backdrop = new Skill(this.gameCamera, this.camera, 41, 25);
                break;
            default:
                this.lightningImage = GameUtil.loadImage("/shandian.png");
                this.batch = new Skill(this.gameCamera, this.camera, 41, 205);
                break;
            }
            break;
        default:
            this.lightningImage = null;
            this.batch = null;
            this.backdrop = null;
            this.flowerImage = null;
            // a wave or bolt still in play goes with them
            this.camera.waveActive = this.camera.lightningActive = false;
            break;
        }
    }
    
    /**
     * ammo and bombs act here as the map width and height handed to Level and Viewport. A
     * chapter/section pair not listed keeps the previous values but still loads "/map" + chapter +
     * section + ".dat". For chapter 1, section 2 that file is /map12.dat.
     */
    private void loadMap() {   //加载地图
        switch (super.chapter) {
        case 1:
            switch (super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.ammo = 320;
                this.bombs = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 4:
                Viewport.viewHeight = 208;
                this.ammo = 240;
                this.bombs = 208;
                break;
            }
            break;
        case 2:
            switch (super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.ammo = 240;
                this.bombs = 624;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.ammo = 240;
                this.bombs = 208;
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
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.ammo = 240;
                this.bombs = 208;
                break;
            }
            break;
        case 4:
            switch ( super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.ammo = 240;
                this.bombs = 208;
                break;
            }
            break;
        case 5:
            switch ( super.section) {
            case 1:
                Viewport.viewHeight = 208;
                this.ammo = 240;
                this.bombs = 624;
                break;
            case 2:
                Viewport.viewHeight = 208;
                this.ammo = 640;
                this.bombs = 208;
                break;
            case 3:
                Viewport.viewHeight = 208;
                this.ammo = 320;
                this.bombs = 240;
                break;
            }
            break;
        }
        // The Level has to exist and be loaded before the camera is created from the same size.
        this.currentLevel = new Level(this.bombs, this.ammo);
        this.currentLevel.load( "/map" + super.chapter + super.section + ".dat");
        this.gameCamera = Viewport.create(this.ammo, this.bombs);
    }

    /**
     * This replaces the static solid-tile tables on Level for the chapter, so any earlier
     * chapter's collision data is lost.
     */
    private void loadTiles() {  //加载瓷砖
        Image t=null;                  //地图瓷砖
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
            // cameraX must match how many 16-pixel tiles fit across tile1.png, or the lookup in
            // paintScene picks wrong tiles or goes out of bounds.
            this.cameraX = 4;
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
            this.cameraX = 4;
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
            this.cameraX = 2;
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
            this.cameraX = 7;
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
            this.cameraX = 6;
            break;
        }
        // The sheet is cut into 16x16 pieces and any leftover strip narrower than 16 pixels is
        // dropped. If chapter is outside 1..5, t stays null and this line throws.
        this.tileImages = new Image[t.getHeight() / 16][t.getWidth() / 16];
        for (int i = 0; i < t.getHeight() / 16; i++) {
            for (int j = 0; j < t.getWidth() / 16; j++) {
                this.tileImages[i][j] = Image.createImage(t, j * 16, i * 16, 16, 16, 0);
            }
        }
    }
    
    /**
     * Drops the references to images, animation bars, actors and the camera so they can be garbage
     * collected. The scene is not usable again until it is set up anew.
     */
    private void clearAssets() {   //清空资源
        clearImages();
        clearFrames();
        clearCore();
    }
    
    private void clearFrames() {   //清空动画帧
        this.layerA = null;
        clearSprites();
        clearAnimations();
    }
    
    private void clearAnimations() {
        this.layerB = null;
        this.bossTimer = null;
        this.cursorTimer = null;
    }
    
    private void clearSprites() {
        this.focus = null;
        this.buyPanel = null;
        this.spriteListF = null;
        this.spriteListI = null;
        this.shotTimer = null;
        this.healthBar = null;
        this.energyBar = null;
        this.bonusBar = null;
        this.goalZone = null;
        this.checkZone = null;
    }
        
    private void clearCore() {
        this.camera = null;
        clearLists();
        clearEffects();
    }
    
    private void clearEffects() {
        this.menu = null;
        this.batch = null;
        this.backdrop = null;
        this.gameCamera = null;
        this.currentLevel = null;
    }
        
    private void clearLists() {
        this.bulletArray = null;
        this.birds = null;
        this.bosses = null;
        this.barriers = null;
        this.enemies = null;
        this.effects = null;
        this.actorArray = null;
        this.monsterArray = null;
        this.animations = null;
        this.blobs = null;
        this.bugs = null;
    }
        
    private void clearImages() {
        this.bannerImage = null;
        clearArrays();
        clearMiscImages();
        clearPieceImages();
        clearBackground();
        clearSuperImages();
        clearAttackImages();
    }
    
    private void clearAttackImages() {
        this.boardImage = null;
        this.helpImage = null;
        this.groundImage = null;
        this.flowerImage = null;
        this.lightningImage = null;
    }
    
    private void clearSuperImages() {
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
        this.hudImage = null;
    }
    
    private void clearBackground() {
        this.bgImageA = null;
        this.bgImageB = null;
        this.bgImage = null;
    }
        
    private void clearPieceImages() {
        this.helpImage = null;
        this.flowerImage = null;
        this.groundImage = null;
        this.lightningImage = null;
        this.cloudImageA = null;
        this.aboutImage = null;
        this.backImage2 = null;
    }

    private void clearMiscImages() {
        this.flashImage = null;
        this.frameImage = null;
    }
    
    private void clearArrays() {
        this.bulletImage = null;
        this.dropImage = null;
        this.barImage = null;
        this.barFrameImage = null;
        this.effectImage = null;
        this.gaugeImage = null;
        this.digitImage = null;
        this.bugImage = null;
        this.blobImage = null;
        this.iconImageB = null;
        this.actorImage = null;
        this.imgEffect = null;
    }

    private void paintScene(Graphics g){  //绘制场景
        this.currentLevel.scrollTo(Viewport.posX, Viewport.posY);
        g.drawImage(this.bgImageA, 0, Viewport.offsetY, 20);
        this.paintBackground(g);
        // Only the rows and columns the Level reports as visible are drawn. scrollTo above must
        // run first so these bounds match the current camera position.
        for (int row = this.currentLevel.firstRow(); row < this.currentLevel.lastRow(Viewport.bottom()); row++) {
            for (int col = this.currentLevel.firstCol(); col < this.currentLevel.lastCol(Viewport.right()); col++) {
                if( Level.cells[row][col] != -1){
                    // Level.cells holds a tile index into the sheet, read row-major with cameraX
                    // tiles per row: index 9 with cameraX 4 is row 2, column 1. A -1 cell is
                    // skipped and drawn as nothing.
                    g.drawImage( this.tileImages[Level.cells[row][col] / this.cameraX][Level.cells[row][col] % this.cameraX], (col + this.currentLevel.colOffset) * 16 +this.currentLevel.pixelOffsetX + Viewport.screenOffsetX(), (row + this.currentLevel.rowOffset) * 16 + this.currentLevel.pixelOffsetY + Viewport.screenOffsetY(), 20);
                }
            }
        }
    }
    
    /**
     * The scroll values are static, so they are shared across GameScene instances and keep their
     * values after a scene is cleared.
     */
    public static void addScroll(int x, int y) {  //滚动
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
            // The strip is drawn twice, one copy beside the other, so a 240-pixel-wide background
            // covers the screen while it wraps. With scrollX -250, scrollX % 240 is -10, so copies
            // land at -10 and 230. When scrollY is above 0, nothing is drawn in this mode.
            if (GameScene.scrollX <= 0 && GameScene.scrollY <= 0) {
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + Viewport.offsetX,
                        GameScene.scrollY + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + 240 + Viewport.offsetX, GameScene.scrollY + Viewport.offsetY, 20);
            } else if (GameScene.scrollX > 0 && GameScene.scrollY <= 0) {
                // With positive scrollX the second copy goes to the left. With scrollX 250 the
                // copies land at 10 and -230.
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + Viewport.offsetX, GameScene.scrollY + Viewport.offsetY, 20);
                g.drawImage(this.bgImageB, GameScene.scrollX % 240 + -240 + Viewport.offsetX, GameScene.scrollY + Viewport.offsetY, 20);
            }
            break;
        case 1:
            // Four copies spaced 126 pixels apart stack vertically to cover the view. Java's %
            // keeps the sign of posY, so negative positions stack downward and positive ones stack
            // upward. With posY -130 the copies sit at -4, 122, 248 and 374.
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
