import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 16: the demo build (Glu-Demo-Enabled) keeps its limits; its buy entry leads to the full version's URL. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {
    /**
     * Filled by the emulator's message listener; the buy entry's platform request shows up here.
     */
    static final Vector requests = new Vector();

    @BeforeClass
    public static void boot() {
        // Registered before boot, so no message from startup is missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(title + " " + text);
            }
        });
        GameDriver.boot("src/test/resources/demo.jad");
    }

    /** The rows of the open menu, read by walking down it. */
    static Vector rows() {
        Vector rows = new Vector();
        // Stops at the first repeated item, when the cursor wraps, or after 12 rows.
        for (int i = 0; i < 12 && rows.indexOf(ChoiceDialog.getSelectedItem()) < 0; i++) {
            rows.addElement(ChoiceDialog.getSelectedItem());
            GameDriver.press(GameDriver.DOWN);
        }
        return rows;
    }

    @Test
    public void a_quickHuntAndGalleryAskForTheUpgrade() {
        Vector rows = rows();
        assertEquals(Platform.getString(570360353), rows.elementAt(0)); // the buy entry leads
        assertTrue(rows.indexOf(Platform.getString(570360095)) < 0); // no upsell entry without its flag
        GameDriver.choose(570360163);
        // 34 is the upgrade prompt; no goes back to the main menu.
        GameDriver.waitState(34);
        GameDriver.choose(570360280);
        GameDriver.waitState(18);
        GameDriver.choose(570360312);
        GameDriver.waitState(34);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
        // buying a weapon (affordable: 2000) asks too; "no" goes back to the weapon, unbought
        GameDriver.choose(570360388);
        GameDriver.waitState(54);
        GameDriver.choose(570360255);
        GameDriver.waitState(55);
        GameDriver.choose(570360135);
        GameDriver.waitState(68);
        GameDriver.choose(570360189);
        GameDriver.waitState(34);
        GameDriver.choose(570360280);
        GameDriver.waitState(68);
        assertFalse(Platform.isWeaponOwned(2));
        GameDriver.press(GameDriver.BACK, 3);
        GameDriver.waitState(18);
    }

    @Test
    public void b_continuePastTheAreaLimitExpires() {
        // Any record 8 counts as a saved game here, so five zero bytes do.
        Platform.writeRecord(8, new byte[5]); // a saved game
        HuntGame.unlockedAreaCount = Platform.demoPlayLimit; // that has reached the demo's area limit
        GameDriver.choose(570360314);
        GameDriver.waitState(51);
        GameDriver.choose(570360332);
        // 35 is the expired prompt; no returns to the main menu.
        GameDriver.waitState(35);
        GameDriver.choose(570360280);
        GameDriver.waitState(18);
    }

    @Test
    public void c_careerPlaysDaysUntilTheStageLimit() {
        // Drops the fake save, so the career starts with only the new-game row.
        Platform.deleteRecord(8);
        GameDriver.choose(570360314); // play: the career
        GameDriver.waitState(51);
        GameDriver.choose(CareerTest.NEW_GAME);
        GameDriver.waitState(47);
        GameDriver.choose(CareerTest.COUNTRY0);
        GameDriver.waitState(53);
        CareerTest.playDay(HuntGame.getTargetScore()); // state 100 goes on to the map (108)
        GameDriver.waitState(53);
        assertEquals(2, HuntGame.getDay());
        CareerTest.playDay(HuntGame.getTargetScore()); // the second area unlocked: past the stage limit
        GameDriver.waitState(35);
        GameDriver.choose(CareerTest.NO);
        GameDriver.waitState(18);
    }

    @Test
    public void d_buyEntryUpgradesAndExits() {
        GameDriver.choose(570360353);
        GameDriver.waitState(34);
        GameDriver.choose(570360297);
        // 40 follows once the full version's URL is set.
        GameDriver.waitState(40);
        assertEquals("http://example.com/full", GameEngine.nextUrl);
        long end = System.currentTimeMillis() + 10000;
        // The request reaches the emulator asynchronously, so wait up to 10 s.
        while (requests.isEmpty() && System.currentTimeMillis() < end) {
            GameDriver.sleep(20);
        }
        // On failure the message lists the captured requests.
        assertTrue(String.valueOf(requests), requests.toString().indexOf("http://example.com/full") >= 0);
    }
}
