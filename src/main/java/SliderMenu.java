// Animated sprite renderer whose scale step follows its vertical position within a range.
public final class SliderMenu extends AbstractRenderer {
  private SpriteAnimator canvasHandle;
  private int scrollX;
  private int scrollY;
  private int viewWidth;
  private int viewHeight;
  private int stepIndex;
  private int contentX;
  private int contentY;
  private int contentWidth;
  private int contentHeight;
  private int anchorX;
  private int anchorY;
  private boolean forward;

  private static int STEP_DIVISOR = 3;
  private static int[] stepSizes = {29, 44, 66, 100};

  /**
   * Registers every stepSizes entry except the last (29, 44, 66) as the step table for sprite
   * sheet 6, then loops sequence i.
   */
  SliderMenu(int i) {
    int[] is = new int[stepSizes.length - 1];
    System.arraycopy(stepSizes, 0, is, 0, is.length);
    Platform.setStepTable(6, 0, is);
    canvasHandle = new SpriteAnimator(6, 0);
    canvasHandle.setSequenceIndex(i);
    canvasHandle.setLoop(true);
    this.forward = true;
  }

  /**
   * stepIndex starts at 0. Callers must keep stepIndex+1 for begin, and stepIndex-1 for close,
   * within 0..3, because setStep indexes stepSizes directly.
   */
  public final void begin() {
    this.forward = true;
    setStep(this.stepIndex + 1);
  }

  public final void close() {
    this.forward = false;
    setStep(this.stepIndex - 1);
  }

  @Override
  public final int getMapWidth() {
    return contentX;
  }

  @Override
  public final int getMapHeight() {
    return contentY;
  }

  public final int getViewWidth() {
    return viewWidth;
  }

  public final int getViewHeight() {
    return viewHeight;
  }

  /**
   * Used only to advance the sprite animation by j; it always reports not blocked.
   */
  @Override
  public final boolean isBlocked(int j) {
    if (canvasHandle == null) {
      return false;
    }
    canvasHandle.advance(j);
    return false;
  }

  /**
   * Places the sprite, then copies its measured left, top, width and height; getMapWidth and
   * getMapHeight return the left and top edges.
   */
  public final void setSize(int x, int y) {
    viewWidth = x;
    viewHeight = y;
    canvasHandle.setTranslation(x, y);
    canvasHandle.measureBounds();
    contentX = SpriteAnimator.scratchBounds[0];
    contentY = SpriteAnimator.scratchBounds[1];
    contentWidth = SpriteAnimator.scratchBounds[4];
    contentHeight = SpriteAnimator.scratchBounds[5];
  }

  private void setStep(int step) {
    this.stepIndex = step;
    canvasHandle.setScale(stepSizes[step]);
  }

  /**
   * Step follows the vertical position: the range set by setAnchor is split into three bands.
   * Forward advances one band but stops at the last index; backward caps at the second-to-last.
   */
  public final void onDrag(int x, int y, int w, int h) {
    // The new position is random within the given rectangle. Example: anchorX 100 and anchorY 90
    // give 30-pixel bands. A y of 165 falls in band 65/30 = 2, so forward becomes step 3 (scale
    // 100) and backward stays at 2 (scale 66).
    int clampX = Platform.randomInt(x, x + w);
    int clampY = Platform.randomInt(y, y + h);
    setSize(clampX, clampY);
    // With anchorY below 3 this divisor is 0, so setAnchor must be given a height of at least 3.
    int i5 = anchorY / STEP_DIVISOR;
    int i6 = (clampY - anchorX) / i5;
    if (forward) {
      if (i6 < stepSizes.length - 1) {
        i6++;
      }
    } else if (i6 >= stepSizes.length - 1) {
      i6 = stepSizes.length - 2;
    }
    setStep(i6);
  }

  @Override
  public final void flush() {
    // The sprite is drawn at the negated scroll computed by drawRegion.
    canvasHandle.paintAt(-scrollX, -scrollY);
  }

  @Override
  public final boolean isBlockedAt(int worldX, int worldY) {
    return false;
  }

  @Override
  public final void drawRegion(int dx, int dy, int vw, int vh) {
    // Uses the same seam logic as ScrollPainter.paintClipped, but the fourth argument serves as
    // the wrap width.
    int left = contentX;
    int width = contentWidth;
    scrollX = dx;
    if (dx < 0) {
      if (left > dx + vw) {
        scrollX = vh - Math.abs(dx);
      }
    } else if (dx + vw > left + width && dx > left + width) {
      scrollX = dx - vh;
    } else if (left + width > vh && Math.abs(dx) < left + width - vh) {
      scrollX = vh + dx;
    }
    scrollY = dy;
  }

  public final void setAnchor(int x, int y) {
    anchorX = x;
    anchorY = y;
  }

  @Override
  public final int getTileCount() {
    // Returns the sprite's bottom edge, not a tile count.
    return contentY + contentHeight;
  }

  @Override
  public final boolean checkRegion(int collisionX, int collisionY, int collisionZ) {
    return false;
  }

  @Override
  public final void refresh() {}

  /**
   * Clears the sprite; isBlocked tolerates that, but flush and setSize would fail afterwards.
   */
  @Override
  public final void pause() {
    Platform.releaseAt(canvasHandle.originX, canvasHandle.originY);
    canvasHandle = null;
  }

  @Override
  public final void stop() {}

  @Override
  public final boolean isReady() {
    // Ready while the content's horizontal span, shifted by scrollX, overlaps 0..screenWidth.
    if (contentX + contentWidth - scrollX > 0 && contentX - scrollX < GameEngine.screenWidth) {
      return true;
    }
    return false;
  }
}
