import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScreen {  //游戏场景类
	public GameState hero;
	public boolean doorOpen;
	
	public Image backImage;
	public int level;
	public int cutPhase = 0;
	public byte[] mapData;
	public int loopCount;
	public boolean pauseOpen;
	public Level currentLevel;
	public Image[][] tileImages = null;
	public Image backImage2;
	public Image cloudImageA;
	public Image aboutImage;
	public Image helpImage;
	public Image groundImage;
	public Image bgImage;
	public Menu menu;
	public Camera camera;
	public Bar layerA;
	public Bar layerB;
	public Bar cursorTimer;
	public Bar bossTimer;
	public Image bannerImage;
	public Image boardImage;
	public Image flowerImage;
	public Image lightningImage;
	public Backdrop backdrop;
	public Backdrop batch;   //闪电背景
	public Drop[] enemies;
	public Image dropImage;
	public Bar focus;
	public Bird[] birds;
	public Image barImage;
	public Bar buyPanel;
	public Image barFrameImage;
	public Bar checkZone;
	public Image spareImage;
	public Bar goalZone;
	public Bullet2[] actorArray;
	public Bug[] bugs;
	public Image bugImage;
	public Image flashImage;
	public Blob[] blobs;
	public Image blobImage;

	public Bar shotTimer;
	public Boss[] bosses;
	public Image iconImageB;
	public Bar spriteListF;
	public Boss[] barriers;
	public Image effectImage;
	public Projectile[] monsterArray;
	public Bar healthBar;
	public Image gaugeImage;
	public Bar energyBar;
	public Enemy2[] animations;
	public Effect[] effects;
	public Image imgEffect;
	public Bar spriteListI;
	public Image digitImage;
	public Bar bonusBar;
	public Image frameImage;
	public Camera2 gameCamera;
	public Image hudImage;
	public int cameraX;
	public int ammo;
	public int bombs;
	public Bullet[] bulletArray;
	public Image bulletImage;
	public int scrollOffset;
	public int scrollStepY;
	public Image bgImageA;
	public Image bgImageB;
	public static int scrollX;  //背景滚动
	public static int scrollY;
	public int scrollMode = 0;

	private void setupStage() { //初始化场景
		// Attack and defense are rebuilt from the base values every time, so repeat calls do not
		// add the equipment bonuses twice.
		this.camera.attack = this.camera.baseAttack;
		this.camera.defense = this.camera.baseDefense;
		// add the bonuses of every equipped item
		for (int i = 0; i < super.equipment.length; i++) {
			int[] stats = ItemDrop.getStats(super.equipment[i][0], super.equipment[i][1]);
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
		switch (super.equipment[0][0]) {
		case 1:
			this.cursorTimer = null;
			this.groundImage = null;
			if (this.helpImage == null) {
				this.helpImage = GameUtil.loadImage("/daoying.png");
			}
			if (this.bossTimer == null) {
				this.bossTimer = GameUtil.loadBar("/attack_1.dat");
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
				this.bossTimer = GameUtil.loadBar("/attack_1.dat");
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
				this.cursorTimer = GameUtil.loadBar("/ani_gunzi.dat");
			}
			this.boardImage = this.groundImage;
			this.layerB = this.cursorTimer;
			this.menu.attackBar = this.layerB;
			break;
		}
		// Slot 4 item type 7 picks a backdrop effect by level: levels 1-3 use the flower backdrop
		// and higher levels use lightning. Any other item releases both effects. The older effect
		// objects are not nulled when a type 7 item switches between the two.
		switch (super.equipment[4][0]) {
		case 7:
			switch (super.equipment[4][1]) {
			case 1:
			case 2:
			case 3:
				this.flowerImage = GameUtil.loadImage("/daohua.png");
				this.backdrop = new Backdrop(this.gameCamera, this.camera, 41, 25);
				break;
			default:
				this.lightningImage = GameUtil.loadImage("/shandian.png");
				this.batch = new Backdrop(this.gameCamera, this.camera, 41, 205);
				break;
			}
			break;
		default:
			this.lightningImage = null;
			this.batch = null;
			this.backdrop = null;
			this.flowerImage = null;
			break;
		}
	}
	
	/**
	 * ammo and bombs act here as the map width and height handed to Level and Camera2. A
	 * chapter/stage pair not listed keeps the previous values but still loads "/map" + chapter +
	 * stage + ".dat". For chapter 1, stage 2 that file is /map12.dat.
	 */
	private void loadMap() {   //加载地图
		switch (super.chapter) {
		case 1:
			switch (super.stage) {
			case 1:
				Camera2.viewHeight = 208;
				this.ammo = 320;
				this.bombs = 208;
				break;
			case 2:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 3:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 4:
				Camera2.viewHeight = 208;
				this.ammo = 240;
				this.bombs = 208;
				break;
			}
			break;
		case 2:
			switch (super.stage) {
			case 1:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 2:
				Camera2.viewHeight = 208;
				this.ammo = 240;
				this.bombs = 624;
				break;
			case 3:
				Camera2.viewHeight = 208;
				this.ammo = 240;
				this.bombs = 208;
				break;
			}
			break;
		case 3:
			switch (super.stage) {
			case 1:
				Camera2.viewHeight = 208;
				// Only chapter 3 stage 1 resets Camera2.offsetX. The other stages keep whatever
				// value is already there.
				Camera2.offsetX = 0;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 2:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 3:
				Camera2.viewHeight = 208;
				this.ammo = 240;
				this.bombs = 208;
				break;
			}
			break;
		case 4:
			switch ( super.stage) {
			case 1:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 2:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 3:
				Camera2.viewHeight = 208;
				this.ammo = 240;
				this.bombs = 208;
				break;
			}
			break;
		case 5:
			switch ( super.stage) {
			case 1:
				Camera2.viewHeight = 208;
				this.ammo = 240;
				this.bombs = 624;
				break;
			case 2:
				Camera2.viewHeight = 208;
				this.ammo = 640;
				this.bombs = 208;
				break;
			case 3:
				Camera2.viewHeight = 208;
				this.ammo = 320;
				this.bombs = 240;
				break;
			}
			break;
		}
		// The Level has to exist and be loaded before the camera is created from the same size.
		this.currentLevel = new Level(this.bombs, this.ammo);
		this.currentLevel.load( "/map" + super.chapter + super.stage + ".dat");
		this.gameCamera = Camera2.create(this.ammo, this.bombs);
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
		this.spareImage = null;
		this.imgEffect = null;
	}

	private void paintScene(Graphics g){  //绘制场景
		this.currentLevel.scrollTo(Camera2.posX, Camera2.posY);
		g.drawImage(this.bgImageA, 0, Camera2.offsetY, 20);
		this.paintBackground(g);
		// Only the rows and columns the Level reports as visible are drawn. scrollTo above must
		// run first so these bounds match the current camera position.
		for (int row = this.currentLevel.firstRow(); row < this.currentLevel.lastRow(Camera2.bottom()); row++) {
			for (int col = this.currentLevel.firstCol(); col < this.currentLevel.lastCol(Camera2.right()); col++) {
				if( Level.cells[row][col] != -1){
					// Level.cells holds a tile index into the sheet, read row-major with cameraX
					// tiles per row: index 9 with cameraX 4 is row 2, column 1. A -1 cell is
					// skipped and drawn as nothing.
					g.drawImage( this.tileImages[Level.cells[row][col] / this.cameraX][Level.cells[row][col] % this.cameraX], (col + this.currentLevel.colOffset) * 16 +this.currentLevel.pixelOffsetX + Camera2.screenOffsetX(), (row + this.currentLevel.rowOffset) * 16 + this.currentLevel.pixelOffsetY + Camera2.screenOffsetY(), 20);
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
	 * following Camera2.posY. Any other value draws no bgImageB.
	 */
	private void paintBackground(Graphics g) {
		switch (this.scrollMode) {
		case 0:
			// The strip is drawn twice, one copy beside the other, so a 240-pixel-wide background
			// covers the screen while it wraps. With scrollX -250, scrollX % 240 is -10, so copies
			// land at -10 and 230. When scrollY is above 0, nothing is drawn in this mode.
			if (GameScene.scrollX <= 0 && GameScene.scrollY <= 0) {
				g.drawImage(this.bgImageB, GameScene.scrollX % 240 + Camera2.offsetX,
						GameScene.scrollY + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, GameScene.scrollX % 240 + 240 + Camera2.offsetX, GameScene.scrollY + Camera2.offsetY, 20);
			} else if (GameScene.scrollX > 0 && GameScene.scrollY <= 0) {
				// With positive scrollX the second copy goes to the left. With scrollX 250 the
				// copies land at 10 and -230.
				g.drawImage(this.bgImageB, GameScene.scrollX % 240 + Camera2.offsetX, GameScene.scrollY + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, GameScene.scrollX % 240 + -240 + Camera2.offsetX, GameScene.scrollY + Camera2.offsetY, 20);
			}
			break;
		case 1:
			// Four copies spaced 126 pixels apart stack vertically to cover the view. Java's %
			// keeps the sign of posY, so negative positions stack downward and positive ones stack
			// upward. With posY -130 the copies sit at -4, 122, 248 and 374.
			if (Camera2.posY <= 0) {
				g.drawImage(this.bgImageB,
						Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + 126 + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + 252 + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + 378 + Camera2.offsetY, 20);
			} else {
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + -126 + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + -252 + Camera2.offsetY, 20);
				g.drawImage(this.bgImageB, Camera2.backgroundX() + Camera2.offsetX,
						Camera2.posY % 126 + -378 + Camera2.offsetY, 20);
			}
		}
		
	}
	
}
