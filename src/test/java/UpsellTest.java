import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 15: the upsell entry asks, then hands the upsell URL to the platform and exits (38, 40). */
public class UpsellTest {
    /**
     * Vector's methods are synchronized, so the listener can add to it while the test polls.
     */
    static final Vector requests = new Vector();

    @Test
    public void upsellEntryRequestsUrlAndExits() {
        // MicroEmulator Headless reports a platformRequest as an info message naming the URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(title + " " + text);
            }
        });
        GameDriver.boot("src/test/resources/upsell.jad");
        GameDriver.choose(570360095);
        GameDriver.waitState(32);
        GameDriver.choose(570360280); // "no" returns to the main menu, nothing requested
        GameDriver.waitState(18);
        // Answering "no" must leave the URL unset.
        assertNull(GameEngine.nextUrl);
        GameDriver.choose(570360095);
        GameDriver.waitState(32);
        GameDriver.choose(570360297);
        GameDriver.waitState(40);
        assertEquals("http://example.com/upsell", GameEngine.nextUrl);
        // The request may be reported only after state 40, so poll for up to 10 seconds instead of
        // asserting at once.
        long end = System.currentTimeMillis() + 10000;
        while (requests.isEmpty() && System.currentTimeMillis() < end) {
            GameDriver.sleep(20);
        }
        // The failure message lists what was reported, so a missing URL shows what came instead.
        assertTrue(String.valueOf(requests), requests.toString().indexOf("http://example.com/upsell") >= 0);
    }
}
