/*
 * Exercises the skill fired with key 9, on the scene PlayTest.play leaves in 1-1, after start buys
 * it through PaidTest while billing briefly answers paid. Each test wears a necklace {7, level}
 * through the equipment screen with wear, then checks energy and the wave or lightning flags. The
 * tests run in name order, and each relies on the wave state the previous one left. As exercised
 * here, levels 1, 2 and 3 give the wave for 10 energy and level 5 gives the lightning for 20.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The bought skill on key 9: the blade-flower wave and the lightning, by the necklace in slot 4. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillTest {
    static GameScene s;
    static Player c;

    /** In 1-1: the skill bought in the paid store. */
    @BeforeClass
    public static void start() {
        PlayTest.play();
        s = PlayTest.s;
        c = PlayTest.c;
        // PaidTest's helpers act on its own static scene, so it is pointed at this one first.
        PaidTest.s = s;
        SmsBilling.setPaid(true);
        PaidTest.store(2, 23);
        PaidTest.send(27);
        SmsBilling.setPaid(false);
        assertTrue(s.hasKey);
    }

    /** Opens the equipment screen from play. */
    static void equipment() {
        Game.press('0');
        Game.screen(5);
        while (s.statusIndex != 1)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.screen(6);
    }

    /** Leaves the equipment screen for play. */
    static void play() {
        Game.press(Game.RIGHT_SOFT);
        Game.screen(5);
        Game.press(Game.RIGHT_SOFT);
        Game.screen(3);
    }

    /** Wears necklace {7, level} from the bag through the equipment screen and goes back to play. */
    static void wear(int level) {
        // Bag slot 0 is the first bag row of the equipment list, row 6 after the six worn rows.
        c.inventory[0] = new int[] {7, level};
        equipment();
        StatusTest.pick(6);
        Game.until("the wear panel", () -> s.equipPanel == 2, 5000);
        Game.press(Game.FIRE);
        Game.until("the necklace worn", () -> s.equipment[4][0] == 7 && s.equipment[4][1] == level, 5000);
        play();
        PlayTest.stand();
    }

    @Test
    public void a_waveFliesAndHurtsTheEnemyInItsPath() {
        wear(1);
        Bianren b = s.bianrens[0];
        int hp = b.health;
        c.playerX = 100;
        c.facingLeft = false;
        c.energy = 50;
        PlayTest.stand();
        Game.press('9');
        assertEquals(40, c.energy);
        assertTrue(c.waveActive);
        Game.until("the wave's flight", () -> s.wave.offset > 40, 5000);
        Game.until("the bianren hurt", () -> b.health < hp, 5000);
        // Damage is attack minus defence, at least 1; the check at the wave's end shows it struck
        // only once.
        assertEquals(hp - Math.max(1, c.attack - b.defense), b.health);
        Game.until("the wave's end", () -> !c.waveActive, 5000);
        assertEquals("hit once", hp - c.damage, b.health);
    }

    @Test
    public void b_lightningHurtsTheEnemiesOnScreen() {
        wear(5);
        Bianren b = s.bianrens[0];
        c.playerX = 40;
        // Waits for the view to follow so that an enemy moved to x 100 is on screen. Then up to
        // ten bolts, each costing 20 of a refilled 50, are cast until it is hurt.
        Game.until("the view moved", () -> c.playerScreenX == 40, 5000);
        b.x = 100;
        int hp = b.health;
        for (int i = 0; i < 10 && b.health == hp; i++) {
            PlayTest.stand();
            c.energy = 50;
            Game.press('9');
            assertEquals(30, c.energy);
            assertTrue(c.lightningActive);
            Game.until("the bolt's end", () -> !c.lightningActive, 5000);
        }
        assertTrue("struck", b.health < hp);
    }

    @Test
    public void c_tooLittleEnergyOrAWaveInFlightFiresNothing() {
        PlayTest.stand();
        // 19 is one short of the lightning's 20 and 9 is one short of the wave's 10, so neither
        // press takes energy.
        c.energy = 19;
        Game.press('9');
        assertFalse(c.lightningActive);
        assertEquals(19, c.energy);
        wear(3);
        c.energy = 9;
        Game.press('9');
        assertFalse(c.waveActive);
        assertEquals(9, c.energy);
        c.energy = 50;
        c.facingLeft = false;
        Game.press('9');
        assertTrue(c.waveActive);
        PlayTest.stand();
        // A second press while the wave flies leaves energy at 40.
        Game.press('9');
        assertEquals("one wave at a time", 40, c.energy);
        assertTrue(c.waveActive);
    }

    /** The equipment screen's rebuild makes a new wave; one cut short by it must not hold the key. */
    @Test
    public void d_aWaveCutShortByTheRebuildEnds() {
        Game.until("the last wave's end", () -> !c.waveActive, 5000);
        PlayTest.stand();
        c.playerX = 40;
        Game.press('9');
        assertTrue(c.waveActive);
        // Wearing a new necklace rebuilds the wave mid-flight; the old wave must still end so that
        // key 9 fires again.
        wear(2);
        Game.until("the wave's end", () -> !c.waveActive, 5000);
        c.energy = 50;
        Game.press('9');
        assertEquals(40, c.energy);
    }

    /** Taking the necklace off while the wave flies ends the wave; play goes on. */
    @Test
    public void e_takingTheNecklaceOffEndsTheWave() {
        Game.until("the last wave's end", () -> !c.waveActive, 5000);
        PlayTest.stand();
        Game.press('9');
        assertTrue(c.waveActive);
        equipment();
        StatusTest.pick(4);
        Game.until("the take-off panel", () -> s.equipPanel == 1, 5000);
        Game.press(Game.FIRE);
        Game.until("the necklace off", () -> s.equipment[4][0] == 0, 5000);
        play();
        Game.until("the wave's end", () -> !c.waveActive, 5000);
        // From play, the right soft key opens screen 21.
        Game.press(Game.RIGHT_SOFT);
        Game.screen(21);
    }
}
