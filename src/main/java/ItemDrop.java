/**
 * 物品掉落管理类
 * 用于游戏中的物品掉落
 */
public final class ItemDrop
{
    /**
     * 创建物品掉落对象
     * @param owner 场景引用
     * @param player 玩家引用
     */
    public ItemDrop(Viewport viewport, Player player)
    {
        // Only the viewport is stored; the coordinates, type and level all start at zero until the
        // caller assigns them, so a drop must get its base position and item before updatePosition
        // or tryPickUp mean anything.
        this.viewport = viewport;
    }

    /** 物品的屏幕坐标 */
    public int screenX;
    /**
     * Derived, not set directly: updatePosition rewrites both screen coordinates from the base
     * coordinates each time it runs, so values assigned here by hand are lost on the next update.
     */
    public int screenY;
    
    /** 物品的基准坐标 */
    public int baseX;
    /**
     * World position of the drop, fixed while the view scrolls; screenX and screenY are computed
     * from it.
     */
    public int baseY;
    
    /** 物品类型 */
    public int itemType;
    
    /** 物品等级 */
    public int itemLevel;
    
    /** 所属场景 */
    public Viewport viewport;

    /** 物品属性数组 */
    public static int[] itemStats = new int[5];
    
    /**
     * 更新物品位置
     * 根据场景滚动偏移更新物品的实际位置
     */
    public final void updatePosition()
    {
        // Screen position is base position plus the current scroll, the same formula Bee.update
        // uses. Example: baseX 100 with getScrollX() returning -40 gives screenX 60. tryPickUp
        // compares against these screen values, so this must run before tryPickUp in a frame or
        // the pickup test uses the previous frame's position.
        screenX = baseX + Viewport.getScrollX();
        // Vertical position follows the same rule using the vertical scroll.
        screenY = baseY + Viewport.getScrollY();
    }

    /**
     * 获取物品属性
     * @param type 物品类型
     * @param level 物品等级
     * @return 物品属性数组
     */
    public static int[] getItemStats(int type, int level)
    {
        // All five slots are cleared first because itemStats is one static array shared by every
        // call. Without this, a type or level with no matching case would return the previous
        // call's numbers. Callers get the array itself, so values they hold change on the next
        // call.
        itemStats[0] = itemStats[1] = itemStats[2] = itemStats[3] = itemStats[4] = 0;
        // Slot layout used below: index 1 is attack (攻击力), 2 defense (防御力), 3 health (生命值), 4
        // magic (魔法值); index 0 holds a per-item amount that is not labelled here. Negative entries
        // are stored as they are and lower the stat.
        switch (type)
        {
            // Level is ignored for both potions; this one puts 30 in the health slot only.
            case 9: // 血瓶
                itemStats[0] = 200;
                itemStats[1] = 0;
                itemStats[2] = 0;
                itemStats[3] = 30;
                itemStats[4] = 0;
                break;

            // Same shape as the health potion, but the 30 goes into the magic slot.
            case 10: // 魔瓶
                itemStats[0] = 500;
                itemStats[1] = 0;
                itemStats[2] = 0;
                itemStats[3] = 0;
                itemStats[4] = 30;
                break;

            // Blades accept levels 1 to 3; any other level leaves slots 0 and 1 at the zeros set
            // by the clear above.
            case 1: // 刀类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 2000;
                        itemStats[1] = 20;  // 攻击力
                        break;

                    case 2:
                        itemStats[0] = 5000;
                        itemStats[1] = 50;
                        break;

                    case 3:
                        itemStats[0] = 10000;
                        itemStats[1] = 80;
                        break;
                }
                // Blades never carry defense, health or magic, whatever the level.
                itemStats[2] = 0;  // 防御力
                itemStats[3] = 0;  // 生命值
                itemStats[4] = 0;  // 魔法值
                break;

            // Swords also accept levels 1 to 3 and set only slots 0 and 1 in the inner switch.
            case 2: // 剑类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 6000;
                        itemStats[1] = 60;
                        break;

                    case 2:
                        itemStats[0] = 12000;
                        itemStats[1] = 120;
                        break;

                    case 3:
                        itemStats[0] = 11000;
                        itemStats[1] = 110;
                        break;
                }
                itemStats[2] = 0;
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Staves also set slot 2. Levels 1 and 2 give -10 defense, so equipping them lowers
            // defense while raising attack.
            case 3: // 棍类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 10000;
                        itemStats[1] = 80;
                        itemStats[2] = -10;
                        break;

