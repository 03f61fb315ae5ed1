import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 5: quick hunt (mode 0) from the main menu through area, country, the weapon and gear
 * carousels, the GPS map and the hunting scene (scope, a kill) back to the map, the day end and
 * the results. The static helpers are shared with PauseTest and HuntRulesTest.
 */
public class QuickHuntTest {
    /** Waits until HuntGame is in the given state, closing in-hunt alerts (they hold it) on the way. */
    static void waitHunt(int state) {
        // Waits up to 20 s. The hunt state alone is not enough; the shell must also be at 100 or
        // above.
        long end = System.currentTimeMillis() + 20000;
        while (HuntGame.state != state || GameStateMachine.currentState < 100) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("hunt state " + HuntGame.state + " instead of " + state);
            }
            GameDriver.sleep(20);
            // Alerts are closed only while the shell is in the hunt.
            if (GameStateMachine.currentState >= 100) {
                closeAlert();
            }
        }
        GameDriver.sleep(100);
        closeAlert();
    }

    static void closeAlert() {
        // Up to five OKs, for alerts that open one after another.
        for (int i = 0; i < 5 && MessageBox.active; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
    }

    /** All hints seen (record 16, loaded as at boot): none opens to eat a key or close 112's text. */
    static void hintsSeen() {
        // Eleven flags, one per hint, all set to 1.
        Platform.writeRecord(16, new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
        AlertManager.loadState();
    }

    static void hold(int code, int ms) {
        // Holding the key moves the map cursor or the scope continuously for ms.
        GameEngine.canvas.keyPressed(code);
        GameDriver.sleep(ms);
        GameEngine.canvas.keyReleased(code);
        GameDriver.sleep(40);
    }

    /** Main menu -> area 370 (area 2) -> country 497 (country 1); with two items owned, straight to the map. */
    static void startQuickHunt() {
        GameDriver.choose(570360163);
        GameDriver.waitState(46);
        GameDriver.choose(570360178);
        GameDriver.waitState(47);
        GameDriver.choose(570360305);
    }

    static Vector animals() {
        return GameRunner.pendingContext.hits;
    }

    /** From the map: picks spots until a hunting scene with animals is up. */
    static void enterScene() {
        // Tries up to 10 spots; a scene with no animals is left with the left softkey.
        for (int i = 0; i < 10; i++) {
            GameDriver.press(GameDriver.FIRE);
            waitHunt(109);
            if (animals().size() > 0) {
                return;
            }
            GameDriver.press(GameDriver.SOFT_LEFT);
            waitHunt(108);
        }
        throw new AssertionError("no scene with animals");
    }

    /** Left softkey: scope down, then GPS back to the map; a scene with no animal left goes by itself. */
    static void toMap() {
        for (int i = 0; i < 20 && HuntGame.state == 109; i++) {
            closeAlert();
            // Presses only while the scope is up or animals are still active; otherwise it waits
            // for the scene to close by itself.
            if (scoped() || GameRunner.countActiveUnits() > 0) {
                boolean wasScoped = scoped();
                GameDriver.press(GameDriver.SOFT_LEFT);
                // The press lowers the scope, unless an alert came up instead.
                assertTrue("scope down", !wasScoped || !scoped() || MessageBox.active);
            }
            GameDriver.sleep(300);
        }
        waitHunt(108);
    }

    static boolean scoped() {
        // The highlight is on while the scope is down.
        return !Platform.isHighlightOn();
    }

    static void scopeIn() {
        for (int i = 0; i < 10 && !scoped(); i++) {
            closeAlert();
            GameDriver.press(GameDriver.FIRE);
        }
        assertTrue("scope up", scoped());
    }

    /** Pans and tilts the scope until the animal is under the cross; false when it is gone. */
    static boolean aim(Animal a) {
        for (int n = 0; n < 200 && a.isActive(); n++) {
            closeAlert();
            if (a.isBlockedAt(Platform.getAimX(), Platform.getAimY())) {
                return true;
            }
            // Wraps the pan into -360..359 for the shorter way round; with target 10 and aim 700,
            // (-690 % 720 + 1080) % 720 - 360 = 30, so the scope pans right by 30.
            int dx = ((a.getMapWidth() - Platform.getAimX()) % 720 + 1080) % 720 - 360;
            // The vertical target is the mean of getMapHeight() and getTileCount().
            int dy = (a.getMapHeight() + a.getTileCount()) / 2 - Platform.getAimY();
            // Tilts first until within 2, then pans. The key is held 8 ms per unit, capped at 200
            // ms for tilting and 300 ms for panning.
            if (Math.abs(dy) > 2) {
                hold(dy < 0 ? GameDriver.UP : GameDriver.DOWN, Math.min(200, Math.abs(dy) * 8));
            } else {
                hold(dx < 0 ? GameDriver.LEFT : GameDriver.RIGHT, Math.min(300, Math.abs(dx) * 8));
            }
        }
        return false;
    }

    /** Shoots the nearest live animal that is within the weapon's range; returns it once killed. */
    static Animal killOne() {
        for (int tries = 0; tries < 20; tries++) {
            Animal best = null;
            for (int i = 0; i < animals().size(); i++) {
                Animal a = (Animal) animals().elementAt(i);
                // Among live animals in range, picks the one with the largest getTileCount().
                if (a.isActive() && GameRunner.computeRange(a) <= Platform.getAccuracy()
                        && (best == null || a.getTileCount() > best.getTileCount())) {
                    best = a;
                }
            }
            if (best == null) {
                return null;
            }
            int kills = GameRunner.getBonusIndex();
            if (aim(best) && !MessageBox.active) {
                GameDriver.press(GameDriver.FIRE);
                // A kill raises the bonus index by exactly one. After a miss the test waits out
                // the reload before aiming again.
                if (GameRunner.getBonusIndex() == kills + 1) {
                    return best;
                }
                GameDriver.sleep(3000 / Weapons.getLevelSpeed(Platform.getActiveWeapon()));
            }
        }
        return null;
    }

    @Test
    public void quickHuntKillsAnAnimalAndEndsTheDay() {
        GameDriver.boot(null);
        hintsSeen();
        // With a third weapon and a second gear item owned, the quick hunt shows the carousels
        // instead of going straight to the map.
        Platform.buyWeapon(2);
        Platform.buyGear(2);
        int money = Platform.getMoney();
        startQuickHunt();
        // three weapons owned: the two-slot carousel; second slot moved on to the next weapon
        GameDriver.waitState(49);
        assertTrue(Carousel.active);
        // DOWN moves to the second slot, and RIGHT steps it on to weapon 1.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, Carousel.getSelected(1));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(50);
        assertTrue(Carousel.active);
        GameDriver.press(GameDriver.FIRE);
        waitHunt(108);
        assertEquals(6, GameClock.getHours());
        int x = Platform.pointerX();
        hold(GameDriver.RIGHT, 300);
        assertTrue("map cursor moves", Platform.pointerX() > x);
        // key 1 marks the cursor's spot; the first mark still counts once a second one is set
        Platform.setPointerX(40);
        Platform.setPointerY(100);
        // Marks the first spot; the second '1' below marks another one.
        GameDriver.press('1');
        Platform.setPointerX(120);
        Platform.setPointerY(160);
        GameDriver.press('1');
        assertTrue("first mark kept", StageScreen.isNearMark(40, 100));
        // with an animal under the cursor, the map's timer (2) runs down instead of restarting
        Actor target = ((Actor[]) GalleryTest.field(StageScreen.class, null, "targets"))[0];
        // Keeps the cursor on the target for 60 * 25 ms = 1.5 s. Timer 2 must then be more than
        // 500 ms below its period.
        for (int i = 0; i < 60; i++) {
            Platform.setPointerX(target.getX());
            Platform.setPointerY(target.getY());
            GameDriver.sleep(25);
        }
        int left = ((int[]) GalleryTest.field(Platform.class, null, "timerLeft"))[2];
        assertTrue("timer runs: " + left, left < ((int[]) GalleryTest.field(Platform.class, null, "timerPeriod"))[2] - 500);

        Animal killed = null;
        // a spot keeps its scene's animals: each retry picks a new spot
        for (int round = 0; round < 8 && killed == null; round++) {
            enterScene();
            scopeIn();
            // key 1 in the scope takes up the second weapon, and again the first
            assertEquals(0, Platform.getActiveWeapon());
            GameDriver.press('1');
            assertEquals(1, Platform.getActiveWeapon());
            GameDriver.press('1');
            killed = killOne();
            if (killed == null) {
                toMap();
                hold(GameDriver.LEFT, 300);
            }
        }
        assertNotNull("an animal killed", killed);
        assertTrue(killed.isOver());
        int score = GameRunner.getScore();
        assertTrue(score > 0);
        HuntRecord record = GameRunner.getResults()[0];
        assertEquals(killed.getWeight(), record.weight);
        String label = (String) GalleryTest.field(GameRunner.class, null, "hoverText");
        assertTrue("the scope's label shows the weight: " + label, label.endsWith(" " + killed.getWeight()));
        // With a single kill, the score equals the record's points.
        assertEquals(score, record.totalPoints);
        // scope down, then the GPS key (or, with no animal left, the scene itself) goes back to the map
        toMap();
        assertEquals(1, HuntGame.getBonusCount());
        assertEquals(score, HuntGame.score);

        // evening: the day ends at 18:00, then the day's trophies and the results
        GameClock.setHours(17);
        GameClock.setMinutes(59);
        waitHunt(112);
        assertTrue("day-end text, " + GameStateMachine.currentState + " " + MessageBox.active, TextBox.active);
        GameDriver.press(GameDriver.FIRE);
        waitHunt(118);
        assertTrue(ResultMenu.active);
        GameDriver.press(GameDriver.FIRE);
        waitHunt(113);
        assertTrue(TextBox.active);
        // The results add the day's score to the money.
        assertEquals(money + score, Platform.getMoney());
        // The new record is the first trophy kept for its animal.
        assertEquals(record, HuntGame.getTrophies(record.animalId)[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
    }
}
