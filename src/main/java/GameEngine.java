import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static holder for engine state shared by the canvas, the game thread and background task
 * threads. Most fields are filled from JAD properties by initCanvas and loadSettings.
 */
public final class GameEngine {

	/** Optional features enabled by JAD properties. */
	public static final boolean[] featureFlags = new boolean[3];
	/** The main canvas used to render to the screen. */
	public static GameCanvas canvas;
	/** The platform-specific MIDlet instance. */
	public static DEER5 midlet;
	/** The most time in milliseconds to wait before pausing the game. */
	private static int idleThreshold = 0;
	/** The minimum time in milliseconds to wait before updating the game. */
	private static int minDelay = 0;
	/** Threads used to perform background work. */
	public static Thread[] threads = new Thread[19];
	/** The index of the task to be executed by a background thread. */
	public static int taskIndex;
	/** Arguments passed to the next background task. */
	public static Object[] taskArgs;
	/** Whether the screen needs to be redrawn the next frame. */
	private static boolean needsPaint = true;
	/** Whether the game is currently paused or not. */
	private static boolean paused = true;
	/** Whether a pause has been requested by {@link #pauseGame(boolean)}. */
	private static boolean pauseRequested = false;
	/** The dimensions of the current screen or viewport. */
	public static int screenHeight, screenWidth, halfWidth;
	/** Whether rendering goes through an offscreen double buffer. */
	private static boolean doubleBuffer;
	/** The forced screen orientation, "landscape" or "portrait", or null if none is forced. */
	public static String orientation;
	/** The last screen size that matched the forced orientation. */
	private static int lastLayoutHeight = 0, lastLayoutWidth = 0;
	/** Control labels, overridable by the /Glu-Control-Table/ property. */
	public static String[] softkeyLabels = new String[] {"4/6", "2/8", "OK/5", "1", "Left Softkey", "Right Softkey"};
	/** Control labels with the softkeys swapped. */
	public static String[] reversedSoftkeyLabels = new String[] {"4/6", "2/8", "OK/5", "1", "Right Softkey", "Left Softkey"};
	/** Optional URL to be launched after the game exits. */
	public static String nextUrl = null;
	/** The time of the last frame and the duration of the last frame, in milliseconds. */
	private static long lastFrameTime, lastDelta;
	/** The time in milliseconds the game has spent running. */
	private static long totalElapsed;
	/** The number of tasks currently running in background threads. */
	public static int busyDepth = 0;
	/** The thread used to perform game updates and drawing. */
	public static Thread gameThread;
	/** The thread currently running {@link #runLoop()}. */
	private static Thread loopThread;
	/** The /Glu-Wap-Type/ property. */
	public static String wapType;
	/** The /Glu-Upsell-URL/ property for upselling paid content. */
	public static String upsellUrl;
	/** The /Glu-Nokia-G-Offset/ property. */
	public static int nokiaGOffset;
	/** Whether the sky layer of the background is drawn or not. */
	public static boolean skyLayerEnabled = false;
	/** Whether cheats are enabled or not. */
	public static boolean cheatsEnabled;
	/** The /Glu-Sprint_Enable/ property. */
	public static boolean sprintEnabled = false;
	/** The /Glu-Ignore-Notify/ property. */
	public static boolean ignoreNotify = false;
	/** The /Glu-Canvas-Variance/ setting, adjusting the canvas height. */
	private static int canvasVariance;
	/** The MIDlet version from the JAD. */
	public static String appVersion;
	/** Is the first frame to be drawn to the screen pending? */
	public static boolean firstFrame = true;
	/** The /Glu-List-XOffset/ setting. */
	public static int listXOffset;
	/** The /Glu-Skill-Screen-Thin/ setting. */
	public static boolean skillScreenThin;
	/** The /Glu-Textbox-bottom-arrow-offset/ setting, adjusting the TextBox scroll arrow. */
	public static int textboxArrowOffset;
	/** The /Glu-Top-Vert-Offset/ setting, adjusting the top of the screen. */
	public static int topVertOffset;
	/** Whether the last paint showed the wrong-orientation message. */
	public static boolean landscapeDrawn = false;

	/** Creates a new GameEngine. */
	GameEngine() {}

