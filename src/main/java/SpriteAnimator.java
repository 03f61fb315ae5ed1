/**
 * Plays a frame sequence from the sprite set chosen by originX, taking each frame's length from
 * Platform.sequenceDurations. Time is a cursor: advance moves position by step times n, with step
 * 1 forward or -1 backward, and each time position passes target the frame index moves on and
 * target grows by the next frame's duration. renderFrames walks the parts of the current frame
 * and, by mode, draws them, hit-tests a rectangle, grows a bounding box or finds a collidable
 * part, after applying flips, an axis swap, scale and translation. The static queryRect, hitResult
 * and scratchBounds arrays are shared by every instance, so each result must be read before
 * another animator runs a query. Until a sequence is set, sequence is -1 and painting, querying,
 * measuring and advancing do nothing.
 */
public final class SpriteAnimator {
    int originX;
    int originY;
    private int sequence;
    private int transform;
    private int translateX;
    private int translateY;
    /**
     * When set, queryHitAt ignores parts that are not collidable.
     */
    boolean clipped;
    private int[] frameDurations;
    private boolean loop;
    /**
     * step is the direction, 1 or -1; position is the time cursor, and lastPosition and target are
     * the start and end of the current frame in that direction.
     */
    private int step;
    private int position;
    private int lastPosition;
    private int target;
    private int frameCount;
    private int frameIndex;
    /**
     * Sum of frameDurations, the cursor's far limit going forward.
     */
    private int totalDuration;
    /**
     * queryRect holds x, y, width, height, a kind filter (-1 for any) and the resulting part id
     * (-1 for none).
     */
    private static int[] queryRect;
    /**
     * hitResult receives the found part's x, y, width and height at 0 to 3 and its id at 5; index
     * 4 is the kind filter that mode 3 reads.
     */
    private static int[] hitResult;
    /**
     * scratchBounds holds min x, min y, max x, max y, then width and height, filled by
     * measureBounds.
     */
    public static int[] scratchBounds;
    /**
     * One row of part id and x, y offsets; the offsets are zeroed before use, so each part lands
     * at its own packed offset.
     */
    private static short[][] tmpFrame;
    private int scalePercent;
    private boolean scaled;

    public SpriteAnimator() {
        this(0, 0);
    }

    public SpriteAnimator(final int x, final int y) {
        // originX selects the sprite set in Platform's tables, so it must be set before
        // setSequence reads them.
        this.setOrigin(x, y);
        this.scalePercent = 100;
        this.scaled = false;
        this.sequence = -1;
    }

    public final void setOrigin(final int originX2, final int originY2) {
        this.originX = originX2;
        this.originY = originY2;
    }

    public final void setTranslation(final int n, final int n2) {
        this.translateX = n;
        this.translateY = n2;
    }

    public final void setSequenceIndex(final int n) {
        // Keeps the current loop and transform values.
        this.setSequence(n, this.loop, this.transform);
    }

    public final void setSequenceLoop(final int n) {
        this.setSequence(n, true, this.transform);
    }

    public final void setSequence(final int sequence, final boolean loop, final int transform) {
        this.sequence = sequence;
        // Reads the durations for this sequence from sprite set originX; an index outside
        // Platform's tables throws.
        this.frameDurations = Platform.sequenceDurations[this.originX][this.sequence];
        this.frameCount = this.frameDurations.length;
        this.totalDuration = 0;
        for (int i = 0; i < this.frameCount; ++i) {
            this.totalDuration += this.frameDurations[i];
        }
        this.loop = loop;
        // A new sequence always starts at its first frame, moving forward.
        this.resetTo(1);
        this.transform = transform;
    }

