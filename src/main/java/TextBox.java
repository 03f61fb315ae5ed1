/**
 * Shows one modal, scrollable box of wrapped text with an optional title, all held in static
 * state, so only one box exists at a time. layoutText stores the arguments, computes the text
 * rectangle inside the panel border, wraps the text and works out how many lines fit. tick moves
 * scrollIndex from the up and down keys, and paint draws the panel, the visible lines and the
 * scroll arrows. refresh repeats the layout from the stored values, which also puts the box back
 * at the top.
 */
public final class TextBox {
    public static boolean active;
    /**
     * The text to display.
     */
    private static String text;
    public static String title, inputText;
    public static BitmapFont font;
    public static int reserved, originX, originY, width, height, textX, textY, textWidth, textHeight, visibleLines, scrollIndex, lineCount;
    /**
     * Wrapped text as three arrays: the characters, each line's start index and each line's
     * length; the length of the starts array gives the line count.
     */
    public static char[][] wrappedLines;
    static int arrowOffset;

    public static void show(final String text, final String title, final BitmapFont font) {
        layoutText(text, title, null, font, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    private static void layoutText(final String text, final String title, final String inputText, final BitmapFont font, final int originX, final int originY, final int width, final int height) {
        // Other open widgets are closed before a new box is laid out.
        Platform.prepareMenu();
        TextBox.active = true;
        TextBox.text = text;
        TextBox.title = title;
        TextBox.inputText = inputText;
        TextBox.font = font;
        TextBox.originX = originX;
        TextBox.originY = originY;
        TextBox.width = width;
        TextBox.height = height;
        int titleHeight;
        if (title == null) {
            titleHeight = 0;
        } else {
            titleHeight = StatusPanel.getTextHeight();
        }
        TextBox.textX = originX + StatusPanel.getBorderHeight() + 5;
        TextBox.textY = originY + StatusPanel.getBorderWidth() + titleHeight + 5;
        // Five pixels of padding on each side inside the border, hence the 10.
        TextBox.textWidth = width - (StatusPanel.getBorderHeight() << 1) - 10;
        TextBox.textHeight = height - StatusPanel.getBorderWidth() - StatusPanel.getSpacing(false) - titleHeight - 10;
        TextBox.wrappedLines = font.wrapText(text, TextBox.textWidth);
        TextBox.lineCount = TextBox.wrappedLines[1].length;
        TextBox.visibleLines = TextBox.textHeight / font.getHeight();
        TextBox.visibleLines = Math.min(TextBox.visibleLines, TextBox.lineCount);
        // When the text overflows, 22 px are kept for the arrow rows drawn 11 px above and below
        // the lines. For example, 100 px of text height, a 10 px font and 15 lines give 10 lines,
        // then (100 - 22) / 10 = 7 visible lines.
        if (TextBox.visibleLines < TextBox.lineCount) {
            TextBox.visibleLines = (TextBox.textHeight - 22) / font.getHeight();
            TextBox.visibleLines = Math.min(TextBox.visibleLines, TextBox.lineCount);
        }
        TextBox.scrollIndex = 0;
        TextBox.arrowOffset = Integer.parseInt(GameEngine.getAppProperty2("Glu-Textbox-bottom-arrow-offset", "0"));
    }

    public static void refresh() {
        layoutText(TextBox.text, TextBox.title, TextBox.inputText, TextBox.font, TextBox.originX, TextBox.originY, TextBox.width, TextBox.height);
    }

    /**
     * Up and down scroll by one line, stopping when the last page is full.
     */
    public static void tick(final int delta) {
        if (!TextBox.active) {
            return;
        }
        // up
        if (Input.isPressed(256)) {
            TextBox.scrollIndex = Math.max(TextBox.scrollIndex - 1, 0);
        // down
        } else if (Input.isPressed(128)) {
            // The last valid start is lineCount - visibleLines, which is 8 for 15 lines with 7
            // visible. visibleLines never exceeds lineCount, so this bound is never negative.
            TextBox.scrollIndex = Math.min(TextBox.scrollIndex + 1, TextBox.lineCount - TextBox.visibleLines);
        }
    }

    /**
     * The frame and title, then the visible lines centred. When the text overflows, the lines
     * start 11 px lower, and up and down arrows show while lines are hidden above or below.
     */
    public static void paint() {
        if (!TextBox.active) {
            return;
        }
        StatusPanel.showPanel(TextBox.originX, TextBox.originY, TextBox.width, TextBox.height, TextBox.title, null);
        int centerX = TextBox.textX + (TextBox.textWidth >> 1);
        int lineY = TextBox.textY;
        if (TextBox.scrollIndex != 0) {
            StatusPanel.drawBottomBar(centerX, lineY, 17, 6);
        }
        if (TextBox.visibleLines < TextBox.lineCount) {
            lineY += 11;
        }
        char[] chars = TextBox.wrappedLines[0];
        char[] starts = TextBox.wrappedLines[1];
        char[] lengths = TextBox.wrappedLines[2];
        for (int line = TextBox.scrollIndex; line < TextBox.scrollIndex + TextBox.visibleLines; ++line) {
            // The text rectangle is passed along with each line's position, and anchor 17 places
            // each line by its horizontal centre and top.
            TextBox.font.drawChars(chars, starts[line], lengths[line], centerX, lineY, TextBox.textX, TextBox.textY, TextBox.textWidth, TextBox.textHeight, 17);
            lineY += TextBox.font.getHeight();
        }
        // The down arrow shows only while lines remain below the last visible one.
        if (TextBox.visibleLines < TextBox.lineCount && TextBox.scrollIndex + TextBox.visibleLines != TextBox.lineCount) {
            StatusPanel.drawBottomBar(centerX, lineY + 11 + TextBox.arrowOffset, 33, 5);
        }
    }
}
