import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 敌人
 */
public final class Bee
{
    /**
     * 创建敌人对象
     * @param sprites 精灵对象
     * @param viewport 视口
     * @param player 玩家
     */
    public Bee(Animation sprites, Viewport viewport, Player player)
    {
        // This local array is built but never stored or read.
        int[][] offsets = new int[][] {{-5, -9},{3, -7}};
        this.detectRange = 80;
        this.range = 150;
        this.movingRight = true;
        this.state = 0;
        // Ten rising damage numbers, all idle (15) until a hit starts one.
        this.scoreOffsets = new int[] {15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
        this.sprites = sprites;
        this.viewport = viewport;
        this.player = player;
    }

    /**
     * 渲染敌人
     * @param graphics 图形对象
     * @param image 图像
     */
    public final void render(Graphics graphics, Image image)
    {
        if (this.isOnScreen())
        {
            this.drawSprite(graphics, image);
        }

        // The frame advances even when the enemy is off screen, so its animation keeps time while
        // hidden.
        this.advanceFrame();
    }

    /**
     * 检查敌人是否在屏幕上
     * @return 是否在屏幕上
     */
    private boolean isOnScreen()
    {
        int[] bounds = this.getFrameBounds();
        // The visible area is treated as 240 by 320 pixels; an enemy counts as on screen if any
        // part of its frame bounds overlaps it.
        return this.screenX + bounds[0] <= 240 &&
               this.screenX + bounds[2] >= 0 &&
               this.screenY + bounds[1] <= 320 &&
               this.screenY + bounds[3] >= 0;
    }

    /**
     * 绘制敌人精灵
     * @param graphics 图形对象
     * @param image 图像
     */
    private void drawSprite(Graphics graphics, Image image)
    {
        try
        {
            this.sprites.drawFrame(graphics, image, this.screenX, this.screenY, this.movingRight, this.paused, this.frameId);
        }
        catch (Exception e)
        {
            // A failed draw is printed and skipped. The frame still advances below.
            e.printStackTrace();
        }
    }

    /**
     * 推进动画帧
     */
    private void advanceFrame()
    {
        // frameTick is a byte, and a delay of at most 127 keeps it from wrapping before it is
        // reset.
        ++this.frameTick;
        // The sprite table holds pairs per frame, so index (frameCounter << 1) + 1 is the delay of
        // the current frame: for frame 2 it reads entry 5.
        if (this.frameTick >= this.sprites.frames[this.spriteSetId][(this.frameCounter << 1) + 1])
        {
            ++this.frameCounter;
            // Wraps back to the first frame after the last one, so the animation loops.
            if (this.frameCounter > this.sprites.frameCounts[this.spriteSetId] - 1)
            {
                this.frameCounter = 0;
            }

            // The frame id is read after the wrap, so it never indexes past the set.
            this.frameId = this.sprites.getFrameId(this.spriteSetId, this.frameCounter);
            this.frameTick = 0;
        }
    }

    /** 精灵对象 */
    private Animation sprites;
    /** 所属场景 */
    private Viewport viewport;
    /** 玩家对象 */
    private Player player;

    /** 帧ID */
    public int frameId;
    /** 精灵集ID */
    public int spriteSetId;
    /** 帧计数器 */
    public int frameCounter;
    /** 帧刻度 */
    public byte frameTick;
    /** 上升的伤害数字 */
    public int[] scoreOffsets;
    /** 帧边界 */
    public int[] frameBounds;
    
    /**
     * health, defense, hitFrame and cloudFrame are not read by the methods of this class.
     */
    public int health = 50;
    /** 接触玩家时传给玩家的数值 */
    public int power = 10;
    public int defense = 5;
    public int hitFrame = 6;
    public int cloudFrame = 5;
    
    /** 检测范围 */
    private int detectRange;
    /** 移动速度 */
    private int speed;
    /** 移动范围 */
    public int range;
    
    /** 屏幕坐标 */
    public int screenX;
    public int screenY;
    
    /** 偏移量 */
    public int offset;
    /** 基准坐标 */
    public int baseX;
    public int baseY;
    
    /** 标志位 */
    public boolean removed;
    public boolean nearPlayer;
    
    /** 状态 */
    public int state;
    
    /** 移动方向 */
    private boolean movingRight;
    /** 暂停标志 */
    private boolean paused;

    /**
     * 获取帧边界
     * @return 帧边界数组
     */
    public final int[] getFrameBounds()
    {
        return this.sprites.getFrameBounds(this.frameId);
    }

    /**
     * 敌人更新
     */
    public final void update()
    {
        // 设置速度：看到玩家且正朝玩家移动时加速
        this.speed = this.canSeePlayer() ? ((!this.movingRight || this.screenX >= this.player.playerScreenX) &&
                                          (this.movingRight || this.screenX < this.player.playerScreenX) ? 2 : 4) : 2;
        
        // 检查是否接近玩家
        if (this.isNearPlayer() && !this.player.busy)
        {
            // 检查是否攻击玩家
            if (this.isAttackingPlayer())
            {
                // 触发战斗事件
                Player.poseWhenHit = this.player.enteredPose;
                // Marking the player busy keeps this and other enemies from hitting again until
                // the player's own logic clears the flag.
                this.player.busy = true;
                // The player is turned to face the enemy: facing right when the enemy is to the
                // right.
                this.player.facingLeft = this.screenX > this.player.playerScreenX ? false : true;
                this.player.takeDamage(this.power);
                this.player.knockbackSteps = 8;
                this.player.setPose(11);
            }
            
            // 移动逻辑
            if (this.movingRight)
            {
                this.offset += this.speed;
                // offset patrols between 0 and range; the check uses >= and <= because a
                // step of 4 can pass the exact limit by a few pixels before the turn.
                if (this.offset >= this.range)
                {
                    this.movingRight = !this.movingRight;
                }
            }
            else
            {
                this.offset -= this.speed;
                if (this.offset <= 0)
                {
                    this.movingRight = !this.movingRight;
                }
            }
        }
        else if (this.movingRight)
        {
            this.offset += this.speed;
            if (this.offset >= this.range)
            {
                this.movingRight = !this.movingRight;
            }
        }
        else
        {
            this.offset -= this.speed;
            if (this.offset <= 0)
            {
                this.movingRight = !this.movingRight;
            }
        }

        // 更新屏幕坐标
        this.screenX = this.baseX + this.offset + Viewport.getScrollX();
        this.screenY = this.baseY + Viewport.getScrollY();
    }

    /**
     * 检查是否能看到玩家
     * @return 是否能看到玩家
     */
    private boolean canSeePlayer()
    {
        int[] hitBox = this.player.getHitBox();
        // This overwrites the shared frameBounds field. getCenterY reads whichever check ran last.
        this.frameBounds = this.sprites.getFrameBounds(this.frameId);
        // Vision is a box: the player must overlap the enemy's rows vertically and lie within
        // detectRange (80) pixels to either side of its current horizontal extent. These tests use
        // world coordinates, not screen ones.
        return this.player.playerY + hitBox[3] >= this.frameBounds[1] + this.baseY &&
               this.player.playerY + hitBox[1] <= this.frameBounds[3] + this.baseY &&
               this.player.playerX + hitBox[2] >= this.frameBounds[0] + this.baseX + this.offset - this.detectRange &&
               this.player.playerX + hitBox[0] <= this.frameBounds[2] + this.baseX + this.offset + this.detectRange;
    }

    /**
     * 检查是否正在攻击玩家
     * @return 是否正在攻击玩家
     */
    private boolean isAttackingPlayer()
    {
        int[] hitBox = this.player.getHitBox();
        this.frameBounds = this.sprites.getFrameBounds(this.frameId);
        return this.player.playerX + hitBox[2] >= this.frameBounds[0] + this.baseX + this.offset &&
               this.player.playerX + hitBox[0] <= this.frameBounds[2] + this.baseX + this.offset &&
               this.player.playerY + hitBox[3] >= this.frameBounds[1] + this.baseY &&
               this.player.playerY + hitBox[1] <= this.frameBounds[3] + this.baseY;
    }

    /**
     * 检查是否靠近玩家
     * @return 是否靠近玩家
     */
    private boolean isNearPlayer()
    {
        int[] hitBox = this.player.getHitBox();
        this.frameBounds = this.sprites.getFrameBounds(this.frameId);
        // Nearness covers the whole patrol strip from baseX to baseX plus range, ignoring the
        // current offset.
        return this.player.playerX + hitBox[2] >= this.frameBounds[0] + this.baseX &&
               this.player.playerX + hitBox[0] <= this.frameBounds[2] + this.baseX + this.range &&
               this.player.playerY + hitBox[3] >= this.frameBounds[1] + this.baseY &&
               this.player.playerY + hitBox[1] <= this.frameBounds[3] + this.baseY;
    }
    
    /**
     * 获取中Y坐标
     * @return 中Y坐标
     */
    public final int getCenterY()
    {
        // frameBounds is only set by the vision and contact checks, so this fails with a null
        // reference if called before update has run once.
        return this.screenY + (this.frameBounds[1] / 2);
    }
}
