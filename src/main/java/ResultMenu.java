/**
 * Static result screen that shows one HuntRecord at a time. open builds a sprite list with one
 * entry per record, paint draws the selected sprite with its weight, score and point lines, and
 * handleInput cycles the selection with wraparound. layout must run before paint because it
 * fetches the font, and also before open, because new sprites are placed at centerX and centerY.
 * Sprites are cached by item type across calls, so records of the same type share one sprite.
 */
public final class ResultMenu {
  public static boolean active;
  private static int selectedIndex;
  private static int centerX;
  private static int centerY;
  private static int textX;
  private static int textY;
  private static int lineGap = 20;
  private static int lineHeight;
  private static int textWidthLeft = 0;
  private static int fontHeight = 0;
  private static BitmapFont font;

  private static final int[] itemOrder = {2, 0, 1, 3, 4};
  private static SpriteAnimator[] cachedItems;
  private static SpriteAnimator[] currentItems;

  private static HuntRecord[] results;
  private static SpriteAnimator selectedItem = null;
  private static String scoreText;
  private static String titleText;

  /**
   * Runs only from open and when the selection changes; paint reuses the cached strings. The score
   * line's template depends on whether animalId is 0, but both templates receive extraPoints.
   */
  private static void updateLabels() {
    titleText =
        Platform.format(
            Platform.getString(570360164),
            new String[] {String.valueOf(results[selectedIndex].weight)});
    if (results[selectedIndex].animalId == 0) {
      scoreText =
          Platform.format(
              Platform.getString(570360258),
              new String[] {String.valueOf(results[selectedIndex].extraPoints)});
    } else {
      scoreText =
          Platform.format(
              Platform.getString(570360264),
              new String[] {String.valueOf(results[selectedIndex].extraPoints)});
    }
  }

  public static void open(HuntRecord[] results) {
    Platform.prepareMenu();
    active = true;
    currentItems = new SpriteAnimator[results.length];
    for (int i = 0; i < currentItems.length; i++) {
      int type = results[i].animalId;
      // A trophy record with animalId 2 uses slot 4. itemOrder then maps the slot to a sequence
      // index: slot 4 gives sequence 4, and slot 0 gives 2. animalId must lie in 0..4 to index the
      // cache.
      if (results[i].isTrophy && type == 2) {
        type = 4;
      }
      // The cache is created lazily once, and the sprite sheet is loaded just before it.
      if (cachedItems == null) {
        Platform.loadSprite(0, 0);
        cachedItems = new SpriteAnimator[itemOrder.length];
      }
      if (cachedItems[type] == null) {
        selectedItem = new SpriteAnimator(0, 0);
        selectedItem.setSequenceIndex(itemOrder[type]);
        // The position is applied only when a sprite is first created. Cached sprites keep the
        // centre that was current at that moment.
        selectedItem.setTranslation(centerX, centerY);
        cachedItems[type] = selectedItem;
      }
      currentItems[i] = cachedItems[type];
    }
    selectedIndex = 0;
    ResultMenu.results = results;
    updateLabels();
  }

  public static void paint() {
    if (!active) {
      return;
    }
    Platform.beginPaint();
    Platform.resetClip();
    StatusPanel.drawTopBar(Platform.getString(570360149));
    currentItems[selectedIndex].paint();
    // Five lines are stacked lineHeight apart. Anchor 17 has bit 1 set, which centres each line on
    // textX.
    int y = textY;
    font.drawStringAligned(titleText, textX, y, 17);
    int i1 = y + lineHeight;
    font.drawStringAligned(scoreText, textX, i1, 17);
    int i2 = i1 + lineHeight;
    String s =
        new StringBuffer()
            .append(Platform.getString(570360187))
            .append(String.valueOf(results[selectedIndex].basePoints))
            .toString();
    font.drawStringAligned(s, textX, i2, 17);
    int i3 = i2 + lineHeight;
    String s1 =
        new StringBuffer()
            .append(Platform.getString(570360261))
            .append(String.valueOf(results[selectedIndex].bonusPoints))
            .toString();
    font.drawStringAligned(s1, textX, i3, 17);
    int i4 = i3 + lineHeight;
    String s2 =
        new StringBuffer()
            .append(Platform.getString(570360343))
            .append(String.valueOf(results[selectedIndex].totalPoints))
            .toString();
    font.drawStringAligned(s2, textX, i4, 17);
    // The left and right arrows appear only when there is more than one record to browse.
    if (currentItems.length > 1) {
      StatusPanel.drawIcon(centerX - lineGap, centerY, 10, 2);
      StatusPanel.drawIcon(centerX + lineGap, centerY, 6, 0);
    }
    Platform.endPaint();
  }

  public static void handleInput() {
    if (!active) {
      return;
    }
    // Bits 32 and 64 step the selection forward and backward. It wraps, so going back from 0 lands
    // on the last record.
    if (Input.isPressed(32)) {
      if (++selectedIndex >= currentItems.length) {
        selectedIndex = 0;
      }
      updateLabels();
    }
    if (Input.isPressed(64)) {
      if (--selectedIndex < 0) {
        selectedIndex = currentItems.length - 1;
      }
      updateLabels();
    }
  }

  public static void layout() {
    lineHeight = (font = GameStateMachine.font).getHeight();
    fontHeight = StatusPanel.getTextHeight();
    // Uses SpriteAnimator.scratchBounds[5] as it stands when layout runs. Example: border 4, text
    // height 12 and bounds[5] 20 give 4+12+5+40-13 = 48. With a line height of 16, textY is then
    // 48+20+4-10 = 62.
    textWidthLeft =
            StatusPanel.getBorderWidth() + fontHeight + 5 + (SpriteAnimator.scratchBounds[5] << 1);
    textWidthLeft -= 13;
    centerX = GameEngine.screenWidth / 2;
    centerY = textWidthLeft;
    textX = GameEngine.halfWidth;
    textY = textWidthLeft + SpriteAnimator.scratchBounds[5] + (lineHeight >> 2) - 10;
  }
}
