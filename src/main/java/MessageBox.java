/**
 * State of the in-game alert box; AlertManager fills it and HuntGame draws it and reads its keys.
 */
public final class MessageBox {
    public static boolean active;
    public static String title;
    public static BitmapFont font;
    /**
     * All state is static: there is one alert box, shared by the filler and the painter.
     */
    public static int originX, originY, width, height, textX, textY, textWidth, textHeight, lineCount, visibleLines, scrollIndex, lineSpacing;
    public static char[][] wrappedLines;
}
