/*
 * Drives the help menu on the one MIDlet booted for the class, from the main menu (18) into help
 * (25), into each row's screen and back out. The two tests run in name order and each returns to
 * the main menu, so the next one can start with choose(HELP). For each opened row the test checks
 * its title, its text and that the same row is selected again on return. The second test swaps in
 * a long text to check where scrolling stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 4: help (25) and its text screens; back returns to the row that was picked; long text scrolls. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {
    private static final int HELP = 570360220, OVERVIEW = 570360381, CONTROLS = 570360390, MODES = 570360285,
            PROFILE = 570360129, ABOUT = 570360240;

    @BeforeClass
    public static void boot() {
        // The JAD file supplies properties that the first test finds in the game's text, such as
        // the version in the about box.
        GameDriver.boot("src/test/resources/help.jad");
    }

    /** Opens a help row's text box and goes back; returns the text the game built for it. */
    private static String open(int row, int rowIndex, int state) {
        GameDriver.choose(row);
        GameDriver.waitState(state);
        assertTrue(TextBox.active);
        assertEquals(Platform.getString(row), TextBox.title);
        // Reads the text while this row's box is still shown, before BACK leaves it.
        String text = GalleryTest.text();
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(25);
        assertEquals("back restores the help row", rowIndex, ChoiceDialog.getSelectedIndex());
        return text;
    }

    @Test
    public void a_helpScreens() {
        GameDriver.choose(HELP);
        GameDriver.waitState(25);
        open(OVERVIEW, 0, 26);
        // the controls text is formatted with the softkey labels: the JAD's, and the two help labels
        assertTrue(open(CONTROLS, 1, 27).indexOf("Keypad-5") >= 0);
        // After the controls row has been opened, softkey slots 4 and 5 hold the two help labels.
        assertEquals(Platform.getString(570360269), GameEngine.softkeyLabels[4]);
        assertEquals(Platform.getString(570360376), GameEngine.softkeyLabels[5]);
        open(MODES, 2, 76);
        open(PROFILE, 3, 75);
        // The about row goes to its own state (28) and is checked only for the JAD's version, so
        // it does not go through open().
        GameDriver.choose(ABOUT);
        GameDriver.waitState(28);
        assertTrue("the about box shows the JAD's version", GalleryTest.text().indexOf("2.4.7") >= 0);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(25);
        // A second BACK leaves help for the main menu, where the help row stays selected.
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
        assertEquals(Platform.getString(HELP), ChoiceDialog.getSelectedItem());
    }

    @Test
    public void b_longTextScrollsWithinItsLines() {
        GameDriver.choose(HELP);
        GameDriver.waitState(25);
        GameDriver.choose(OVERVIEW);
        GameDriver.waitState(26);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append(Platform.getString(570360257)).append('\n');
        }
        // Holds the midlet's monitor while the text box is refilled, so no other code that locks
        // the same object runs in between.
        synchronized (GameEngine.midlet) {
            TextBox.show(text.toString(), Platform.getString(OVERVIEW), GameStateMachine.font);
        }
        // last is the highest scroll index: with, say, 45 wrapped lines and 12 visible, it is 33.
        int last = TextBox.lineCount - TextBox.visibleLines;
        assertTrue("longer than the screen", last > 0);
        // UP at the top keeps the index at 0.
        GameDriver.press(GameDriver.UP);
        assertEquals(0, TextBox.scrollIndex);
        GameDriver.press(GameDriver.DOWN, 2);
        assertEquals(2, TextBox.scrollIndex);
        // Starting from 2, last + 3 presses would pass the end by five; the index stops at last
        // instead.
        GameDriver.press(GameDriver.DOWN, last + 3);
        assertEquals("stops at the last full page", last, TextBox.scrollIndex);
        GameDriver.press(GameDriver.UP);
        assertEquals(last - 1, TextBox.scrollIndex);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(25);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
    }
}
