import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: profile -> trophy wall (65 -> 66): the best animals of the species, or the empty-wall text. */
public class TrophyWallTest {
    /**
     * Reads a private static field of ResultMenu; any reflection failure fails the test.
     */
    static Object field(String name) {
        try {
            java.lang.reflect.Field f = ResultMenu.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void openWall() {
        GameDriver.choose(570360149);
        GameDriver.waitState(65);
        GameDriver.choose(570360215);
        GameDriver.waitState(66);
    }

    @Test
    public void showsEmptyWallThenBestAnimals() {
        GameDriver.boot(null);
        GameDriver.choose(570360388);
        GameDriver.waitState(54);
        openWall();
        // With no trophies the wall falls back to a text box instead of the result list.
        assertFalse(ResultMenu.active);
        assertTrue(TextBox.active);
        assertEquals(Platform.getString(570360248), new String(TextBox.wrappedLines[0]));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(65);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(54);

        // record 7 as a hunt leaves it: two animals of species 2 (best first) and one of species 0,
        // each animalId, trophy flag, weight, base, bonus, extra (16-bit)
        Platform.writeRecord(7, new byte[] {2, 1, 0, 120, 0, 90, 0, 30, 0, 7, 2, 0, 0, 100, 0, 70, 0, 10, 0, 5,
                0, 0, 0, 50, 0, 40, 0, 0, 0, 1});
        // The record was written outside the game, so it is loaded again before the wall is
        // opened.
        HuntGame.loadProgress();
        openWall();
        assertTrue(ResultMenu.active);
        assertFalse(TextBox.active);
        HuntRecord[] shown = (HuntRecord[]) field("results");
        // Only the two species 2 animals are shown; the species 0 one is not on this wall.
        assertEquals(2, shown.length);
        assertEquals(120, shown[0].weight);
        // Total is base plus bonus, 90 + 30 = 120 here and 70 + 10 = 80 below; extra is not added.
        assertEquals(120, shown[0].totalPoints);
        assertTrue(shown[0].isTrophy);
        assertEquals(100, shown[1].weight);
        assertEquals(80, shown[1].totalPoints);
        // right pages on and wraps, left pages back and wraps
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, ((Integer) field("selectedIndex")).intValue());
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, ((Integer) field("selectedIndex")).intValue());
        GameDriver.press(GameDriver.LEFT);
        assertEquals(1, ((Integer) field("selectedIndex")).intValue());
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(65);
        assertFalse(ResultMenu.active);
    }
}
