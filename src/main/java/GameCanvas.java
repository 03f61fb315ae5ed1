/*
 * Full-screen MIDP canvas that only forwards events: keys and commands go to Input, while
 * visibility changes, painting, resizing and its run loop go to GameEngine, and pointer events are
 * ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    /**
     * A change in canvas visibility pauses or resumes the game unless GameEngine.ignoreNotify suppresses
     * it.
     */
    public final void hideNotify() {
        if (!GameEngine.ignoreNotify) {
            GameEngine.pauseGame(true);
        }
    }

    public final void showNotify() {
        if (!GameEngine.ignoreNotify) {
            GameEngine.startGame();
        }
    }

    public final void keyPressed(final int n) {
        Input.handleKey(n, true);
    }

    public final void keyReleased(final int n) {
        Input.handleKey(n, false);
    }

    public final void pointerDragged(final int n, final int n2) {
    }

    public final void pointerPressed(final int n, final int n2) {
    }

    public final void pointerReleased(final int n, final int n2) {
    }

    /**
     * Lets the canvas serve as a thread's Runnable; the loop itself is GameEngine.runLoop.
     */
    public final void run() {
        GameEngine.runLoop();
    }

    public final void paint(final Graphics g) {
        // The Graphics is handed to Platform before GameEngine paints, so drawing during this
        // paint goes through it.
        Platform.setGraphics(g);
        GameEngine.paintScreen();
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        Input.applyCommand(command);
    }

    public final void sizeChanged(final int n, final int n2) {
        GameEngine.layoutCanvas(n, n2);
    }
}
