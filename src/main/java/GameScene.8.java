import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScreen {

    public Stage stage;
    public boolean skillsEnabled;
    public boolean active;
    public Image frameImage;
    public int counter;
    public int timer;
    public int phase = 0;
    public byte[] data;
    public int selected;
    public boolean visible;
    public Enemy[] enemies2;
    public boolean menuOpen;
    public PlayerData playerData;
    public Image hitImage;
    public Image soldierDeadImage;
    public Image bossDeadImage;
    public Image iconImage;
    public Image moveItemImage;
    public ActorEffect actorEffect;
    public Player player;
    public Bar actorInitList;
    public Bar actorEffectAnim;
    public Image actorImage;
    public Fireball fireball;
    public Drop[] bats;
    public Image batImage;
    public Bar batAnim;
    public Bird[] birds;
    public Image bananaLeafImage;
    public Bar birdAnim;
    public Image guyangImage;
    public Bar coinAnim;
    public Coin[] coins;
    public Image sheImage;
    public Bar snakeAnim;
    public Bullet2[] snakes;
    public Bug[] bugs;
    public Image bugImage;
    public Bar bugAnim;
    public Image bossBulletImage;
    public Blob[] blobs;
    public Image blobImage;
    public Bar blobAnim;
    public Boss[] bosses;
    public Image bossImage;
    public Bar bossAnim;
    public Boss[] bosses2;
    public Image effectImage;
    public Projectile[] skeletons;
    public Bar skeletonAnim;
    public Image gaugeImage;
    public Bar enemy2Anim;
    public Enemy2[] bees;
    public Effect[] effects;
    public Image imgEffect;
    public Bar effectAnim;
    public Image digitImage;
    public Hazard[] hazards;
    public Bar hazardAnim;
    public Image decorImage;
    public Camera camera;
    public Image dropImage;
    public int loadCounter;
    public boolean paused;
    public Bullet[] bulletArray;
    public Image npcImage;
    public int frameCount = 0;
    public Image styleBgA;
    public Image styleBgB;
    // 每个场景设置的背景参数
    public static int Image_type = 5;
    public int scrollMode = 0;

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
        if(isKeyHeld((byte) 10) || isKeyHeld((byte) 4)) {
            player.setAction(2);
        }
        else if(isKeyHeld((byte) 12) || isKeyHeld((byte) 6)) {
            player.setAction(2);
        }
        else if(isKeyHeld((byte) 11) || isKeyHeld((byte) 2)) {
            player.setAction(3);
        }
        else if(isKeyHeld((byte) 13) || isKeyHeld((byte) 8)) {
            player.setAction(0);
        }
        else if(isKeyHeld((byte) 1)) {
            player.facingLeft = true;
            player.moving = true;
            player.setAction(3);
        }
        else if(isKeyHeld((byte) 3)) {
            player.facingLeft = false;
            player.moving = true;
            player.setAction(3);
        }
        else if(isKeyPressed((byte) 14) || isKeyPressed((byte) 5)) {
            player.setAction(6);
        }
        else if(isKeyPressed((byte) 9)) {
            // When skills are off, key 9 only changes state and spends no MP.
            if(!skillsEnabled) {
                // 技能未开启时切换到状态23
                setState((byte) 23);
            } else {
                // 第4格装备为类型7且等级不超过3：发射火球，消耗10
                if(equipSlots[4][0] == 7 && equipSlots[4][1] <= 3 && !player.fireballActive && player.mp >= 10) {
                    player.fireballActive = true;
                    player.setAction(6);
                    // The sign of the fireball speed carries its direction, and rightward is kept
                    // consistent with that sign. It starts from the player's position with the
                    // vertical offset added, and its travelled distance reset to 0.
                    if(player.facingLeft) {
                        fireball.speed = -player.fireballSpeed;
                        fireball.rightward = false;
                    } else {
                        fireball.speed = player.fireballSpeed;
                        fireball.rightward = true;
                    }
                    fireball.travelled = 0;
                    fireball.x = player.x;
                    fireball.y = player.y + player.fireballOffsetY;
                    player.mp -= 10;
                }
                // 等级4到6：开启另一技能，消耗20
                else if(equipSlots[4][0] == 7 && equipSlots[4][1] <= 6 && !player.skillActive && equipSlots[4][1] > 3
                        && player.mp >= 20) {
                    player.mp -= 20;
                    player.skillActive = true;
                }
            }
        }
        else {
            player.stand();
        }

        player.draw(g, actorImage);
    }

    private void drawLoading(Graphics g) {
        // After step 12 sets paused, this frame resets the counter and leaves the loading screen
        // without drawing it.
        if(paused) {
            loadCounter = 0;
            paused = false;
            setState((byte)3);
            return;
        }
        loadStep();
        loadCounter++;

        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 100, Graphics.HCENTER | Graphics.TOP);
        // The bar width is 10 pixels per step, capped at 10 steps. Step 3 draws 30 px, and steps
        // 10 to 12 all draw 100 px.
        g.fillRect(70, 150, 10 * (loadCounter > 10 ? 10 : loadCounter), 5);
    }

    /**
     * 按加载进度分步加载资源，第12步时标记加载完成
     */
    private void loadStep() {
        // Each call runs one step and drawLoading then increments loadCounter. clearAssets
        // therefore runs before loadSceneImages, and tiles and the map load before the enemies.
        // Steps 5 and 7 to 11 do nothing, and step 12 only raises paused. The next frame after
        // that switches to state 3.
        switch(loadCounter) {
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
        if(dropImage == null) {
            dropImage = GameUtil.loadImage("/money.png");
        }
        if(numImage == null) {
            numImage = GameUtil.loadImage("/num.png");
        }
        if(hitImage == null) {
            hitImage = GameUtil.loadImage("/idattacted.png");
        }
        if(hpImage == null) {
            hpImage = GameUtil.loadImage("/hp.png");
        }
        if(mpImage == null) {
            mpImage = GameUtil.loadImage("/mp.png");
        }
        if(moveItemImage == null) {
        	moveItemImage = GameUtil.loadImage("/tiao.png");
        }
        if(soldierDeadImage == null) {
            soldierDeadImage = GameUtil.loadImage("/xiaobingdead.png");
        }

        // Every chapter/section pair sets scrollMode and the static Image_type together with its
        // two background images. Pairs not listed here leave the previous values in place.
        switch(chapter) {
            case 1:
                switch(section){
                    case 1:
                        scrollMode = 0;
                        Image_type = 1;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/kaichang.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 5;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/jiayu.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 5;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/jiayu.png");
                        }            
                        break;
                    case 4:
                        scrollMode = 0;
                        Image_type = 5;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/jiayu.png");
                        }            
                        if(bossDeadImage == null) {
                            bossDeadImage = GameUtil.loadImage("/bossdead.png");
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
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/backzhuzi.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/zhongzhuzi.png");
                        } 
                        break;
                    case 2:
                        scrollMode = 1;
                        Image_type = 5;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/shu.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 2;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/backzhuzi.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/zhongzhuzi.png");
                        }
                        if(bossBulletImage == null) {
                            bossBulletImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(bossDeadImage == null) {
                            bossDeadImage = GameUtil.loadImage("/bossdead.png");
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
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/scrol.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 1;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/scrol.png");
                        }
                        if(decorImage == null) {
                            decorImage = GameUtil.loadImage("/79.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 1;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/scrol.png");
                        }
                        if(bossBulletImage == null) {
                            bossBulletImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(bossDeadImage == null) {
                            bossDeadImage = GameUtil.loadImage("/bossdead.png");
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
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/gongzhong.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 2;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/gongzhong.png");
                        }
                        if(decorImage == null) {
                            decorImage = GameUtil.loadImage("/79.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 2;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/gongdian.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/gongzhong.png");
                        }
                        if(bossBulletImage == null) {
                            bossBulletImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(bossDeadImage == null) {
                            bossDeadImage = GameUtil.loadImage("/bossdead.png");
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
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/shu.png");
                        }
                        break;
                    case 2:
                        scrollMode = 0;
                        Image_type = 1;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/scrol.png");
                        }
                        break;
                    case 3:
                        scrollMode = 0;
                        Image_type = 1;
                        if(styleBgA == null) {
                            styleBgA = GameUtil.loadImage("/back.png");
                        }
                        if(styleBgB == null) {
                            styleBgB = GameUtil.loadImage("/scrol.png");
                        }
                        if(bossBulletImage == null) {
                            bossBulletImage = GameUtil.loadImage("/bullet1.png");
                        }
                        if(bossDeadImage == null) {
                            bossDeadImage = GameUtil.loadImage("/bossdead.png");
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
            // Enemies built further down keep a reference to player, so the actor block must come
            // first. When loadActor is false they reuse the player that already exists.
            if(actorCount > 0 && loadActor) {
                actorInitList = GameUtil.loadAnimation("/ani_actor.dat");
                actorImage = GameUtil.loadImage("/aa.png");
                for(int i = 0; i < actorCount; i++) {
                    player = new Player(actorInitList, camera, playerData);
                    player.x = in.readInt();
                    player.y = in.readInt();
                    player.facingLeft = in.readBoolean();
                    // Camera.focus must run before setViewOffset so that the player picks up the
                    // new offsets. If actorCount is above 1, each record replaces player, and the
                    // last one wins.
                    camera.focus(player.x, player.y, 80, 80);
                    player.setViewOffset(Camera.offsetX(), Camera.offsetY());
                }
                // The actor effect is bound to the player created last in the loop above.
                actorEffect = new ActorEffect(actorEffectAnim, camera, player);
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
                batAnim = GameUtil.loadAnimation("/ani_bird.dat");
                batImage = GameUtil.loadImage("/bianfu.png");
			}
            bats = new Drop[batCount];
            for(int i = 0; i < batCount; i++) {
			bats[i] = new Drop(batAnim, camera, player);
			bats[i].x = in.readInt();
			bats[i].y = in.readInt();
			bats[i].range = in.readInt();
            }
            
            // 读取bianren
            int bianrenCount = in.readInt();
            if(bianrenCount > 0) {
            birdAnim = GameUtil.loadAnimation("/ani_bianren.dat");
                bananaLeafImage = GameUtil.loadImage("/bianren.png");
            }
            birds = new Bird[bianrenCount];
            for(int i = 0; i < bianrenCount; i++) {
			birds[i] = new Bird(birdAnim, camera, player);
			birds[i].x = in.readInt();
			birds[i].y = in.readInt();
			birds[i].range = in.readInt();
            }

            // 读取guyang
            int guyangCount = in.readInt();
            if(guyangCount > 0) {
                coinAnim = GameUtil.loadAnimation("/ani_guyang.dat");    
                guyangImage = GameUtil.loadImage("/guyang.png");
            }
            coins = new Coin[guyangCount];
            for(int i = 0; i < guyangCount; i++) {
                coins[i] = new Coin(coinAnim, camera, player);
                coins[i].x = in.readInt();
                coins[i].y = in.readInt();
                coins[i].range = in.readInt();
            	}

			// 读取传送点
			int portalCount = in.readInt();
            // Portal records hold seven ints in this order: id, type, x, y, destId, destX, destY.
            enemies2 = new Enemy[portalCount];
            for(int i = 0; i < portalCount; i++) {
                enemies2[i] = new Enemy(camera);
			enemies2[i].id = in.readInt();
			enemies2[i].type = in.readInt();
			enemies2[i].x = in.readInt();
			enemies2[i].y = in.readInt();
			enemies2[i].destId = in.readInt();
			enemies2[i].destX = in.readInt();
			enemies2[i].destY = in.readInt();
            }
            
            // 读取jiachong
            int jiachongCount = in.readInt();
            if(jiachongCount > 0) {
            blobAnim = GameUtil.loadAnimation("/ani_jiachong.dat");
           		blobImage = GameUtil.loadImage("/jiachong.png");
            }
            blobs = new Blob[jiachongCount];
            for(int i = 0; i < jiachongCount; i++) {
                blobs[i] = new Blob(blobAnim, camera, player);
			blobs[i].x = in.readInt();
			blobs[i].y = in.readInt();
			blobs[i].range = in.readInt();
            }
            
            // 读取蛇
            int sheCount = in.readInt();
            if(sheCount > 0) {
                snakeAnim = GameUtil.loadAnimation("/ani_she.dat");
                sheImage = GameUtil.loadImage("/she_1.png");
            }
            snakes = new Bullet2[sheCount];
            for(int i = 0; i < sheCount; i++) {
                snakes[i] = new Bullet2(snakeAnim, camera, player);
			snakes[i].x = in.readInt();
			snakes[i].y = in.readInt();
			snakes[i].range = in.readInt();
            }
            
            // 读取骷髅
            int kuloCount = in.readInt();
            if(kuloCount > 0) {
                skeletonAnim = GameUtil.loadAnimation("/ani_kulou.dat");
                effectImage = GameUtil.loadImage("/kulou.png");
            }
            skeletons = new Projectile[kuloCount];
            for(int i = 0; i < kuloCount; i++) {
                skeletons[i] = new Projectile(skeletonAnim, camera, player);
			skeletons[i].x = in.readInt();
			skeletons[i].y = in.readInt();
			skeletons[i].range = in.readInt();
            }

            // 读取蛇Boss，每个附带两条蛇
            int sheBossCount = in.readInt();
            // Each snake boss gets its own pair of summoned snakes. They start at the boss
            // position, and startRange keeps the original range.
            if(sheBossCount > 0) {
                bugAnim = GameUtil.loadAnimation("/ani_she_boss.dat");
                bugImage = GameUtil.loadImage("/she.png");
            }
            bugs = new Bug[sheBossCount];
            for(int i = 0; i < sheBossCount; i++) {
                bugs[i] = new Bug(bugAnim, camera, player);
			bugs[i].x = in.readInt();
			bugs[i].y = in.readInt();
			bugs[i].range = in.readInt();
            snakes = new Bullet2[2];
            // These loads guard against a file with bosses but no regular snakes, which would
            // otherwise leave the animation and image null here.
            if(snakeAnim == null) {
                snakeAnim = GameUtil.loadAnimation("/ani_she.dat");
            }
            if(sheImage == null) {
                sheImage = GameUtil.loadImage("/she_1.png");
            }
            // 将Bullet2数组赋值给Bug对象
            for(int j = 0; j < 2; j++) {
                snakes[j] = new Bullet2(snakeAnim, camera, player);
                snakes[j].x = bugs[i].x;
                snakes[j].y = bugs[i].y;
                snakes[j].range = bugs[i].range;
                snakes[j].startRange = snakes[j].range;
                snakes[j].summoned = true;                
            	}
            	bugs[i].minions = snakes;
            }

            // 读取bosses，每个附带两个骷髅
            int bossCount = in.readInt();
            if(bossCount > 0) {
               bossAnim = GameUtil.loadAnimation("/ani_boss.dat");
                bossImage = GameUtil.loadImage("/boss1.png");
            }
            bosses = new Boss[bossCount];
            for(int i = 0; i < bossCount; i++) {
                bosses[i] = new Boss(bossAnim, camera, player);
                bosses[i].x = in.readInt();
                bosses[i].y = in.readInt();
                bosses[i].range = in.readInt();
                // These bosses use mode 0, and each one gets two skeletons placed 16 px below it.
                bosses[i].setMode(0);
                
                skeletons = new Projectile[2];
                
                // Loaded on demand, as for the snake boss, in case this level has no regular
                // skeletons.
                if(skeletonAnim == null) {
                    skeletonAnim = GameUtil.loadAnimation("/ani_kulou.dat");
                }
                if(effectImage == null) {
                    effectImage = GameUtil.loadImage("/kulou.png");
                }
                for(int j = 0; j < skeletons.length; j++) {
                    skeletons[j] = new Projectile(skeletonAnim, camera, player);
                    skeletons[j].x = bosses[i].x;
                    if(j == 0) {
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

            // 读取bosses2，每个附带两个骷髅和一个guyang
            int bossCount2 = in.readInt();
            if(bossCount2 > 0) {
               bossAnim = GameUtil.loadAnimation("/ani_boss.dat");
                bossImage = GameUtil.loadImage("/boss1.png");
            }
            bosses2 = new Boss[bossCount2];
            for(int i = 0; i < bossCount2; i++) {
                bosses2[i] = new Boss(bossAnim, camera, player);
                bosses2[i].x = in.readInt();
                bosses2[i].y = in.readInt();
                bosses2[i].range = in.readInt();
                // This boss type is marked with kind 1 and mode 2. Its two skeletons sit 32 px
                // below it and its single guyang 48 px below, and all three share the boss range.
                bosses2[i].kind = 1;
                bosses2[i].setMode(2);
                
                skeletons = new Projectile[2];
                
                if(skeletonAnim == null) {
                    skeletonAnim = GameUtil.loadAnimation("/ani_kulou.dat");
                }
                if(effectImage == null) {
                    effectImage = GameUtil.loadImage("/kulou.png");
                }
                for(int j = 0; j < skeletons.length; j++) {
                    skeletons[j] = new Projectile(skeletonAnim, camera, player);
                    skeletons[j].x = bosses2[i].x;
                    if(j == 0) {
                        skeletons[j].y = bosses2[i].y + 32;
                    } else {
                        skeletons[j].y = bosses2[i].y + 32;
                    }
				skeletons[j].range = bosses2[i].range;
				skeletons[j].startRange = bosses2[i].range;
					skeletons[j].summoned = true;
				}
            coins = new Coin[1];
            if(coinAnim == null) {
            			coinAnim = GameUtil.loadAnimation("/ani_guyang.dat");
            }
            if(guyangImage == null) {
		            	guyangImage = GameUtil.loadImage("/guyang.png");
            }
            for(int j = 0; j < coins.length; j++) {
                coins[j] = new Coin(coinAnim, camera, player);
                coins[j].x = bosses2[i].x;
					coins[j].y = bosses2[i].y + 48;
					coins[j].range = bosses2[i].range;
					coins[j].startRange = bosses2[i].range;
					coins[j].summoned = true;
                }
            bosses2[i].minions = skeletons;
            bosses2[i].guards = coins;
                }

            // 读取xiaomifeng
            int xiaomifengCount = in.readInt();
            if(xiaomifengCount > 0) {
                enemy2Anim = GameUtil.loadAnimation("/ani_xiaomifeng.dat");
                gaugeImage = GameUtil.loadImage("/xiaomifeng.png");
            }
            bees = new Enemy2[xiaomifengCount];
            for(int i = 0; i < xiaomifengCount; i++) {
                bees[i] = new Enemy2(enemy2Anim, camera, player);
			bees[i].x = in.readInt();
			bees[i].y = in.readInt();
			bees[i].range = in.readInt();
            }
            
            // 读取douli
            int douliCount = in.readInt();
            if(douliCount > 0) {
                effectAnim = GameUtil.loadAnimation("/ani_douli.dat");
                imgEffect = GameUtil.loadImage("/douli.png");
            }
            effects = new Effect[douliCount];
            for(int i = 0; i < douliCount; i++) {
                effects[i] = new Effect(effectAnim, camera, player);
			effects[i].x = in.readInt();
			effects[i].y = in.readInt();
			effects[i].range = in.readInt();
            }
            
            // 读取piaofu
            int piaofuCount = in.readInt();
            if(piaofuCount > 0) {
                hazardAnim = GameUtil.loadAnimation("/ani_piaofu.dat");
                digitImage = GameUtil.loadImage("/piaofu.png");
            }
            hazards = new Hazard[piaofuCount];
            for(int i = 0; i < piaofuCount; i++) {
                hazards[i] = new Hazard(hazardAnim, camera, player);
			hazards[i].x = in.readInt();
			hazards[i].y = in.readInt();
			// The third int of each piaofu record is still read, so the stream stays aligned with
			// the file.
			in.readInt(); // 第三个值读取后不使用
            }

             // 读取道具数量
             int itemCount = in.readInt();
             itemDrops = new ItemDrop[itemCount];
             for(int i = 0; i < itemCount; i++) {
                 itemDrops[i] = new ItemDrop(camera, player);
                 itemDrops[i].itemType = in.readInt();
                 itemDrops[i].itemLevel = in.readInt();
                 itemDrops[i].baseX = in.readInt();
                 itemDrops[i].baseY = in.readInt();
                 
                 // 根据道具类型加载对应的图片
                 switch(itemDrops[i].itemType) {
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
             	if(npcImage == null) {
             		npcImage = GameUtil.loadImage("/npc.png");
             	}
             }
             // NPC records hold only x and y.
             bulletArray = new Bullet[npcCount];
             for(int i = 0; i < npcCount; i++) {
             	bulletArray[i] = new Bullet(camera);
             	bulletArray[i].x = in.readInt();
             	bulletArray[i].y = in.readInt();
             }
         } catch(Exception e) {
        	 e.printStackTrace();
         }
     }


}
