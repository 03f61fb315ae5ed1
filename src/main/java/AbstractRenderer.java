/**
 * Declares what a concrete renderer must supply: a begin, flush, refresh, pause, stop and close
 * lifecycle, a readiness check, map size and tile count queries, blocked checks by index or by
 * coordinates, and region drawing and checking.
 */
public abstract class AbstractRenderer {
    public abstract void begin();

    public abstract void close();

    public abstract int getMapWidth();

    public abstract int getMapHeight();

    public abstract boolean isBlocked(final int p0);

    public abstract void flush();

    public abstract boolean isBlockedAt(final int p0, final int p1);

    public abstract void drawRegion(final int p0, final int p1, final int p2, final int p3);

    public abstract int getTileCount();

    public abstract boolean checkRegion(final int p0, final int p1, final int p2);

    public abstract void refresh();

    public abstract void pause();

    public abstract void stop();

    public abstract boolean isReady();
}
