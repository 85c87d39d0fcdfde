import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One section of the GameScene class. It covers the loading-progress routine and the
// per-frame drawing of effects, missiles, enemies, bosses, projectiles and traps.
// Members declared in other sections and used here:
//   void startLoad()
//   void finishLoad()
//   void updateScene()
//   void setReady(boolean)
//   void initMenu()
//   void initBackground()
//   void initEnemies()
//   void initBirds()
//   void initEffects()
//   void initDrops()
//   void initBlobs()
//   void initCursor()
//   void initFocus()
//   void initBars()
//   void initBoard()
//   void drawDrops(Graphics)
//   void drawBirds(Graphics)
//   void drawShooters(Graphics)
//   void drawMechs(Graphics)
//   void drawBugs(Graphics)
//   void drawBlobs(Graphics)
//   void drawScore(Graphics graphics, int x, int y)
public final class GameScene extends BaseScreen {

    public Backdrop backdrop;
    public Backdrop batch;

    public GameState hero;
    public Menu menu;

    public Level currentLevel;
    public int level;

    public Enemy[] enemies2;

    public Effect[] effects;

    public Enemy2[] animations;

    public Boss[] barriers;
    public Boss[] bosses;

    public Projectile[] monsterArray;

    public Hazard[] buttons;

    public Drop[] enemies;

    public Bird[] birds;

    public Blob[] blobs;

    public Camera camera;

    public Camera2 gameCamera;

    public boolean dirty;

    public Bar layerB;
    public Bar focus;
    public Bar cursorTimer;
    public Bar energyBar;
    public Bar healthBar;
    public Bar bossTimer;
    public Bar shotTimer;
    public Bar spriteListF;

    public int state = 0;

    public Image flowerImage;
    public Image digitImage;
    public Image boardImage;
    public Image backImage2;
    public Image frameImage;
    public Image flashImage;
    public Image gaugeImage;
    public Image cloudImageA;
    public Image blobImage;
    public Image dropImage;
    public Image missileImage;
    public Image bgImage;
    public Image imgEffect;
    public Image iconImageB;
    public Image aboutImage;

    public byte[] mapData;

    public static int scrollY;
    public static int scrollX;

    // Runs one loading step per call and draws the progress bar.
    private void updateLoading(Graphics g, int screenW, int screenH, int selectedOpId) {
        // Each call runs one step, then advances state by one. The first six steps build the scene
        // in order. Step 4 reads enemies2, which step 0 creates, and step 5 follows the target
        // that step 4 sets. Steps 6 to 11 do no work but still move the bar. At step 12 the scene
        // switches.
        switch (state) {
            case 0:
                // Unlocked before the scene is built so that steps 4 and 5 can move the camera.
                camera.locked = false;

                // The screen size is stored on the base class before any init call, so the init
                // routines and the scrollX choice in step 5 see the new values.
                super.screenW = screenW;
                super.screenH = screenH;

                initBackground();
                initEnemies();
                initBirds();
                initEffects();

                initDrops();
                initBlobs();

                initCursor();
                initFocus();
                initBars();

                initBoard();

                break;
            case 1:
                startLoad();

                finishLoad();

                break;
            case 2:
                updateScene();

                break;
            case 3:
                setReady(false);

                break;
            case 4:

                // The menu is built from layerB, gameCamera and camera, so initBars and the camera
                // setup in step 0 must already have run.
                menu = new Menu(layerB, gameCamera, camera);
                initMenu();

                // The camera aims at the centre-bottom of the enemy whose id matches selectedOpId.
                // For example, posX 100, width 20, posY 50 and height 30 give a target of (110,
                // 80). If several enemies match, the last one wins. If none match, the target
                // keeps whatever value it had before.
                for (int i = 0; i < enemies2.length; i++) {
                    if (enemies2[i].id == selectedOpId) {
                        camera.targetX = enemies2[i].posX + enemies2[i].width / 2;
                        camera.targetY = enemies2[i].posY + enemies2[i].height;

                        camera.level = currentLevel;
                    }
                }

                break;

            case 5:
                // The shared offsets are zeroed before follow so the new position is measured from
                // the origin, not from the last scene.
                Camera2.offsetX = 0;
                Camera2.offsetY = 0;

                // The horizontal scroll starts at 0 when screenW is 2 or 5 and screenH is not 2.
                // Every other size starts at 32.
                scrollX = (super.screenW == 2 && super.screenH != 2) || (super.screenW == 5 && super.screenH != 2) ? 0 : 32;
                scrollY = 0;

                // The camera centres on the target set in step 4. Its position is then copied back
                // from Camera2, so both cameras agree before play starts.
                gameCamera.follow(camera.targetX, camera.targetY, 80, 80);
                camera.setPosition(Camera2.getOffsetX(), Camera2.getOffsetY());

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

            changeScene((byte) 3);
        } else {
            state++;

            g.setColor(0);
            // The clear and the bar use fixed 240 by 320 coordinates, not screenW and screenH.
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
                        animations[i].render(g, missileImage);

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

                        // sprite.index cycles 0, 1, 2 over three 27-pixel rows of flashImage.
                        // Anchor 3 is HCENTER | VCENTER, so the sprite is centred on its point.
                        if (++bosses[i].sprite.index >= 3) {
                            bosses[i].sprite.index = 0;
                        }
                        // The muzzle flash is drawn before render, so the boss body covers it
                        // where they overlap.
                        g.drawRegion(flashImage, 0, bosses[i].sprite.index * 27, 27, 27, 0, bosses[i].sprite.x, bosses[i].sprite.y, 3);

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
                        monsterArray[i].render(g, gaugeImage);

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

                        if (++barriers[i].sprite.index >= 3) {
                            barriers[i].sprite.index = 0;
                        }
                        g.drawRegion(flashImage, 0, barriers[i].sprite.index * 27, 27, 27, 0, barriers[i].sprite.x, barriers[i].sprite.y, 3);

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

}
