/**
 * Pairs an index fixed at construction with a count that starts at zero.
 */
public final class Slot {
    int index;
    int count;

    Slot(final int index) {
        this.index = index;
    }
}