	/** Creates the game canvas and reads its layout settings. */
	public static GameCanvas initCanvas() {
		// The canvas must exist before layoutCanvas runs, because layoutCanvas and the buffer
		// setup read its width and height.
		canvas = new GameCanvas();
		new GameEngine();
		// The orientation must be read before layoutCanvas, which decides on it whether to swap or
		// keep dimensions.
		orientation = getAppProperty2("Glu-Force-Orientation", null);
		// A non-numeric property value makes parseInt throw here, so startup relies on the JAD
		// being well formed.
		canvasVariance = Integer.parseInt(getAppProperty2("Glu-Canvas-Variance", "0"));
		layoutCanvas(canvas.getWidth(), canvas.getHeight());
		topVertOffset = Integer.parseInt(getAppProperty2("Glu-Top-Vert-Offset", "0"));
		return canvas;
	}

	/** Attempts to reclaim memory freed by previous manipulations. */
	public static void collectGarbage() {
		System.gc();
	}

	/** Executes a background task according to {@link #taskIndex}. */
	public static void runCurrentTask() {
		int task;
		Object[] args;
		// Takes the task and tells startTask, which waits for this before another task can be set.
		synchronized (threads) {
			task = taskIndex;
			args = taskArgs;
			taskIndex = -1;
			threads.notifyAll();
		}
		// This counter is raised for the whole task so runLoop keeps its short fixed sleep while
		// any background task is running; the finally block always lowers it.
		busyDepth++;
		try {
			switch(task) {
			// Case 0 falls through into default and ends there, so only the sprite load runs.
			case 0: // Load sprites
				GameStateMachine.loadSprites();
			default:
				break;
			// Case 2 falls through into case 3 on purpose, so the platform request is always
			// followed by destroying the MIDlet. The short sleep gives the request time to be
			// handed off first.
			case 2: // Platform URL redirection and exit
				midlet.platformRequest((String) args[0]);
				Platform.sleep(100L);
			case 3: // Exit
				midlet.notifyDestroyed();
				break;
			case 4:
			case 16:
				HuntGame.resumeHunt();
				break;
			case 15:
				GameRunner.flushLoadPause();
				break;
			// This case repeats load steps while GameRunner stays initialized. Each step holds the
			// midlet lock, so it never overlaps a game tick or a paint.
			case 18:
				while (GameRunner.loading) {
					synchronized (midlet) {
						GameRunner.stepLoad(GameRunner.pendingContext, GameRunner.pendingMode, GameRunner.pendingBackground, GameRunner.pendingWidth);
					}
				}
				break;
			}
		} catch (Exception e) {
		} finally {
			busyDepth--;
			// The finally block clears the slot in threads, so a new task with the same index can
			// start later.
			threads[task] = null;
		}
	}

