/**
 * Queues one-time help messages and shows each in the shared MessageBox after a delay, with at
 * most one pending at a time. shownFlags holds one byte per entry of messageIds and is written to
 * record 16 the moment a message opens, so loadState can restore which messages were already seen.
 * scheduleMessageDelayed arms pendingIndex and pendingTicks, and tickMessage counts the ticks
 * down, lays out the box, then sets pendingIndex back to -1, meaning nothing pending.
 */
public final class AlertManager {
    private static int[] messageIds;
    private static byte[] shownFlags;
    private static int pendingTicks;
    private static int pendingIndex;

    public static void cancelPending() {
        // A pending message at index 0 is left in place; any other pending message is dropped.
        if (AlertManager.pendingIndex != 0) {
            AlertManager.pendingIndex = -1;
            AlertManager.pendingTicks = 0;
        }
    }

    public static void loadState() {
        AlertManager.pendingIndex = -1;
        // Flags keep their current values when record 16 does not exist.
        if (Platform.hasRecord(16)) {
            AlertManager.shownFlags = Platform.readRecord(16);
        }
    }

    public static void resetState() {
        for (int i = 0; i < AlertManager.shownFlags.length; ++i) {
            AlertManager.shownFlags[i] = 0;
        }
        Platform.deleteRecord(16);
    }

    public static boolean isShown() {
        return AlertManager.shownFlags[3] > 0;
    }

    public static void scheduleMessage(final int n) {
        scheduleMessageDelayed(n, 1000);
    }

    public static void scheduleMessageDelayed(final int n, final int n2) {
        // Refused while a box is open, another message is waiting, this message was already shown,
        // or game mode is 1; a refused request is not kept.
        if (MessageBox.active || AlertManager.pendingTicks > 0 || AlertManager.pendingIndex >= 0 || AlertManager.shownFlags[n] > 0 || HuntGame.getGameMode() == 1) {
            return;
        }
        AlertManager.pendingIndex = n;
        AlertManager.pendingTicks = n2;
    }

    public static int tickMessage(final int n) {
        // pendingTicks drops by n on each call, and the message opens on the call that takes it to
        // zero or below.
        if (AlertManager.pendingTicks > 0 && AlertManager.pendingIndex >= 0 && (AlertManager.pendingTicks -= n) <= 0) {
            AlertManager.shownFlags[AlertManager.pendingIndex] = 1;
            Platform.writeRecord(16, AlertManager.shownFlags);
            final String string = new StringBuffer().append(Platform.getString(AlertManager.messageIds[AlertManager.pendingIndex])).append("\n\n").toString();
            final String text = Platform.getString(570360167);
            final BitmapFont menuFont = GameStateMachine.font;
            final int n2 = GameEngine.canvas.getWidth() - 4;
            final int n3 = GameEngine.canvas.getHeight() - 5 - 20;
            final BitmapFont dialogFont = menuFont;
            final int n4 = n2;
            final int n5 = n3;
            final String s = text;
            final String s2 = string;
            Platform.prepareMenu();
            MessageBox.active = true;
            MessageBox.title = s;
            MessageBox.font = dialogFont;
            MessageBox.originX = 2;
            MessageBox.originY = 5;
            MessageBox.width = n4;
            MessageBox.height = n5;
            final int n6 = (s == null) ? 0 : StatusPanel.getTextHeight();
            MessageBox.textX = MessageBox.originX + 5;
            MessageBox.textY = MessageBox.originY + n6 + 5;
            MessageBox.textWidth = MessageBox.width - 10;
            MessageBox.textHeight = MessageBox.height - StatusPanel.getSpacing(false) - n6 - 10;
            MessageBox.lineCount = (MessageBox.wrappedLines = MessageBox.font.wrapText(s2, MessageBox.textWidth))[1].length;
            int n7;
            // Visible lines are textHeight divided by the font height, capped at lineCount; if
            // some lines still don't fit, 22 px are reserved and the count redone, e.g. 200 px at
            // 20 px a line fits 10 of 15 lines, then 178/20 gives 8.
            MessageBox.visibleLines = Math.min(MessageBox.visibleLines = (n7 = MessageBox.textHeight) / MessageBox.font.getHeight(), MessageBox.lineCount);
            if (MessageBox.visibleLines < MessageBox.lineCount) {
                MessageBox.visibleLines = Math.min(MessageBox.visibleLines = (n7 -= 22) / MessageBox.font.getHeight(), MessageBox.lineCount);
            }
            MessageBox.scrollIndex = 0;
            AlertManager.pendingIndex = -1;
        }
        return 0;
    }

    static {
        // Positions here match the indexes in shownFlags and the n passed to scheduleMessage; each
        // value is a string id for Platform.getString.
        AlertManager.messageIds = new int[] { 570360165, 570360106, 570360260, 570360147, 570360377, 570360282, 570360104, 570360291, 570360284, 570360144, 570360115 };
        AlertManager.shownFlags = new byte[AlertManager.messageIds.length];
    }
}
