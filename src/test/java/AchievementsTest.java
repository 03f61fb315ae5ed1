import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: profile -> achievements list with its marks (58) and each one's text (59). */
public class AchievementsTest {
    /**
     * Row n of the list uses TITLES[n] and TEXTS[n], so both arrays stay in list order.
     */
    static final int[] TITLES = {570360263, 570360271, 570360185, 570360223, 570360093};
    static final int[] TEXTS = {570360355, 570360364, 570360112, 570360370, 570360371};

    /** Opens row n of the list, checks its title and text, and comes back to the same row. */
    static void openRow(int n) {
        while (ChoiceDialog.getSelectedIndex() != n) {
            GameDriver.press(ChoiceDialog.getSelectedIndex() < n ? GameDriver.DOWN : GameDriver.UP);
        }
        assertEquals(Platform.getString(TITLES[n]), ChoiceDialog.getSelectedItem());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(59);
        assertTrue(TextBox.active);
        assertEquals(Platform.getString(TITLES[n]), TextBox.title);
        // wrappedLines[0] holds the whole text buffer, which begins with a newline ahead of the
        // text.
        assertEquals("\n" + Platform.getString(TEXTS[n]), new String(TextBox.wrappedLines[0]));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(58);
        // Back must return to the row that was opened, not to the top of the list.
        assertEquals(n, ChoiceDialog.getSelectedIndex());
    }

    @Test
    public void listsAchievementsWithMarksAndTexts() {
        GameDriver.boot(null);
        // Unlocked before the menu is entered, so the list is built with row 3 marked.
        Platform.unlockAchievement(3);
        GameDriver.choose(570360388);
        GameDriver.waitState(54);
        GameDriver.choose(570360259);
        GameDriver.waitState(58);
        // row n is marked by achievement n
        assertTrue(Platform.hasAchievement(3));
        assertFalse(Platform.hasAchievement(1));
        openRow(3);
        // a second row shows its own text, not the last one's
        openRow(1);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(54);
    }
}
