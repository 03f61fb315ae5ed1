import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The platform layer: drawing on the current Graphics, resources by id, sprite-set tables,
 * strings, sound, records, fixed point and timers. An instance wraps one image.
 *
 * Resources are class-path files named by the 8-digit lower-case hex id ("/0200019b"); sprite
 * sets are "/sprite<set>", string tables "/strings-<code>" and the language list "/languages".
 */
public final class Platform {

	// ---- Graphics

	/** The current drawing target: the canvas Graphics after setGraphics, screenBuffer after pushBuffer. */
	public static Graphics pendingDisplay;
	/** The offscreen image of the double buffer, null until createBuffer. */
	public static Image backBuffer;
	/** The Graphics of backBuffer. */
	public static Graphics screenBuffer;
	/** Graphics anchor for a top-left position. */
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	/** The current colour, 0xRRGGBB. */
	private static int color;
	/** The current system font, or null for the default. */
	private static Font font;
	/** The clip, kept here so it can be set outside paint; a negative width means the full screen. */
	private static int clipX, clipY, clipW = -1, clipH = -1;
	/** Saved states of beginPaint: clip x, y, w, h and colour per level, and the font. */
	private static final int[] savedState = new int[8 * 5];
	/**
	 * Eight levels of five ints (clip x, y, w, h, colour), plus a font for each.
	 */
	private static final Font[] savedFonts = new Font[8];
	/** The number of open beginPaint calls. */
	private static int paintDepth;
	/** The loading line set by drawLoadingText, and the state it belongs to (-1 = not seen yet). */
	private static String loadingText;
	private static BitmapFont loadingFont;
	private static int loadingY;
	private static int loadingState;

	/** Makes g the drawing target, with the current clip, colour and font. */
	public static void setGraphics(Graphics g) {
		pendingDisplay = g;
		applyState();
	}

	/** Creates the offscreen double buffer. */
	public static void createBuffer(int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		backBuffer = Image.createImage(w, h);
		screenBuffer = backBuffer.getGraphics();
	}

	/** Makes the offscreen buffer the drawing target (display is the canvas target being replaced). */
	public static void pushBuffer(Graphics display) {
		if (screenBuffer != null) {
			pendingDisplay = screenBuffer;
			applyState();
		}
	}

	/** Copies an image, normally the back buffer, whole onto the current target. */
	public static void drawBuffer(Image img, int x, int y, int anchor) {
		Graphics g = pendingDisplay;
		if (g == null || img == null) {
			return;
		}
		// The copy uses a full-target clip; applyClip then puts back the kept clip.
		g.setClip(0, 0, fullWidth(), fullHeight());
		g.drawImage(img, x, y, anchor == 0 ? TOP_LEFT : anchor);
		applyClip();
	}

	public static void setColor(int rgb) {
		// Only the RGB bytes are kept; any alpha is dropped.
		color = rgb & 0xFFFFFF;
		if (pendingDisplay != null) {
			pendingDisplay.setColor(color);
		}
	}

	public static int getColor() {
		return color;
	}

	public static void setFont(Font f) {
		font = f;
		if (pendingDisplay != null && f != null) {
			pendingDisplay.setFont(f);
		}
	}

	public static void fillRect(int x, int y, int w, int h) {
		if (pendingDisplay != null) {
			pendingDisplay.fillRect(x, y, w, h);
		}
	}

	/** Outlines the w x h square at (x, y) with a 1 px frame that stays inside it. */
	public static void fillSquare(int x, int y, int w, int h) {
		if (pendingDisplay != null) {
			pendingDisplay.drawRect(x, y, w - 1, h - 1);
		}
	}

	public static void drawLine(int x1, int y1, int x2, int y2) {
		if (pendingDisplay != null) {
			pendingDisplay.drawLine(x1, y1, x2, y2);
		}
	}

	/** Draws a string in the system font with a MIDP anchor. */
	public static void drawText(String s, int x, int y, int anchor) {
		if (pendingDisplay != null && s != null) {
			pendingDisplay.drawString(s, x, y, anchor);
		}
	}

	/** Draws chars in the font from setFont, top-left at (x, y). */
	public static void drawText(char[] c, int off, int len, int x, int y) {
		if (pendingDisplay != null) {
			pendingDisplay.drawChars(c, off, len, x, y, TOP_LEFT);
		}
	}

