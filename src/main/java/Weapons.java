/**
 * Static data of the six weapons (0-5): price, name, description and three shop stats.
 */
public final class Weapons {
    // The weapon name ids, in GameStateMachine.weaponNameKeys order.
    private static final int[] NAME_IDS = {570360265, 570360301, 570360135, 570360391, 570360373, 570360206};
    // Placeholder prices and stats.
    private static final int[] PRICES = {500, 1000, 2000, 3000, 4000, 5000};
    /**
     * Indexed by weapon 0-5 like PRICES; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] WIDTHS = {1, 2, 3, 3, 4, 5};
    private static final int[] LIMITS = {5, 5, 4, 3, 2, 1};
    private static final int[] SPEEDS = {3, 4, 2, 5, 3, 4};

    /**
     * Price, spent on buying and compared with the money.
     */
    public static int getLevelScore(final int weapon) {
        return Weapons.PRICES[weapon];
    }

    public static String getLevelTitle(final int weapon) {
        // The name is looked up in the string table on every call.
        return Platform.getString(Weapons.NAME_IDS[weapon]);
    }

    /**
     * Weapons have no description text, so this is the empty string.
     */
    public static String getLevelDescription(final int weapon) {
        return "";
    }

    public static int getLevelWidth(final int weapon) {
        return Weapons.WIDTHS[weapon];
    }

    public static int getLevelLimit(final int weapon) {
        return Weapons.LIMITS[weapon];
    }

    public static int getLevelSpeed(final int weapon) {
        return Weapons.SPEEDS[weapon];
    }

    /**
     * Top of the band the scoped view keeps on screen, relative to the view.
     */
    public static int getBossY() {
        return 0;
    }

    /**
     * Height of that band: the whole screen.
     */
    public static int getBossHeight() {
        // Read at call time, so it follows any later change of screenHeight.
        return GameEngine.screenHeight;
    }
}
