/**
 * Static game clock with two modes chosen by setCountDown. Counting up, each full tickLength of
 * elapsed milliseconds adds one to minutes, 60 minutes carry into hours, and the display pair
 * shows hours and minutes. Counting down, the same ticks take one from countdown, borrow a minute
 * when it drops below zero, and stop at 00:00. draw shows the display pair as two-digit text in a
 * 42-pixel banner using the font that init copies from GameStateMachine.smallFont, so init must
 * run before draw.
 */
public final class GameClock {
    private static int hours;
    private static int minutes;
    private static int originX;
    private static int originY;
    private static int displayMinutes;
    private static int displaySeconds;
    private static int countdown;
    private static boolean countDown;
    private static BitmapFont font;
    private static int elapsedMs;
    private static int tickLength;

    public static void init() {
        GameClock.font = GameStateMachine.smallFont;
        GameClock.displayMinutes = 0;
        GameClock.displaySeconds = 0;
        resetTimer();
    }

    public static int getOriginY() {
        return GameClock.originY;
    }

    public static void setCountDown(final boolean countDown) {
        GameClock.countDown = countDown;
    }

    public static void setHours(final int hours) {
        GameClock.hours = hours;
    }

    public static void setOrigin(final int originX, final int originY) {
        GameClock.originX = originX;
        GameClock.originY = originY;
    }

    /**
     * Each field is zero-padded to two digits; values of 100 or more print in full.
     */
    private static String formatTime() {
        String s;
        if (GameClock.displayMinutes < 10) {
            s = new StringBuffer().append("0").append(GameClock.displayMinutes).toString();
        }
        else {
            s = String.valueOf(GameClock.displayMinutes);
        }
        String s2;
        if (GameClock.displaySeconds < 10) {
            s2 = new StringBuffer().append("0").append(GameClock.displaySeconds).toString();
        }
        else {
            s2 = String.valueOf(GameClock.displaySeconds);
        }
        return new StringBuffer().append(s).append(":").append(s2).toString();
    }

    public static void setMinutes(final int minutes) {
        GameClock.minutes = minutes;
    }

    public static void setCountdownStart() {
        // Sets the count-down's seconds field to 59.
        GameClock.countdown = 59;
    }

    public static void draw() {
        // In state 109 the banner and text shift right by GameEngine's offset; x + 21 centres the
        // text on the 42-pixel banner.
        if (HuntGame.state == 109) {
            StatusPanel.drawBannerBackground(GameClock.originX + GameEngine.nokiaGOffset, GameClock.originY, 42);
            GameClock.font.drawStringAligned(formatTime(), GameClock.originX + 21 + GameEngine.nokiaGOffset, GameClock.originY + 6, 3);
        }
        else {
            StatusPanel.drawBannerBackground(GameClock.originX, GameClock.originY, 42);
            GameClock.font.drawStringAligned(formatTime(), GameClock.originX + 21, GameClock.originY + 6, 3);
        }
    }

    public static void resetTimer() {
        // One tick lasts 1000 ms, and any partial tick is discarded.
        GameClock.tickLength = 1000;
        GameClock.elapsedMs = 0;
    }

    public static void tick(final int n) {
        GameClock.elapsedMs += n;
        if (GameClock.countDown) {
            if (GameClock.elapsedMs >= GameClock.tickLength) {
                // Several whole ticks can pass in one call, e.g. 2500 ms from zero removes 2 and
                // keeps 500 ms.
                GameClock.countdown -= GameClock.elapsedMs / GameClock.tickLength;
                GameClock.elapsedMs %= GameClock.tickLength;
            }
            // At minute 0 the clock freezes at 00:00; otherwise one minute is borrowed and
            // countdown restarts at 59.
            if (GameClock.countdown < 0) {
                if (GameClock.minutes == 0) {
                    GameClock.displayMinutes = 0;
                    GameClock.displaySeconds = 0;
                    return;
                }
                --GameClock.minutes;
                GameClock.countdown = 59;
            }
            // In the last nine ticks of the final minute the first field shows the ticks left and
            // the second the tenths left in the current tick, e.g. countdown 5 with 300 ms elapsed
            // shows 05:07.
            if (GameClock.minutes == 0 && GameClock.countdown < 9) {
                GameClock.displayMinutes = GameClock.countdown;
                GameClock.displaySeconds = (GameClock.tickLength - GameClock.elapsedMs) / 100;
            }
            else {
                GameClock.displayMinutes = GameClock.minutes;
                GameClock.displaySeconds = GameClock.countdown;
            }
        }
        else {
            // Counting up, e.g. 2500 ms adds 2 to minutes and keeps 500 ms.
            if (GameClock.elapsedMs >= GameClock.tickLength) {
                GameClock.minutes += GameClock.elapsedMs / GameClock.tickLength;
                GameClock.elapsedMs %= GameClock.tickLength;
            }
            if (GameClock.minutes >= 60) {
                GameClock.hours += GameClock.minutes / 60;
                GameClock.minutes %= 60;
            }
            GameClock.displayMinutes = GameClock.hours;
            GameClock.displaySeconds = GameClock.minutes;
        }
    }

    public static int getHours() {
        return GameClock.hours;
    }

    public static int getMinutes() {
        return GameClock.minutes;
    }

    public static int getDisplayMinutes() {
        return GameClock.displayMinutes;
    }

    public static int getDisplaySeconds() {
        return GameClock.displaySeconds;
    }

    static {
        GameClock.hours = 0;
        GameClock.minutes = 0;
        GameClock.originX = 0;
        GameClock.originY = 0;
        GameClock.displayMinutes = 0;
        GameClock.displaySeconds = 0;
        GameClock.countdown = 0;
        GameClock.countDown = false;
        GameClock.elapsedMs = 0;
    }
}
