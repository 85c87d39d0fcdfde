import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game scene: main menu, shop, and core gameplay loop
public final class GameScene extends BaseScreen {
    public Menu menu;
    public Image backImage;
    public int logoFrames;
    public int logoPhase;
    public int splashPhase = 0;
    public boolean isDeath;
    public boolean bagOpen;
    public Board board;
    public Image aboutImage;
    public Image helpImage;
    public Image bgImage;
    public Level currentLevel;
    public Camera camera;
    public Bar layerB;
    public Bar cursorTimer;
    public Bar bossTimer;
    public Image boardImage;
    public Image bannerImage;
    public Image hudImage;
    public Image frameImage;
    public Backdrop backdrop;
    public Backdrop batch;
    public Drop[] enemies;
    public Bird[] birds;
    public Bar goalZone;
    public Bar buyPanel;
    public Bug[] bugs;
    public Blob[] blobs;
    public Effect[] effects;
    public boolean active;
    public Bullet[] bulletArray;
    public int missile;

    public boolean needsReset = true;

    // Game state defaults
    public int panelState = 0;          // panel page: 0=sell, 1=buy
    public int buyState = 0;             // buy sub-state
    public int cursorIndex;          // cursor in item list
    public int sellState = 0;           // sell sub-state
    public String statusMessage;
    public int messageTimer;
    public int[] itemStats;

