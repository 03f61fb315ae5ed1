import java.util.Vector;

/**
 * One hunting spot: its touch rectangle on the map, its layer ids and the actors a hunt there
 * starts with.
 */
public final class HuntContext {
    // scenery count per slider type, and their sum
    public int[] counts;
    /**
     * Must stay the sum of counts whenever either changes.
     */
    public int limit;
    // the Animals of the hunt
    public Vector hits;
    // background layer ids
    public int slotA;
    public int slotB;
    public int slotC;
    // touch rectangle on the map screen
    public int left;
    public int top;
    public int width;
    public int height;
}
