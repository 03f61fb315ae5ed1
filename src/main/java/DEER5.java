/*
 * MIDlet entry point that wires the game into the device lifecycle. The constructor registers
 * itself in GameEngine, loads settings, builds the canvas and reads three application properties
 * into static flags. startApp makes the canvas current and starts the game, pauseApp pauses it,
 * and destroyApp shuts the platform down. Worker threads all use this MIDlet as their Runnable:
 * startTask publishes a task index and arguments in GameEngine, and each new thread's run hands
 * off to GameEngine.runCurrentTask.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DEER5 extends MIDlet implements Runnable {
	public static boolean cpetSound = false;
  public static String platformRequestType;

  private static GameCanvas gameCanvas;
  private static Displayable displayable;
  private static Display display;
  public static boolean stopAllSounds = false;

  public DEER5() {
    // Must be set before any startTask call, because each task thread is created with
    // GameEngine.midlet as its Runnable.
    GameEngine.midlet = this;
    display = Display.getDisplay(this);
    GameEngine.loadSettings(true);
    displayable = gameCanvas = GameEngine.initCanvas();
    platformRequestType = GameEngine.getAppProperty2("Glu-PlatformRequest-Type", "");
    // Both sound flags go through Platform.parseFlag, with "0" passed as the fallback value.
    cpetSound = Platform.parseFlag(GameEngine.getAppProperty2("Glu-Sound-CPET", "0"));
    stopAllSounds = Platform.parseFlag(GameEngine.getAppProperty2("Glu-Sound-Stop-All-Sounds", "0"));
  }

  public void destroyApp(boolean unconditional) {
    Platform.shutdown();
    GameEngine.gameThread = null;
  }

  public void pauseApp() {
    GameEngine.pauseGame(true);
  }

  public void startApp() {
    if (displayable != null) {
      if (display.getCurrent() != displayable) {
        display.setCurrent(displayable);
      }
    }

    // The game starts only while the canvas is the displayable shown.
    if (displayable == gameCanvas) {
      GameEngine.startGame();
    }
  }

  /**
   * Task index and arguments sit in shared static fields read by runCurrentTask, so this waits
   * until the new thread has taken them (it sets the index to -1) before a second call can.
   */
  public static void startTask(int taskIndex, Object[] params) {
    synchronized (GameEngine.threads) {
      GameEngine.taskIndex = taskIndex;
      GameEngine.taskArgs = params;
      // Each task index has its own slot, so a later call with the same index replaces the stored
      // thread reference.
      GameEngine.threads[taskIndex] = new Thread(GameEngine.midlet);
      GameEngine.threads[taskIndex].start();
      while (GameEngine.taskIndex >= 0) {
        try {
          GameEngine.threads.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  public void run() {
    GameEngine.runCurrentTask();
  }
}
