import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends BaseScreen {

    public Stage stage;
    public boolean initialized;
    public Image mapImage;
    public int tick;
    public int frameCount = 0;
    public byte[] mapData;
    public boolean finished;
    public Backdrop backdrop;
    public Image backImage;
    public Avatar avatar;
    public Player camera;
    public Boss boss;
    public Monster[] monsters;
    public Image monsterImage;
    public Animation monsterAnimation;
    public Enemy[] enemies;
    public Image enemyImage;
    public Animation enemyAnimation;
    public Image obstacleImage;
    public Animation obstacleAnimation;
    public Obstacle[] obstacles;
    public Image barrierImage;
    public Animation barrierAnimation;
    public Barrier[] barriers;
    public Bullet[] bulletArray;
    public Image bulletImage;
    public int scrollOffset;
    public int scrollStepY;
    public boolean needsReset = true;
    public int shopStep = 0;
    public int cursorIndex;
    public int[] itemStats;

    public int selected = 0;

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
            g.drawImage(bulletImage, bulletArray[i].x, bulletArray[i].y, 0x21);
            boolean hit = bulletArray[i].checkHit(camera);
            if (hit) {
                g.setColor(0xff0000);
                // Showing the trade prompt and reading key 16 only happen while the bullet touches
                // the player, so the trade command can only be sent in range.
                g.drawString("按#交易", bulletArray[i].x, bulletArray[i].y - 70, 0x11);
                if (pressed((byte) 16)) {
                    sendCommand((byte) 9);
                }
            }
            // The pattern is rolled again on every frame for each active bullet.
            randomizeBullet(bulletArray[i]);
        }
    }

    private static void randomizeBullet(Bullet b) {
        // Entries 0 and 1 are never changed here. From index 2 on, the first value is 1 to 8 and
        // the second is limited to 1 to 3 for values 1 to 3, or 1 to 6 for values 4 to 8.
        for (int t = 2; t < b.pattern.length; t++) {
            b.pattern[t][0] = GameUtil.randomInt(1, 8);
            switch (b.pattern[t][0]) {
                case 1: case 2: case 3:
                    b.pattern[t][1] = GameUtil.randomInt(1, 3);
                    break;
                case 4: case 5: case 6: case 7: case 8:
                    b.pattern[t][1] = GameUtil.randomInt(1, 6);
                    break;
            }
        }
    }

    private void drawTradeMenu(Graphics g) {
        g.setColor(0x515151);
        g.fillRect(2, 54, 236, 66);
        switch (screen) {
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
                                    sendCommand((byte) 3);
                                    shopStep = 0;
                                    // Clearing needsReset stops checkPopup from reopening the
                                    // screen 1 popup after command 3 has been sent.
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
                                    // In screen 5, choice 2 returns before shopStep is reset, so
                                    // the selector stays open.
                                    return;
                                case 3:
                                    closeMenu();
                                    sendCommand((byte) 11);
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
        if (screen == 1 && needsReset) {
            setMode(1);
            drawPopupFrame(g);
            sendCommand((byte) 8);
        }
        // The screen 5 popup keeps showing while subState is 3 and the first barrier is alive.
        // This needs barriers to hold at least one entry.
        if (screen == 5 && subState == 3 && barriers[0].alive) {
            setMode(5);
            drawPopupFrame(g);
            sendCommand((byte) 8);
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

    private void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 258, 240, 62);
        g.drawImage(backImage, 10, 10, 20);
        drawNumber(g, camera.hp, 15, 15);
        g.setColor(0x0000ff);
        // The bar width is 50 times curHp divided by maxHp, in integer math. For example, curHp 30
        // with maxHp 60 gives 25 pixels. A maxHp of 0 would throw.
        g.fillRect(38, 13, (50 * camera.curHp / camera.maxHp), 4);
        g.drawImage(arrowLeft, 5, 315, 0x21);
        g.drawImage(arrowRight, 45, 315, 0x21);
        drawNumber(g, camera.attack, 30, 305);
        drawNumber(g, camera.defense, 70, 305);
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

        if (pressed((byte) 4) || pressed((byte) 10)) {
            equipSelected = true;
        }
        if (pressed((byte) 6) || pressed((byte) 12)) {
            equipSelected = false;
        }
        if (isConfirmed(confirmKey)) {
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
        if (pressed((byte) 18)) {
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

        if (pressed((byte) 4) || pressed((byte) 10)) {
            equipSelected = true;
        }
        if (pressed((byte) 6) || pressed((byte) 12)) {
            equipSelected = false;
        }

        if (isConfirmed(confirmKey)) {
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
        if (pressed((byte) 18)) {
            paintMode = 0;
            bagNotFull = true;
        }
    }

    // --- inventory screen ---
    private void drawInventory(Graphics g) {
        g.drawImage(panelImage, 120, 160, 3);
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

        drawNumber(g, camera.hp, 110, 35);
        drawNumber(g, camera.curHp, 110, 55);
        drawNumber(g, camera.strength, 195, 35);
        drawNumber(g, camera.gold, 195, 55);
        drawNumber(g, camera.agility, 35, 185);
        drawNumber(g, camera.luck, 35, 203);
        drawNumber(g, camera.speed, 35, 221);
        drawNumber(g, camera.wisdom, 35, 239);

        g.setColor(0xffff);
        g.drawRect(5, 91 + selected * 20, 80, 21);

        g.setColor(0x191E6D);
        g.fillRect(109, 111, 93, 146);
        g.drawImage(equipIcon, 2, 315, 0x24);
        g.drawImage(discardIcon, 238, 315, 40);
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

        if (pressed((byte) 2) || pressed((byte) 11)) {
            // scrollOffset moves the cursor inside the window. Only when it reaches 0 does the
            // window itself scroll up through scrollStepY, which stops at 0.
            scrollOffset--;
            if (scrollOffset <= 0) {
                scrollOffset = 0;
                scrollStepY--;
                if (scrollStepY <= 0) {
                    scrollStepY = 0;
                }
            }
        }
        if (pressed((byte) 8) || pressed((byte) 13)) {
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
        if (isConfirmed(confirmKey)) {
            // Combined positions above 5 open the wear panel for a carried item, and the rest open
            // the strip panel for an equipped one. This split assumes that positions 0 to 5 are
            // the equipped slots.
            paintMode = (scrollStepY + scrollOffset > 5) ? 2 : 1;
        }
        if (pressed((byte) 18)) {
            sendCommand((byte) 5);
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
}
