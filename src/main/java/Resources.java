/**
 * One-time layout of the shell widgets, run once the fonts are loaded.
 */
public final class Resources {
    public static void initialize() {
        ChoiceDialog.initLayout();
        ResultMenu.layout();
    }
}
