/**
 * Drives one SpriteAnimator: selectPoint loads the sprite set named by a pointTable row and points
 * the animator at it, and setLevel picks its sequence, with negatives clamped to 0. reset paints
 * the animator at the vertical offset last set by moveBy, which replaces the translation rather
 * than adding to it.
 */
public final class PointerController {
    private SpriteAnimator animator;
    private static final int[][] pointTable;

    PointerController() {
        this.animator = new SpriteAnimator();
    }

    public final void selectPoint(final int n) {
        // n must be 0 to 5, the rows of pointTable.
        Platform.loadSprite(PointerController.pointTable[n][0], PointerController.pointTable[n][1]);
        this.animator.setOrigin(PointerController.pointTable[n][0], PointerController.pointTable[n][1]);
    }

    public final void setLevel(final int n) {
        int sequenceIndex;
        if ((sequenceIndex = n) < 0) {
            sequenceIndex = 0;
        }
        this.animator.setSequenceIndex(sequenceIndex);
    }

    public final void advanceAnimator(final int n) {
        this.animator.advance(n);
    }

    public final void moveBy(final int n) {
        this.animator.setTranslation(0, n);
    }

    public final void reset() {
        this.animator.paint();
    }

    static {
        pointTable = new int[][] { { 10, 0 }, { 11, 0 }, { 12, 0 }, { 13, 0 }, { 14, 0 }, { 15, 0 } };
    }
}