	/** Sets (does not intersect) the clip; it holds until changed, also across frames. */
	public static void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		applyClip();
	}

	/** Clip = the full screen. */
	public static void resetClip() {
		setClip(0, 0, fullWidth(), fullHeight());
	}

	public static int getClipX() {
		return clipX;
	}

	public static int getClipY() {
		return clipY;
	}

	public static int getClipW() {
		return clipW;
	}

	public static int getClipH() {
		return clipH;
	}

	/** Saves the clip, colour and font; endPaint() restores them. */
	public static void beginPaint() {
		// Beyond eight open levels nothing is saved, but the depth still counts, so every endPaint
		// pairs with its beginPaint.
		if (paintDepth < savedFonts.length) {
			int i = paintDepth * 5;
			savedState[i] = clipX;
			savedState[i + 1] = clipY;
			savedState[i + 2] = clipW;
			savedState[i + 3] = clipH;
			savedState[i + 4] = color;
			savedFonts[paintDepth] = font;
		}
		paintDepth++;
	}

	/** Restores the state saved by the matching beginPaint. */
	public static void endPaint() {
		if (paintDepth == 0) {
			return;
		}
		paintDepth--;
		// Levels past eight restore nothing, and the state stays as it is.
		if (paintDepth < savedFonts.length) {
			int i = paintDepth * 5;
			clipX = savedState[i];
			clipY = savedState[i + 1];
			clipW = savedState[i + 2];
			clipH = savedState[i + 3];
			color = savedState[i + 4];
			font = savedFonts[paintDepth];
			applyState();
		}
	}

	/**
	 * Starts a frame afresh: closes every open beginPaint and resets the clip to the full screen.
	 * When a beginPaint was open the screen is first filled with rgb, so beginPaint(); endPaint(0)
	 * clears it to black (first frame, logo screens, pause). A pending loading line is drawn last.
	 */
	public static void endPaint(int rgb) {
		// Read before the depth is zeroed, since it decides the fill.
		boolean open = paintDepth > 0;
		paintDepth = 0;
		// The clip goes full first so the fill covers the whole screen.
		resetClip();
		if (open) {
			clearScreen(rgb);
		}
		// Drawn after the fill so the loading line stays on top.
		drawLoadingLine();
	}

	/** Fills the screen (within the clip) with rgb; the current colour is kept. */
	public static void clearScreen(int rgb) {
		int c = color;
		setColor(rgb);
		fillRect(0, 0, fullWidth(), fullHeight());
		setColor(c);
	}

	/** Asks for the next frame to start on a cleared screen. */
	public static void clearScreen() {
		GameEngine.firstFrame = true;
	}

	/** A colour moving back and forth between c1 and c2 once a second. */
	public static int pulseColor(int c1, int c2) {
		int t = (int) (System.currentTimeMillis() % 1000L);
		// Example: t 250 gives mix 128, halfway. t 0 gives c1 and t 500 gives c2, then it runs
		// back.
		int mix = (t < 500 ? t : 1000 - t) * 256 / 500;
		int rgb = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = (c1 >> shift) & 0xFF;
			int b = (c2 >> shift) & 0xFF;
			rgb |= (a + (b - a) * mix / 256) << shift;
		}
		return rgb;
	}

	/** Called with 0 at the start of the hunt paint; the drawing origin is never moved, so nothing to do. */
	public static void setCursor(int n) {
	}

	/** Shows text centred at y under the logo on every frame until the shell state changes. */
	public static void drawLoadingText(String text, BitmapFont f, int y) {
		loadingText = text;
		loadingFont = f;
		loadingY = y;
		loadingState = -1;
	}

	private static void drawLoadingLine() {
		if (loadingText == null || loadingFont == null) {
			return;
		}
		// The first frame after drawLoadingText records the shell state. The line goes away on the
		// first frame of another state.
		if (loadingState == -1) {
			loadingState = GameStateMachine.currentState;
		} else if (loadingState != GameStateMachine.currentState) {
			loadingText = null;
			return;
		}
		loadingFont.drawStringAligned(loadingText, GameEngine.halfWidth, loadingY, 17);
	}

	private static int fullWidth() {
		if (pendingDisplay != null && pendingDisplay == screenBuffer) {
			return backBuffer.getWidth();
		}
		int w = GameEngine.screenWidth;
		// The larger of the game width and the canvas width, so a clear also covers a wider
		// canvas.
		if (GameEngine.canvas != null && GameEngine.canvas.getWidth() > w) {
			w = GameEngine.canvas.getWidth();
		}
		return w;
	}

	private static int fullHeight() {
		if (pendingDisplay != null && pendingDisplay == screenBuffer) {
			return backBuffer.getHeight();
		}
		int h = GameEngine.screenHeight;
		if (GameEngine.canvas != null && GameEngine.canvas.getHeight() > h) {
			h = GameEngine.canvas.getHeight();
		}
		return h;
	}

	private static void applyClip() {
		if (pendingDisplay == null) {
			return;
		}
		// A negative width or height means the full target.
		if (clipW < 0 || clipH < 0) {
			pendingDisplay.setClip(0, 0, fullWidth(), fullHeight());
		} else {
			pendingDisplay.setClip(clipX, clipY, clipW, clipH);
		}
	}

	private static void applyState() {
		if (pendingDisplay == null) {
			return;
		}
		pendingDisplay.setColor(color);
		if (font != null) {
			pendingDisplay.setFont(font);
		}
		applyClip();
	}

	// ---- Image instance

	/** The wrapped image. */
	private Image image;
	/** The last scaled copy made by drawScaledAt, and its percentage. */
	private Image scaledImage;
	private int scaledPercent;

	/** Wraps an image from loadImage. */
	public Platform(Image image) {
		this.image = image;
	}

	/** The top-left w x h part of src (clamped to its size). */
	public Platform(Platform src, int w, int h) {
		Image s = src.image;
		// Taken from the source's top-left; w and h beyond its size are cut to it.
		this.image = Image.createImage(s, 0, 0, Math.min(w, s.getWidth()), Math.min(h, s.getHeight()), 0);
	}

	public final int getWidth() {
		return this.image == null ? 0 : this.image.getWidth();
	}

	public final int getHeight() {
		return this.image == null ? 0 : this.image.getHeight();
	}

	/** Draws the image top-left at (x, y), within Platform's clip. */
	public final void draw(int x, int y) {
		this.draw(x, y, TOP_LEFT, 0);
	}

	/** Draws the image at (x, y) with a MIDP anchor and a Sprite.TRANS_* transform. */
	public final void draw(int x, int y, int anchor, int transform) {
		if (pendingDisplay == null || this.image == null) {
			return;
		}
		// Only the three transform bits are passed on.
		pendingDisplay.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), transform & 7, x, y,
				anchor == 0 ? TOP_LEFT : anchor);
	}

	/**
	 * Draws top-left at (x, y) with SpriteAnimator flags (1 flip y, 2 flip x, 4 swap axes, flips
	 * first); these are the bits of MIDP's Sprite.TRANS_* values.
	 */
	public final void drawAt(int x, int y, int flags) {
		this.draw(x, y, TOP_LEFT, flags);
	}

	/** drawAt with the image scaled to percent (nearest pixel; the last scaled copy is kept). */
	public final void drawScaledAt(int x, int y, int flags, int percent) {
		if (percent == 100 || this.image == null) {
			this.drawAt(x, y, flags);
			return;
		}
		// One scaled copy per instance: drawing the same image at alternating percents rebuilds it
		// each time.
		if (this.scaledImage == null || this.scaledPercent != percent) {
			int w = this.image.getWidth();
			int h = this.image.getHeight();
			// Example: 40 x 20 at 44 % gives 17 x 8. The result is at least 1 x 1 however small
			// the percent.
			int sw = Math.max(1, w * percent / 100);
			int sh = Math.max(1, h * percent / 100);
			int[] src = new int[w * h];
			this.image.getRGB(src, 0, w, 0, 0, w, h);
			int[] dst = new int[sw * sh];
			for (int j = 0; j < sh; j++) {
				int row = (j * h / sh) * w;
				for (int i = 0; i < sw; i++) {
					// Nearest pixel: target column i reads source column i * w / sw, and row j
					// reads j * h / sh.
					dst[j * sw + i] = src[row + i * w / sw];
				}
			}
			// Alpha is processed, so transparent pixels stay transparent.
			this.scaledImage = Image.createRGBImage(dst, sw, sh, true);
			this.scaledPercent = percent;
		}
		if (pendingDisplay != null) {
			pendingDisplay.drawRegion(this.scaledImage, 0, 0, this.scaledImage.getWidth(), this.scaledImage.getHeight(),
					flags & 7, x, y, TOP_LEFT);
		}
	}

	/** Draws a loading-bar marker at x, centred vertically on y, with SpriteAnimator flags. */
	public final void drawMarker(int x, int y, int flags) {
		// With axes swapped, the drawn height is the image's width.
		int h = (flags & 4) != 0 ? this.getWidth() : this.getHeight();
		this.drawAt(x, y - (h >> 1), flags);
	}

	// ---- Sprite sets

	/** The number of sprite-set slots. */
	private static final int SPRITE_SETS = 32;
	/** Part ids from here on are plain rectangles; below are image parts. */
	private static final int FIRST_RECT_PART = 277;
	/** [set][sequence] frame durations. */
	public static int[][][] sequenceDurations = new int[SPRITE_SETS][][];
	/** [set][sequence][i] frame id. */
	public static short[][][] sequenceFrames = new short[SPRITE_SETS][][];
	/** [set][frame] number of parts. */
	public static int[][] partCounts = new int[SPRITE_SETS][];
	/** [set][frame][j] part id. */
	public static short[][][] partIds = new short[SPRITE_SETS][][];
	/** [set][frame][j] part offset, (x << 16) | (y & 0xFFFF). */
	public static int[][][] partOffsets = new int[SPRITE_SETS][][];
	/** Colour of rectangle part id - 277, -1 = not drawn. */
	public static int[] rectColors = new int[0];
	/** Per part id: (w << 16) | h, transform flags, kind, collidable, image id and cached image. */
	private static int[] partSizes = new int[0];
	private static byte[] partFlags = new byte[0];
	private static byte[] partKinds = new byte[0];
	private static boolean[] partCollidable = new boolean[0];
	private static int[] partImageIds = new int[0];
	private static Platform[] partSprites = new Platform[0];
	/** Scale steps registered per set by setStepTable. */
	private static int[][] stepTables = new int[SPRITE_SETS][];
	/** combineFlags results, [a][b]. */
	private static final byte[][] flagProducts = new byte[8][8];

	/** Unloads every sprite set. */
	public static void initSprites() {
		for (int set = 0; set < SPRITE_SETS; set++) {
			releaseAt(set, 0);
			stepTables[set] = null;
		}
	}

	/**
	 * Makes sprite set `set` resident (a no-op when it already is) from "/sprite<set>": u16 part
	 * count, each {u16 id, u16 w, u16 h, u8 flags, u8 kind, u8 collidable, s32 colour (id >= 277)
	 * or image id}; u16 frame count, each {u8 parts, each {u16 id, s16 x, s16 y}}; u16 sequence
	 * count, each {u16 frames, each {u16 frame id, u16 duration}}. All big-endian.
	 */
	public static void loadSprite(int set, int sub) {
		// sequenceDurations marks a set as loaded. releaseAt nulls it, which makes the next call
		// read the file again.
		if (set < 0 || set >= SPRITE_SETS || sequenceDurations[set] != null) {
			return;
		}
		InputStream stream = openNamed("sprite" + set);
		if (stream == null) {
			return;
		}
		DataInputStream in = new DataInputStream(stream);
		try {
			int parts = in.readUnsignedShort();
			for (int p = 0; p < parts; p++) {
				int id = in.readUnsignedShort();
				int w = in.readUnsignedShort();
				int h = in.readUnsignedShort();
				// Grown before writing, as ids may come in any order and past the current size.
				growParts(id + 1);
				partSizes[id] = (w << 16) | h;
				partFlags[id] = (byte) in.readUnsignedByte();
				partKinds[id] = in.readByte();
				partCollidable[id] = in.readUnsignedByte() != 0;
				int value = in.readInt();
				if (id >= FIRST_RECT_PART) {
					rectColors[id - FIRST_RECT_PART] = value;
				} else {
					partImageIds[id] = value;
					partSprites[id] = null;
				}
			}
			int frames = in.readUnsignedShort();
			int[] counts = new int[frames];
			short[][] ids = new short[frames][];
			int[][] offsets = new int[frames][];
			for (int f = 0; f < frames; f++) {
				counts[f] = in.readUnsignedByte();
				ids[f] = new short[counts[f]];
				offsets[f] = new int[counts[f]];
				for (int j = 0; j < counts[f]; j++) {
					ids[f][j] = in.readShort();
					int x = in.readShort();
					int y = in.readShort();
					// y is masked to 16 bits so a negative y does not spill into x. Example: x 3,
					// y -2 packs to 0x0003FFFE.
					offsets[f][j] = (x << 16) | (y & 0xFFFF);
				}
			}
			int sequences = in.readUnsignedShort();
			int[][] durations = new int[sequences][];
			short[][] order = new short[sequences][];
			for (int s = 0; s < sequences; s++) {
				int n = in.readUnsignedShort();
				durations[s] = new int[n];
				order[s] = new short[n];
				for (int i = 0; i < n; i++) {
					order[s][i] = in.readShort();
					durations[s][i] = in.readUnsignedShort();
				}
			}
			// Published only after a complete read: a truncated file leaves the set unloaded and
			// the next call tries again. Part entries read so far stay.
			partCounts[set] = counts;
			partIds[set] = ids;
			partOffsets[set] = offsets;
			sequenceFrames[set] = order;
			sequenceDurations[set] = durations;
		} catch (IOException e) {
		} finally {
			close(in);
		}
	}

	/** Unloads sprite set `set`; loadSprite brings it back. */
	public static void releaseAt(int set, int sub) {
		if (set < 0 || set >= SPRITE_SETS) {
			return;
		}
		// The part tables are shared by all sets and stay.
		sequenceDurations[set] = null;
		sequenceFrames[set] = null;
		partCounts[set] = null;
		partIds[set] = null;
		partOffsets[set] = null;
	}

	/** Registers the scale steps (percent) of a set, loading the set (its only loader for set 6). */
	public static void setStepTable(int set, int sub, int[] percents) {
		if (set < 0 || set >= SPRITE_SETS) {
			return;
		}
		stepTables[set] = percents;
		loadSprite(set, sub);
	}

	/** The registered step nearest to percent, or -1 (use percent as it is) for 100 % or no table. */
	public static int lookupScale(int set, int sub, int percent) {
		int[] steps = set >= 0 && set < SPRITE_SETS ? stepTables[set] : null;
		if (steps == null || steps.length == 0 || percent >= 100) {
			return -1;
		}
		// Ties keep the earlier step. Example: with steps {29, 44, 66}, 50 gives 44, and 55 also
		// gives 44 (both 11 away).
		int best = steps[0];
		for (int i = 1; i < steps.length; i++) {
			if (Math.abs(steps[i] - percent) < Math.abs(best - percent)) {
				best = steps[i];
			}
		}
		return best;
	}

	/** (w << 16) | h of a part. */
	public static int getSpriteSize(int part) {
		// Part ids past the tables read as size 0, flags 0 and kind -1.
		return part < partSizes.length ? partSizes[part] : 0;
	}

	public static boolean isImagePart(int part) {
		return part < FIRST_RECT_PART;
	}

	/** The part image's own transform flags. */
	public static int getSpriteFlags(int part) {
		return part < partFlags.length ? partFlags[part] : 0;
	}

	/** The transform of applying flags b first, then a. */
	public static int combineFlags(int a, int b) {
		return flagProducts[a & 7][b & 7];
	}

	/** The image of an image part, loaded on first use (the flag is unused). */
	public static Platform getSprite(int part, boolean flag) {
		Platform sprite = partSprites[part];
		if (sprite == null) {
			sprite = new Platform(loadImage(partImageIds[part]));
			partSprites[part] = sprite;
		}
		return sprite;
	}

	public static boolean isCollidable(int part) {
		return part < partCollidable.length && partCollidable[part];
	}

	public static int getSpriteKind(int part) {
		return part < partKinds.length ? partKinds[part] : -1;
	}

	private static void growParts(int size) {
		if (size <= partSizes.length) {
			return;
		}
		// At least 64 rectangle slots, so rectColors covers ids 277 to 340.
		size = Math.max(size, FIRST_RECT_PART + 64);
		int[] sizes = new int[size];
		byte[] flags = new byte[size];
		byte[] kinds = new byte[size];
		boolean[] collidable = new boolean[size];
		int[] images = new int[size];
		Platform[] sprites = new Platform[size];
		int[] colours = new int[size - FIRST_RECT_PART];
		for (int i = 0; i < colours.length; i++) {
			// New rectangle slots start at -1, not drawn.
			colours[i] = i < rectColors.length ? rectColors[i] : -1;
		}
		System.arraycopy(partSizes, 0, sizes, 0, partSizes.length);
		System.arraycopy(partFlags, 0, flags, 0, partFlags.length);
		System.arraycopy(partKinds, 0, kinds, 0, partKinds.length);
		System.arraycopy(partCollidable, 0, collidable, 0, partCollidable.length);
		System.arraycopy(partImageIds, 0, images, 0, partImageIds.length);
		System.arraycopy(partSprites, 0, sprites, 0, partSprites.length);
		partSizes = sizes;
		partFlags = flags;
		partKinds = kinds;
		partCollidable = collidable;
		partImageIds = images;
		partSprites = sprites;
		rectColors = colours;
	}

	/** A transform as its 2x2 matrix {xx, xy, yx, yy}: flips first, then the axis swap. */
	private static int[] flagMatrix(int f) {
		int sx = (f & 2) != 0 ? -1 : 1;
		int sy = (f & 1) != 0 ? -1 : 1;
		// The axis swap exchanges the rows of the flip matrix.
		return (f & 4) != 0 ? new int[] {0, sy, sx, 0} : new int[] {sx, 0, 0, sy};
	}

	// ---- Resources

	/** Resources cached by id (Image or byte[]); cleared after level and stage loads. */
	public static Hashtable resourceCache = new Hashtable();
	/** True while the loader thread builds the splash images. */
	public static boolean batchLoading;
	/** The background pack from loadBackground, until flushCaches. */
	private static byte[] background;

	/** The class-path name of a resource id: 8 lower-case hex digits. */
	static String resourceName(int id) {
		String hex = Integer.toHexString(id);
		// Example: id 0x19B gives "0000019b". A negative id already has 8 digits and needs no
		// padding.
		return "00000000".substring(hex.length()) + hex;
	}

	private static InputStream openNamed(String name) {
		return Platform.class.getResourceAsStream("/" + name);
	}

	/** The raw resource; an empty stream for id 0 or a missing file. */
	public static InputStream openStream(int id) {
		InputStream in = id == 0 ? null : openNamed(resourceName(id));
		return in != null ? in : new ByteArrayInputStream(new byte[0]);
	}

	/** The bytes of a resource (cached copy if loaded); empty for id 0 or a missing file. */
	public static byte[] openResource(int id) {
		Object cached = resourceCache.get(new Integer(id));
		// The cached array itself is returned, so callers share it.
		if (cached instanceof byte[]) {
			return (byte[]) cached;
		}
		return readAll(openStream(id));
	}

	/** Decodes (and caches) an image resource; a blank 1x1 image if it is missing. */
	public static Image loadImage(int id) {
		Integer key = new Integer(id);
		Object cached = resourceCache.get(key);
		if (cached instanceof Image) {
			return (Image) cached;
		}
		byte[] data = openResource(id);
		try {
			// Missing data gives an empty array, which createImage rejects. The blank 1x1 image is
			// not cached, so each later call tries to decode again.
			Image img = Image.createImage(data, 0, data.length);
			resourceCache.put(key, img);
			return img;
		} catch (RuntimeException e) {
			return Image.createImage(1, 1);
		}
	}

	/** An int-array resource: u16 count, then count big-endian ints; empty if missing. */
	public static int[] getIntArray(int id) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(openResource(id)));
		try {
			// A short or truncated resource yields an empty array, never a partial one.
			int[] values = new int[in.readUnsignedShort()];
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readInt();
			}
			return values;
		} catch (IOException e) {
			return new int[0];
		}
	}

	/** Preloads resources: images decoded, sounds prepared, other data cached as bytes. */
	public static void loadResources(int[] ids) {
		for (int i = 0; ids != null && i < ids.length; i++) {
			// The top byte of the id picks the kind: 0x02 images, 0x0B sounds, the rest raw bytes.
			int kind = ids[i] >>> 24;
			if (ids[i] == 0) {
				continue;
			} else if (kind == 0x02) {
				loadImage(ids[i]);
			} else if (kind == 0x0B) {
				loadSound(ids[i]);
			} else {
				resourceCache.put(new Integer(ids[i]), openResource(ids[i]));
			}
		}
	}

	/** Drops the cached copy of a resource. */
	public static void unloadResource(int id) {
		resourceCache.remove(new Integer(id));
	}

	/** Starts a loading pass with an empty cache. */
	public static void beginLoading() {
		resourceCache.clear();
	}

	/** True once the loader thread has finished. */
	public static boolean isPreloadDone() {
		return !batchLoading && GameEngine.threads[0] == null;
	}

	/** Loads a location's background pack; id 0 means none (every layer is then empty). */
	public static void loadBackground(int id) {
		background = id == 0 ? null : openResource(id);
		// An empty pack counts as none, so createLayer returns empty layers.
		if (background != null && background.length == 0) {
			background = null;
		}
	}

	/**
	 * Builds layer slot 0-3 of the loaded background. The pack is u16 layer count, then per slot
	 * {s16 x, s16 y, u16 width, u16 height, s32 tile image id (0 = no tiles)}; the tile image is
	 * repeated over the layer. The variant is not used (one look per location). Without data the
	 * layer is empty, 720 x 320.
	 */
	public static TileMap createLayer(int slot, int variant) {
		TileMap layer = new TileMap();
		layer.mapPixelWidth = 720;
		layer.mapPixelHeight = 320;
		layer.tiles = new ScrollPainter[0];
		layer.tileOrder = new int[0];
		if (background == null) {
			return layer;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(background));
		try {
			// A slot past the pack's count gets the default empty layer.
			if (slot >= in.readUnsignedShort()) {
				return layer;
			}
			// Each layer record is 12 bytes: four shorts and an int.
			in.skip(slot * 12);
			layer.mapVersion = in.readShort();
			layer.mapFlags = in.readShort();
			layer.mapPixelWidth = in.readUnsignedShort();
			layer.mapPixelHeight = in.readUnsignedShort();
			int imageId = in.readInt();
			if (imageId != 0) {
				Platform tile = new Platform(loadImage(imageId));
				layer.tileWidth = tile.getWidth();
				layer.tileHeight = tile.getHeight();
				// Example: a 720 px layer with 64 px tiles has 11 columns, and there is at least
				// one even when the tile is wider. loadImage never returns a 0-size image, so the
				// divisions hold.
				layer.columns = Math.max(1, layer.mapPixelWidth / layer.tileWidth);
				layer.rows = Math.max(1, layer.mapPixelHeight / layer.tileHeight);
				layer.cursor = layer.columns;
				layer.tileOrder = new int[layer.columns];
				for (int c = 0; c < layer.columns; c++) {
					layer.tileOrder[c] = c;
				}
				layer.tiles = new ScrollPainter[layer.columns * layer.rows];
				for (int t = 0; t < layer.tiles.length; t++) {
					layer.tiles[t] = new ScrollPainter(tile, 0);
				}
			}
		} catch (IOException e) {
		}
		return layer;
	}

	/** Frees the background pack and the cache once the layers are built. */
	public static void flushCaches() {
		background = null;
		resourceCache.clear();
	}

	/** Drops cached part images (reloaded on use) and collects garbage. */
	public static void flush() {
		for (int i = 0; i < partSprites.length; i++) {
			partSprites[i] = null;
		}
		GameEngine.collectGarbage();
	}

	/** On pause and level unload: stops and frees the players, empties the caches. */
	public static void releaseResources() {
		stopSound();
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			Object p = e.nextElement();
			// Boolean.FALSE markers for silent sounds are skipped.
			if (p instanceof Player) {
				((Player) p).close();
			}
		}
		// Emptied so each sound gets a new player on its next use.
		players.clear();
		resourceCache.clear();
		flush();
	}

	private static byte[] readAll(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n;
			// Stops at the end of the stream (-1). On an IOException the bytes read so far are
			// returned.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
		} finally {
			close(in);
		}
		return out.toByteArray();
	}

	private static void close(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	// ---- Strings and locale

	/** Names and codes of the languages in "/languages" (u16 count, then {UTF code, UTF name}). */
	public static String[] languageNames = new String[0];
	public static String[] languageCodes = new String[0];
	/** The chosen language, -1 when none is saved yet. */
	public static int languageIndex = -1;
	/** Glu-Test-Localisation. */
	public static boolean localeTest;
	/** The locale forced by Glu-Locale, or null. */
	private static String locale;
	/** The loaded string table, indexed by the low 16 bits of a string id. */
	private static String[] strings;

	/** The text of a string id; "" for id 0 or an id outside the table. */
	public static String getString(int id) {
		if (id == 0) {
			return "";
		}
		// When no language was chosen, strings load lazily in the first listed language.
		if (strings == null) {
			loadLanguages();
			loadStrings(languageCodes.length > 0 ? languageCodes[0] : "");
		}
		// Only the low 16 bits index the table: id 0x00010005 reads entry 5.
		int index = id & 0xFFFF;
		return index < strings.length ? strings[index] : "";
	}

	/** Replaces %0s, %1s, ... in tpl by args[0], args[1], ... */
	public static String format(String tpl, String[] args) {
		for (int i = 0; args != null && i < args.length; i++) {
			// Arguments go in in order, so text put in by %0s that holds "%1s" is itself replaced.
			// A null argument becomes "".
			tpl = replace(tpl, "%" + i + "s", args[i] == null ? "" : args[i]);
		}
		return tpl;
	}

	/** Replaces every occurrence of from in s by to. */
	public static String replace(String s, String from, String to) {
		// An empty from returns s unchanged, since indexOf would find it at every position and the
		// loop would not end.
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		StringBuffer out = new StringBuffer();
		int start = 0;
		int at;
		while ((at = s.indexOf(from, start)) >= 0) {
			out.append(s.substring(start, at)).append(to);
			start = at + from.length();
		}
		return out.append(s.substring(start)).toString();
	}

	/** A Vector of Strings as an array. */
	public static String[] toArray(Vector v) {
		String[] array = new String[v.size()];
		v.copyInto(array);
		return array;
	}

	/** Splits s at every sep char, dropping empty tokens. */
	public static String[] splitTokens(String s, int sep) {
		Vector tokens = new Vector();
		int start = 0;
		// Example: "a,,b," split at ',' gives {"a", "b"}.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				if (i > start) {
					tokens.addElement(s.substring(start, i));
				}
				start = i + 1;
			}
		}
		return toArray(tokens);
	}

	/** A JAD flag: "1" or "true" (any case) is true; null and anything else false. */
	public static boolean parseFlag(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim().toLowerCase();
		return s.equals("1") || s.equals("true");
	}

	/** Index of key in the sorted a[0..last], else -(insertion point) - 1. */
	public static int binarySearch(int[] a, int key, int last) {
		if (a == null) {
			return -1;
		}
		int lo = 0;
		// last is inclusive. Example: {2, 5, 9}, key 6, last 2 gives -3 (insert at 2). A null
		// array gives -1, the same as a miss before index 0.
		int hi = last;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (a[mid] < key) {
				lo = mid + 1;
			} else if (a[mid] > key) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return -lo - 1;
	}

	/** The locale forced by the JAD (may be null); used when no language is saved. */
	public static void setLocale(String code) {
		locale = code;
	}

	/** Selects a language: loads its strings and saves its code in record 1. */
	public static void setLanguage(String code) {
		loadLanguages();
		int index = languageOf(code);
		// An unknown code changes nothing and saves nothing.
		if (index < 0) {
			return;
		}
		languageIndex = index;
		loadStrings(languageCodes[index]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new DataOutputStream(out).writeUTF(languageCodes[index]);
			writeRecord(1, out.toByteArray());
		} catch (IOException e) {
		}
	}

	/** Reads the saved language (record 1, a UTF code), else the forced locale; -1 if neither. */
	public static void loadConfig() {
		loadLanguages();
		String code = null;
		byte[] record = readRecord(1);
		if (record != null) {
			try {
				code = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
			} catch (IOException e) {
			}
		}
		// The saved code wins over the forced locale. With neither, no strings are loaded here and
		// getString falls back to the first language.
		int index = languageOf(code);
		if (index < 0) {
			index = languageOf(locale);
		}
		languageIndex = index;
		if (index >= 0) {
			loadStrings(languageCodes[index]);
		}
	}

	/** The index of a language code; a longer locale ("en-US") matches on its first two letters. */
	private static int languageOf(String code) {
		for (int i = 0; code != null && i < languageCodes.length; i++) {
			// && binds first: this is an exact match, or a code longer than two letters whose
			// first two match.
			if (code.equals(languageCodes[i]) || code.length() > 2 && code.substring(0, 2).equals(languageCodes[i])) {
				return i;
			}
		}
		return -1;
	}

	private static void loadLanguages() {
		// Loads once. A missing file leaves the lists empty and is tried again on the next call.
		if (languageCodes.length > 0) {
			return;
		}
		InputStream stream = openNamed("languages");
		if (stream == null) {
			return;
		}
		DataInputStream in = new DataInputStream(stream);
		try {
			int n = in.readUnsignedShort();
			String[] codes = new String[n];
			String[] names = new String[n];
			for (int i = 0; i < n; i++) {
				codes[i] = in.readUTF();
				names[i] = in.readUTF();
			}
			languageCodes = codes;
			languageNames = names;
		} catch (IOException e) {
		} finally {
			close(in);
		}
	}

	/** Loads "/strings-<code>": u16 count, then count UTF entries. */
	private static void loadStrings(String code) {
		// Set empty first: when the file is missing or broken, every id reads "" and getString
		// does not load again.
		strings = new String[0];
		InputStream stream = openNamed("strings-" + code);
		if (stream == null) {
			return;
		}
		DataInputStream in = new DataInputStream(stream);
		try {
			String[] table = new String[in.readUnsignedShort()];
			for (int i = 0; i < table.length; i++) {
				table[i] = in.readUTF();
			}
			strings = table;
		} catch (IOException e) {
		} finally {
			close(in);
		}
	}

	// ---- Sound

	/** The sound setting. */
	public static boolean soundEnabled;
	/** True until sound has been switched on once. */
	public static boolean firstSoundPending = true;
	/** The sound that plays as looping music (the shell theme). */
	private static final int MUSIC_ID = 184549963;
	/** Players by id; Boolean.FALSE marks a sound that cannot play. */
	private static final Hashtable players = new Hashtable();
	/** The effect and the music playing now. */
	private static Player effect;
	private static Player music;

	/** Prepares a WAV sound; when no player can be made (no file, no audio line) it stays silent. */
	public static void loadSound(int id) {
		Integer key = new Integer(id);
		// Each id is prepared once. A failure is remembered as Boolean.FALSE and not retried.
		if (players.containsKey(key)) {
			return;
		}
		Player player = null;
		try {
			InputStream in = id == 0 ? null : openNamed(resourceName(id));
			if (in != null) {
				player = Manager.createPlayer(in, "audio/x-wav");
				if (player != null) {
					// The player is realized and prefetched here, so starting it later does not
					// wait on that.
					player.realize();
					player.prefetch();
				}
			}
		} catch (Throwable t) {
			player = null;
		}
		players.put(key, player != null ? (Object) player : Boolean.FALSE);
	}

	/** Plays a sound once, stopping what plays, while sound is on. */
	public static void playSound(int id) {
		if (!soundEnabled) {
			return;
		}
		Player player = playerOf(id);
		if (player == null) {
			return;
		}
		// One sound at a time: an effect also stops the music.
		stopSound();
		try {
			player.setLoopCount(1);
			// Rewound, since the player may have played before.
			player.setMediaTime(0);
			player.start();
			effect = player;
		} catch (Throwable t) {
		}
	}

	/** Stops every sound, music included. */
	public static void stopSound() {
		stop(effect);
		effect = null;
		stopMusic();
	}

	/** Starts the music looping unless it already plays (sound must be on). */
	public static void playMusic() {
		// music stays set until stopMusic, so a second call does not restart it.
		if (!soundEnabled || music != null) {
			return;
		}
		Player player = playerOf(MUSIC_ID);
		if (player == null) {
			return;
		}
		stop(effect);
		effect = null;
		try {
			// -1 loops without end.
			player.setLoopCount(-1);
			player.setMediaTime(0);
			player.start();
			music = player;
		} catch (Throwable t) {
		}
	}

	/** Stops the music; cheap when none plays. */
	public static void stopMusic() {
		if (music != null) {
			stop(music);
			music = null;
		}
	}

	/** The pause menu opened: everything falls silent. */
	public static void pauseEffects() {
		stopSound();
	}

	private static Player playerOf(int id) {
		Object player = players.get(new Integer(id));
		if (player == null) {
			loadSound(id);
			player = players.get(new Integer(id));
		}
		return player instanceof Player ? (Player) player : null;
	}

	private static void stop(Player player) {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable t) {
		}
	}

	// ---- Records

	/** Record n lives alone in the record store "rec<n>". */
	public static boolean hasRecord(int n) {
		return readRecord(n) != null;
	}

	/** The bytes of record n, or null if it does not exist. */
	public static byte[] readRecord(int n) {
		RecordStore store = null;
		try {
			// With false, a missing store is not created; the exception then gives null.
			store = RecordStore.openRecordStore("rec" + n, false);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			byte[] data = null;
			if (records.hasNextElement()) {
				data = records.nextRecord();
				// An empty record reads as a zero-length array, so it still counts as present.
				if (data == null) {
					data = new byte[0];
				}
			}
			records.destroy();
			return data;
		} catch (Exception e) {
			return null;
		} finally {
			closeStore(store);
		}
	}

	/** Creates or replaces record n. */
	public static void writeRecord(int n, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("rec" + n, true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			if (records.hasNextElement()) {
				// The store's first record is replaced; any further records are left as they are.
				store.setRecord(records.nextRecordId(), data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			records.destroy();
		} catch (Exception e) {
		} finally {
			closeStore(store);
		}
	}

	/** Removes record n (nothing happens when it does not exist). */
	public static void deleteRecord(int n) {
		try {
			RecordStore.deleteRecordStore("rec" + n);
		} catch (Exception e) {
		}
	}

	private static void closeStore(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	// ---- Fixed point, trig, random

	/** sin of 0..359 degrees in fixed point. */
	private static final int[] SINES = new int[360];
	private static final Random random = new Random();

	/** int to fixed point (10 fractional bits, 1.0 = 1024). */
	public static int toFixed(int n) {
		// Example: toFixed(3) = 3072, and fixedMul(1536, 2048) = 3072, that is 1.5 * 2 = 3.
		return n << 10;
	}

	/** Fixed point to int, rounding down. */
	public static int fromFixed(int f) {
		// Rounds toward negative infinity: fromFixed(-1) is -1.
		return f >> 10;
	}

	public static int fixedMul(int a, int b) {
		return (int) (((long) a * b) >> 10);
	}

	/** a / b in fixed point; 0 when b is 0. */
	public static int fixedDiv(int a, int b) {
		return b == 0 ? 0 : (int) (((long) a << 10) / b);
	}

	/** Cosine of an angle in degrees, in fixed point. */
	public static int cosOf(int degrees) {
		return sinOf(degrees + 90);
	}

	/** Sine of an angle in degrees, in fixed point. */
	public static int sinOf(int degrees) {
		// Negative angles wrap: sinOf(-30) reads entry 330.
		return SINES[((degrees % 360) + 360) % 360];
	}

	/** Uniform in [lo, hiExcl); lo when the range is empty. */
	public static int randomInt(int lo, int hiExcl) {
		// Example: randomInt(500, 3000) gives 500 to 2999.
		return hiExcl <= lo ? lo : lo + random.nextInt(hiExcl - lo);
	}

	// ---- Timers

	/** Remaining and full time of each timer, in ms, and whether the next poll skips its delta. */
	private static final int[] timerLeft = new int[8];
	private static final int[] timerPeriod = new int[8];
	private static final boolean[] timerPaused = new boolean[8];
	/** Tick of the animation clock that resetClock starts on timer 1 (logo spelling frames). */
	private static final int CLOCK_TICK = 300;

	/** (Re)arms timer id to fire after ms and then every ms. */
	public static void startTimer(int id, int ms) {
		timerLeft[id] = ms;
		timerPeriod[id] = ms;
		timerPaused[id] = false;
	}

	/** Counts delta off timer id; true when it runs out (then it re-arms). A never-started timer is always out. */
	public static boolean timerElapsed(int id, int delta) {
		// The first poll after a pause counts no time, so the pause does not fire timers.
		if (timerPaused[id]) {
			timerPaused[id] = false;
			delta = 0;
		}
		timerLeft[id] -= delta;
		if (timerLeft[id] > 0) {
			return false;
		}
		// A timer with period 0 (never started, or reset) stays run out and fires on every poll.
		if (timerPeriod[id] > 0) {
			timerLeft[id] += timerPeriod[id];
			// Example: period 300, 50 left, delta 400: -350 + 300 is still -50, so it re-arms at
			// 300 and fires once, not twice.
			if (timerLeft[id] <= 0) {
				timerLeft[id] = timerPeriod[id];
			}
		}
		return true;
	}

	/** The pause menu opened: each timer's next poll does not count the time spent paused. */
	public static void pauseTimers() {
		for (int i = 0; i < timerPaused.length; i++) {
			timerPaused[i] = true;
		}
	}

	/** Restarts the animation clock: timer 1 fires every CLOCK_TICK ms. */
	public static void resetClock() {
		startTimer(1, CLOCK_TICK);
	}

	/** After all progress records are deleted: stops every timer and reloads the (now default) profile. */
	public static void resetTimers() {
		for (int i = 0; i < timerLeft.length; i++) {
			timerLeft[i] = 0;
			timerPeriod[i] = 0;
			timerPaused[i] = false;
		}
		loadProfile();
	}

	/** Called each frame before Input.update; the canvas has no pointer or other events to collect. */
	public static void pollEvents() {
	}

	/** Thread.sleep without the checked exception. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// ---- Lifecycle

	/** True while the game is paused by the system. */
	public static boolean suspended;

	/** First call of ST_INITIALIZE: the language list (timers and flags start cleared). */
	public static void initialize() {
		loadLanguages();
	}

	/** destroyApp: silences and frees the players (records are closed after each use). */
	public static void shutdown() {
		releaseResources();
	}

	static {
		for (int a = 0; a < 360; a++) {
			// Rounded to nearest: sinOf(90) is exactly 1024 and sinOf(30) is 512.
			SINES[a] = (int) Math.floor(Math.sin(Math.toRadians(a)) * 1024 + 0.5);
		}
		for (int a = 0; a < 8; a++) {
			for (int b = 0; b < 8; b++) {
				int[] ma = flagMatrix(a);
				int[] mb = flagMatrix(b);
				// Row-major product Ma * Mb, so b is applied first, then a. Every transform has
				// its own matrix, so exactly one c matches. Example: combineFlags(2, 2) is 0, as
				// two x flips cancel.
				int[] m = {ma[0] * mb[0] + ma[1] * mb[2], ma[0] * mb[1] + ma[1] * mb[3],
						ma[2] * mb[0] + ma[3] * mb[2], ma[2] * mb[1] + ma[3] * mb[3]};
				for (int c = 0; c < 8; c++) {
					int[] mc = flagMatrix(c);
					if (mc[0] == m[0] && mc[1] == m[1] && mc[2] == m[2] && mc[3] == m[3]) {
						flagProducts[a][b] = (byte) c;
					}
				}
			}
		}
	}

	// ---- Map cursor: a virtual cursor moved by the arrow keys while the GPS map (108) is up

	private static int cursorX, cursorY, cursorCarry, cursorClock;

	public static int pointerX() {
		return cursorX;
	}

	public static int pointerY() {
		return cursorY;
	}

	public static void setPointerX(int x) {
		cursorX = x;
	}

	public static void setPointerY(int y) {
		cursorY = y;
	}

	// half size of the box around the cursor that reveals animals
	public static int getTouchHalfWidth() {
		return 20;
	}

	public static int getTouchHalfHeight() {
		return 20;
	}

	// half size of a mark dropped with key 1, and how many marks a stage keeps
	public static int markerSize() {
		return 8;
	}

	public static int getMaxMarks() {
		return 5;
	}

	private static boolean isMapShown() {
		return GameStateMachine.currentState >= 100 && HuntGame.state == 108 && !MessageBox.active;
	}

	// 100 px per second on each held axis, kept inside the screen
	private static void moveCursor(int delta) {
		if (!Input.isHeld(64 | 32 | 256 | 128)) {
			cursorCarry = 0;
			return;
		}
		// The remainder carries over: at 33 ms frames the steps come out 3, 3, 3, 4, ... for 100
		// px per second.
		cursorCarry += delta * 100;
		int step = cursorCarry / 1000;
		cursorCarry %= 1000;
		// Left wins over right, and up over down, when both are held. Diagonals move one step on
		// each axis.
		if (Input.isHeld(64)) {
			cursorX -= step;
		} else if (Input.isHeld(32)) {
			cursorX += step;
		}
		if (Input.isHeld(256)) {
			cursorY -= step;
		} else if (Input.isHeld(128)) {
			cursorY += step;
		}
		cursorX = Math.max(0, Math.min(cursorX, GameEngine.screenWidth - 1));
		cursorY = Math.max(0, Math.min(cursorY, GameEngine.screenHeight - 1));
	}

	// the reveal box with a cross, blinking twice a second
	private static void drawCursor() {
		int w = getTouchHalfWidth();
		int h = getTouchHalfHeight();
		int x = cursorX;
		int y = cursorY;
		resetClip();
		// The colour changes every 250 ms.
		setColor((cursorClock / 250 & 1) == 0 ? 0xFFFFFF : 0xFFCC00);
		drawLine(x - w, y - h, x + w, y - h);
		drawLine(x - w, y + h, x + w, y + h);
		drawLine(x - w, y - h, x - w, y + h);
		drawLine(x + w, y - h, x + w, y + h);
		drawLine(x - 4, y, x + 4, y);
		drawLine(x, y - 4, x, y + 4);
	}

	// map screen clock: only the cursor blink runs on it
	public static void advanceTime(int delta) {
		cursorClock += delta;
	}

	// ---- Hunting-scene aim: the scope centre in world coordinates

	private static int viewX, viewY;

	// GameRunner.updateView reports here the world position of the screen's top-left corner
	// (scrollX, scrollY + backgroundYOffset)
	public static void setView(int x, int y) {
		viewX = x;
		viewY = y;
	}

	public static int getAimX() {
		return viewX + GameEngine.halfWidth;
	}

	public static int getAimY() {
		return viewY + aimY();
	}

	// the screen row of the aim point: the middle of the band the scope keeps in view
	private static int aimY() {
		return Weapons.getBossY() + (Weapons.getBossHeight() >> 1);
	}

	// a shot: the weapon reloads for 3000 / speed ms
	public static void startReload() {
		// Example: speed 3 gives 1000 ms. A speed of 0 or less counts as 1, giving 3000 ms.
		reloadLeft = 3000 / Math.max(1, Weapons.getLevelSpeed(getActiveWeapon()));
	}

	// the weapon is loaded
	public static boolean isLoaded() {
		return reloadLeft <= 0;
	}

	// a touch tap; the canvas has no pointer input
	public static boolean wasTapped() {
		return false;
	}

	// kill-zone radius of the active weapon
	public static int getTouchRadius() {
		return 6 + Weapons.getLevelWidth(getActiveWeapon());
	}

	// ---- Widget hub

	// screen the open widget belongs to; -2 opened just now, -1 none
	private static int widgetScreen = -1;

	private static int shownScreen() {
		return GameStateMachine.currentState >= 100 ? HuntGame.state : GameStateMachine.currentState;
	}

	private static void closeWidgets() {
		ChoiceDialog.active = false;
		TextBox.active = false;
		ResultMenu.active = false;
		Carousel.active = false;
	}

	public static void prepareMenu() {
		closeWidgets();
		widgetScreen = -2;
	}

	// a widget is kept only while the screen it was opened for is shown
	private static void checkWidgets() {
		// -2 adopts the screen shown at the first update or paint after prepareMenu. From then on,
		// a change of screen closes every widget.
		if (widgetScreen == -2) {
			widgetScreen = shownScreen();
		} else if (widgetScreen != shownScreen()) {
			closeWidgets();
			widgetScreen = -1;
		}
	}

	public static void update(int delta) {
		checkWidgets();
		ChoiceDialog.tick(delta);
		TextBox.tick(delta);
		ResultMenu.handleInput();
		Carousel.tick(delta);
		if (isMapShown()) {
			moveCursor(delta);
		}
	}

	public static void flushGraphics() {
		checkWidgets();
		// The cursor and the hint are hidden while an alert box is up.
		if (GameStateMachine.currentState >= 100 && !MessageBox.active) {
			if (HuntGame.state == 108) {
				drawCursor();
			}
			if (hintText != null && (HuntGame.state == 108 || HuntGame.state == 109)) {
				drawHint();
			}
		}
		ChoiceDialog.paint();
		TextBox.paint();
		if (ResultMenu.active) {
			// the trophy pages draw no background of their own: each frame starts on black, so
			// paging leaves nothing of the last page
			resetClip();
			clearScreen(0);
		}
		ResultMenu.paint();
		Carousel.paint();
	}

	// the hunt has loaded (110 -> 109): nothing of the loading screen stays up
	public static void hideMenu() {
		closeWidgets();
		widgetScreen = -1;
		hintText = null;
	}

	// gallery high scores, one numbered line each
	public static void showTable(int[] scores, String title, BitmapFont font) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < scores.length; i++) {
			// One line per score, such as "1. 500".
			sb.append(i + 1).append(". ").append(scores[i]).append('\n');
		}
		TextBox.show(sb.toString(), title, font);
	}

	// ---- Hint line: one line near the bottom of the map and hunting screens, shown for 3 s

	private static String hintText;
	private static int hintX, hintY, hintTime;

	public static void setText(String s) {
		hintText = s;
	}

	public static void setTextPosition(int x, int y) {
		hintX = x;
		hintY = y;
	}

	public static int getTextWidth() {
		return hintText == null ? 0 : GameStateMachine.font.stringWidth(hintText);
	}

	// centre the current text and show it again
	public static void repaint() {
		// The shift binds last: (screenWidth - width) >> 1. Example: 240 wide with text 100 gives
		// 70.
		hintX = GameEngine.screenWidth - getTextWidth() >> 1;
		hintTime = 3000;
	}

	// the line is always one row high, so the area's lower limit is not needed
	public static void setBottomLimit(int bottom) {
	}

	public static void resetLayout() {
		hintText = null;
		hintTime = 0;
		hintX = 0;
		// One 12 px row above the bottom edge.
		hintY = GameEngine.screenHeight - 12;
	}

	private static void drawHint() {
		int w = getTextWidth();
		resetClip();
		StatusPanel.drawBannerBackground(hintX - 2, hintY, w + 4);
		GameStateMachine.font.drawStringAligned(hintText, hintX + (w >> 1), hintY + 6, 3);
	}

	// per hunt frame: the hint line's display time
	public static void updateTimers(int delta) {
		// Counts only after repaint. Text set without it has time 0 and stays until hideMenu or
		// resetLayout.
		if (hintTime > 0 && (hintTime -= delta) <= 0) {
			hintText = null;
		}
	}

	// input is read by update and the screens themselves
	public static void updateInput() {
	}

	// ---- HUD box (hunting scene, modes 0 and 2): score and active weapon, top right

	private static int hudX, hudY;

	// also the start of a hunting scene (GameRunner's load) and of the map (107)
	public static void resetView() {
		hudX = 0;
		hudY = 0;
		huntScoped = false;
		reloadLeft = 0;
		quietTime = 0;
		swayX = 0;
		swayY = 0;
		swayStepX = 0;
		swayStepY = 0;
		// The heading snaps to the target with no turn.
		heading = targetHeading;
	}

	public static void setViewOffset(int x, int y) {
		hudX = x;
		hudY = y;
	}

	public static int getViewWidth() {
		return GameEngine.screenWidth / 3;
	}

	public static void showStatusBar() {
		int w = getViewWidth();
		BitmapFont f = GameStateMachine.font;
		resetClip();
		StatusPanel.drawBannerBackground(hudX, hudY, w);
		f.drawStringAligned(getString(570360366) + GameRunner.getScore(), hudX + (w >> 1), hudY + 6, 3);
		// The second banner sits 13 px below the first.
		StatusPanel.drawBannerBackground(hudX, hudY + 13, w);
		f.drawStringAligned(Weapons.getLevelTitle(getActiveWeapon()), hudX + (w >> 1), hudY + 19, 3);
	}

	// ---- Pending prompt: nothing in the code sets one, so isPendingRedraw stays false

	private static Object prompt;

	public static boolean isPendingRedraw() {
		return prompt != null;
	}

	public static void setPrompt(boolean on, Object owner) {
		prompt = on ? owner : null;
	}

	// whose prompt it is (StageScreen names it in text 570360130); unreachable while none is set
	public static Class getProfile() {
		return prompt == null ? null : prompt.getClass();
	}

	// ---- Profile: money, weapons (6), gear (8), skills (5), achievements (24), hunt counters.
	// Records: 4 money, totalPoints (int32 each); 5 owned weapons (6 bytes), primary, secondary;
	// 6 owned gear (8 bytes), gear slots (-1 empty); 9 skill levels (5 bytes);
	// 10 achievements (24 bytes); 15 weaponKills (6 x int32), longShotKills (int32), speciesSeen (8 bytes).

	private static final int[] GEAR_COSTS = {250, 400, 600, 800, 1000, 1500, 2000, 3000};
	// skill name ids, in the skill menu's order
	private static final int[] SKILL_NAMES = {570360306, 570360087, 570360239, 570360274, 570360294};
	private static int money;
	private static boolean[] weaponOwned = new boolean[6];
	private static boolean[] gearOwned = new boolean[8];
	private static int primaryWeapon, secondaryWeapon, activeSlot, nextGear;
	private static int[] gearSlots = new int[2];
	private static int[] skillLevels = new int[5];
	private static boolean[] achievements = new boolean[24];
	private static int savedLevel, savedLives;

	public static int totalPoints, pendingScore, longShotKills, hitStreak;
	public static int[] weaponKills = new int[6];
	public static boolean[] speciesSeen = new boolean[8];
	// session flags for achievements 16, 18 and 17; a failed day or retry clears them
	public static boolean newTrophy, newSpecies = true, newRecord = true;

	// the new profile: 2000 money, weapons 0 and 1 and gear 0 and 1 owned and equipped
	public static void resetProfile() {
		money = 2000;
		totalPoints = 0;
		longShotKills = 0;
		// One loop of 24 covers the shorter arrays by their own bounds.
		for (int i = 0; i < 24; i++) {
			if (i < 5) {
				skillLevels[i] = 0;
			}
			if (i < 6) {
				weaponOwned[i] = i < 2;
				weaponKills[i] = 0;
			}
			if (i < 8) {
				gearOwned[i] = i < 2;
				speciesSeen[i] = false;
			}
			achievements[i] = false;
		}
		primaryWeapon = 0;
		secondaryWeapon = 1;
		activeSlot = 0;
		gearSlots[0] = 0;
		gearSlots[1] = 1;
		nextGear = 0;
	}

	private static int getInt(byte[] b, int i) {
		// The first byte is not masked, so it carries the sign: FF FF FF FE reads -2.
		return b[i] << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | b[i + 3] & 255;
	}

	private static void putInt(byte[] b, int i, int v) {
		b[i] = (byte) (v >> 24);
		b[i + 1] = (byte) (v >> 16);
		b[i + 2] = (byte) (v >> 8);
		b[i + 3] = (byte) v;
	}

	// record n when it holds at least len bytes, else null
	private static byte[] readProfile(int n, int len) {
		byte[] b = readRecord(n);
		// A record shorter than its layout is ignored whole, and the defaults stay.
		return b != null && b.length >= len ? b : null;
	}

	public static void loadProfile() {
		// Defaults first, so any missing record leaves its part as in a new profile.
		resetProfile();
		byte[] b;
		if ((b = readProfile(4, 8)) != null) {
			money = getInt(b, 0);
			totalPoints = getInt(b, 4);
		}
		if ((b = readProfile(5, 8)) != null) {
			for (int i = 0; i < 6; i++) {
				weaponOwned[i] = b[i] == 1;
			}
			// Read as signed bytes; finishLoad checks them.
			primaryWeapon = b[6];
			secondaryWeapon = b[7];
		}
		if ((b = readProfile(6, 10)) != null) {
			for (int i = 0; i < 8; i++) {
				gearOwned[i] = b[i] == 1;
			}
			gearSlots[0] = b[8];
			gearSlots[1] = b[9];
		}
		if ((b = readProfile(9, 5)) != null) {
			for (int i = 0; i < 5; i++) {
				// Held to 0..5.
				skillLevels[i] = Math.max(0, Math.min(b[i], 5));
			}
		}
		if ((b = readProfile(10, 24)) != null) {
			for (int i = 0; i < 24; i++) {
				achievements[i] = b[i] == 1;
			}
		}
		if ((b = readProfile(15, 36)) != null) {
			for (int i = 0; i < 6; i++) {
				weaponKills[i] = getInt(b, i << 2);
			}
			longShotKills = getInt(b, 24);
			for (int i = 0; i < 8; i++) {
				speciesSeen[i] = b[28 + i] == 1;
			}
		}
	}

	// end of HuntGame.loadProgress: the shop screens need two owned weapons and gear items,
	// and the equipped ones must be owned
	public static void finishLoad() {
		// This runs first because the fallbacks below take getOwnedWeapons()[1], which needs two
		// owned weapons.
		if (getOwnedWeaponCount() < 2) {
			weaponOwned[0] = true;
			weaponOwned[1] = true;
		}
		if (getOwnedGearCount() < 2) {
			gearOwned[0] = true;
			gearOwned[1] = true;
		}
		if (primaryWeapon < 0 || primaryWeapon > 5 || !weaponOwned[primaryWeapon]) {
			primaryWeapon = getOwnedWeapons()[0];
		}
		if (secondaryWeapon < 0 || secondaryWeapon > 5 || !weaponOwned[secondaryWeapon]) {
			secondaryWeapon = getOwnedWeapons()[1];
		}
		for (int i = 0; i < 2; i++) {
			// -1 (empty) is kept. Any other id that is out of 0..7 or not owned empties the slot.
			if (gearSlots[i] < -1 || gearSlots[i] > 7 || gearSlots[i] >= 0 && !gearOwned[gearSlots[i]]) {
				gearSlots[i] = -1;
			}
		}
	}

	// money, items, skills and achievements (records 4, 5, 6, 9, 10)
	public static void saveProgress() {
		byte[] b = new byte[8];
		putInt(b, 0, money);
		putInt(b, 4, totalPoints);
		writeRecord(4, b);
		b = new byte[8];
		for (int i = 0; i < 6; i++) {
			b[i] = (byte) (weaponOwned[i] ? 1 : 0);
		}
		// Stored as bytes: a -1 gear slot writes 0xFF and reads back as -1.
		b[6] = (byte) primaryWeapon;
		b[7] = (byte) secondaryWeapon;
		writeRecord(5, b);
		b = new byte[10];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (gearOwned[i] ? 1 : 0);
		}
		b[8] = (byte) gearSlots[0];
		b[9] = (byte) gearSlots[1];
		writeRecord(6, b);
		b = new byte[5];
		for (int i = 0; i < 5; i++) {
			b[i] = (byte) skillLevels[i];
		}
		writeRecord(9, b);
		saveAchievements();
	}

	private static void saveAchievements() {
		byte[] b = new byte[24];
		for (int i = 0; i < 24; i++) {
			b[i] = (byte) (achievements[i] ? 1 : 0);
		}
		writeRecord(10, b);
	}

	// the hunt counters after a round (record 15)
	public static void flushProgress() {
		byte[] b = new byte[36];
		for (int i = 0; i < 6; i++) {
			putInt(b, i << 2, weaponKills[i]);
		}
		putInt(b, 24, longShotKills);
		for (int i = 0; i < 8; i++) {
			b[28 + i] = (byte) (speciesSeen[i] ? 1 : 0);
		}
		writeRecord(15, b);
	}

	public static int getMoney() {
		return money;
	}

	public static void addMoney(int n) {
		money += n;
		saveProgress();
	}

	public static void spend(int n) {
		// Floored at 0; addMoney has no ceiling.
		money = Math.max(0, money - n);
		saveProgress();
	}

	public static boolean isWeaponOwned(int i) {
		return weaponOwned[i];
	}

	public static boolean isGearOwned(int i) {
		return gearOwned[i];
	}

	// the cost is paid by the caller with spend
	public static void buyWeapon(int i) {
		weaponOwned[i] = true;
		saveProgress();
	}

	public static void buyGear(int i) {
		gearOwned[i] = true;
		saveProgress();
	}

	private static int[] owned(boolean[] flags) {
		int n = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				n++;
			}
		}
		int[] ids = new int[n];
		n = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				ids[n++] = i;
			}
		}
		return ids;
	}

	public static int[] getOwnedWeapons() {
		return owned(weaponOwned);
	}

	public static int getOwnedWeaponCount() {
		return owned(weaponOwned).length;
	}

	public static int[] getOwnedGear() {
		return owned(gearOwned);
	}

	public static int getOwnedGearCount() {
		return owned(gearOwned).length;
	}

	// equipping a weapon makes the primary one active again; the choice is saved with the
	// round (saveProgress)
	public static void setPrimaryWeapon(int i) {
		primaryWeapon = i;
		activeSlot = 0;
	}

	public static void setSecondaryWeapon(int i) {
		secondaryWeapon = i;
		activeSlot = 0;
	}

	// fills the two gear slots in turn
	public static void equipGear(int i) {
		// Slots fill 0, 1, 0, ..., so a third item replaces the first.
		gearSlots[nextGear] = i;
		nextGear ^= 1;
	}

	public static void clearGear() {
		gearSlots[0] = -1;
		gearSlots[1] = -1;
		nextGear = 0;
	}

	public static int getGearCost(int i) {
		return GEAR_COSTS[i];
	}

	// gear and skills have no description text
	public static String getGearDescription(int i) {
		return "";
	}

	public static String getSkillDescription(int i) {
		return "";
	}

	public static String getSkillName(int i) {
		return getString(SKILL_NAMES[i]);
	}

	public static int getSkillLevel(int i) {
		return skillLevels[i];
	}

	// 500 per level to come, -1 at the top level 5
	public static int getSkillCost(int i) {
		// Example: level 0 costs 500 and level 4 costs 2500.
		return skillLevels[i] >= 5 ? -1 : (skillLevels[i] + 1) * 500;
	}

	// pays the cost itself
	public static void upgradeSkill(int i) {
		int cost = getSkillCost(i);
		// Nothing changes when money is short or the skill is at 5.
		if (cost >= 0 && cost <= money) {
			money -= cost;
			skillLevels[i]++;
			saveProgress();
		}
	}

	public static boolean hasAchievement(int i) {
		return achievements[i];
	}

	// kept at once, since most unlocks are not followed by saveProgress
	public static void unlockAchievement(int i) {
		if (!achievements[i]) {
			achievements[i] = true;
			saveAchievements();
		}
	}

	// bytes 3 and 4 of the saved game (record 8): the difficulty level (0 in the gallery,
	// above 0 is hard mode) and a second saved value that nothing else reads
	public static int getSavedLevel() {
		return savedLevel;
	}

	public static void setDifficultyLevel(int n) {
		savedLevel = n;
	}

	public static int getSavedLives() {
		return savedLives;
	}

	public static void setSoundLevel(int n) {
		savedLives = n;
	}

	// ---- Hunting scene: active weapon, heading, scope, reload and sway

	private static boolean huntScoped, galleryHunt;
	// fixed-point degrees (1.0 = 1024)
	private static int heading = 135 << 10, targetHeading = 135 << 10;
	private static int reloadLeft, quietTime, framePeriod, panPx, panCarry;
	private static int swayTime, swayX, swayY, swayStepX, swayStepY;

	// id 0-5 of the weapon in use: the primary one, or the secondary after key 1 in the scope
	public static int getActiveWeapon() {
		return activeSlot == 0 ? primaryWeapon : secondaryWeapon;
	}

	// key 1 in the scope: switch between the two equipped weapons
	public static void switchWeapon() {
		activeSlot ^= 1;
	}

	// mode flag of the coming hunt: true for the shooting gallery
	public static void setLoading(boolean gallery) {
		galleryHunt = gallery;
	}

	public static int getHeading() {
		return heading >> 10;
	}

	public static int getTargetHeading() {
		return targetHeading >> 10;
	}

	public static void setTargetHeading(int deg) {
		targetHeading = deg << 10;
	}

	private static int wrapDegrees(int f) {
		// 368640 is 360 << 10. Example: -1024 (-1 degree) becomes 367616, that is 359 degrees.
		f %= 368640;
		return f < 0 ? f + 368640 : f;
	}

	// panning left (+) turns towards lower headings, right (-) towards higher ones
	public static void applyScroll(int fixedDeg) {
		targetHeading = wrapDegrees(targetHeading - fixedDeg);
	}

	// diff = heading - target in [0, 360); the heading closes half of it each frame
	public static void turn(int diff) {
		// Past 180 the difference turns negative, so the heading takes the shorter way. Example:
		// heading 10 and target 350 give diff 20, and the heading moves to 0; with target 30, diff
		// 340 becomes -20 and it moves to 20.
		if (diff > 180) {
			diff -= 360;
		}
		// diff << 9 is half the difference in fixed point.
		heading = wrapDegrees(heading - (diff << 9));
	}

	// the weapon HUD sprite's sequence: the placeholder sets have one
	public static int getWeaponSequence() {
		return 0;
	}

	// pan speed (px/s), chosen so that GameRunner's step for this frame comes out as panPx
	public static int getPanSpeed() {
		if (panPx <= 0 || framePeriod <= 0) {
			return 0;
		}
		// Both steps round up so GameRunner's step is not short of panPx. Example: 5 px in 33 ms
		// gives 156 per ms in fixed point, then 153 px/s.
		int perMs = ((panPx << 10) + framePeriod - 1) / framePeriod;
		return (perMs * 1000 + 1023) / 1024;
	}

	// sway step of this frame, fixed point, with half a pixel added so that it survives
	// GameRunner's degree round trip
	public static int getSwayStepX() {
		// Example: a step of -2 gives -2048 - 512 = -2560.
		return swayStepX == 0 ? 0 : swayStepX > 0 ? (swayStepX << 10) + 512 : (swayStepX << 10) - 512;
	}

	public static int getSwayStepY() {
		return swayStepY;
	}

	// scope in and out
	public static void scopeIn() {
		huntScoped = true;
		swayX = 0;
		swayY = 0;
	}

	public static void scopeOut() {
		huntScoped = false;
		swayStepX = 0;
		swayStepY = 0;
	}

	// every weapon's scope magnifies, so entry and exit always rescale (and stay paired)
	public static boolean scopeRescales() {
		return true;
	}

	// scope entry waits for the reload
	public static boolean isReloading() {
		return reloadLeft > 0;
	}

	// the sway clock: one cycle is 7.5 s, the period of GameRunner's resets
	public static void setSwayTime(int ms) {
		swayTime = ms;
	}

	// effective range of the active weapon, against GameRunner.computeRange (0-550)
	public static int getAccuracy() {
		return 250 + 60 * Weapons.getLevelWidth(getActiveWeapon());
	}

	// points added to every kill: 10, plus 5 per skill level
	public static int getBaseScore() {
		int n = 10;
		for (int i = 0; i < 5; i++) {
			n += 5 * skillLevels[i];
		}
		// Example: all five skills at 5 give 10 + 125 = 135.
		return n;
	}

	// animals stay twice as long in hard mode (saved difficulty level above 0)
	public static boolean isHardMode() {
		return savedLevel > 0;
	}

	// off-screen animal markers, outside the gallery and the scope
	public static boolean isHighlightOn() {
		return !galleryHunt && !huntScoped;
	}

	// an animal moved (DelayedHandler, each progress tick)
	public static void applyAction(boolean moving, Animal animal) {
		if (moving) {
			quietTime = 0;
		}
	}

	// the scene is over: it had animals, none is left, nothing moved for 2 s, the scope is down
	public static boolean isSceneOver() {
		HuntContext hunt = GameRunner.pendingContext;
		// hunt and hits are tested for null before their size is read.
		return !huntScoped && quietTime > 2000 && hunt != null && hunt.hits != null && hunt.hits.size() > 0
				&& GameRunner.countActiveUnits() == 0;
	}

	public static void tickHunt(int period) {
		framePeriod = period;
		quietTime += period;
		if (reloadLeft > 0) {
			reloadLeft -= period;
		}
		// pan: 160 px/s, 80 in the scope
		if (Input.isHeld(64 | 32 | 256 | 128)) {
			panCarry += (huntScoped ? 80 : 160) * period;
		} else {
			panCarry = 0;
		}
		// Example: 160 px/s at 33 ms gives 5280, so 5 px now and 280 carried.
		panPx = panCarry / 1000;
		panCarry %= 1000;
		swayStepX = 0;
		swayStepY = 0;
		if (huntScoped) {
			// sway of 2 px per Limit point, across at 48 deg/s and up and down at twice that
			swayTime = (swayTime + period) % 7500;
			// Example: limit 3 gives 6 px across and 3 px up and down.
			int a = Weapons.getLevelLimit(getActiveWeapon()) << 1;
			int x = a * sinOf(swayTime * 48 / 1000) >> 10;
			int y = (a >> 1) * sinOf(swayTime * 96 / 1000 % 360) >> 10;
			swayStepX = x - swayX;
			swayStepY = y - swayY;
			swayX = x;
			swayY = y;
		}
	}

	// the scope: black mask round a centred square and a cross on the aim point
	public static void drawScope(int w, int h) {
		if (!huntScoped) {
			return;
		}
		// Example: 240 x 320 gives a 180 px square. The cross lines leave 3 px clear around the
		// aim point.
		int s = Math.min(w, h) * 3 / 4;
		int cx = w >> 1;
		int cy = aimY();
		int left = cx - (s >> 1);
		int top = cy - (s >> 1);
		resetClip();
		setColor(0);
		fillRect(0, 0, w, top);
		fillRect(0, top + s, w, h - top - s);
		fillRect(0, top, left, s);
		fillRect(left + s, top, w - left - s, s);
		drawLine(left, cy, cx - 3, cy);
		drawLine(cx + 3, cy, left + s, cy);
		drawLine(cx, top, cx, cy - 3);
		drawLine(cx, cy + 3, cx, top + s);
	}

	// the range and weight of the animal under the cross (GameRunner.render measures them and
	// stops there), one banner each below the scope
	public static void drawScopeLabels(String range, String weight, int w, int h) {
		BitmapFont f = GameStateMachine.font;
		// Just under the square, since min(w, h) * 3 / 8 is half its side.
		int y = aimY() + Math.min(w, h) * 3 / 8 + 1;
		resetClip();
		int tw = f.stringWidth(range) + 4;
		StatusPanel.drawBannerBackground((w - tw) >> 1, y, tw);
		f.drawStringAligned(range, w >> 1, y + 6, 3);
		tw = f.stringWidth(weight) + 4;
		StatusPanel.drawBannerBackground((w - tw) >> 1, y + 13, tw);
		f.drawStringAligned(weight, w >> 1, y + 19, 3);
	}

	// level release or unload: scope down, weapon loaded, primary weapon in hand
	public static void reset() {
		huntScoped = false;
		reloadLeft = 0;
		activeSlot = 0;
		swayStepX = 0;
		swayStepY = 0;
	}

	// ---- Demo and upsell limits: zero unless the JAD turns the demo on (initDemo)

	public static boolean returnOnBack;
	public static String upgradeUrl, demoMessage, demoExpiredMessage;
	public static int demoTarget, demoUpgradeTarget, demoExitTarget, demoPlayLimit, stageLimit, nextScreen,
			limitScreen;
	private static String upgradeText;

	// the full version's URL (Glu-Upsell-URL), the texts of screens 34 and 35 from the upsell
	// strings, and the limits: one area, and continue until a second area is unlocked
	public static void initDemo() {
		upgradeUrl = GameEngine.getAppProperty2("Glu-Upsell-URL", null);
		// "|" in the text becomes a line break. Without a URL, %0s becomes "".
		upgradeText = replace(replace(getString(570360293), "|", "\n"), "%0s", upgradeUrl == null ? "" : upgradeUrl);
		demoExpiredMessage = getString(570360316) + "\n" + upgradeText;
		demoMessage = demoExpiredMessage;
		demoUpgradeTarget = GameStateMachine.ST_WAP_EXIT;
		demoExitTarget = GameStateMachine.ST_WAP_EXIT;
		limitScreen = GameStateMachine.ST_MAIN_MENU;
		stageLimit = 1;
		demoPlayLimit = 2;
	}

	// screens 34 (upgrade) and 35 (expired) ask "no / yes" over their text
	public static int getDemoState(int state) {
		if (state != GameStateMachine.ST_DEMO_UPGRADE && state != GameStateMachine.ST_DEMO_EXPIRED) {
			return 0;
		}
		String[] items = {getString(570360280), getString(570360297)};
		ChoiceDialog.show(items, null, state == GameStateMachine.ST_DEMO_UPGRADE ? upgradeText : demoMessage,
				GameStateMachine.font);
		Input.setLabels(3);
		return state;
	}

	// yes goes to the upgrade URL; no on 34 to the shell's returnState (as its confirm dialog:
	// the screen that asked), no on 35 to nextScreen or the main menu; back is the shell's
	public static int tickDemo(int delta) {
		int state = GameStateMachine.currentState;
		if (state != GameStateMachine.ST_DEMO_UPGRADE && state != GameStateMachine.ST_DEMO_EXPIRED
				|| !ChoiceDialog.active || !Input.isPressed(16 | 4194304) || Input.isPressed(8388608 | 2097152)) {
			return 0;
		}
		// Anything but the second item, string 570360297, counts as no.
		if (!ChoiceDialog.getSelectedItem().equals(getString(570360297))) {
			if (state == GameStateMachine.ST_DEMO_UPGRADE) {
				return GameStateMachine.returnState;
			}
			return nextScreen != 0 ? nextScreen : GameStateMachine.ST_MAIN_MENU;
		}
		GameStateMachine.pendingText = upgradeUrl;
		return state == GameStateMachine.ST_DEMO_UPGRADE && demoTarget != 0 ? demoTarget : demoUpgradeTarget;
	}
}
