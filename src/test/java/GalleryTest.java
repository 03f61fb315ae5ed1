/*
 * Plays the shooting gallery through the driver on one booted game run in name order, so test c
 * compares against the score that test a stored. playRound takes a round from the main menu to the
 * summary (111) and ends it by running the clock out. shootOne aims by reading the animals'
 * private fields by reflection, and table decodes the high-score record 13. CareerTest also uses
 * field and shootOne.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: shooting gallery (48): play (110 -> 109), summary (111), high scores (67). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GalleryTest {
    static final int GALLERY = 570360312, PLAY = 570360342, SCORES = 570360139, SCORE = 570360292, BEST = 570360116;

    @BeforeClass
    public static void boot() {
        GameDriver.boot(null);
    }

    /**
     * o is null for a static field. Any reflection failure becomes an AssertionError, so the test
     * fails instead of having to declare a checked exception.
     */
    static Object field(Class c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text() {
        return (String) field(TextBox.class, null, "text");
    }

    /** 111: also until its box is up (the state is set before the score is stored). */
    static void waitHunt(int state) {
        long end = System.currentTimeMillis() + 30000;
        // For 111, the TextBox must also be active, because the state is set before the score is
        // stored.
        while (GameStateMachine.currentState < 100 || HuntGame.state != state || state == 111 && !TextBox.active) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("hunt state " + HuntGame.state + " instead of " + state);
            }
            GameDriver.sleep(20);
        }
        GameDriver.sleep(100);
    }

    /** While the scene lasts: closes alerts, scopes in, steers the cross onto an animal with the arrow keys and fires until one is hit. */
    static void shootOne() {
        long end = System.currentTimeMillis() + 60000;
        // The loop ends on a score, on leaving the scope state (109), when no units remain, or
        // after 60 s.
        while (GameRunner.getScore() == 0 && HuntGame.state == 109 && GameRunner.countActiveUnits() > 0
                && System.currentTimeMillis() < end) {
            // FIRE both closes an alert and, when not scoped, enters the scope, so neither case
            // needs aiming.
            if (MessageBox.active || !((Boolean) field(GameRunner.class, null, "scoped")).booleanValue()) {
                GameDriver.press(GameDriver.FIRE);
                continue;
            }
            Animal[] animals = (Animal[]) field(GameRunner.class, null, "animals");
            int px = Platform.getAimX(), py = Platform.getAimY();
            Animal near = null;
            int best = Integer.MAX_VALUE, dx = 0, dy = 0;
            for (int i = 0; i < animals.length; i++) {
                Animal a = animals[i];
                if (!a.isActive()) {
                    continue;
                }
                // If any active animal reports isBlockedAt for the aim point, the search stops and
                // FIRE is pressed at once.
                if (a.isBlockedAt(px, py)) {
                    near = null;
                    break;
                }
                // Shifts the aim x into the animal's frame: px 100, scrollX 40 and viewX 20 give
                // ex 120, and a getMapWidth of 150 then gives ax 30.
                int ex = px + ((Integer) field(Animal.class, a, "scrollX")).intValue() - ((Integer) field(Animal.class, a, "viewX")).intValue();
                int ax = a.getMapWidth() - ex, ay = (a.getMapHeight() + a.getTileCount()) / 2 - py;
                if (Math.abs(ax) + Math.abs(ay) < best) {
                    best = Math.abs(ax) + Math.abs(ay);
                    near = a;
                    dx = ax;
                    dy = ay;
                }
            }
            if (near == null) {
                GameDriver.press(GameDriver.FIRE);
                GameDriver.sleep(200);
            } else if (Math.abs(dx) > Math.abs(dy)) {
                GameDriver.press(dx > 0 ? GameDriver.RIGHT : GameDriver.LEFT);
            } else {
                GameDriver.press(dy > 0 ? GameDriver.DOWN : GameDriver.UP);
            }
        }
    }

    /** Plays one round from the main menu to the summary (111); the clock is run down as a long frame would. */
    static int playRound(boolean hit) {
        GameDriver.choose(GALLERY);
        GameDriver.waitState(48);
        GameDriver.choose(PLAY);
        waitHunt(109);
        assertEquals(1, HuntGame.getGameMode());
        // the three countdown texts, then the clock runs
        GameDriver.sleep(3500);
        if (hit) {
            shootOne();
        }
        int score = GameRunner.getScore();
        // Zero minutes plus a 50 s tick runs the remaining time out in one step, as a long frame
        // would.
        GameClock.setMinutes(0);
        GameClock.tick(50000);
        waitHunt(111);
        return score;
    }

    static int[] table() {
        byte[] b = Platform.readRecord(13);
        // Each score is two bytes, high byte first: 0x01 and 0x2C give 300.
        int[] s = new int[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (b[2 * i] & 255) << 8 | b[2 * i + 1] & 255;
        }
        return s;
    }

    @Test
    public void a_playShowsScoreAndBestThenHighScores() {
        int score = playRound(true);
        assertTrue(score > 0);
        assertTrue(TextBox.active);
        assertEquals(Platform.getString(SCORE) + score + "\n" + Platform.getString(BEST), text());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        assertEquals(Platform.getString(GALLERY), ChoiceDialog.getSelectedItem());
        GameDriver.choose(GALLERY);
        GameDriver.waitState(48);
        GameDriver.choose(SCORES);
        GameDriver.waitState(67);
        // On a fresh table the new score is first and the next entry is still 0.
        assertTrue(text().startsWith("1. " + score + "\n2. 0\n"));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(48);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
    }

    @Test
    public void b_timeUpAtZeroAndNoScoreKeepsTable() {
        int[] before = HuntGame.getTopScores();
        // Without a hit the score is 0: the summary has no best line, and the table stays byte for
        // byte the same.
        assertEquals(0, playRound(false));
        // time-up waits for 00:00 on the clock, not the tenths of the last seconds
        assertEquals(0, GameClock.getDisplayMinutes());
        assertEquals(0, GameClock.getDisplaySeconds());
        assertEquals(Platform.getString(SCORE) + "0", text());
        assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(table()));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
    }

    @Test
    public void c_lowerScoreIsInsertedBelowWithoutBest() {
        int top = table()[0];
        int score = playRound(true);
        int[] t = table();
        // The table keeps 10 entries. The new score is placed in order against the earlier top,
        // and the best line shows only if it beats that top.
        assertEquals(10, t.length);
        assertEquals(score > top, text().endsWith(Platform.getString(BEST)));
        assertEquals(Math.max(score, top), t[0]);
        assertEquals(Math.min(score, top), t[1]);
        assertEquals(0, t[2]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
    }
}
