import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: profile -> hunter stats (74): the totals of the stats record (14). */
public class HunterStatsTest {
    static String s(int id) {
        return Platform.getString(id);
    }

    static String openStats() {
        GameDriver.choose(570360094);
        GameDriver.waitState(74);
        // The stats text is read from the text box, and the box is then left again.
        String text = new String(TextBox.wrappedLines[0]);
        assertEquals(s(570360094), TextBox.title);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(54);
        return text;
    }

    /**
     * The lines of the stats text, each label followed by its value; the two percentages have "% "
     * before the newline.
     */
    static String expected(int score, int trophies, int shots, int misses, int bonus, int missPct, int accPct) {
        return "\n" + s(570360343) + score + "\n" + s(570360307) + trophies + "\n" + s(570360296) + shots + "\n"
                + s(570360183) + misses + "\n" + s(570360270) + bonus + "\n" + s(570360191) + missPct + "% \n"
                + s(570360141) + accPct + "% \n";
    }

    @Test
    public void showsTotalsFromStatsRecord() {
        // Before the profile is opened, the record holds nothing, so every value is 0.
        GameDriver.boot(null);
        GameDriver.choose(570360388);
        GameDriver.waitState(54);
        // no shots yet: both percentages 0, no division by zero
        assertEquals(expected(0, 0, 0, 0, 0, 0, 0), openStats());

        // stats record: ten 16-bit values; score 535, misses 12, bonus 30, shots 40, species-2 trophies 3
        Platform.writeRecord(14, new byte[] {2, 23, 0, 12, 0, 30, 0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 3, 0, 0});
        HuntGame.loadProgress();
        assertEquals(expected(535, 3, 40, 12, 30, 30, 75), openStats());
    }
}
