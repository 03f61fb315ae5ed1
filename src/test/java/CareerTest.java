/*
 * Drives career mode through the game's own menus and keys, one scenario per test, on a single
 * booted game run in name order, so each test starts at the main menu (18) and inherits the saves
 * the one before it left. The helpers split the path: newGame walks the menus to the day info,
 * playDay forces the day to end by setting the clock and writes HuntGame.score before confirming,
 * and waitHunt polls the hunt state. The order matters: b needs the saved game a leaves, and d
 * plays country 2, which c unlocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 6: career mode 2 (51-53, 112-119). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    static final int CAREER = 570360092, NEW_GAME = 570360109, CONTINUE = 570360332, YES = 570360297, NO = 570360280;
    static final int COUNTRY0 = 570360357, COUNTRY2 = 570360096, MAIN_MENU = 570360103;

    /**
     * A single boot serves every test, so records, unlocks and the saved game carry over from one
     * test to the next.
     */
    @BeforeClass
    public static void boot() {
        GameDriver.boot(null);
    }

    /**
     * Waits up to 20 s. HuntGame.state counts only while currentState is 100 or above, so both
     * conditions must hold together.
     */
    static void waitHunt(int state) {
        long end = System.currentTimeMillis() + 20000;
        while (GameStateMachine.currentState < 100 || HuntGame.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("hunt state " + HuntGame.state + " instead of " + state);
            }
            GameDriver.sleep(20);
        }
        GameDriver.sleep(100);
    }

    /** Fire, after closing an in-hunt alert if one is up. */
    static void confirm() {
        // This loop has no timeout, so it spins for as long as an alert stays up.
        while (MessageBox.active) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    /** Main menu -> career -> new game (no saved game) -> country -> hunting-day info. */
    static void newGame(int country) {
        GameDriver.choose(CAREER);
        GameDriver.waitState(51);
        GameDriver.choose(NEW_GAME);
        GameDriver.waitState(47);
        GameDriver.choose(country);
        GameDriver.waitState(53);
    }

    /** Day info -> map (alert closed) -> clock to 17:59 -> day end (112) -> 118 (no trophies) -> 113, score set, confirmed. */
    static void playDay(int score) {
        GameDriver.press(GameDriver.FIRE);
        waitHunt(108);
        // Gives an alert time to come up before the loop below closes it.
        GameDriver.sleep(1300);
        while (MessageBox.active) {
            GameDriver.press(GameDriver.FIRE);
        }
        // At 17:59 the clock reaches the day's end by itself, which moves the hunt to 112.
        GameClock.setHours(17);
        GameClock.setMinutes(59);
        waitHunt(112);
        confirm();
        waitHunt(113);
        assertEquals(118, GameStateMachine.currentState);
        // The test picks the day's outcome here: the target score advances the day, and anything
        // below it leads to the retry prompt (119), as test c shows.
        HuntGame.score = score;
        confirm();
        GameDriver.sleep(300);
    }

    /**
     * Manhattan distance from the actor to the pointer, used in test e to pick the nearest marker.
     */
    static int dist(Actor t) {
        return Math.abs(t.getX() - Platform.pointerX()) + Math.abs(t.getY() - Platform.pointerY());
    }

    /**
     * Reads ChoiceDialog's private static items by reflection, so the length is the number of rows
     * in the open menu.
     */
    static String[] rows() {
        return (String[]) GalleryTest.field(ChoiceDialog.class, null, "items");
    }

    /**
     * Pause (31), main menu, then YES on the prompt (32) brings the game back to 18.
     */
    static void pauseToMenu() {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitState(31);
        GameDriver.choose(MAIN_MENU);
        GameDriver.waitState(32);
        GameDriver.choose(YES);
        GameDriver.waitState(18);
    }

    @Test
    public void a_newGameDayEndSaveAndContinue() {
        // In country 0 a new career starts on day 1 of area 2. Reaching the target saves day 2,
        // and CONTINUE later restores that same day and area.
        newGame(COUNTRY0);
        assertTrue(TextBox.active);
        assertEquals(1, HuntGame.getDay());
        assertEquals(2, HuntGame.area);
        playDay(HuntGame.getTargetScore());
        GameDriver.waitState(53);
        assertEquals(2, HuntGame.getDay());
        assertTrue(HuntGame.hasSavedGame());
        GameDriver.press(GameDriver.FIRE);
        waitHunt(108);
        pauseToMenu();
        GameDriver.choose(CAREER);
        GameDriver.waitState(51);
        // With a saved game the career menu has two rows, CONTINUE and NEW_GAME.
        assertEquals(2, rows().length);
        GameDriver.choose(CONTINUE);
        GameDriver.waitState(53);
        assertEquals(2, HuntGame.getDay());
        assertEquals(2, HuntGame.area);
        GameDriver.press(GameDriver.FIRE);
        waitHunt(108);
        pauseToMenu();
    }

    @Test
    public void b_newGameAsksFirstWhenSaved() {
        GameDriver.choose(CAREER);
        GameDriver.waitState(51);
        GameDriver.choose(NEW_GAME);
        // Because a saved game exists, NEW_GAME asks first (52). NO keeps the save, and YES
        // deletes it before the country picker (47).
        GameDriver.waitState(52);
        GameDriver.choose(NO);
        GameDriver.waitState(51);
        assertTrue(HuntGame.hasSavedGame());
        GameDriver.choose(NEW_GAME);
        GameDriver.waitState(52);
        GameDriver.choose(YES);
        GameDriver.waitState(47);
        assertFalse(HuntGame.hasSavedGame());
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(51);
        // no saved game: only the new-game row
        assertEquals(1, rows().length);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
    }

    @Test
    public void c_daysRetryAreaUnlocksAndGameOver() {
        // Worked sequence in country 0: day 1 below target, retry, day 1 again; a pass gives day 2
        // of area 2; one more pass moves to area 0, day 1, which also sets byte 0 of record 11.
        assertFalse(HuntGame.isCountryUnlocked(2));
        newGame(COUNTRY0);
        // below the target: retry the same day
        playDay(HuntGame.getTargetScore() - 1);
        waitHunt(119);
        GameDriver.choose(YES);
        GameDriver.waitState(53);
        assertEquals(1, HuntGame.getDay());
        playDay(HuntGame.getTargetScore());
        GameDriver.waitState(53);
        assertEquals(2, HuntGame.getDay());
        assertEquals(2, HuntGame.area);
        assertFalse(HuntGame.isAreaUnlocked(0));
        // past the area's days: the next area of the sequence, unlocked and saved
        playDay(HuntGame.getTargetScore());
        GameDriver.waitState(53);
        assertEquals(1, HuntGame.getDay());
        assertEquals(0, HuntGame.area);
        assertTrue(HuntGame.isAreaUnlocked(0));
        assertEquals(1, Platform.readRecord(11)[0]);
        // the cheat's way to the area's last day
        HuntGame.day = HuntGame.getDaysInArea();
        playDay(HuntGame.getTargetScore());
        GameDriver.waitState(53);
        assertEquals(4, HuntGame.area);
        HuntGame.day = HuntGame.getDaysInArea();
        playDay(HuntGame.getTargetScore());
        // After the last area (area 4 here) the hunt goes to 116: the save is cleared and country
        // 2 is unlocked, with byte 2 of record 12 set.
        waitHunt(116);
        assertFalse(HuntGame.hasSavedGame());
        assertTrue(HuntGame.isCountryUnlocked(2));
        assertEquals(1, Platform.readRecord(12)[2]);
        confirm();
        GameDriver.waitState(18);
    }

    @Test
    public void d_unlockedCountryPlaysAndRetryNoEndsAtMenu() {
        // Country 2 is playable only because test c unlocked it. A score of 0 brings the retry
        // prompt, and NO there ends at the menu without a save.
        newGame(COUNTRY2);
        assertEquals(2, HuntGame.getCountry());
        playDay(0);
        waitHunt(119);
        GameDriver.choose(NO);
        GameDriver.waitState(18);
        assertFalse(HuntGame.hasSavedGame());
    }

    @Test
    public void e_trophiesOfTheDayAreShownAndKept() {
        newGame(COUNTRY0);
        GameDriver.press(GameDriver.FIRE);
        waitHunt(108);
        GameDriver.sleep(1300);
        while (MessageBox.active) {
            GameDriver.press(GameDriver.FIRE);
        }
        // cursor onto the nearest resting marker, pick the spot, shoot; again if the scene empties
        int r = ((Integer) GalleryTest.field(StageScreen.class, null, "touchRadius")).intValue() / 2;
        long end = System.currentTimeMillis() + 120000;
        // Gives up after 120 s. Each pass acts only once, rechecking the whole state after every
        // press.
        while (GameRunner.getScore() == 0 && System.currentTimeMillis() < end) {
            Actor[] targets = (Actor[]) GalleryTest.field(StageScreen.class, null, "targets");
            Actor t = null;
            for (int i = 0; i < targets.length; i++) {
                // Only markers that are not moving are chosen, so the pointer does not chase a
                // moving target.
                if (targets[i] != null && !targets[i].isMoving() && (t == null || dist(targets[i]) < dist(t))) {
                    t = targets[i];
                }
            }
            // The scope (109) is checked first: while units remain, shootOne aims and fires; when
            // the scene is empty, SOFT_LEFT leaves it and the loop looks for another marker.
            if (HuntGame.state == 109 && GameRunner.countActiveUnits() > 0) {
                GalleryTest.shootOne();
            } else if (HuntGame.state == 109) {
                GameDriver.press(GameDriver.SOFT_LEFT);
            } else if (MessageBox.active) {
                GameDriver.press(GameDriver.FIRE);
            } else if (HuntGame.state != 108 || t == null) {
                GameDriver.sleep(50);
            } else if (Math.abs(t.getX() - Platform.pointerX()) >= r) {
                GameDriver.press(t.getX() > Platform.pointerX() ? GameDriver.RIGHT : GameDriver.LEFT);
            } else if (Math.abs(t.getY() - Platform.pointerY()) >= r) {
                GameDriver.press(t.getY() > Platform.pointerY() ? GameDriver.DOWN : GameDriver.UP);
            } else {
                GameDriver.press(GameDriver.FIRE);
            }
        }
        // back to the map: out of the scope, then the GPS softkey
        end = System.currentTimeMillis() + 20000;
        while (HuntGame.state != 108 && System.currentTimeMillis() < end) {
            // In the scope, SOFT_LEFT steps back toward the map, and FIRE is used only to close an
            // alert that gets in the way.
            GameDriver.press(MessageBox.active ? GameDriver.FIRE : GameDriver.SOFT_LEFT);
            GameDriver.sleep(200);
        }
        waitHunt(108);
        // the kill is folded into the day and kept: trophy list and record 7 (10 bytes a record)
        assertEquals(1, HuntGame.getBonusCount());
        byte[] kept = Platform.readRecord(7);
        // Record 7 holds 10 bytes per kept record, and byte 0 selects the trophies passed to
        // getTrophies.
        assertEquals(10, kept.length);
        assertEquals(1, HuntGame.getTrophies(kept[0]).length);
        GameClock.setHours(17);
        GameClock.setMinutes(59);
        waitHunt(112);
        confirm();
        // With a trophy, the day end stops at 118 with ResultMenu up, which one more confirm moves
        // on to 113.
        waitHunt(118);
        assertTrue(ResultMenu.active);
        confirm();
        waitHunt(113);
        HuntGame.score = 0;
        confirm();
        waitHunt(119);
        GameDriver.choose(NO);
        GameDriver.waitState(18);
    }
}
