import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScreen {
	// Fields
	public Trail trail;
	public boolean doorOpen;
	public int counter;
	public byte[] saveData;
	public Enemy2[] enemies2;
	public Image backgroundImage;
	public Image foregroundImage;
	public Minimap minimap;
	public Camera camera;
	public Image board;
	public Image waveImage;
	public Image lightningImage;
	public SpellEffect wave;
	public SpellEffect lightning;
	public Drop[] enemies;
	public Bird[] birds;
	public Coin[] coins;
	public Bullet2[] actorArray;
	public Bug[] bugs;
	public Image overlayImage;
	public Scenery scenery;
	public Image hudImage;
	public Blob[] blobs;
	public Boss[] bosses;
	public Boss[] barriers;
	public Projectile[] monsterArray;
	public Animation[] animations;
	public Effect[] effects;
	public Hazard[] buttons;
	public Bullet[] bulletArray;
	public int selected = 0;

	// Functions
	private void drawMenu(Graphics g) {
		g.drawImage(statusBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		
		for (int i = 0; i < itemSlots.length; i++) {
			drawItem(g, itemSlots[i][0], itemSlots[i][1], itemPositions[i][0] + 32, itemPositions[i][1] + 56);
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
		
		drawNumber(g, camera.attack, 110, 35);
		drawNumber(g, camera.defense, 110, 55);
		drawNumber(g, camera.gold, 195, 35);
		drawNumber(g, camera.score, 195, 55);
		drawNumber(g, camera.potions, 35, 185);
		drawNumber(g, camera.ethers, 35, 203);
		drawNumber(g, camera.bombs, 35, 221);
		drawNumber(g, camera.scrolls, 35, 239);
		
		g.setColor(0xFF0000);
		g.drawImage(leftSoftKeyImage, 2, 315, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(rightSoftKeyImage, 238, 315, Graphics.RIGHT | Graphics.BOTTOM);
		
		g.setColor(0x00FFFF);
		// The highlight box moves 20 px per entry and covers the three rows drawn at y 95, 115 and
		// 135.
		g.drawRect(5, 91 + (selected * 20), 80, 21);
		// Up and down wrap the cursor through 0..2. Input is read inside the draw call, so the
		// cursor moves once per painted frame while a key reads as pressed.
		if (this.isKeyPressed((byte)11) || this.isKeyPressed((byte)2)) {
			selected--;
			if (selected < 0) {
				selected = 2;
			}
		}
		if (this.isKeyPressed((byte)13) || this.isKeyPressed((byte)8)) {
			selected++;
			if (selected > 2) {
				selected = 0;
			}
		}
		if (this.isAnyPressed(super.fireKeys)) {
			// Entry 0 has no action when fire is pressed.
			switch (selected) {
				case 1:
					this.setState((byte)6);
					break;
				case 2:
					// Input is cleared before the state changes so the same press is not seen
					// again by the next state.
					this.resetInput();
					
					this.setState((byte)18);
					break;
			}
		}
		if (this.isKeyPressed((byte)18)) {
			this.resetInput();
			
			this.setState((byte)3);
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
		case 1:g.drawRegion(itemIcons1, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 2:g.drawRegion(itemIcons2, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 3:g.drawRegion(itemIcons3, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 4:g.drawRegion(itemIcons4, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 5:g.drawRegion(itemIcons5, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 6:g.drawRegion(itemIcons6, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 7:g.drawRegion(itemIcons7, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		case 8:g.drawRegion(itemIcons8, 0, (n-1)*20, 20, 20, 0, ix, iy, Graphics.TOP | Graphics.LEFT);
				break;
		// Cases 9 and 10 ignore n and show an icon with a count read from bulletArray[0].ammo, so
		// bulletArray must hold at least one element whenever a slot of kind 9 or 10 is shown.
		case 9:	g.setColor(0xFF0000);
				g.drawImage(itemIcon9, ix, iy+10, Graphics.LEFT | Graphics.VCENTER);
				g.drawString(new StringBuffer().append(this.bulletArray[0].ammo[0][1]).toString(), ix+14, (iy), Graphics.TOP | Graphics.LEFT);
				break;
		case 10:g.setColor(0xFF0000);
				g.drawImage(itemIcon10, ix, iy+10, Graphics.LEFT | Graphics.VCENTER);
				g.drawString(new StringBuffer().append(this.bulletArray[0].ammo[1][1]).toString(), ix+14, (iy), Graphics.TOP | Graphics.LEFT);
				break;
		}
	}
	
	// Save
	private void saveState() {
		// Record layout, read back in this exact order: stage, area, spawn x/y, score, attack,
		// attack level, defense, defense level, gold, map x/y, bombs, scrolls (ints), minimap flag
		// (boolean), then two ints per item slot and two per stored item. Adding, removing or
		// reordering any field breaks older saves and the loader alike.
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		DataOutputStream state = new DataOutputStream(values);

		try {
			state.writeInt(this.stage);
			state.writeInt(this.area);
			state.writeInt(camera.spawnX);
			state.writeInt(camera.spawnY);
			
			state.writeInt(this.camera.score);
			state.writeInt(this.camera.attack);
			state.writeInt(this.camera.attackLevel);
			state.writeInt(this.camera.defense);
			state.writeInt(this.camera.defenseLevel);
			state.writeInt(this.camera.gold);
			
			state.writeInt(camera.mapX);
			state.writeInt(camera.mapY);
			state.writeInt(camera.bombs);
			state.writeInt(camera.scrolls);
			state.writeBoolean(camera.hasMinimap);

			for (int i = 0; i < this.itemSlots.length; i++) {
				state.writeInt(this.itemSlots[i][0]);
				state.writeInt(this.itemSlots[i][1]);
			}

			for (int i = 0; i < camera.storedItems.length; i++) {
				state.writeInt(camera.storedItems[i][0]);
				state.writeInt(camera.storedItems[i][1]);
			}

			// The data stream buffers nothing the byte array can miss only after flush, so the
			// bytes are taken after it.
			state.flush();
			this.saveData = values.toByteArray();

			// Written to the "continue" record before the stream is closed. A failure in any write
			// skips the save and the close; the exception is only printed.
			GameUtil.saveRecord(false, this.saveData, "continue");

			state.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Order sets layering: the minimap first, then the wave, then the lightning on top.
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
				SpellEffect.flash = true;
			} else {
				SpellEffect.flash = false;
			}
			g.drawRegion(lightningImage, 0, camera.lightningFrame * 205, 41, 205, 0, lightning.x, lightning.y, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < this.enemies.length; i++) {
				if (!this.enemies[i].dead) {
					lightning.strike(this.enemies[i]);
				}
			}
			for (int i = 0; i < this.birds.length; i++) {
				if (!this.birds[i].dead) {
					lightning.strike(this.birds[i]);
				}
			}
			for (int i = 0; i < this.coins.length; i++) {
				if (!this.coins[i].dead) {
					lightning.strike(this.coins[i]);
				}
			}
			for (int i = 0; i < this.actorArray.length; i++) {
				if (!this.actorArray[i].dead) {
					lightning.strike(this.actorArray[i]);
				}
			}
			for (int i = 0; i < this.bugs.length; i++) {
				if (!this.bugs[i].dead) {
					lightning.strike(this.bugs[i]);
				}
			}
			for (int i = 0; i < this.blobs.length; i++) {
				if (!this.blobs[i].dead) {
					lightning.strike(this.blobs[i]);
				}
			}
			for (int i = 0; i < this.monsterArray.length; i++) {
				if (!this.monsterArray[i].dead) {
					lightning.strike(this.monsterArray[i]);
				}
			}
			for (int i = 0; i < this.bosses.length; i++) {
				if (!this.bosses[i].dead) {
					lightning.strike(this.bosses[i]);
				}
			}
			for (int i = 0; i < this.barriers.length; i++) {
				if (!this.barriers[i].dead) {
					lightning.strike(this.barriers[i]);
				}
			}
			for (int i = 0; i < this.effects.length; i++) {
				if (!this.effects[i].dead) {
					lightning.strike(this.effects[i]);
				}
			}
			for (int i = 0; i < this.animations.length; i++) {
				if (!this.animations[i].dead) {
					lightning.strike(this.animations[i]);
				}
			}
			for (int i = 0; i < this.buttons.length; i++) {
				if (!this.buttons[i].dead) {
					lightning.strike(this.buttons[i]);
				}
			}
			// Post-increment: the bolt stays up while the timer goes 0..21 and ends on the frame
			// it reads 21, about 22 frames in all.
			if (lightning.timer++ > 20) {
				lightning.timer = 0;
				camera.lightningActive = false;
			}
		}
	}
	// Moves the lightning to one of four random columns
	private void placeLightning() {
		// Columns are 44 px apart and the bolt is 41 px wide, so the four positions span x 0..172
		// without overlapping.
		switch (GameUtil.randomInt(0, 3)) {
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
			// Any value outside 0..3 leaves x and y unchanged from the last frame.
			default:
				return;
		}
		lightning.y = 2;
	}
	private void drawOverlay(Graphics g) {
		if (camera.waveActive) {
			wave.move();
			for (int i = 0; i < this.enemies.length; i++) {
				if (!this.enemies[i].dead) {
					wave.hit(this.enemies[i]);
				}
			}
			for (int i = 0; i < this.birds.length; i++) {
				if (!this.birds[i].dead) {
					wave.hit(this.birds[i]);
				}
			}
			for (int i = 0; i < this.coins.length; i++) {
				if (!this.coins[i].dead) {
					wave.hit(this.coins[i]);
				}
			}
			for (int i = 0; i < this.actorArray.length; i++) {
				if (!this.actorArray[i].dead) {
					wave.hit(this.actorArray[i]);
				}
			}
			for (int i = 0; i < this.bugs.length; i++) {
				if (!this.bugs[i].dead) {
					wave.hit(this.bugs[i]);
				}
			}
			for (int i = 0; i < this.blobs.length; i++) {
				if (!this.blobs[i].dead) {
					wave.hit(this.blobs[i]);
				}
			}
			for (int i = 0; i < this.monsterArray.length; i++) {
				if (!this.monsterArray[i].dead) {
					wave.hit(this.monsterArray[i]);
				}
			}
			for (int i = 0; i < this.bosses.length; i++) {
				if (!this.bosses[i].dead) {
					wave.hit(this.bosses[i]);
				}
			}
			for (int i = 0; i < this.barriers.length; i++) {
				if (!this.barriers[i].dead) {
					wave.hit(this.barriers[i]);
				}
			}
			for (int i = 0; i < this.effects.length; i++) {
				if (!this.effects[i].dead) {
					wave.hit(this.effects[i]);
				}
			}
			for (int i = 0; i < this.animations.length; i++) {
				if (!this.animations[i].dead) {
					wave.hit(this.animations[i]);
				}
			}
			for (int i = 0; i < this.buttons.length; i++) {
				if (!this.buttons[i].dead) {
					wave.hit(this.buttons[i]);
				}
			}
			// Hits are applied before the done check, so targets are still struck on the final
			// frame even though nothing is drawn then.
			if (wave.isDone()) {
				camera.waveActive = false;
				return;
			}
			// mirrored (transform 2) when not facing forward
			if (wave.forward) {
				// Transform 2 in drawRegion mirrors the sprite horizontally.
				g.drawRegion(waveImage, 0, 0, 41, 25, 0, wave.x, wave.y, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawRegion(waveImage, 0, 0, 41, 25, 2, wave.x, wave.y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
	private void drawHud(Graphics g) {
		// The minimap is cleared every frame and refilled from live objects only, so dead ones
		// drop off at once.
		minimap.reset();
		
		if (camera.minimapVisible) {
			for (int i = 0; i < this.enemies.length; i++) {
				if (!this.enemies[i].dead) {
					minimap.add(this.enemies[i]);
				}
			}
			for (int i = 0; i < this.birds.length; i++) {
				if (!this.birds[i].dead) {
					minimap.add(this.birds[i]);
				}
			}
			for (int i = 0; i < this.coins.length; i++) {
				if (!this.coins[i].dead) {
					minimap.add(this.coins[i]);
				}
			}
			for (int i = 0; i < this.actorArray.length; i++) {
				if (!this.actorArray[i].dead) {
					minimap.add(this.actorArray[i]);
				}
			}
			for (int i = 0; i < this.bugs.length; i++) {
				if (!this.bugs[i].dead) {
					minimap.add(this.bugs[i]);
				}
			}
			for (int i = 0; i < this.blobs.length; i++) {
				if (!this.blobs[i].dead) {
					minimap.add(this.blobs[i]);
				}
			}
			for (int i = 0; i < this.monsterArray.length; i++) {
				if (!this.monsterArray[i].dead) {
					minimap.add(this.monsterArray[i]);
				}
			}
			for (int i = 0; i < this.bosses.length; i++) {
				if (!this.bosses[i].dead) {
					minimap.add(this.bosses[i]);
				}
			}
			for (int i = 0; i < this.barriers.length; i++) {
				if (!this.barriers[i].dead) {
					minimap.add(this.barriers[i]);
				}
			}
			for (int i = 0; i < this.effects.length; i++) {
				if (!this.effects[i].dead) {
					minimap.add(this.effects[i]);
				}
			}
			for (int i = 0; i < this.animations.length; i++) {
				if (!this.animations[i].dead) {
					minimap.add(this.animations[i]);
				}
			}
			for (int i = 0; i < this.buttons.length; i++) {
				if (!this.buttons[i].dead) {
					minimap.add(this.buttons[i]);
				}
			}
			// Draw
			minimap.draw(g, board);
		} else {
			minimap.hide();
		}
	}

	// Update

	private void handleTriggers() {
		// Each trigger in enemies2 is tested every frame; more than one match in a frame calls
		// setState for each, and the last one wins.
		for (int i = 0; i < this.enemies2.length; i++) {
			// Left half of the screen, while pressing left
			if (camera.x < 120) {
				if (this.isKeyDown((byte)10) || this.isKeyDown((byte)4)) {
					if (this.enemies2[i].canEnterLeft(camera)) {
						// Targets are stored even when the move is then blocked, so target fields
						// may hold a destination that was never entered.
						this.targetStage = this.enemies2[i].targetStage;
						this.targetArea = this.enemies2[i].targetArea;
						this.targetEntry = this.enemies2[i].targetEntry;

						// This check comes first, so a closed door for stage 5 area 3 always gives
						// state 25, whatever the other conditions.
						if (this.targetStage == 5 && this.targetArea == 3 && !this.doorOpen) {
							this.setState((byte)25);
						} else if (this.stage == 1 && this.targetStage == 2 && this.targetArea == 1 && !this.coins[0].dead) {
							// Blocked until it is defeated
						} else if (this.stage == 2 && this.targetStage == 3 && this.targetArea == 1 && !this.blobs[0].dead) {
							// Blocked until it is defeated
						} else if (this.stage == 3 && this.targetStage == 4 && this.targetArea == 1 && !this.bugs[0].dead) {
							// Blocked until it is defeated
						} else if (this.stage == 4 && this.targetStage == 5 && this.targetArea == 1 && !this.bosses[0].dead) {
							// Blocked until it is defeated
						} else {
							// Moving forward into the next stage's first area waits until the
							// object in slot 0 of the guarding array is dead; these arrays must
							// therefore hold at least one element in those stages.
							this.setState((byte)10);
						}
					}
				}
			}

			// Right half of the screen, while pressing right
			if (camera.x > 120) {
				if (this.isKeyDown((byte)12) || this.isKeyDown((byte)6)) {
					if (this.enemies2[i].canEnterRight(camera)) {
						this.targetStage = this.enemies2[i].targetStage;
						this.targetArea = this.enemies2[i].targetArea;
						this.targetEntry = this.enemies2[i].targetEntry;
						
						// Same gating as the left side; a change to one branch has to be made to
						// both.
						if (this.targetStage == 5 && this.targetArea == 3 && !this.doorOpen) {
							this.setState((byte)25);
						} else if (this.stage == 1 && this.targetStage == 2 && this.targetArea == 1 && !this.coins[0].dead) {
							// Blocked until it is defeated
						} else if (this.stage == 2 && this.targetStage == 3 && this.targetArea == 1 && !this.blobs[0].dead) {
							// Blocked until it is defeated
						} else if (this.stage == 3 && this.targetStage == 4 && this.targetArea == 1 && !this.bugs[0].dead) {
							// Blocked until it is defeated
						} else if (this.stage == 4 && this.targetStage == 5 && this.targetArea == 1 && !this.bosses[0].dead) {
							// Blocked until it is defeated
						} else {
							this.setState((byte)10);
						}
					}
				}
			}
		}
	}
}
