/*
 * Starts from a jad that enables the sprint property and checks that the start note at state 77
 * shows one string with no title. It then goes through the sound prompt and the main menu to the
 * overview page and checks that the same string follows that page's own text. shownText joins the
 * wrapped lines with "|".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 19: Glu-Sprint_Enable shows the start note (77) before the sound prompt and adds text to the overview. */
public class SprintTest {
    /** The text box's lines, trimmed, one per line. */
    static String shownText() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < TextBox.lineCount; i++) {
            // Row 0 holds the text; rows 1 and 2 hold each line's start and length.
            String line = new String(TextBox.wrappedLines[0], TextBox.wrappedLines[1][i], TextBox.wrappedLines[2][i]);
            b.append(i == 0 ? "" : "|").append(line.trim());
        }
        return b.toString();
    }

    @Test
    public void startNoteAndOverviewText() {
        GameDriver.start("src/test/resources/sprint.jad");
        GameDriver.waitState(4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(77);
        assertNull(TextBox.title);
        assertEquals(Platform.getString(570360085), shownText());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(32);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        GameDriver.choose(570360220);
        GameDriver.waitState(25);
        GameDriver.choose(570360381);
        GameDriver.waitState(26);
        assertEquals(Platform.getString(570360381), TextBox.title);
        // "||" marks an empty wrapped line between the two texts.
        assertEquals(Platform.getString(570360257) + "||" + Platform.getString(570360085), shownText());
    }
}