    // Paint about screen
    private void drawAbout(Graphics g) {
        if(super.isKeyDown((byte) 17))
        {
            super.closeAbout();
            super.changeScreen((byte) 2);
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
        if(super.isKeyDown((byte) 17))
        {
            super.closeHelp();
            super.changeScreen((byte) 2);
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
        if(super.isKeyDown((byte) 17))
        {
            super.changeScreen((byte) 2);
            super.repaint();
            return;
        }

        // Input handling
        if(super.isKeyPressed((byte) 10))
            GameConfig.soundOn = true;
        else
        if(super.isKeyPressed((byte) 12))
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
        drawSprites(g);
        drawStatusBar(g);
        drawItemList(g);
        drawCurrentScene(g);
        drawFrame(g);
        // Triggers run after the world and HUD layers are drawn but before the panel frame and
        // overlay, so those two draw on top of anything the triggers change.
        handleTriggers();
        drawPanelFrame(g);
        drawOverlay(g);
        
        if(super.isKeyDown((byte) 17))
        {
            super.changeScreen((byte) 17);
            super.repaint();
        }
        
        if(super.isKeyDown((byte) 18))
        {
            super.changeScreen((byte) 21);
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
        
        if(super.isKeyDown((byte) 2) || super.isKeyDown((byte) 11))
        {
            // Menu selection wraps in both directions; key codes 2/11 move up and 8/13 move down.
            super.menuIndex--;
            if(super.menuIndex < 0)
                super.menuIndex = super.menuItems.length - 1;
        }
        if(super.isKeyDown((byte) 8) || super.isKeyDown((byte) 13))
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
            byte record[] = GameUtil.loadRecord(true, null, "jihuo");
            // A new game starts only when the stored "jihuo" record exists and its first byte is
            // 77; otherwise control goes to screen 29.
            if(record != null && record[0] == 77)
            {
                resetGameState();
                super.clearScreen();
                super.changeScreen((byte) 4);
            } else
            {
                super.changeScreen((byte) 29);
            }
            break;

        case 1:
            super.clearScreen();
            super.changeScreen((byte) 12);
            break;

        case 2:
            super.changeScreen((byte) 13);
            break;

        case 3:
            super.changeScreen((byte) 14);
            break;

        case 4:
            super.changeScreen((byte) 15);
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
                super.changeScreen((byte) 2);
            }
            break;
        }
    }

    // Flow: logo_0 -> wait -> logo_1 -> wait -> main menu
    private void drawBasicItems(Graphics g) {
    	
    	
    	// Each logo stays for 20 frames, or less if key 14 is pressed. Two phases are shown (0 and
    	// 1), and reaching phase 2 leaves for the menu, so case 2 below is never loaded.
    	if(super.isKeyDown((byte) 14) || logoFrames >= 20)
        {
        	logoFrames=0;
        	logoPhase++;
            if(logoPhase >= 2)
            {if(backImage != null)
            	{	
        	       backImage = null;
            	}
                super.changeScreen((byte) 1);
                super.repaint();
                active = false;
                return;
            } else
            {
                active = false;
            }
        }
        
        // active is cleared whenever the phase advances, so each logo image is loaded exactly once
        // per phase.
        if(!active)
        {
            switch(logoPhase)
            {
            case 0:
                backImage = GameUtil.loadImage("/logo_0.png");
                active = true;
                break;

            case 1:
                backImage = GameUtil.loadImage("/logo_1.png");
                active = true;
                break;

            case 2:
                backImage = GameUtil.loadImage("/logo_2.png");
                active = true;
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
        if(super.isKeyDown((byte) 17))
        {
            resetGameState();
            super.changeScreen((byte) 4);
        }
        if(super.isKeyDown((byte) 18))
        {
        	super.changeScreen((byte) 19);
        }
        
    }

    // Reset to new-game state
    private void resetGameState() {
        needsReset    = true;
        super.stageIndex  = 1;
        super.stageNumber    = 1;
        // Each pair appears to be {type, level}; two starting entries are filled and the four
        // slots of {0,0} are empty, matching the "type 0 is empty" rule used in the shop.
        super.playerSlots     = new int[][] {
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
        if(super.isKeyPressed((byte) 14) || super.isKeyPressed((byte) 5))
        {
            super.textLines = null;
            super.clearText();
            super.changeScreen((byte) 7);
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
            if(super.isKeyDown((byte) 13))
            {
                cursorIndex++;
                // Cursor movement wraps at both ends of the shop slot list, so the list must hold
                // at least one entry.
                if(cursorIndex >= bulletArray[0].slots.length)
                    cursorIndex = 0;
            }
            if(super.isKeyDown((byte) 11))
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
            
            if(super.isKeyDown((byte) 10))
            {
                panelState = 0;
                cursorIndex = 0;
            }
            
            if(super.isKeyDown((byte) 12))
            {
                panelState = 1;
                
            }
            
            if(super.isKeyDown((byte) 18))
            {
                super.changeScreen((byte) 3);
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
                        camera.manaPotions++;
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
            if(super.isKeyDown((byte) 18))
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
            
            // itemStats is recomputed every frame for the highlighted row only; the buy and sell
            // confirm dialogs read it afterwards, so this loop has to run before either of them.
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
    	
    	drawTopBar(g);
    	
    	switch(sellState)
        {
        case 0:
    		if(super.isKeyDown((byte) 13))
            	{
    				cursorIndex++;
                	// Cursor wraps around the carry slots in the same way; this index is later
                	// used directly into camera.inventory when selling.
                	if(cursorIndex >= camera.inventory.length)
                    cursorIndex = 0;
            	}
            	
            	
            	if(super.isKeyDown((byte) 11))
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
            	
            	
            	if(super.isKeyDown((byte) 10))
            	{
            		panelState = 0;
                	cursorIndex = 0;
            	}
            	
            	
            	if(super.isKeyDown((byte) 12))
            	{
            		panelState = 1;
            	}
            	
            	
                if(super.isPressed(super.backKey))
                {
                    super.changeScreen((byte) 3);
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
                    // The sale price is itemStats[0], the value last computed by drawItemDetail
                    // for the buy list, not a value looked up from this inventory slot.
                    camera.addGold(itemStats[0]);
                    statusMessage = "\u5356\u51fa\u6210\u529f";
                   
                }
	        cursorIndex = 0;
	        messageTimer = 20;
	        super.repaint();
	    }

	            
	    // "no" chosen
	            if(super.isKeyDown((byte) 18))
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
}