    public final boolean advance(int n) {
        if (this.sequence == -1) {
            return false;
        }
        // Returns false with no change once a non-looping sequence has ended or when n is 0; true
        // comes only from the call that ends a non-looping sequence.
        if (this.isAtEnd() || n == 0) {
            return false;
        }
        // With durations 100 and 50 from the start, advance(120) passes 100, moves to frame 1 and
        // sets target 150; a later advance(40) reaches 160, past the last frame, so a looping
        // sequence wraps to 10 in frame 0 and a non-looping one clamps at 150 and returns true.
        this.position += this.step * n;
        while ((this.step > 0 && this.position >= this.target) || (this.step < 0 && this.position <= this.target)) {
            if (this.frameIndex == ((this.step > 0) ? (this.frameCount - 1) : 0)) {
                if (this.loop) {
                    this.position -= this.step * this.totalDuration;
                    this.setStart(this.step);
                }
                else {
                    this.position = ((this.step > 0) ? this.totalDuration : 0);
                    return true;
                }
            }
            else {
                this.frameIndex += this.step;
                this.lastPosition = this.target;
                this.target += this.step * this.frameDurations[this.frameIndex];
            }
        }
        return false;
    }

    public final void paint() {
        if (this.sequence == -1) {
            return;
        }
        this.renderFrames(0);
    }

    public final void paintAt(final int n, final int n2) {
        if (this.sequence == -1) {
            return;
        }
        // The offsets are added for one paint and then subtracted, leaving the stored translation
        // unchanged.
        this.translateX += n;
        this.translateY += n2;
        this.paint();
        this.translateX -= n;
        this.translateY -= n2;
    }

    public final void measureBounds() {
        if (this.sequence == -1) {
            return;
        }
        // Starts from extremes so that mode 2 can only lower the minima and raise the maxima.
        SpriteAnimator.scratchBounds[0] = Integer.MAX_VALUE;
        SpriteAnimator.scratchBounds[1] = Integer.MAX_VALUE;
        SpriteAnimator.scratchBounds[2] = Integer.MIN_VALUE;
        SpriteAnimator.scratchBounds[3] = Integer.MIN_VALUE;
        this.renderFrames(2);
        SpriteAnimator.scratchBounds[4] = SpriteAnimator.scratchBounds[2] - SpriteAnimator.scratchBounds[0];
        SpriteAnimator.scratchBounds[5] = SpriteAnimator.scratchBounds[3] - SpriteAnimator.scratchBounds[1];
    }

    public final int queryHit(final int n, final int n2) {
        // Any part kind matches.
        return this.queryHitAt(n, n2, -1);
    }

    public final int queryHitAt(final int n, final int n2, final int n3) {
        if (this.sequence == -1) {
            return -1;
        }
        // Tests a 1x1 rectangle at (n, n2); parts are visited from the last index down and each
        // hit overwrites the result, so the match with the lowest part index is returned.
        SpriteAnimator.queryRect[0] = n;
        SpriteAnimator.queryRect[1] = n2;
        SpriteAnimator.queryRect[2] = 1;
        SpriteAnimator.queryRect[3] = 1;
        SpriteAnimator.queryRect[4] = n3;
        SpriteAnimator.queryRect[5] = -1;
        this.renderFrames(1);
        return SpriteAnimator.queryRect[5];
    }

    public final void setLoop(final boolean b) {
        this.loop = b;
    }

    public final void restart() {
        // Returns the cursor to the start of the current direction.
        this.resetTo(this.step);
    }

    public final void reverse() {
        this.resetTo(-1 * this.step);
        this.reverseDirection();
    }

    public final void reverseDirection() {
        // Swaps the current frame's boundaries and negates step, so the cursor walks back from
        // where it is; e.g. durations 100 and 50 at position 120 give target 100, and advance(30)
        // reaches 90, entering frame 0 with target 0.
        final int lastPosition = this.lastPosition;
        this.lastPosition = this.target;
        this.target = lastPosition;
        this.step = -this.step;
    }

