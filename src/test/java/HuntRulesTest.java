import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Rules the quick hunt rests on, played in one hunting scene in order: the clock, a miss, the
 * reload before the scope, and the day ending in the scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HuntRulesTest {
    /**
     * The reload time is 3000 ms divided by the weapon's speed level; speed 3 gives 1000 ms.
     */
    private static int reloadMs;

    /**
     * One scene shared by a-d in name order, so each test starts where the previous one stopped.
     */
    @BeforeClass
    public static void huntingScene() {
        GameDriver.boot(null);
        // With every hint marked as seen, no hint box opens to take the test's keys.
        QuickHuntTest.hintsSeen();
        QuickHuntTest.startQuickHunt();
        QuickHuntTest.waitHunt(108);
        QuickHuntTest.enterScene();
        reloadMs = 3000 / Weapons.getLevelSpeed(Platform.getActiveWeapon());
    }

    /**
     * Runs check up to 100 times, 20 ms apart (about 2 s). A one-element array lets the anonymous
     * Runnable set the flag.
     */
    private static void waitFor(String what, boolean[] done, Runnable check) {
        for (int i = 0; i < 100 && !done[0]; i++) {
            GameDriver.sleep(20);
            check.run();
        }
        assertTrue(what, done[0]);
    }

    @Test
    public void a_clockCountsUpIntoTheNextHour() {
        // At 6:59 one game minute moves the hour to 7. The loop allows up to 3 s and closes any
        // alert that comes up on the way.
        GameClock.setHours(6);
        GameClock.setMinutes(59);
        for (int i = 0; i < 30 && GameClock.getHours() == 6; i++) {
            QuickHuntTest.closeAlert();
            GameDriver.sleep(100);
        }
        assertEquals(7, GameClock.getHours());
        // Minutes start again near 0 in the new hour.
        assertTrue(GameClock.getMinutes() < 5);
    }

    @Test
    public void b_aMissCountsAsAShotAndStartlesTheAnimals() {
        QuickHuntTest.scopeIn();
        // up to the sky, where no animal is
        QuickHuntTest.hold(GameDriver.UP, 2000);
        QuickHuntTest.closeAlert();
        // The shot must raise the miss count by exactly one.
        int empty = GameRunner.getMissCount();
        GameDriver.press(GameDriver.FIRE);
        assertEquals(empty + 1, GameRunner.getMissCount());
        // Bonus index 0 means no kill was counted.
        assertEquals(0, GameRunner.getBonusIndex());
        final Vector animals = QuickHuntTest.animals();
        final boolean[] done = {false};
        // the first scare makes every animal in the scene freeze (or run)
        waitFor("animals freeze", done, new Runnable() {
            public void run() {
                done[0] = true;
                for (int i = 0; i < animals.size(); i++) {
                    Animal a = (Animal) animals.elementAt(i);
                    // Animals no longer active count as settled.
                    done[0] &= !a.isActive() || a.isFrozen() || a.isFleeing();
                }
            }
        });
    }

    @Test
    public void c_aSecondMissSendsThemRunningAndTheScopeWaitsForTheReload() {
        // Waits out the first shot's reload before firing again.
        GameDriver.sleep(reloadMs);
        QuickHuntTest.closeAlert();
        int empty = GameRunner.getMissCount();
        GameDriver.press(GameDriver.FIRE);
        assertEquals(empty + 1, GameRunner.getMissCount());
        Vector animals = QuickHuntTest.animals();
        for (int i = 0; i < animals.size(); i++) {
            Animal a = (Animal) animals.elementAt(i);
            assertTrue(!a.isActive() || a.isFleeing());
        }
        // The left softkey lowers the scope; FIRE must not raise it again until the reload is
        // over.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertFalse(QuickHuntTest.scoped());
        GameDriver.press(GameDriver.FIRE);
        assertFalse("no scope while reloading", QuickHuntTest.scoped());
    }

    @Test
    public void d_theDayEndCountsTheShotsOfTheSceneOnce() {
        // in the scene, or on the map when the fled animals ended it: the new profile's shot
        // count is this scene's
        GameClock.setHours(17);
        GameClock.setMinutes(59);
        QuickHuntTest.waitHunt(112);
        assertTrue(TextBox.active);
        // Exactly the two misses from b and c were shot in this scene.
        assertEquals(2, GameRunner.getHitCount() + GameRunner.getMissCount());
        assertEquals(2, HuntGame.stats[5]);
        assertEquals("both shots are misses", 2, HuntGame.stats[1]);
    }
}
