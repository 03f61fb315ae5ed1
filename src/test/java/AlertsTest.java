import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 14: an in-hunt alert shows once, is remembered in record 16, and comes back after a data reset. */
public class AlertsTest {
    static void huntToMap() {
        GameDriver.choose(570360163);
        GameDriver.waitState(46);
        GameDriver.choose(570360178);
        GameDriver.waitState(47);
        GameDriver.choose(570360305);
        GameDriver.waitState(108);
    }

    static void waitAlert() {
        // Ten-second limit, so a missing alert fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!MessageBox.active) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no alert");
            }
            GameDriver.sleep(20);
        }
        // Extra pause after the box appears, before its fields are read.
        GameDriver.sleep(100);
    }

    static String firstLine() {
        // String(char[], offset, count): row 0 is the text, rows 1 and 2 give the first line's
        // start and length.
        return new String(MessageBox.wrappedLines[0], MessageBox.wrappedLines[1][0], MessageBox.wrappedLines[2][0]);
    }

    static int shownCount() {
        int n = 0;
        // One byte per alert; the sum counts the alerts shown so far.
        byte[] flags = Platform.readRecord(16);
        for (int i = 0; i < flags.length; i++) {
            n += flags[i];
        }
        return n;
    }

    @Test
    public void alertShowsOnceAndIsRemembered() {
        GameDriver.boot(null);
        huntToMap();
        waitAlert(); // message 0 (map) or 2 (animal near the cursor), whichever is scheduled first
        assertEquals(Platform.getString(570360167), MessageBox.title);
        assertEquals(1, shownCount());
        String first = firstLine();

        // HuntGame's scroll keys: down stops at the last full page, up at the top
        MessageBox.visibleLines = MessageBox.lineCount - 1;
        // With one line fewer visible than there are lines, the last full page starts at 1, so the
        // second press down stays at 1.
        GameDriver.press(GameDriver.DOWN, 2);
        assertEquals(1, MessageBox.scrollIndex);
        GameDriver.press(GameDriver.UP, 2);
        assertEquals(0, MessageBox.scrollIndex);

        GameDriver.press(GameDriver.FIRE);
        // 40 polls of 50 ms, about two seconds, for any queued alerts to come and be closed.
        for (int i = 0; i < 40; i++) {
            GameDriver.sleep(50);
            if (MessageBox.active) { // another message may follow, never the same one
                assertFalse("shown twice", first.equals(firstLine()));
                GameDriver.press(GameDriver.FIRE);
            }
        }
        assertEquals(108, GameStateMachine.currentState);

        // leave the hunt, reset the data: the alerts are forgotten and show again
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitState(31);
        GameDriver.choose(570360103);
        GameDriver.waitState(32);
        GameDriver.choose(570360297);
        GameDriver.waitState(18);
        GameDriver.choose(570360359);
        GameDriver.waitState(23);
        GameDriver.choose(570360113);
        GameDriver.waitState(32);
        GameDriver.choose(570360297);
        GameDriver.waitState(23);
        // The reset deletes the record, so it reads back as null.
        assertNull(Platform.readRecord(16));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
        huntToMap();
        waitAlert();
        // Back to one: the flags started again from nothing after the reset.
        assertEquals(1, shownCount());
    }
}
