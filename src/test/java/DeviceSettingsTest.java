import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.impl.Rectangle;

/**
 * Job 17: device settings from device.jad (landscape forced on the emulator's portrait screen,
 * reversed softkeys, key translation, control labels, canvas variance -20, double buffer,
 * ignore-notify, idle threshold 700 ms).
 */
public class DeviceSettingsTest {
    /** Turns the emulated screen, as a device does when rotated, and tells the canvas. */
    static void rotate() {
        // Swapping width and height of both rectangles turns the screen; sizeChanged lets the
        // canvas react.
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle r = d.getDisplayRectangle();
        d.setDisplayRectangle(new Rectangle(r.x, r.y, r.height, r.width));
        r = d.getDisplayPaintable();
        d.setDisplayPaintable(new Rectangle(r.x, r.y, r.height, r.width));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    static void holdState(int state, long ms) {
        // Fails at the first poll that finds another state before ms run out.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; GameDriver.sleep(20)) {
            assertEquals(state, GameStateMachine.currentState);
        }
    }

    @Test
    public void settingsFromJadApply() {
        GameDriver.start("src/test/resources/device.jad");
        GameDriver.waitState(4);
        GameDriver.press(GameDriver.FIRE);
        // portrait screen, landscape forced: the rotate message shows and the game waits
        GameDriver.waitState(5);
        // 800 ms unchanged shows the game waits for the rotation.
        holdState(5, 800);
        assertTrue(GameEngine.landscapeDrawn);
        rotate();
        GameDriver.waitState(32);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        int w = GameEngine.canvas.getWidth(), h = GameEngine.canvas.getHeight();
        assertTrue(w > h);
        assertEquals(w, GameEngine.screenWidth);
        // Canvas variance -20 takes 20 pixels off the game height; the back buffer keeps the full
        // canvas size.
        assertEquals(h - 20, GameEngine.screenHeight);
        assertEquals(w, Platform.backBuffer.getWidth());
        assertEquals(h, Platform.backBuffer.getHeight());
        // The four labels come from device.jad in slot order.
        assertEquals("a b c d", GameEngine.softkeyLabels[0] + " " + GameEngine.softkeyLabels[1] + " "
                + GameEngine.softkeyLabels[2] + " " + GameEngine.softkeyLabels[3]);

        // Glu-Key-Trans: '9' acts as down, '#' as up
        int row = ChoiceDialog.getSelectedIndex();
        GameDriver.press('9');
        assertEquals(row + 1, ChoiceDialog.getSelectedIndex());
        GameDriver.press('#');
        assertEquals(row, ChoiceDialog.getSelectedIndex());

        // reversed softkeys: the left one goes back (exit prompt), the right one selects ("no")
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitState(32);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitState(18);

        // ignore-notify: hiding the canvas does not pause
        GameEngine.canvas.hideNotify();
        GameDriver.press(GameDriver.DOWN);
        // Input still moves the menu after hideNotify, so the game did not pause.
        assertEquals(row + 1, ChoiceDialog.getSelectedIndex());

        GameDriver.choose(570360163);
        GameDriver.waitState(46);
        GameDriver.choose(570360178);
        GameDriver.waitState(47);
        GameDriver.choose(570360305);
        GameDriver.waitState(108);

        // turned to portrait during the hunt: rotate message, then the pause menu once turned back
        rotate();
        GameDriver.sleep(300);
        assertTrue(GameEngine.landscapeDrawn);
        int held = GameStateMachine.currentState;
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // The pause key is held back while the rotate message shows.
        holdState(held, 300);
        rotate();
        GameDriver.waitState(31);
        GameDriver.choose(570360155);
        GameDriver.waitState(108);

        // a frame longer than Glu-Idle-Threshold pauses the hunt
        synchronized (GameEngine.midlet) {
            // Holding the midlet's lock for 900 ms stalls a frame past the 700 ms threshold.
            GameDriver.sleep(900);
        }
        GameDriver.waitState(31);
        GameDriver.choose(570360155);
        GameDriver.waitState(108);

        // without ignore-notify, hiding stops the game and showing resumes it in the pause menu
        GameEngine.ignoreNotify = false;
        // ignoreNotify is turned off by hand to reach the default path.
        GameEngine.canvas.hideNotify();
        GameDriver.press(GameDriver.SOFT_LEFT); // reversed: the pause key, held back while hidden
        // While hidden, the game stays on the map even with the pause key pressed.
        holdState(108, 300);
        GameEngine.canvas.showNotify();
        GameDriver.waitState(31);
    }
}
