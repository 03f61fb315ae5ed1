public final class TextBox {
    public static boolean active;
    /**
     * The text to display.
     */
    private static String text;
    public static String title, inputText;
    public static BitmapFont font;
    public static int reserved, originX, originY, width, height, textX, textY, textWidth, textHeight, visibleLines, scrollIndex, lineCount;
    public static char[][] wrappedLines;
    static int arrowOffset;

    /**
     * The text box fills the whole current screen, with no input text.
     */
    public static void show(final String text, final String title, final BitmapFont font) {
        layoutText(text, title, null, font, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    private static void layoutText(final String text, final String title, final String inputText, final BitmapFont font, final int originX, final int originY, final int width, final int height) {
        // Pending platform state is cleared before a new box is laid out.
        Platform.clearPending();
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
        // The horizontal border is taken twice, once for each side, plus 5 px of padding on each
        // side.
        TextBox.textWidth = width - (StatusPanel.getBorderHeight() << 1) - 10;
        TextBox.textHeight = height - StatusPanel.getBorderWidth() - StatusPanel.getSpacing(false) - titleHeight - 10;
        TextBox.wrappedLines = font.wrapText(text, TextBox.textWidth);
        // Element 1 of the wrapped result is used as the line list, so its length is the line
        // count.
        TextBox.lineCount = TextBox.wrappedLines[1].length;
        TextBox.visibleLines = TextBox.textHeight / font.getHeight();
        TextBox.visibleLines = Math.min(TextBox.visibleLines, TextBox.lineCount);
        // When the text overflows, 22 px are kept back for the scroll arrows and the visible line
        // count is worked out again.
        if (TextBox.visibleLines < TextBox.lineCount) {
            TextBox.visibleLines = (TextBox.textHeight - 22) / font.getHeight();
            TextBox.visibleLines = Math.min(TextBox.visibleLines, TextBox.lineCount);
        }
        // Each layout restarts at the top line.
        TextBox.scrollIndex = 0;
        TextBox.arrowOffset = Integer.parseInt(GameEngine.getAppProperty2("Glu-Textbox-bottom-arrow-offset", "0"));
    }

    /**
     * Lays the box out again with the stored arguments, for example after the screen size changes.
     */
    public static void refresh() {
        layoutText(TextBox.text, TextBox.title, TextBox.inputText, TextBox.font, TextBox.originX, TextBox.originY, TextBox.width, TextBox.height);
    }
}
