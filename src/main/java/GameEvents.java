/**
 * Debug events for the cheat keys: they set the hunt clock so the day ends on its next tick.
 */
public final class GameEvents {
    /**
     * Sets the clock's hour; the cheats pass 17, the hour before the day ends at 18.
     */
    public static void trigger(final int hour) {
        // Only the hour changes; with enqueue(59) the clock reads 17:59.
        GameClock.setHours(hour);
    }

    /**
     * Sets the clock's minute; the cheats pass 59, so the next minute tick reaches 18:00.
     */
    public static void enqueue(final int minute) {
        GameClock.setMinutes(minute);
    }
}
