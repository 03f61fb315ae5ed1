import org.microemu.app.Headless;

/**
 * Starts the DEER5 MIDlet in MicroEmulator's Headless mode inside the test's JVM, the way the
 * emulator starts it, and drives it with key codes through the game canvas.
 */
final class GameDriver {
    /**
     * Key codes as passed to keyPressed; the tests also press '1', whose positive character code
     * reaches the canvas unchanged.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACK = -8;

    private GameDriver() {}

    /** Starts the MIDlet, with JAD properties from the given file when it is not null. */
    static void start(String jad) {
        // With "--rms memory" every JVM starts with no records, and the system class loader lets
        // the tests read and set the game's static fields directly.
        String[] args = jad == null
                ? new String[] {"--appclassloader", "system", "--rms", "memory", "DEER5"}
                : new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad", jad, "DEER5"};
        Headless.main(args);
    }

    /** Starts the MIDlet and answers the language and sound prompts (sound off) up to the first splash. */
    static void toSplash(String jad) {
        start(jad);
        waitState(4);
        press(FIRE);
        waitState(32);
        press(FIRE);
        waitState(14);
    }

    /** Starts the MIDlet and answers the boot screens (language, sound off, OK on each splash) up to the main menu. */
    static void boot(String jad) {
        toSplash(jad);
        // One OK per entry of that array, 300 ms apart, to pass each splash.
        for (int i = Platform.getIntArray(621412621).length; i > 0; i--) {
            press(FIRE);
            sleep(300);
        }
        waitState(18);
    }

    static void press(int code) {
        GameEngine.canvas.keyPressed(code);
        // Each press takes about 160 ms, with the key held down between keyPressed and
        // keyReleased.
        sleep(80);
        GameEngine.canvas.keyReleased(code);
        sleep(80);
    }

    static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    /** Waits until the shell (or HuntGame, for 100 and up) is in the given state; fails after 20 s. */
    static void waitState(int state) {
        // Polls every 20 ms. The extra 100 ms after the state is reached leaves time for that
        // state's screen before the next key.
        long end = System.currentTimeMillis() + 20000;
        while (GameStateMachine.currentState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + GameStateMachine.currentState + " instead of " + state);
            }
            sleep(20);
        }
        sleep(100);
    }

    /** Selects the menu row with the given text (the placeholder table gives each string id's low 16 bits). */
    static void choose(int stringId) {
        String text = Platform.getString(stringId);
        int row = ChoiceDialog.indexOf(text);
        // One UP or DOWN per row, moving toward the wanted row.
        while (ChoiceDialog.getSelectedIndex() != row) {
            press(ChoiceDialog.getSelectedIndex() < row ? DOWN : UP);
        }
        // Fails when the row reached does not carry the wanted text.
        if (!text.equals(ChoiceDialog.getSelectedItem())) {
            throw new AssertionError("no row " + text);
        }
        press(FIRE);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