                    case 2:
                        itemStats[0] = 12000;
                        itemStats[1] = 120;
                        itemStats[2] = -10;
                        break;

                    case 3:
                        itemStats[0] = 11000;
                        itemStats[1] = 110;
                        itemStats[2] = 0;
                        break;
                }
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Armour accepts levels 1 to 6; defense rises with level, and level 6 also carries -5
            // attack.
            case 4: // 甲类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 1000;
                        itemStats[1] = 0;
                        itemStats[2] = 10;
                        break;

                    case 2:
                        itemStats[0] = 5000;
                        itemStats[1] = 0;
                        itemStats[2] = 15;
                        break;

                    case 3:
                        itemStats[0] = 8000;
                        itemStats[1] = 0;
                        itemStats[2] = 20;
                        break;

                    case 4:
                        itemStats[0] = 30000;
                        itemStats[1] = 0;
                        itemStats[2] = 25;
                        break;

                    case 5:
                        itemStats[0] = 35000;
                        itemStats[1] = 0;
                        itemStats[2] = 30;
                        break;

                    case 6:
                        itemStats[0] = 40000;
                        itemStats[1] = -5;
                        itemStats[2] = 45;
                        break;
                }
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Boots accept levels 1 to 6 and only ever add defense; attack stays 0.
            case 5: // 靴类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 2000;
                        itemStats[1] = 0;
                        itemStats[2] = 2;
                        break;

                    case 2:
                        itemStats[0] = 5000;
                        itemStats[1] = 0;
                        itemStats[2] = 5;
                        break;

                    case 3:
                        itemStats[0] = 8000;
                        itemStats[1] = 0;
                        itemStats[2] = 8;
                        break;

                    case 4:
                        itemStats[0] = 10000;
                        itemStats[1] = 0;
                        itemStats[2] = 10;
                        break;

                    case 5:
                        itemStats[0] = 12000;
                        itemStats[1] = 0;
                        itemStats[2] = 15;
                        break;

                    case 6:
                        itemStats[0] = 15000;
                        itemStats[1] = 0;
                        itemStats[2] = 20;
                        break;
                }
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Rings mix attack and defense. Level 4 trades 10 defense for 25 attack, and level 5
            // trades 60 attack for 70 defense.
            case 6: // 戒指类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 10000;
                        itemStats[1] = 10;
                        itemStats[2] = 5;
                        break;

                    case 2:
                        itemStats[0] = 10000;
                        itemStats[1] = 8;
                        itemStats[2] = 7;
                        break;

                    case 3:
                        itemStats[0] = 15000;
                        itemStats[1] = 10;
                        itemStats[2] = 15;
                        break;

                    case 4:
                        itemStats[0] = 5000;
                        itemStats[1] = 25;
                        itemStats[2] = -10;
                        break;

                    case 5:
                        itemStats[0] = 8000;
                        itemStats[1] = -60;
                        itemStats[2] = 70;
                        break;

                    case 6:
                        itemStats[0] = 100000;
                        itemStats[1] = 50;
                        itemStats[2] = 50;
                        break;
                }
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Chains follow the ring pattern. Level 5 gives 100 attack at the cost of 60 defense,
            // and level 4 the reverse trade.
            case 7: // 链子类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 12000;
                        itemStats[1] = 5;
                        itemStats[2] = 10;
                        break;

                    case 2:
                        itemStats[0] = 10000;
                        itemStats[1] = 7;
                        itemStats[2] = 8;
                        break;

                    case 3:
                        itemStats[0] = 5000;
                        itemStats[1] = 0;
                        itemStats[2] = 15;
                        break;

                    case 4:
                        itemStats[0] = 8000;
                        itemStats[1] = -10;
                        itemStats[2] = 25;
                        break;

                    case 5:
                        itemStats[0] = 10000;
                        itemStats[1] = 100;
                        itemStats[2] = -60;
                        break;

                    case 6:
                        itemStats[0] = 15000;
                        itemStats[1] = 10;
                        itemStats[2] = 10;
                        break;
                }
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Helmets accept levels 1 to 6 and add defense only.
            case 8: // 盔类
                switch (level)
                {
                    case 1:
                        itemStats[0] = 1000;
                        itemStats[1] = 0;
                        itemStats[2] = 5;
                        break;

                    case 2:
                        itemStats[0] = 5000;
                        itemStats[1] = 0;
                        itemStats[2] = 10;
                        break;

                    case 3:
                        itemStats[0] = 10000;
                        itemStats[1] = 0;
                        itemStats[2] = 15;
                        break;

                    case 4:
                        itemStats[0] = 14000;
                        itemStats[1] = 0;
                        itemStats[2] = 20;
                        break;

                    case 5:
                        itemStats[0] = 10000;
                        itemStats[1] = 0;
                        itemStats[2] = 15;
                        break;

                    case 6:
                        itemStats[0] = 22000;
                        itemStats[1] = 0;
                        itemStats[2] = 30;
                        break;
                }
                itemStats[3] = 0;
                itemStats[4] = 0;
                break;

            // Any other type, including 0, which tryPickUp uses to mark an empty inventory slot,
            // returns all zeros from the clear at the top.
            default:
                break;
        }
        // The shared static array is returned, not a copy; read or copy the values before calling
        // again.
        return itemStats;
    }

    /**
     * 获取物品名称
     * @param type 物品类型
     * @param level 物品等级
     * @return 物品名称
     */
    public static String getItemName(int type, int level)
    {
        // "无" is the fallback for an unknown type or an out-of-range level. Example:
        // getItemName(1, 4) falls through the blade switch untouched and returns "无". Type 0, an
        // empty inventory slot, also yields it.
        String name = "无";
        switch (type)
        {
            // Both potions ignore level, matching getItemStats.
            case 9:
                name = "血瓶";
                break;

            case 10:
                name = "魔瓶";
                break;

            // Each type and level pair here must match the cases in getItemStats. Adding an item
            // to one table but not the other gives either a named item with zero stats or "无" with
            // real stats.
            case 1: // 刀类
                switch (level)
                {
                    case 1:
                        name = "铁刀";
                        break;

                    case 2:
                        name = "斩铁刀";
                        break;

                    case 3:
                        name = "圆月刀";
                        break;
                }
                break;

            case 2: // 剑类
                switch (level)
                {
                    case 1:
                        name = "铜剑";
                        break;

                    case 2:
                        name = "尖突剑";
                        break;

                    case 3:
                        name = "龙凤剑";
                        break;
                }
                break;

            case 3: // 棍类
                switch (level)
                {
                    case 1:
                        name = "钢棍";
                        break;

                    case 2:
                        name = "逆鳞棍";
                        break;

                    case 3:
                        name = "八卦棍";
                        break;
                }
                break;

            // Armour and the types below use levels 1 to 6, while the three weapon types stop at
            // 3.
            case 4: // 甲类
                switch (level)
                {
                    case 1:
                        name = "铜甲";
                        break;

                    case 2:
                        name = "铁甲";
                        break;

                    case 3:
                        name = "白银甲";
                        break;

                    case 4:
                        name = "黄金甲";
                        break;

                    case 5:
                        name = "连环甲";
                        break;

                    case 6:
                        name = "麒麟甲";
                        break;
                }
                break;

            case 5: // 靴类
                switch (level)
                {
                    case 1:
                        name = "铜靴";
                        break;

                    case 2:
                        name = "铁甲靴";
                        break;

                    case 3:
                        name = "白银靴";
                        break;

                    case 4:
                        name = "黄金靴";
                        break;

                    case 5:
                        name = "连环靴";
                        break;

                    case 6:
                        name = "麒麟靴";
                        break;
                }
                break;

            case 6: // 戒指类
                switch (level)
                {
                    case 1:
                        name = "远古环";
                        break;

                    case 2:
                        name = "火龙环";
                        break;

                    case 3:
                        name = "剔骨环";
                        break;

                    case 4:
                        name = "狼牙环";
                        break;

                    case 5:
                        name = "神墓环";
                        break;

                    case 6:
                        name = "永恒环";
                        break;
                }
                break;

            case 7: // 链子类
                switch (level)
                {
                    case 1:
                        name = "虎锐链";
                        break;

                    case 2:
                        name = "圣护链";
                        break;

                    case 3:
                        name = "魔御链";
                        break;

                    case 4:
                        name = "仙影链";
                        break;

                    case 5:
                        name = "王者链";
                        break;

                    case 6:
                        name = "战神链";
                        break;
                }
                break;

            case 8: // 盔类
                switch (level)
                {
                    case 1:
                        name = "铜盔";
                        break;

                    case 2:
                        name = "铁盔";
                        break;

                    case 3:
                        name = "白银盔";
                        break;

                    case 4:
                        name = "黄金盔";
                        break;

                    case 5:
                        name = "连环盔";
                        break;

                    case 6:
                        name = "麒麟盔";
                        break;
                }
                break;

            default:
                break;
        }

        // A name is always returned, never null.
        return name;
    }

    /**
     * 尝试拾取物品
     * @param player 拾取物品的玩家
     * @return 物品栏已满时为 false，否则为 true
     */
    public final boolean tryPickUp(Player player)
    {
        // 获取玩家的碰撞盒
        int[] hitBox = player.getHitBox();
        
        // 检查玩家是否在物品附近
        if (player.playerScreenX + hitBox[0] > this.screenX + 20 ||
            player.playerScreenX + hitBox[2] < this.screenX ||
            player.playerScreenY + hitBox[1] > this.screenY + 20 ||
            player.playerScreenY + hitBox[3] < this.screenY)
        {
            // Out of range also returns true. The result therefore only reports "inventory full",
            // not "picked up"; a caller can tell a pickup by checking that itemType became 0.
            // Worked overlap: item at screenX 100 has a 20-pixel box from 100 to 120. A player at
            // screenX 90 with hitBox[0] -10 and hitBox[2] 10 spans 80 to 100, and touching edges
            // count, so it is in range.
            return true;
        }

        else // 在范围内则尝试拾取
        {
            // Slot scan runs over every inventory row; each row holds type at [0] and level at
            // [1].
            int slot;
            // 检查玩家的物品栏是否有空位
            for (slot = 0; slot < player.inventory.length; ++slot)
            {
                // A slot counts as empty when its type is 0. The scan runs from index 0 upward, so
                // the earliest gap is filled first.
                if (player.inventory[slot][0] == 0)
                {
                    // Type and level are copied together so the slot's pair can be passed straight
                    // to getItemStats and getItemName.
                    player.inventory[slot][0] = this.itemType;
                    player.inventory[slot][1] = this.itemLevel;
                    // Zeroing the drop's type and level turns it into the empty marker, so
                    // getItemName now reports "无" for it and getItemStats gives all zeros.
                    this.itemType = this.itemLevel = 0;
                    // Only one slot is filled per call, because the method returns as soon as it
                    // places the item.
                    return true;
                }
            }
            
            // 物品栏已满
            return false;
        }
    }
}
