import javax.microedition.lcdui.Graphics;

/**
 * Static frame insets and the placeholder drawing of panels, bars, arrows and markers.
 */
public final class StatusPanel {
    // Only constants, so the insets can be read from other static initializers before any set-up.
    private static final int SIDE_INSET = 3;
    private static final int TOP_INSET = 3;
    private static final int TITLE_HEIGHT = 14;
    private static final int BOTTOM_INSET = 14;
    private static final int CELL_SIZE = 10;
    private static final int BACK_COLOR = 0x202818;
    private static final int FRAME_COLOR = 0xB0A070;
    private static final int BAR_COLOR = 0x504830;
    private static final int HIGHLIGHT_COLOR = 0x806020;

    /**
     * Left and right inset of a frame.
     */
    public static int getBorderHeight() {
        return StatusPanel.SIDE_INSET;
    }

    /**
     * Top inset of a frame.
     */
    public static int getBorderWidth() {
        return StatusPanel.TOP_INSET;
    }

    /**
     * Height of a title bar.
     */
    public static int getTextHeight() {
        return StatusPanel.TITLE_HEIGHT;
    }

    /**
     * Bottom inset of a frame, where the softkeys go.
     */
    public static int getSpacing(final boolean unused) {
        // The flag is ignored, so every caller gets 14.
        return StatusPanel.BOTTOM_INSET;
    }

    /**
     * Bottom inset of a frame with a status line; the same band as getSpacing.
     */
    public static int getHeaderHeight() {
        return StatusPanel.BOTTOM_INSET;
    }

    /**
     * Width of one checkbox or level-marker cell.
     */
    public static int getFontSize() {
        return StatusPanel.CELL_SIZE;
    }

    /**
     * A 12 px banner behind text centred at (x + w / 2, y + 6).
     */
    public static void drawBannerBackground(final int x, final int y, final int w) {
        Platform.setColor(StatusPanel.BAR_COLOR);
        Platform.fillRect(x, y, w, 12);
        Platform.setColor(StatusPanel.FRAME_COLOR);
        Platform.fillSquare(x, y, w - 1, 11);
    }

    /**
     * A scroll arrow in an 11 px high cell centred on x: kind 6 points up, any other kind down. A
     * BOTTOM anchor puts the cell above y, any other anchor below it.
     */
    public static void drawBottomBar(final int x, final int y, final int anchor, final int kind) {
        // A BOTTOM anchor makes y the cell's lower edge, so y = 40 gives a cell from 29 to 39.
        int top = (anchor & Graphics.BOTTOM) != 0 ? y - 11 : y;
        Platform.setColor(StatusPanel.FRAME_COLOR);
        // Six rows of 1 to 11 px, starting 2 px into the cell.
        for (int row = 0; row < 6; ++row) {
            // Kind 6 puts the 1 px tip on the first row and the 11 px base on the last; other
            // kinds swap them.
            int half = kind == 6 ? row : 5 - row;
            Platform.drawLine(x - half, top + 2 + row, x + half, top + 2 + row);
        }
    }

    /**
     * A box one cell wide at x, centred vertically on y: filled for a level marker, ticked when
     * checked.
     */
    public static void drawCursor(final int x, final int y, final boolean filled, final boolean checked) {
        int size = StatusPanel.CELL_SIZE - 2;
        // With CELL_SIZE 10 the box is 8 px, from y - 4 to y + 3.
        int top = y - (size >> 1);
        Platform.setColor(StatusPanel.FRAME_COLOR);
        if (filled) {
            Platform.fillRect(x, top, size, size);
        } else {
            // One less than the filled size, as with the 12 and 11 in drawBannerBackground.
            Platform.fillSquare(x, top, size - 1, size - 1);
        }
        if (checked) {
            // The tick stays inside the 8 px box, from x + 2 to x + 6 and top + 2 to top + 5.
            Platform.drawLine(x + 2, top + 4, x + 3, top + 5);
            Platform.drawLine(x + 3, top + 5, x + 6, top + 2);
        }
    }

