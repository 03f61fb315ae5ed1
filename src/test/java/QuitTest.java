import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: back on the main menu, or its last entry, asks to quit; "no" returns to the same row, "yes" exits. */
public class QuitTest {
    private static final int YES = 570360297, NO = 570360280, LAST_ENTRY = 570360200;

    @Test
    public void quitAsksThenExitsOnYesOnly() {
        GameDriver.boot(null);
        // Moving down two rows first lets the check after "no" prove the menu keeps the row it was
        // left on, not just its first row.
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(32);
        // the answer is matched by its text: row 0 is "no", row 1 "yes"
        assertEquals(Platform.getString(NO), ChoiceDialog.getSelectedItem());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        assertEquals("the main menu comes back on the row it was left on", 2, ChoiceDialog.getSelectedIndex());
        // The answered dialog leaves nothing on the state stack.
        assertEquals(0, GameStateMachine.stackIndex);

        GameDriver.choose(LAST_ENTRY);
        GameDriver.waitState(32);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(Platform.getString(YES), ChoiceDialog.getSelectedItem());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(40);
        // Reaching state 40 is not enough; the game thread being cleared shows the exit really
        // ran.
        assertEquals(null, GameEngine.gameThread);
    }
}