	/** Loads settings from JAD properties, accounting for platform idiosyncrasies. */
	public static void loadSettings(boolean demoMode) {
		// Demo mode reads only the demo flag and leaves every other setting at its current value.
		if (demoMode) {
			featureFlags[2] = Platform.parseFlag(getAppProperty2("Glu-Demo-Enabled", null));
		} else {
			skyLayerEnabled = Platform.parseFlag(getAppProperty2("Glu-Use-Sky-Layer", null));
			appVersion = getAppProperty2("MIDlet-Version", "1.0.0");
			Platform.setLocale(getAppProperty2("Glu-Locale", null));
			// The default key codes -6, -7 and -8 are used when the JAD gives no override.
			Input.leftSoftCode = Integer.parseInt(getAppProperty2("Glu-Left-Key-Code", String.valueOf(-6)));
			Input.rightSoftCode = Integer.parseInt(getAppProperty2("Glu-Right-Key-Code", String.valueOf(-7)));
			Input.menuCode = Integer.parseInt(getAppProperty2("Glu-Back-Key-Code", String.valueOf(-8)));
			Input.init(Platform.parseFlag(getAppProperty2("Glu-Softkey-Reverse", null)));
			nokiaGOffset = Integer.parseInt(getAppProperty2("Glu-Nokia-G-Offset", "0"));
			
			String keyTransform;
			// Glu-Key-Trans is a space-separated list of integers. It is taken only when the count
			// is even, so entries are used in pairs; any parse error leaves Input.keyMap
			// unchanged.
			if ((keyTransform = getAppProperty2("Glu-Key-Trans", null)) != null && !keyTransform.equals("")) {
				try {
					String[] parts;
					if (((parts = Platform.splitTokens(keyTransform, 32)).length & 1) == 0) {
						int[] keys = new int[parts.length];
						for (int idx = 0; idx < keys.length; idx++) {
							keys[idx] = Integer.parseInt(parts[idx]);
						}
						Input.keyMap = keys;
					}
				} catch (Exception e) {}
			}
			
			String controlTable;
			if ((controlTable = getAppProperty2("Glu-Control-Table", null)) != null && !controlTable.equals("")) {
				try {
					String[] parts;
					// Glu-Control-Table separates the labels with '~' and replaces the default
					// softkeyLabels in order. Any exception is swallowed and leaves the labels set
					// so far.
					parts = Platform.splitTokens(controlTable, '~');
					for (int idx = 0; idx < parts.length || idx < softkeyLabels.length; idx++)
						softkeyLabels[idx] = parts[idx];
				} catch (Exception e) {}
			}
			
			Input.debugKeys = Platform.parseFlag(getAppProperty2("Glu-Release-All-Keys", null));
			ignoreNotify = Platform.parseFlag(getAppProperty2("Glu-Ignore-Notify", null));
			wapType = getAppProperty2("Glu-Wap-Type", "0");
			// A WAP type of "2" is handled as "1", so "2" is never stored.
			if (wapType.equals("2")) {
				wapType = "1";
			}
			
			featureFlags[0] = Platform.parseFlag(getAppProperty2("Glu-Upsell-Enabled", null));
			// The upsell URL is read only when upselling is enabled; otherwise upsellUrl keeps its
			// previous value, null by default.
			if (featureFlags[0]) {
				upsellUrl = getAppProperty2("Glu-Upsell-URL", null);
			}
			
			sprintEnabled = Platform.parseFlag(getAppProperty2("Glu-Sprint_Enable", null));
			doubleBuffer = Platform.parseFlag(getAppProperty2("Glu-Use-Double-Buffer", null));
			cheatsEnabled = Platform.parseFlag(getAppProperty2("Glu-Cheats-Enable", null));
			Platform.localeTest = Platform.parseFlag(getAppProperty2("Glu-Test-Localisation", null));
			idleThreshold = Integer.parseInt(getAppProperty2("Glu-Idle-Threshold", "0"));
			minDelay = Integer.parseInt(getAppProperty2("Glu-Minimum-Delay", "2"));
			listXOffset = Integer.parseInt(getAppProperty2("Glu-List-XOffset", "0"));
			skillScreenThin = Platform.parseFlag(getAppProperty2("Glu-Skill-Screen-Thin", "false"));
			// These two values are parsed and discarded. They still make startup throw if the
			// property is not numeric.
			Integer.parseInt(getAppProperty2("Glu-Menu-Lang-YOffset", "0"));
			textboxArrowOffset = Integer.parseInt(getAppProperty2("Glu-Textbox-bottom-arrow-offset", "0"));
			Integer.parseInt(getAppProperty2("Glu-GPS-Camera-Offset", "0"));
		}
	}

	/** Retrieves the current saved state of the {@link Platform#soundEnabled}. */
	public static void loadSoundSetting() {
		boolean loaded = false;
		// Record 0 holds the sound setting as its first byte. A read failure resets the record,
		// and sound falls back to off whenever nothing could be read.
		if (Platform.hasRecord(0)) {
			ByteArrayInputStream input = null;
			DataInputStream data = null;
			try {
				byte[] bytes = Platform.readRecord(0);
				input = new ByteArrayInputStream(bytes);
				data = new DataInputStream(input);
				Platform.soundEnabled = data.readBoolean();
				loaded = true;
			} catch (IOException e) {
				Platform.deleteRecord(0);
			} finally {
				try {
					if (input != null)
						input.close();
					if (data != null)
						data.close();
				} catch (IOException e) {}
			}
		}
		if (!loaded)
			Platform.soundEnabled = false;
	}

	/** Saves the current state of the {@link Platform#soundEnabled}. */
	public static void saveSoundSetting() {
		ByteArrayOutputStream out = null;
		DataOutputStream dataOut = null;
		try {
			out = new ByteArrayOutputStream(512);
			dataOut = new DataOutputStream(out);
			dataOut.writeBoolean(Platform.soundEnabled);
			// The record is always padded with zeros to 512 bytes. For example, after one boolean
			// byte, 511 zero bytes follow.
			int pad = 512 - out.size();
			while (pad-- > 0) {
				out.write(0);
			}
			out.close();
			// Any IOException is swallowed, so a failed save leaves the previous record in place.
			Platform.writeRecord(0, out.toByteArray());
		} catch (IOException e) {} finally {
			try {
				if (out != null)
					out.close();
				if (dataOut != null)
					dataOut.close();
			} catch (IOException e) {}
		}
	}