    /**
     * Highlight bar behind the selected 12 px row whose top is y.
     */
    public static void drawSection(final int y) {
        Platform.setColor(StatusPanel.HIGHLIGHT_COLOR);
        // Shift binds looser than addition, so this is screenWidth - 10: on a 176 px screen, a 166
        // px bar from x = 5.
        Platform.fillRect(StatusPanel.SIDE_INSET + 2, y, GameEngine.screenWidth - (StatusPanel.SIDE_INSET + 2 << 1), 12);
    }

    /**
     * A paging arrow centred on (x, y), pointing right, or left when transform is 2 (mirrored).
     * The frame is not used: the placeholder has one arrow shape.
     */
    public static void drawIcon(final int x, final int y, final int frame, final int transform) {
        int dir = transform == 2 ? -1 : 1;
        Platform.setColor(StatusPanel.FRAME_COLOR);
        // Six columns of 11 to 1 px, the widest at the back of the arrow.
        for (int col = 0; col < 6; ++col) {
            int half = 5 - col;
            // With dir 1, column 0 is the 11 px back at x - 3 and column 5 is the 1 px tip at x +
            // 2; dir -1 mirrors this about x.
            int cx = x + dir * (col - 3);
            Platform.drawLine(cx, y - half, cx, y + half);
        }
    }

    /**
     * A dialog frame over (x, y, w, h): background, outline, the title bar when title is set and
     * the status line in the bottom band when header is set.
     */
    public static void showPanel(final int x, final int y, final int w, final int h, final String title, final String header) {
        Platform.setColor(StatusPanel.BACK_COLOR);
        Platform.fillRect(x, y, w, h);
        Platform.setColor(StatusPanel.FRAME_COLOR);
        Platform.fillSquare(x + 1, y + 1, w - 3, h - 3);
        if (title != null) {
            Platform.setColor(StatusPanel.BAR_COLOR);
            // The bar is w - 6 wide, and the title is centred 10 px below y, in its middle.
            Platform.fillRect(x + StatusPanel.SIDE_INSET, y + StatusPanel.TOP_INSET, w - (StatusPanel.SIDE_INSET << 1), StatusPanel.TITLE_HEIGHT);
            GameStateMachine.boldFont.drawStringAligned(title, x + (w >> 1), y + StatusPanel.TOP_INSET + (StatusPanel.TITLE_HEIGHT >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        if (header != null) {
            // This is centred 7 px above the frame's bottom edge, the middle of the 14 px band.
            GameStateMachine.font.drawStringAligned(header, x + (w >> 1), y + h - (StatusPanel.BOTTOM_INSET >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * A title bar across the top of the screen, the top inset included.
     */
    public static void drawTopBar(final String title) {
        int height = StatusPanel.TOP_INSET + StatusPanel.TITLE_HEIGHT;
        Platform.setColor(StatusPanel.BAR_COLOR);
        Platform.fillRect(0, 0, GameEngine.screenWidth, height);
        // height is 17, so the title is centred at y = 8.
        GameStateMachine.boldFont.drawStringAligned(title, GameEngine.screenWidth >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The full-screen frame: only the inset bands are painted, so what was drawn inside stays.
     */
    public static void showDefault() {
        int width = GameEngine.screenWidth;
        int height = GameEngine.screenHeight;
        Platform.setColor(StatusPanel.BAR_COLOR);
        Platform.fillRect(0, 0, width, StatusPanel.TOP_INSET);
        Platform.fillRect(0, height - StatusPanel.BOTTOM_INSET, width, StatusPanel.BOTTOM_INSET);
        Platform.fillRect(0, 0, StatusPanel.SIDE_INSET, height);
        Platform.fillRect(width - StatusPanel.SIDE_INSET, 0, StatusPanel.SIDE_INSET, height);
        Platform.setColor(StatusPanel.FRAME_COLOR);
        // This starts one px above and left of the inner area: on 176 by 208 it is at (2, 2) with
        // 171 by 192.
        Platform.fillSquare(StatusPanel.SIDE_INSET - 1, StatusPanel.TOP_INSET - 1, width - (StatusPanel.SIDE_INSET << 1) + 1, height - StatusPanel.TOP_INSET - StatusPanel.BOTTOM_INSET + 1);
    }
}
