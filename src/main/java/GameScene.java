import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
    public Image bufferImage;
    public int bufferWidth;
    public int bufferHeight;
    public int frameCounter = 0;
    public byte[] mapData;
    public int offset;
    public boolean active;
    public Block[] blocks;
    public int blockCount = 0;
    public boolean paused;
    public TileMap map;
    public Image[][] frameImages = null;
    public Image titleImage;
    public Image menuImage;
    public Image logoImage;
    public Image numberImage;
    public Image heroImage;
    public Image iconImage;
    public Menu menu;
    public Camera camera;
    public Animation layerA;
    public Animation layerB;
    public Animation layerC;
    public Animation layerD;
    public Image bannerImage;
    public Image hudImage;
    public Image lifeImage;
    public Image scoreImage;
    public Bar firstBar;
    public Bar secondBar;
    public Spike[] spikes;
    public Image spikeImage;
    public Animation spikeAnimation;
    public Bug[] bugs;
    public Image bugImage;
    public Animation bugAnimation;
    public Image frogImage;
    public Animation frogAnimation;
    public Frog[] frogs;
    public Image birdImage;
    public Animation birdAnimation;
    public Bird[] birds;
    public Fish[] fishes;
    public Image fishImage;
    public Animation fishAnimation;
    public Image boardImage;
    public Board[] boards;
    public Image flowerImage;
    public Animation flowerAnimation;
    public Flower[] flowers;
    public Image bloomImage;
    public Animation bloomAnimation;
    public Flower[] blooms;
    public Image barrierImage;
    public Barrier[] barriers;
    public Animation barrierAnimation;
    public Image bossImage;
    public Animation bossAnimation;
    public Boss[] bosses;
    public Bullet[] bullets;
    public Image effectImage;
    public Animation effectAnimation;
    public Image itemImage;
    public Item[] items;
    public Animation itemAnimation;
    public Image itemIconImage;
    public Viewport gameCamera;
    public Image backgroundImage;
    public int level;
    public boolean levelCleared;
    public int moveX;
    public int moveY;
    public int timer;
    public Cloud[] clouds;
    public Image cloudImage;
    public int selectIndex = 0;
    public int cursorX;
    public int cursorY;
    public int scrollSpeed;
    public boolean soundOn = true;
    public boolean needsReset = true;
    public int hitCount = 0;
    public int killCount = 0;
    public int coinCount = 0;
    public int bonus;
    public int flashTimer = 0;
    public boolean resultReady;
    public int waitCount;
    public int menuIndex;
    public String[] menuItems = {"金币", "记录权限", "技能", "二段蹦",
            "终极Boss"};
    public String message;
    public int messageTimer;
    public int[] itemStats;
    public boolean firstRun = true;
    public Image pauseImage;
    public Image arrowImage;
    public static int offsetX;
    public static int offsetY;
    public static int maxLives = 5;
    public int comboCount = 0;

    public GameScene(ActionMIDlet midlet) {
        setFullScreenMode(true);
        super.midlet = midlet;
        // The map size starts at 1x1 until a saved game or a stage sets the real values.
        super.mapWidth = 1;
        super.mapHeight = 1;
        // The stored unlocks are read before the first setScreen, so every screen already sees
        // them.
        loadSettings();
        setScreen((byte) 1);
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
                drawSplash(g);
                return;
            case 1:
                drawLogo(g);
                return;
            case 2:
                drawMainMenu(g);
                return;
            case 3:
                drawGame(g);
                return;
            case 4:
                drawStageMenu(g);
                return;
            case 5:
                drawPauseMenu(g);
                return;
            case 6:
                drawStatusScreen(g);
                return;
            case 7:
                drawDialog(g, boxX, boxY, boxType);
                return;
            case 8:
                drawStageClear(g);
                return;
            case 9:
                drawGameOver(g);
                return;
            case 10:
                drawEnding(g);
                return;
            case 11:
                drawStory(g);
                return;
            case 12:
                drawLoadScreen(g);
                return;
            case 13:
                drawSoundSettings(g);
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

    public int requestTimer;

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
            // On success the camera is put in state 5 and given these positions before the success
            // screen shows.
            camera.setState(5);
            camera.cameraY = camera.viewY;
            camera.mapY = camera.viewX;
            camera.tileX = 2;
            setScreen((byte) STATE_PURCHASE_A1);
            hero = null;
        } else {
            hero = null;
            setScreen((byte) STATE_REQUEST_FAIL);
        }
        // 左软键发送请求，右软键取消
        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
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
        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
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
                camera.finished = true;
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }

        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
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
        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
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
        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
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
                startNewGame();
                setScreen((byte) 4);
            } else {
                hero = null;
                setScreen((byte) 2);
            }
        }
        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
            setScreen((byte) 2);
            hero = null;
        }
    }

    private void drawStoreMenu(Graphics g) {
        drawStoreFrame(g);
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
        if (isTriggered((byte) 13) || isTriggered((byte) 8)) {
            menuIndex++;
            if (menuIndex >= menuItems.length) {
                menuIndex = 0;
            }
        }
        if (isTriggered((byte) 11) || isTriggered((byte) 2)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = menuItems.length - 1;
            }
        }
        drawStoreDetail(g);
        if (isPressed(keyFire)) {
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
        if (isPressed(keyBack)) {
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
                camera.addMoney(40000);
                hero = null;
                setScreen((byte) STATE_PURCHASE_A1);
            } else {
                hero = null;
                setScreen((byte) STATE_REQUEST_FAIL);
            }
        }
        if (isTriggered((byte) 17)) {
            hero = new GameState();
            GameState.result = hero.run();
        }
        if (isTriggered((byte) 18)) {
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
        if (this.isTriggered((byte) 17)) {
            // Confirming goes to reload when the weapon unlock is owned; otherwise it opens
            // purchase A first.
            setScreen(hasWeapon ? (byte) START_RELOAD : (byte) STATE_PURCHASE_A);
            this.clearInput();
        } else if (this.isTriggered((byte) 18)) {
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
        if (this.isTriggered((byte) 17)) {
            setScreen((byte) 18);
            this.clearInput();
        } else if (this.isTriggered((byte) 18)) {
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
                saveGame();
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
        // Loading runs one step per frame, keyed by offset. Steps 7 to 11 do nothing, so the bar
        // fills up. Step 12 sets active, which leaves the screen on that same frame.
        switch (offset) {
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
                    // Field order must match the layout written by the save. The map size is read
                    // first because loadMap runs right after it, and the Camera is built only once
                    // the map exists.
                    mapWidth = dis.readInt();
                    mapHeight = dis.readInt();
                    loadMap();
                    camera = new Camera(layerA, gameCamera, map);
                    camera.frameWidth = dis.readInt();
                    camera.frameHeight = dis.readInt();
                    camera.frameCount = dis.readInt();
                    camera.cameraY = dis.readInt();
                    camera.viewY = dis.readInt();
                    camera.mapY = dis.readInt();
                    camera.viewX = dis.readInt();
                    camera.speed = dis.readInt();
                    camera.tileX = dis.readInt();
                    camera.tileY = dis.readInt();
                    camera.minX = dis.readInt();
                    camera.minY = dis.readInt();
                    camera.finished = dis.readBoolean();
                    // The number of pairs read comes from the lengths of checkpoints and
                    // camera.points. The record must hold exactly that many int pairs, in this
                    // order.
                    for (int i = 0; i < checkpoints.length; i++) {
                        checkpoints[i][0] = dis.readInt();
                        checkpoints[i][1] = dis.readInt();
                    }
                    for (int i = 0; i < camera.points.length; i++) {
                        camera.points[i][0] = dis.readInt();
                        camera.points[i][1] = dis.readInt();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                startGame();
                break;
            case 3:
                setupStage();
                break;
            case 4:
                loadMap();
                setScrolling(false);
                break;
            case 5:
                menu = new Menu(layerB, gameCamera, camera);
                loadTiles();
                break;
            case 6:
                // gameCamera is aimed first, because camera.lookAt reads the position back from
                // Viewport.
                gameCamera.lookAt(camera.frameWidth, camera.frameHeight, 80, 80);
                camera.lookAt(Viewport.getX(), Viewport.getY());
                break;
            case 12:
                needsReset = false;
                active = true;
                break;
            default:
                break;
        }
        // offset and active are reset before leaving, so a later load starts again from step 0.
        if (active) {
            offset = 0;
            active = false;
            setScreen((byte)STATE_SCENE);
            return;
        }
        offset++;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 100, Graphics.HCENTER | Graphics.TOP);
        g.fillRect(70, 150, (offset > 10 ? 10 : offset) * 10, 5);
    }
}