	/** Sets the full size of the canvas, accounting for software limitations. */
	public static void layoutCanvas(int width, int height) {
		// Glu-Canvas-Variance is added to the reported height before any orientation check. For
		// example, a height of 300 with a variance of -20 gives 280.
		int adjustedHeight = height + canvasVariance;
		// Orientation is enforced only after state 4. Earlier states use the raw canvas size.
		if (orientation != null && GameStateMachine.currentState > 4) {
			// When the size matches the forced orientation, it is remembered for later layouts
			// made in the wrong orientation.
			if ((orientation.equals("landscape") && adjustedHeight < width) || (orientation.equals("portrait") && adjustedHeight > width)) {
				lastLayoutHeight = adjustedHeight;
				lastLayoutWidth = width;
			} else if (lastLayoutHeight == 0) {
				// When no matching size has been seen yet, width and height are swapped to fake
				// the forced orientation.
				int tmp = adjustedHeight;
				adjustedHeight = width;
				width = tmp;
			} else {
				adjustedHeight = lastLayoutHeight;
				width = lastLayoutWidth;
			}
			if (doubleBuffer)
				Platform.createBuffer(canvas.getWidth(), canvas.getHeight());
		} else if (doubleBuffer && (Platform.backBuffer == null || adjustedHeight > screenHeight || width > screenWidth)) {
			Platform.createBuffer(width, adjustedHeight);
		}
		screenWidth = width;
		// An unsigned shift halves the width. For example, 240 gives 120.
		halfWidth = width >>> 1;
		screenHeight = adjustedHeight;
		if (orientation != null && GameStateMachine.currentState == 4) {
			ChoiceDialog.show(Platform.languageNames, null, GameStateMachine.font);
		}
	}

	/** Performs the primary update / render loop. */
	public static void runLoop() {
		nextUrl = null;
		Thread currentThread = Thread.currentThread();
		// Only one thread may run the loop. A stale game thread returns at once, and the current
		// game thread waits for the previous loop to exit.
		synchronized (canvas) {
			while (loopThread != null) {
				if (gameThread != currentThread) {
					return;
				}
				Platform.sleep(2L);
			}
			loopThread = currentThread;
		}
		while (true) {
			pauseRequested = false;
			long elapsed;
			long now;
			// This busy-wait keeps every frame at least 10 ms long.
			while ((elapsed = (now = System.currentTimeMillis()) - lastFrameTime) < 10L) {}
			lastFrameTime = now;
			if (idleThreshold > 0 && elapsed > (long) idleThreshold && (HuntGame.state == 109 || HuntGame.state == 108))
				pauseGame(false);
			// A gap over one second is treated as a stall, such as a suspend, and is replaced by
			// the previous frame's delta. This stops the game from jumping ahead.
			if (elapsed > 1000L)
				elapsed = lastDelta;
			lastDelta = elapsed;
			// A wrong physical orientation pauses the game, and paintScreen then shows the rotate
			// message.
			if (orientation != null && GameStateMachine.currentState > 4
			    && ((orientation.equals("landscape") && canvas.getHeight() >= canvas.getWidth())
			        || (orientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())))
				pauseGame(false);
			if (paused) {
				Platform.sleep(2L);
			} else {
				// Game logic runs under the midlet lock, which background load steps and
				// paintScreen also take.
				synchronized(midlet) {
					if (GameStateMachine.currentState > 3) {
						Platform.pollEvents();
						Input.update((int) elapsed);
					}
					GameStateMachine.tick((int) elapsed);
				}
				// State 40 means exit. The loop ends on its next check because gameThread is
				// cleared, and a pending nextUrl is launched instead of a plain exit.
				if (GameStateMachine.currentState == 40) {
					gameThread = null;
					if (nextUrl != null)
						DEER5.startTask(2, new Object[] {nextUrl});
					else
						midlet.notifyDestroyed();
				}
			}
			if (!paused) {
				needsPaint = true;
				if (doubleBuffer && Platform.pendingDisplay != null) {
					Platform.pushBuffer(Platform.pendingDisplay);
					paintScreen();
				}
				canvas.repaint();
				canvas.serviceRepaints();
			}
			long sleepMs = 2L;
			if (busyDepth == 0)
				sleepMs = Math.max((long)0 - elapsed, (long)minDelay);
			totalElapsed += elapsed;
			if (sleepMs > 0L)
				Platform.sleep(sleepMs);
			// The loop stops as soon as the game thread is replaced or cleared, for example by
			// pauseGame(true) or startGame.
			if (gameThread != loopThread)
				break;
		}
		loopThread = null;
	}

