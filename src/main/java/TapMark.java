/**
 * A screen point: a tap mark on the map, or one step of an actor's trail.
 */
public final class TapMark {
    /**
     * Plain public fields with no checks; any int is accepted.
     */
    public int x;
    public int y;
    public boolean hit;
}
