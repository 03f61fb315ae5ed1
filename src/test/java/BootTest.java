import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet boots through the language picker, sound prompt, logo and splash to the main menu. */
public class BootTest {
    static int splash() {
        // frameIdx is private, so it is read by reflection.
        return ((Integer) GalleryTest.field(GameStateMachine.class, null, "frameIdx")).intValue();
    }

    @Test
    public void bootsThroughTheSplashesToMainMenu() {
        GameDriver.toSplash(null);
        // the first splash stays until its 4 s run out or OK is pressed
        GameDriver.sleep(2500);
        assertEquals(14, GameStateMachine.currentState);
        assertEquals(1, splash());
        GameDriver.press(GameDriver.FIRE);
        // OK moved on to splash 2 at once; 2.5 s later it must still be showing.
        GameDriver.sleep(2500);
        assertEquals(14, GameStateMachine.currentState);
        assertEquals(2, splash());
        GameDriver.waitState(18);
    }
}
