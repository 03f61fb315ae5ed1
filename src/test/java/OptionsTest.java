/*
 * Works the options menu (23) on one MIDlet booted without a JAD, with the tests run in name order
 * and state carried from one to the next. The first test toggles sound from the off that boot
 * answered to on, then back to off. The second checks that reset changes nothing on "no" and
 * clears records 0 to 16 and the progress on "yes". The third sends the shell back to state 2 with
 * a record gone, to replay the first-start prompts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 3: options (23) toggle the sound label and keep it; reset data asks (32), then deletes records and progress (24). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
    private static final int OPTIONS = 570360359, SOUND = 570360108, ON = 570360266, OFF = 570360102, RESET = 570360113;

    @BeforeClass
    public static void boot() {
        GameDriver.boot(null);
    }

    /**
     * Here state is a string id, ON or OFF, not a game state; the row reads as the sound label, a
     * space, then that word.
     */
    private static String soundRow(int state) {
        return Platform.getString(SOUND) + " " + Platform.getString(state);
    }

    @Test
    public void a_soundLabelTogglesAndIsKept() {
        GameDriver.choose(OPTIONS);
        GameDriver.waitState(23);
        // Boot answered the sound prompt with off.
        assertEquals(soundRow(OFF), ChoiceDialog.getSelectedItem());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(soundRow(ON), ChoiceDialog.getSelectedItem());
        assertTrue(Platform.soundEnabled);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
        // Record 0 holds the options, and leaving the menu writes it.
        assertTrue("leaving the options saves them", Platform.hasRecord(0));
        GameDriver.choose(OPTIONS);
        GameDriver.waitState(23);
        assertEquals(soundRow(ON), ChoiceDialog.getSelectedItem());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(soundRow(OFF), ChoiceDialog.getSelectedItem());
        assertFalse(Platform.soundEnabled);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
    }

    @Test
    public void b_resetAsksThenDeletesRecordsAndProgress() {
        // Money goes from 2000 to 2500 here, and the "no" branch must leave that untouched.
        Platform.addMoney(500);
        Platform.unlockAchievement(3);
        HuntGame.unlockAllAreas();
        GameDriver.choose(OPTIONS);
        GameDriver.waitState(23);
        GameDriver.choose(RESET);
        GameDriver.waitState(32);
        GameDriver.press(GameDriver.FIRE); // "no"
        GameDriver.waitState(23);
        assertEquals(Platform.getString(RESET), ChoiceDialog.getSelectedItem());
        // "No" keeps the money and records 4 and 1.
        assertEquals(2500, Platform.getMoney());
        assertTrue(Platform.hasRecord(4) && Platform.hasRecord(1));

        GameDriver.choose(RESET);
        GameDriver.waitState(32);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE); // "yes": 24 deletes, then pops back to the options
        GameDriver.waitState(23);
        assertEquals(Platform.getString(RESET), ChoiceDialog.getSelectedItem());
        // Record 0, written in the first test, is among the records deleted.
        for (int n = 0; n <= 16; n++) {
            assertFalse("record " + n, Platform.hasRecord(n));
        }
        // Progress is back to a fresh profile: 2000 money, no achievement, area 0 locked and area
        // 2 open.
        assertEquals(2000, Platform.getMoney());
        assertFalse(Platform.hasAchievement(3));
        assertFalse(HuntGame.isAreaUnlocked(0));
        assertTrue(HuntGame.isAreaUnlocked(2));
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(18);
    }

    /** Reading records that are missing: the next start asks for the language again and keeps the new profile. */
    @Test
    public void c_startWithoutRecordsAsksLanguageAndStartsFresh() {
        // The three steps run under the midlet's monitor, so no other code that locks it sees the
        // money added before the record is gone or the state changed first.
        synchronized (GameEngine.midlet) {
            Platform.addMoney(900); // saved to record 4, which goes again: the start must not keep the 2900 in memory
            Platform.deleteRecord(4);
            // State 2 makes the shell run its start again, which reaches the language prompt (4)
            // because the language record was deleted.
            GameStateMachine.currentState = 2;
        }
        GameDriver.waitState(4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(32);
        // Money is 2000 again at the sound prompt, so the 900 added in memory before the restart
        // was not kept.
        assertEquals(2000, Platform.getMoney());
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE); // "yes" to sound
        GameDriver.waitState(18);
        assertTrue("the picked language is saved", Platform.hasRecord(1));
        GameDriver.choose(OPTIONS);
        GameDriver.waitState(23);
        // The "yes" given to sound now shows as on.
        assertEquals(soundRow(ON), ChoiceDialog.getSelectedItem());
    }
}
