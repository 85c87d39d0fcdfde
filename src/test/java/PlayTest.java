/*
 * Ordered tests play one game in 1-1, keeping the scene and player in static fields that AreasTest
 * and ItemTest reuse through play, stand, swing and swingAt. Each test leaves the player standing,
 * and later tests depend on where earlier ones leave the player and the enemies: the walking and
 * jumping come before the bianren's touch, and the touch comes before the bianren is killed. The
 * last three tests call Player methods directly to check potions, damage softening and level-up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play in 1-1: walking, jumping, an enemy's touch, the weapon swing, the potion keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static GameScene s;
    static Player c;

    /** Starts a paid new game and pages through the chapter-1 dialogue to the player standing in 1-1. */
    static void play() {
        s = Game.toMenu();
        Game.newGame();
        c = s.player;
        stand();
    }

    static void stand() {
        // Poses 0 and 12 both count as standing.
        Game.until("the player standing", () -> c.pose == 0 || c.pose == 12, 10000);
    }

    /** Swings (from pose 5 or 0) and waits for the swing to end. */
    static void swing() {
        // Waits for pose 0 or 5 before FIRE, then for swinging to clear.
        Game.until("a pose that can swing", () -> c.pose == 0 || c.pose == 5, 5000);
        Game.press(Game.FIRE);
        Game.until("the swing's end", () -> !c.swinging, 5000);
    }

    /** Walks up to the enemy and swings at it until done. */
    static void swingAt(Actor a, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out swinging", System.currentTimeMillis() < end);
            // Steers as AreasTest.cutDown does, but steps only one frame and swings on every pass;
            // the caller's condition ends the loop.
            int d = a.posX - c.playerScreenX;
            if (d > 40 || d < -40 || d < 0 != c.facingLeft)
                Game.hold(d > 0 ? Game.RIGHT : Game.LEFT, 1);
            swing();
        }
    }

    @BeforeClass
    public static void start() {
        play();
    }

    @Test
    public void a_heldKeysWalk() {
        int x = c.playerX;
        // Eight held frames of RIGHT must move the player right and face right; four of LEFT must
        // move left and face left.
        Game.hold(Game.RIGHT, 8);
        assertTrue("walked right", c.playerX > x && !c.facingLeft);
        x = c.playerX;
        Game.hold(Game.LEFT, 4);
        assertTrue("walked left", c.playerX < x && c.facingLeft);
        stand();
    }

    @Test
    public void b_jumpRisesAndLands() {
        int y = c.playerY;
        Game.press(Game.UP);
        // A rise of more than 20 pixels, then pose 9 at the apex.
        Game.until("the rise", () -> c.playerY < y - 20, 5000);
        Game.until("the apex", () -> c.pose == 9, 5000);
        int f = GameConfig.frameCount, len = 0;
        // Adds the delays at the odd indexes of set 9, one run of the apex animation in frames;
        // the apex may last that plus 2.
        for (int i = 1; i < s.playerAnimation.frames[9].length; i += 2)
            len += s.playerAnimation.frames[9][i];
        Game.until("the fall", () -> c.pose != 9, 5000);
        assertTrue("the apex lasts one run of its animation", GameConfig.frameCount - f <= len + 2);
        // Pose 7 is the landing, back at the starting y.
        Game.until("the landing", () -> c.pose == 7, 5000);
        assertEquals(y, c.playerY);
        stand();
    }

    @Test
    public void bb_secondJumpInTheAirOnlyOnceBoughtAndOnlyOnce() {
        int y = c.playerY;
        Game.press(Game.UP);
        Game.until("the apex", () -> c.pose == 9, 5000);
        // UP at the apex before the double jump is bought must not start pose 8.
        Game.press(Game.UP);
        assertTrue("no air jump before it is bought", c.pose != 8);
        stand();
        c.attackPressed = true; // as the store's double jump sets it
        Game.press(Game.UP);
        Game.until("the apex", () -> c.pose == 9, 5000);
        int top = c.playerY;
        // With attackPressed set, the air jump rises more than 10 pixels, and a third UP at the
        // second apex is refused.
        Game.press(Game.UP);
        Game.until("the second rise", () -> c.playerY < top - 10, 5000);
        Game.until("the second apex", () -> c.pose == 9, 5000);
        Game.press(Game.UP);
        assertTrue("one air jump a jump", c.pose != 8);
        stand();
        assertEquals(y, c.playerY);
        c.attackPressed = false;
    }

    @Test
    public void c_enemyTouchHurtsAndPushesBack() {
        int hp = c.health;
        Game.down(Game.RIGHT);
        // Walks right for up to 30 s until pose 11, the hit from the bianren's touch.
        Game.until("the bianren's touch", () -> c.pose == 11, 30000);
        Game.up(Game.RIGHT);
        int x = c.playerX;
        // The hit lowers health, sets busy and keeps the facing; the push then moves the player
        // left.
        assertTrue(c.health < hp && c.busy && !c.facingLeft);
        Game.until("the push away from it", () -> c.playerX < x, 2000);
        Game.until("the hit lock's end", () -> !c.busy, 10000);
    }

    @Test
    public void d_swingHurtsAndKillsTheBianren() {
        Bianren b = s.bianrens[0];
        int gold = c.gold, exp = c.experience, hp = b.health;
        swingAt(b, () -> b.health != hp);
        // Damage is attack minus defense with a floor of 1; e.g. attack 20 against defense 25
        // gives 1.
        assertEquals(Math.max(1, c.attack - b.defense), c.damage);
        assertEquals(hp - c.damage, b.health);
        // The first hit neither kills nor pays gold; with 500 attack the next kill pays gold and
        // experience, and removed follows later.
        assertTrue(!b.dead && c.gold == gold);
        c.attack = 500;
        swingAt(b, () -> b.dead);
        assertTrue(b.health <= 0 && c.gold > gold && c.experience > exp);
        Game.until("the bianren's remains gone", () -> b.removed, 10000);
    }

    @Test
    public void e_potionKeysRestoreAndAreUsedUp() {
        c.health = 40;
        c.healthPotions = 1;
        // Key 7 uses a health potion worth 50 here, so 40 becomes 90; with none left the key
        // changes nothing.
        Game.press('7');
        assertEquals(90, c.health);
        assertEquals(0, c.healthPotions);
        Game.press('7');
        assertEquals("no potion left", 90, c.health);
        c.energy = c.maxEnergy - 20;
        c.energyPotions = 2;
        // STAR uses one energy potion, and energy stops at maxEnergy although it started only 20
        // below.
        Game.press(Game.STAR);
        assertEquals("capped", c.maxEnergy, c.energy);
        assertEquals(1, c.energyPotions);
    }

    @Test
    public void f_contactDamageIsSoftenedByDefenseAndAtLeastOne() {
        int hp = c.health, def = c.defense;
        c.defense = 20;
        // takeDamage(10) costs 5 with defense 20 and still costs 1 with defense 1000.
        c.takeDamage(10);
        assertEquals(hp - 5, c.health);
        c.defense = 1000;
        c.takeDamage(10);
        assertEquals(hp - 6, c.health);
        c.defense = def;
    }

    @Test
    public void g_levelUpRaisesBasesAndKeepsTheEquipment() {
        int lv = c.playerLevel, bonus = c.attack - c.baseAttack, def = c.defense - c.baseDefense;
        // Experience 3 past the threshold raises the level by one, carries the 3 over, sets the
        // next threshold to level * 100 and refills health.
        c.addExperience(c.levelUpExperience - c.experience + 3);
        assertEquals(lv + 1, c.playerLevel);
        assertEquals(3, c.experience);
        assertEquals(c.playerLevel * 100, c.levelUpExperience);
        assertEquals(c.maxHealth, c.health);
        // The equipment bonus, attack and defense above their bases, keeps its size after the
        // bases rise.
        assertEquals(bonus, c.attack - c.baseAttack);
        assertEquals(def, c.defense - c.baseDefense);
        assertTrue(c.levelUpTimer > 0);
    }
}
