import javax.microedition.lcdui.Graphics;

/**
 * Static two-slot picker: left and right change the value in the current slot, up and down move
 * between the slots. tick and paint do nothing unless active.
 */
public final class Carousel {
    public static boolean active;
    /**
     * When set, left and right cycle past the ends of a set; otherwise they stop there.
     */
    public static boolean wrapMode;
    private static String title;
    /**
     * There is room for two slots; addSet fills them in order after clearAll.
     */
    private static int[][] values = new int[2][];
    private static String[][] labels = new String[2][];
    private static int[] indices = new int[2];
    private static int setCount;
    private static int current;

    public static void clearAll() {
        Carousel.setCount = 0;
    }

    /**
     * Appends one slot; the icons are not drawn (the callers pass them empty).
     */
    public static void addSet(final Platform[] icons, final int[] values, final String[] labels) {
        Carousel.values[Carousel.setCount] = values;
        Carousel.labels[Carousel.setCount] = labels;
        Carousel.indices[Carousel.setCount] = 0;
        ++Carousel.setCount;
    }

    /**
     * Restores the position in each set; null, or a position past the end of its set, gives 0.
     */
    public static void applyIndices(final int[] positions) {
        for (int set = 0; set < Carousel.setCount; ++set) {
            int position = 0;
            // A position past its set's end falls back to 0.
            if (positions != null && set < positions.length && positions[set] < Carousel.values[set].length) {
                position = positions[set];
            }
            Carousel.indices[set] = position;
        }
    }

    public static void activate(final String title) {
        Platform.prepareMenu();
        Carousel.title = title;
        // Each activation starts on the first slot; the positions within the sets are kept.
        Carousel.current = 0;
        Carousel.active = true;
    }

    /**
     * The value at the current position of the set.
     */
    public static int getSelected(final int set) {
        return Carousel.values[set][Carousel.indices[set]];
    }

    /**
     * A copy of the position in each set, for applyIndices later.
     */
    public static int[] getIndices() {
        int[] positions = new int[Carousel.setCount];
        System.arraycopy(Carousel.indices, 0, positions, 0, Carousel.setCount);
        return positions;
    }

    public static void reset() {
        Carousel.active = false;
    }

    public static void tick(final int delta) {
        if (!Carousel.active) {
            return;
        }
        // up
        if (Input.isPressed(256)) {
            Carousel.current = Math.max(Carousel.current - 1, 0);
        // down
        } else if (Input.isPressed(128)) {
            Carousel.current = Math.min(Carousel.current + 1, Carousel.setCount - 1);
        // left
        } else if (Input.isPressed(64)) {
            step(-1);
        // right
        } else if (Input.isPressed(32)) {
            step(1);
        }
    }

    private static void step(final int direction) {
        int count = Carousel.values[Carousel.current].length;
        int position = Carousel.indices[Carousel.current] + direction;
        if (Carousel.wrapMode) {
            // Example: with count 4, position -1 becomes 3 and position 4 becomes 0.
            position = (position + count) % count;
        } else {
            position = Math.max(0, Math.min(position, count - 1));
        }
        Carousel.indices[Carousel.current] = position;
    }

    /**
     * The title panel with one 12 px row per slot, showing the label at its position. The current
     * row is highlighted and has paging arrows at its sides.
     */
    public static void paint() {
        if (!Carousel.active) {
            return;
        }
        int width = GameEngine.screenWidth;
        int height = GameEngine.screenHeight;
        StatusPanel.showPanel(0, 0, width, height, Carousel.title, null);
        int centerX = width >> 1;
        // The rows are 12 px with a 15 px gap, centred vertically.
        int y = (height >> 1) - (Carousel.setCount * 27 - 15 >> 1);
        for (int set = 0; set < Carousel.setCount; ++set) {
            String label = Carousel.labels[set][Carousel.indices[set]];
            if (set == Carousel.current) {
                StatusPanel.drawSection(y);
                GameStateMachine.boldFont.drawStringAligned(label, centerX, y + 6, Graphics.HCENTER | Graphics.VCENTER);
                // The arrows sit 12 px inside the panel border on each side, at the row's middle.
                int arrowX = StatusPanel.getBorderHeight() + 12;
                StatusPanel.drawIcon(arrowX, y + 6, 10, 2);
                StatusPanel.drawIcon(width - arrowX, y + 6, 6, 0);
            } else {
                GameStateMachine.font.drawStringAligned(label, centerX, y + 6, Graphics.HCENTER | Graphics.VCENTER);
            }
            y += 27;
        }
    }
}