    public final void seekTo(final int n) {
        this.resetTo(this.step);
        int n2 = 0;
        // Going forward this sums the durations of frames 0 to n-1 and advances by that sum,
        // landing on the start of frame n: durations 100, 50, 80 with n=2 give 150, which crosses
        // into frame 1 and then frame 2.
        for (int i = this.step > 0 ? 0 : (this.frameCount - 1), n3 = 0; n3 < this.step * (n - i); ++n3) {
            n2 += this.frameDurations[this.step * (n3 - i)];
        }
        this.advance(n2);
    }

    public final boolean isAtEnd() {
        // A looping animator never reports an end.
        return !this.loop && this.frameIndex == ((this.step > 0) ? (this.frameCount - 1) : 0) && this.position == this.target;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * A scale value found by Platform.lookupScale takes precedence. When the lookup returns -1, n is
     * used as a percentage directly.
     */
    public final void setScale(final int n) {
        this.scalePercent = Platform.lookupScale(this.originX, this.originY, n);
        if (this.scalePercent == -1) {
            this.scalePercent = n;
        }
        // Exactly 100 marks the animator unscaled, so renderFrames skips the scaling arithmetic.
        this.scaled = (this.scalePercent != 100);
    }

    // mode 0 draws, 1 hit-tests queryRect, 2 grows scratchBounds, 3 finds the first collidable part
    private void renderFrames(final int n) {
        // Frame id of the current frame within this sprite set; its parts are read from Platform's
        // per-frame tables.
        final short n2 = Platform.sequenceFrames[this.originX][this.sequence][this.frameIndex];
        // The outer loop and the innermost loop each make one pass: i starts at 0, and tmpFrame
        // has one row.
        for (int i = 0; i >= 0; --i) {
            for (int j = Platform.partCounts[this.originX][n2] - 1; j >= 0; --j) {
                final short[] array = SpriteAnimator.tmpFrame[0];
                final short n3 = Platform.partIds[this.originX][n2][j];
                array[0] = n3;
                array[1] = 0;
                array[2] = 0;
                for (int k = 0; k < tmpFrame.length; ++k) {
                    final short n5 = tmpFrame[k][0];
                    // partOffsets packs x in the high 16 bits and a signed y in the low 16;
                    // getSpriteSize packs width high and height low.
                    final int n6 = Platform.partOffsets[this.originX][n2][j];
                    int n7 = 0 + (n6 >> 16) + tmpFrame[k][1];
                    int n8 = 0 + (short)n6 + tmpFrame[k][2];
                    final int spriteSize = Platform.getSpriteSize(n5);
                    int n9 = spriteSize >>> 16;
                    int n10 = spriteSize & 0xFFFF;
                    // Bit 0x2 mirrors horizontally: x 3 with width 10 becomes -13, spanning -13 to
                    // -3, the mirror of 3 to 13. Bit 0x1 does the same vertically, and 0x4 then
                    // swaps the axes and the sizes.
                    if ((this.transform & 0x2) != 0x0) {
                        n7 = -(n7 + n9);
                    }
                    if ((this.transform & 0x1) != 0x0) {
                        n8 = -(n8 + n10);
                    }
                    if ((this.transform & 0x4) != 0x0) {
                        final int n11 = n7;
                        n7 = n8;
                        n8 = n11;
                        final int n12 = n9;
                        n9 = n10;
                        n10 = n12;
                    }
                    if (this.scaled) {
                        // Integer percent scaling truncates, e.g. 75% of 10 gives 7.
                        n7 = this.scalePercent * n7 / 100;
                        n8 = this.scalePercent * n8 / 100;
                        n9 = this.scalePercent * n9 / 100;
                        n10 = this.scalePercent * n10 / 100;
                    }
                    final int n13 = n7 + this.translateX;
                    final int n14 = n8 + this.translateY;
                    if (n == 0) {
                        if (Platform.isImagePart(n5)) {
                            final int combineFlags = Platform.combineFlags(this.transform, Platform.getSpriteFlags(n5));
                            if (this.scalePercent == 100) {
                                Platform.getSprite(n5, false).drawAt(n13, n14, combineFlags);
                            }
                            else {
                                Platform.getSprite(n5, false).drawScaledAt(n13, n14, combineFlags, this.scalePercent);
                            }
                        }
                        else {
                            // Parts that are not images index rectColors from 277 upward. A -1
                            // entry draws nothing.
                            final int n15 = Platform.rectColors[n5 - 277];
                            if (n15 != -1) {
                                Platform.setColor(n15);
                                Platform.fillRect(n13, n14, n9, n10);
                            }
                        }
                    }
                    else if (n == 1) {
                        // Mode 1 tests half-open overlap, so shared edges do not count, and a part
                        // that passes the optional kind filter stores its id.
                        if (this.clipped && !Platform.isCollidable(n5)) {
                            continue;
                        }
                        final int n16 = SpriteAnimator.queryRect[0];
                        final int n17 = SpriteAnimator.queryRect[1];
                        final int n18 = SpriteAnimator.queryRect[2];
                        final int n19 = SpriteAnimator.queryRect[3];
                        if (n16 + n18 <= n13 || n16 >= n13 + n9 || n17 + n19 <= n14 || n17 >= n14 + n10) {
                            continue;
                        }
                        if (SpriteAnimator.queryRect[4] != -1 && SpriteAnimator.queryRect[4] != Platform.getSpriteKind(n5)) {
                            continue;
                        }
                        SpriteAnimator.queryRect[5] = n5;
                    }
                    else if (n == 3) {
                        // Mode 3 returns at the first collidable part, visiting from the last part
                        // index down, that passes the kind filter in hitResult[4].
                        if (!Platform.isCollidable(n5)) {
                            continue;
                        }
                        if (SpriteAnimator.hitResult[4] != -1 && SpriteAnimator.hitResult[4] != Platform.getSpriteKind(n5)) {
                            continue;
                        }
                        SpriteAnimator.hitResult[0] = n13;
                        SpriteAnimator.hitResult[1] = n14;
                        SpriteAnimator.hitResult[2] = n9;
                        SpriteAnimator.hitResult[3] = n10;
                        SpriteAnimator.hitResult[5] = n5;
                        return;
                    }
                    else {
                        // Mode 2 keeps the lowest left and top and the highest right and bottom
                        // over all parts.
                        SpriteAnimator.scratchBounds[0] = ((n13 < SpriteAnimator.scratchBounds[0]) ? n13 : SpriteAnimator.scratchBounds[0]);
                        SpriteAnimator.scratchBounds[2] = ((n13 + n9 < SpriteAnimator.scratchBounds[2]) ? SpriteAnimator.scratchBounds[2] : (n13 + n9));
                        SpriteAnimator.scratchBounds[1] = ((n14 < SpriteAnimator.scratchBounds[1]) ? n14 : SpriteAnimator.scratchBounds[1]);
                        SpriteAnimator.scratchBounds[3] = ((n14 + n10 < SpriteAnimator.scratchBounds[3]) ? SpriteAnimator.scratchBounds[3] : (n14 + n10));
                    }
                }
            }
        }
    }

    private void resetTo(final int n) {
        // Puts the cursor on the start boundary of direction n and makes n the step.
        this.setStart(n);
        this.position = this.lastPosition;
        this.step = n;
    }

    private void setStart(final int n) {
        // Forward starts at frame 0 with target equal to its duration; backward starts at the
        // total with target one last-frame duration earlier, e.g. durations 100 and 50 give 150
        // and 100.
        if (n == 1) {
            this.frameIndex = 0;
            this.lastPosition = 0;
            this.target = this.frameDurations[0];
        }
        else {
            this.frameIndex = this.frameCount - 1;
            this.lastPosition = this.totalDuration;
            this.target = this.totalDuration - this.frameDurations[this.frameCount - 1];
        }
    }

    static {
        SpriteAnimator.queryRect = new int[6];
        SpriteAnimator.hitResult = new int[6];
        SpriteAnimator.scratchBounds = new int[6];
        SpriteAnimator.tmpFrame = new short[1][3];
    }
}
