/**
 * One background layer: a grid of wrapped image tiles with its origin, scroll and parallax factor.
 */
public final class TileMap {
    // layer size in pixels; the width is also the wrap width
    public int mapPixelWidth;
    public int mapPixelHeight;
    // layer origin
    public int mapVersion;
    public int mapFlags;
    // fixed-point parallax factor
    public int tileBase;
    // horizontal scroll offset
    public int reserved;
    // columns to draw
    public int cursor;
    /**
     * rows and columns size the tile grid; columns is also the row stride in the tile index.
     */
    public int rows;
    public int columns;
    public int tileWidth;
    public int tileHeight;
    // column order; tile index = tileOrder[c] + row * columns
    public int[] tileOrder;
    /**
     * Must be long enough for the largest tileOrder[c] + (rows - 1) * columns.
     */
    public ScrollPainter[] tiles;
}
