// Draws a Platform image at a horizontally wrapped scroll position.
public final class ScrollPainter {
    private Platform renderer;
    private int offset;

    ScrollPainter(Platform renderer, int offset) {
        this.renderer = renderer;
        this.offset = offset;
    }

    /**
     * wrapDx shifts the scroll by wrapWidth so an image beside the wrap seam still appears.
     * Example: scrollX -10, viewWidth 100, x 500, wrapWidth 600; since 500 > 90, wrapDx becomes
     * 590 and screenX is -90.
     */
    public final void paintClipped(int x, int y, int scrollX, int scrollY, int viewWidth, int wrapWidth) {
        int width = this.renderer.getWidth();
        int wrapDx = scrollX;
        if (scrollX < 0) {
            if (x > scrollX + viewWidth) {
                wrapDx = wrapWidth - Math.abs(scrollX);
            }
        } else if (scrollX + viewWidth > x + width && scrollX > x + width) {
            wrapDx = scrollX - wrapWidth;
        } else if (x + width > wrapWidth && Math.abs(scrollX) < x + width - wrapWidth) {
            wrapDx = wrapWidth + scrollX;
        }
        int screenX = x - wrapDx;
        int screenY = y - scrollY;
        // Nothing is drawn when the image lies entirely left of the view or starts past viewWidth.
        if (screenX < -width) {
            return;
        }
        if (screenX > viewWidth) {
            return;
        }
        this.renderer.drawAt(screenX, screenY, this.offset);
    }

    /**
     * After this call paintClipped can no longer be used, because it dereferences renderer.
     */
    public final void release() {
        this.renderer = null;
    }
}
