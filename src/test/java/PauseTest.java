import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: the pause menu (31) during a hunt: resume, help, options without the reset row, and
 * back to the main menu after a confirm, which abandons the hunt.
 */
public class PauseTest {
    /**
     * The right softkey opens the pause menu from the hunting scene.
     */
    private static void pause() {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitState(31);
        assertTrue(ChoiceDialog.active);
    }

    @Test
    public void pauseMenuDuringAHunt() {
        GameDriver.boot(null);
        QuickHuntTest.startQuickHunt();
        QuickHuntTest.waitHunt(108);
        QuickHuntTest.enterScene();

        // the game clock stands still while paused; resume goes back to the scene
        pause();
        int minutes = GameClock.getMinutes();
        // A 1.5 s pause must leave the minutes unchanged.
        GameDriver.sleep(1500);
        assertEquals(minutes, GameClock.getMinutes());
        GameDriver.choose(570360155);
        QuickHuntTest.waitHunt(109);
        assertEquals(109, GameStateMachine.currentState);

        // help, and back to the pause menu
        pause();
        GameDriver.choose(570360220);
        GameDriver.waitState(25);
        // From help opened by the pause menu, the right softkey returns to the pause menu.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitState(31);

        // options from the pause menu have no reset-data row
        GameDriver.choose(570360359);
        GameDriver.waitState(23);
        String reset = Platform.getString(570360113);
        assertTrue(ChoiceDialog.getSelectedItem().startsWith(Platform.getString(570360108)));
        // The row after the sound row is not the reset row.
        GameDriver.press(GameDriver.DOWN);
        assertFalse(reset.equals(ChoiceDialog.getSelectedItem()));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitState(31);

        // main menu asks first: "no" stays paused, "yes" abandons the hunt
        GameClock.setHours(10);
        GameDriver.choose(570360103);
        GameDriver.waitState(32);
        // "No" returns to the pause menu with the hunt kept.
        GameDriver.choose(570360280);
        GameDriver.waitState(31);
        GameDriver.choose(570360103);
        GameDriver.waitState(32);
        GameDriver.choose(570360297);
        GameDriver.waitState(18);
        assertFalse(HuntGame.isSessionStarted());

        // a new quick hunt starts a new day at 6:00
        QuickHuntTest.startQuickHunt();
        QuickHuntTest.waitHunt(108);
        assertEquals(6, GameClock.getHours());
        assertEquals(0, HuntGame.getBonusCount());
    }
}