	/** Updates the current frame to the screen, or the offscreen double buffer. */
	public static void paintScreen() {
		// The returned time is not used.
		System.currentTimeMillis();
		try {
			synchronized (midlet) {
				// When double buffering is on and the pending display is not the screen buffer,
				// the back buffer is copied straight out and the usual render is skipped.
				if (doubleBuffer && Platform.screenBuffer != Platform.pendingDisplay) {
					Platform.drawBuffer(Platform.backBuffer, 0, 0, 0);
				} else {
					// This skips repainting when runLoop has not marked a new frame since the last
					// paint.
					if (!needsPaint) {
						return;
					}
					if (orientation != null && GameStateMachine.currentState > 4) {
						if ((orientation.equals("landscape") && canvas.getHeight() >= canvas.getWidth())
						 || (orientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
							Platform.setColor(0);
							Platform.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
							Platform.setColor(0xFFFFFF);
							// The two message lines sit 2 px above and below the centre. Anchor 33
							// aligns the first line's bottom to that point and anchor 17 aligns
							// the second line's top.
							Platform.drawText(Platform.getString(570360250), canvas.getWidth() / 2, canvas.getHeight() / 2 - 2, 33);
							Platform.drawText(Platform.getString(570360249), canvas.getWidth() / 2, canvas.getHeight() / 2 + 2, 17);
							// pauseGame reads this flag to set GameStateMachine.resumeFlag when an
							// idle threshold is set.
							landscapeDrawn = true;
							return;
						}
						landscapeDrawn = false;
					} else if (firstFrame) {
						Platform.beginPaint();
						Platform.endPaint(0);
						firstFrame = false;
					}
					Platform.endPaint(0);
					GameStateMachine.render();
					Input.drawSoftkeys();
					if (pauseRequested) {
						Platform.beginPaint();
						Platform.endPaint(0);
					}
				}
				needsPaint = false;
			}
		} catch (Exception e) {}
	}

	/** Stops the game and releases platform resources. */
	protected static void pauseGame(boolean freeResources) {
		// Repeated calls while already paused only set pauseRequested. Passing false releases
		// resources but leaves the loop running.
		if (!paused) {
			if (freeResources) {
				gameThread = null;
				paused = true;
				Platform.suspended = true;
			}
			Platform.releaseResources();
			if (idleThreshold != 0 && landscapeDrawn)
				GameStateMachine.resumeFlag = true;
			if (HuntGame.state == 109 || HuntGame.state == 108)
				HuntGame.pauseRequested = true;
			Input.clearKeys(-1);
			firstFrame = true;
		}
		// This makes the next paint add an extra begin/end paint pass; runLoop clears it at the
		// start of each frame.
		pauseRequested = true;
	}

	/** Resumes the game and starts the game thread. */
	protected static void startGame() {
		if (paused) {
			paused = false;
			Platform.suspended = false;
			// The frame clock is restarted, so the first frame after resuming does not see the
			// paused time as elapsed.
			lastFrameTime = System.currentTimeMillis();
			// A lastDelta of 1000 is the value a stalled first frame will fall back to.
			lastDelta = 1000L;
			(gameThread = new Thread(canvas)).start();
			if (GameStateMachine.currentState >= 4 && canvas != null)
				layoutCanvas(canvas.getWidth(), canvas.getHeight());
		}
	}

	/** Returns the requested property from the JAD, or a default if it is missing. */
	public static String getAppProperty2(String key, String defaultValue) {
		String appProperty;
		// Values are trimmed, so surrounding whitespace in the JAD never reaches the parsers.
		if ((appProperty = midlet.getAppProperty(key)) == null) {
			return defaultValue;
		}
		return appProperty.trim();
	}

	public static boolean isPortrait() {
		// A square canvas counts as not portrait.
		if (canvas.getWidth() < canvas.getHeight()) {
			return true;
		} else {
			return false;
		}
	}
}
