import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet boots through the language picker, sound prompt, logo and splash to the main menu. */
public class BootTest {
    @Test
    public void bootsToMainMenu() {
        GameDriver.boot(null);
        assertEquals(18, GameStateMachine.currentState);
    }
}
