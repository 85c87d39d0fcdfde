import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame handlers for the player states of the play screen. Each reads input through
 * isHeld/isPressed and the inherited statusGrid, moves or poses the player object held in camera,
 * then draws it with bannerImage.
 */
public final class GameScene extends BaseScreen {

	public Menu menu;
	public Image bannerImage, frameImage, boardImage, hudImage, barFrameImage, digitImage;
	public Bar layerA, bonusBar, goalZone, checkZone, cursorTimer, bossTimer, buyPanel;
	public Image[][] tileImages = null;
	public Coin[] coins;
	public Monster[] enemies;
	public Blob[] blobs;
	public Bug[] bugs;
	public Boss[] bosses;
	public Hazard[] buttons;
	public int bullets;
	public int bombs;
	public boolean paused;
	public Camera2 gameCamera;
	public int cameraX;
	public int comboCount;
	public Level currentLevel;
	public Camera camera;
	public Backdrop backdrop;
	public Enemy[] enemies2;
	public boolean doorOpen;
	public boolean hasKey;
	public Bullet2[] actorArray;
	public Bullet[] bulletArray;
	public GameState hero;
	public int ammo;
	public Image backImage;
	public Image backImage2;
	public int logoFrames;
	
	
	/**
	 * A stage change is only triggered early in a cycle when the timer is under 120 and facing
	 * right, or late when it is over 120 and facing left. At exactly 120 neither branch fires.
	 */
	private void checkTriggers(Graphics gc) {

		camera.update();
		camera.draw(gc, bannerImage);
		// Every enemy in range is tested. If several match, the last one's stage, row and col win,
		// and setState may be called more than once in a frame.
		for (int i = 0; i < enemies2.length; i++) {
			if (camera.timer < 120 && !camera.facingLeft && enemies2[i].isNear(camera)) {
				// The target is stored before the guards run. A blocked transition still leaves
				// nextStage/nextRow/nextCol overwritten.
				nextStage = enemies2[i].stage;
				nextRow = enemies2[i].row;
				nextCol = enemies2[i].col;
				// Stage 5 row 3 needs doorOpen; without it the game goes to state 25 instead of
				// 10.
				if (nextStage == 5 && nextRow == 3 && !doorOpen) {
					setState((byte) 25);
				} else if (nextStage == 2 && nextRow == 1 && stage == 1 && !coins[0].collected) {
				} else if (nextStage == 3 && nextRow == 1 && stage == 2 && !blobs[0].defeated) {
				} else if (nextStage == 4 && nextRow == 1 && stage == 3 && !bugs[0].defeated) {
				} else {
					// Moving forward from stage 1 to 4 on row 1 needs that stage's coin collected
					// or its guardian defeated. The empty branches block the move silently. Only
					// element 0 of each array is checked.
					if (nextStage == 5 && nextRow == 1 && stage == 4 && !bosses[0].defeated) {
					} else {
						setState((byte) 10);
					}
				}
			}
			if (camera.timer > 120 && camera.facingLeft && enemies2[i].isFar(camera)) {
				nextStage = enemies2[i].stage;
				nextRow = enemies2[i].row;
				nextCol = enemies2[i].col;
				if (nextStage == 5 && nextRow == 3 && !doorOpen) {
					setState((byte) 25);
				} else if (nextStage == 2 && nextRow == 1 && stage == 1 && !coins[0].collected) {
				} else if (nextStage == 3 && nextRow == 1 && stage == 2 && !blobs[0].defeated) {
				} else if (nextStage == 4 && nextRow == 1 && stage == 3 && !bugs[0].defeated) {
				} else {
					if (nextStage == 5 && nextRow == 1 && stage == 4 && !bosses[0].defeated) {
					} else {
						setState((byte) 10);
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
				camera.animateLeft(camera.sprite);
			} else {
				camera.animateRight(camera.sprite);
			}
		} else if (isHeld((byte) 10) || isHeld((byte) 4)) {
			camera.animateLeft(camera.sprite);
		} else if (isHeld((byte) 12) || isHeld((byte) 6)) {
			camera.animateRight(camera.sprite);
		}

		camera.advance();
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
				setState((byte) 23);
			} else {
				// Firing needs hasKey and statusGrid[4][0] equal to 7. statusGrid[4][1] then picks
				// the kind: 3 or less fires a shot for 10 energy, 4 to 6 charges for 20, and
				// anything above 6 does nothing.
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						// The fired flag allows only one shot until something else clears it. With
						// energy 25 one press leaves 15; with 9 nothing happens and no energy is
						// spent.
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(1);
								if (camera.facingLeft) {
									// The shot's sign follows facing. Facing left gives a negative
									// speed with flipped false, and facing right gives a positive
									// speed with flipped true, so the sprite's flip is the
									// opposite of the facing.
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								// The shot starts at the player's x, offset in y by muzzleY, and
								// offset is reset so it begins its travel from zero.
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						// The check for more than 3 repeats the outer branch condition. Charging
						// spends 20 only while charged is false, so holding a charge does not keep
						// draining energy.
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		} else {

			// With no recognised input, fire() runs every frame in this state.
			camera.fire();
		}

		camera.draw(gc, bannerImage);
	}

	private void drawJump(Graphics gc) {

		camera.jump();
		camera.draw(gc, bannerImage);
	}

	private void drawCrouch(Graphics gc) {

		camera.crouch();
		camera.draw(gc, bannerImage);
	}

	private void drawLand(Graphics gc) {

		if (isPressed((byte) 14) || isPressed((byte) 5)) {
			camera.setPose(6);
		} else if (isPressed((byte) 9)) {
			if (!hasKey) {
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(6);
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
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
			// nextAnim is static on Camera. It picks the pose to go to after pose 4 and differs by
			// caller: 10 from falling, 9 from running, 8 from climbing or attacking.
			Camera.nextAnim = 10;
		} else if (isPressed((byte) 9)) {
			if (!hasKey) {
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(4);
								Camera.nextAnim = 10;
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		}

		// An air action costs one of the shared static shotsLeft and resets fallSpeed to 15. Left
		// or right also sets facing and starts moving. At 0 the key press is ignored.
		if (camera.attackPressed) {
			if (isPressed((byte) 11) || isPressed((byte) 2)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
					camera.fallSpeed = 15;
					camera.setPose(8);
				}
			} else if (isPressed((byte) 1)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
					camera.moving = true;
					camera.facingLeft = true;
					camera.fallSpeed = 15;
					camera.setPose(8);
				}
			} else if (isPressed((byte) 3)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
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
				camera.animateLeft(camera.sprite);
			} else {
				camera.animateRight(camera.sprite);
			}
		} else if (isHeld((byte) 10) || isHeld((byte) 4)) {
			camera.animateLeft(camera.sprite);
		} else if (isHeld((byte) 12) || isHeld((byte) 6)) {
			camera.animateRight(camera.sprite);
		}

		// Gravity is added before the ground test, so the probe checks where the player will be
		// this frame, not where they are now.
		camera.fallSpeed += camera.gravity;

		// Landing switches to pose 7 and adds the groundY value at the current position to score,
		// without calling fall() this frame.
		if (currentLevel.isBlocked(Level.groundLayer, camera.posX, camera.posY, camera.posX, camera.posY + camera.fallSpeed)) {
			camera.setPose(7);
			camera.score += currentLevel.groundY(camera.posX, camera.posY);
		} else {
			camera.fall();
		}

		camera.draw(gc, bannerImage);
	}

	private void drawRun(Graphics gc) {

		if (isPressed((byte) 14) || isPressed((byte) 5)) {
			camera.setPose(4);
			Camera.nextAnim = 9;
		} else if (isPressed((byte) 9)) {
			if (!hasKey) {
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(4);
								Camera.nextAnim = 9;
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		}

		if (camera.attackPressed) {
			if (isPressed((byte) 11) || isPressed((byte) 2)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
					camera.fallSpeed = 15;
					camera.setPose(8);
				}
			} else if (isPressed((byte) 1)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
					camera.moving = true;
					camera.facingLeft = true;
					camera.fallSpeed = 15;
					camera.setPose(8);
				}
			} else if (isPressed((byte) 3)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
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
				camera.animateLeft(camera.sprite);
			} else {
				camera.animateRight(camera.sprite);
			}
		} else if (isHeld((byte) 10) || isHeld((byte) 4)) {
			camera.animateLeft(camera.sprite);
		} else if (isHeld((byte) 12) || isHeld((byte) 6)) {
			camera.animateRight(camera.sprite);
		} else if (isHeld((byte) 10) || isHeld((byte) 4)) {
			camera.animateLeft(camera.sprite);
		} else if (isHeld((byte) 12) || isHeld((byte) 6)) {
			camera.animateRight(camera.sprite);
		}

		// Being hurt overrides any pose set earlier in this frame, because it is checked last.
		if (camera.hurt) {
			camera.setPose(10);
		}

		camera.draw(gc, bannerImage);
	}

	private void drawClimb(Graphics gc) {

		if (isPressed((byte) 14) || isPressed((byte) 5)) {
			camera.setPose(4);
			Camera.nextAnim = 8;
		} else if (isPressed((byte) 9)) {
			if (!hasKey) {
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(4);
								Camera.nextAnim = 8;
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		}

		if (camera.attackPressed) {
			if (isPressed((byte) 11) || isPressed((byte) 2)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
					camera.fallSpeed = 15;
					camera.setPose(8);
				}
			} else if (isPressed((byte) 1)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
					camera.moving = true;
					camera.facingLeft = true;
					camera.fallSpeed = 15;
					camera.setPose(8);
				}
			} else if (isPressed((byte) 3)) {
				if (Camera.shotsLeft > 0) {
					Camera.shotsLeft--;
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
				camera.animateLeft(camera.sprite);
			} else {
				camera.animateRight(camera.sprite);
			}
		} else if (isHeld((byte) 10) || isHeld((byte) 4)) {
			camera.animateLeft(camera.sprite);
		} else if (isHeld((byte) 12) || isHeld((byte) 6)) {
			camera.animateRight(camera.sprite);
		}

		camera.hang();

		// A speed strictly between -2 and 2, for example 1 or -1, counts as the top of the swing
		// and switches to pose 9.
		if (camera.fallSpeed < 2 && camera.fallSpeed > -2) {
			camera.setPose(9);
		}

		// tipPoint gives an offset for the current angle; adding posY makes tip[1] an absolute y.
		// The hazard probe sits 16 above it as a single point. A hit stops vertical motion and
		// switches to pose 10.
		camera.tip = layerA.tipPoint(camera.angle);
		camera.tip[1] += camera.posY;

		if (currentLevel.isBlocked(Level.hazardLayer, camera.posX, camera.tip[1] - 16, camera.posX, camera.tip[1] - 16)) {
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
			Camera.nextAnim = 8;
		} else if (isPressed((byte) 9)) {
			if (!hasKey) {
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(4);
								Camera.nextAnim = 8;
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		}

		camera.attack();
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
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(1);
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		} else {

			camera.fire();
		}

		camera.draw(gc, bannerImage);
	}

	private void handleHurt(Graphics gc) {

		if (isHeld((byte) 10) || isHeld((byte) 4)) {
			camera.animateLeft(camera.sprite);

			// Only in phase 2, and only if there is no ground within 5 pixels below, the player
			// drops into pose 10. With no direction held the pose becomes 5.
			if (camera.phase == 2) {
				if (!currentLevel.isBlocked(Level.groundLayer, camera.posX, camera.posY, camera.posX, camera.posY + 5)) {
					camera.setPose(10);
				}
			}
		} else if (isHeld((byte) 12) || isHeld((byte) 6)) {
			camera.animateRight(camera.sprite);

			if (camera.phase == 2) {
				if (!currentLevel.isBlocked(Level.groundLayer, camera.posX, camera.posY, camera.posX, camera.posY + 5)) {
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
				setState((byte) 23);
			} else {
				if (statusGrid[4][0] == 7) {
					if (statusGrid[4][1] <= 3) {
						if (!camera.fired) {
							if (camera.energy >= 10) {
								camera.fired = true;
								camera.setPose(6);
								if (camera.facingLeft) {
									backdrop.speed = -camera.muzzleX;
									backdrop.flipped = false;
								} else {
									backdrop.speed = camera.muzzleX;
									backdrop.flipped = true;
								}
								backdrop.offset = 0;
								backdrop.originX = camera.posX;
								backdrop.originY = camera.posY + camera.muzzleY;

								camera.energy -= 10;
							}
						}
					} else if (statusGrid[4][1] <= 6) {
						if (!camera.charged && statusGrid[4][1] > 3) {
							if (camera.energy >= 20) {
								camera.energy -= 20;
								camera.charged = true;
							}
						}
					}
				}
			}
		}

		// This state uses drawFrame, where every other state calls draw.
		camera.drawFrame(gc, bannerImage);
	}
}
