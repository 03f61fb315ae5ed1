// A hunted animal: grazes, turns and walks about its range, is startled and flees, and is scored by its weight.
public final class Animal extends AbstractRenderer {
    // string ids of the species names, by species index
    public static final int[] speciesTable = {570360308, 570360188, 570360215, 570360099};
    /**
     * Scale percent per depth band, far to near. The last entry, 100, is reached only while
     * scoped, one band past the nearest.
     */
    private static final int[] stepSizes = {29, 44, 66, 100};
    /**
     * The bounds height is cut into this many depth bands, indices 0 to 2.
     */
    private static final int STEP_DIVISOR = 3;
    // speeds in pixels per second at full scale
    private static final int WALK_SPEED = 30;
    private static final int RUN_SPEED = 120;
    // getMode values
    private static final int MODE_STAND = 0;
    private static final int MODE_WALK = 1;
    private static final int MODE_TURN = 2;
    private static final int MODE_RUN = 3;
    // actions started once the running step has acknowledged its interruption
    private static final int ACT_NONE = 0;
    private static final int ACT_FREEZE = 1;
    private static final int ACT_FLEE = 2;
    private static final int ACT_ESCAPE = 3;

    private int kind;
    private boolean trophy;
    private int weight;
    private boolean tutorial;
    private SpriteAnimator sprite;
    private int seq;
    private int transform;
    private boolean loop;
    private boolean reverse;
    // feet position in world coordinates
    private int x;
    private int y;
    private int boundsX;
    private int boundsY;
    private int boundsWidth;
    private int boundsHeight;
    private int rangeX;
    private int rangeY;
    private int rangeWidth;
    private int rangeHeight;
    private int viewX;
    private int scrollX;
    private int scrollY;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int stepIndex;
    private boolean scoped;
    private int facing;
    private int mode;
    private int moveDir;
    private int moveDist;
    private boolean running;
    private Callback callback;
    private DelayedHandler sound;
    private int pending;
    private boolean dead;
    private boolean gone;
    private boolean fleeing;
    private boolean frozen;
    private boolean targeted;
    private boolean startled;
    private boolean marked;
    private int timeLeft;
    private String label;

    /**
     * Facing 1 is right. seq -1 marks that no animation has been asked for yet, so place() skips
     * measuring.
     */
    Animal(int kind, boolean trophy) {
        this.kind = kind;
        this.trophy = trophy;
        this.facing = 1;
        this.seq = -1;
    }

    public static String getAnimalName(int index) {
        return Platform.getString(speciesTable[index]);
    }

    /**
     * Angle in degrees of a facing bit. The turn cycle 1, 4, 8, 2, 16, 32 goes round in 60 degree
     * steps from facing right; 4 and 8 come towards the viewer, 16 and 32 go away.
     */
    public static int getAngle(int facingBit) {
        switch (facingBit) {
            case 4:
                return 60;
            case 8:
                return 120;
            case 2:
                return 180;
            case 16:
                return 240;
            case 32:
                return 300;
            default:
                return 0;
        }
    }

    // Gallery animals take a random weight from the species table.
    public final void init() {
        // randomInt's upper end is exclusive, hence the +1: the weight lies in [min, max].
        weight = Platform.randomInt(HuntGame.getWeightMin(kind), HuntGame.getWeightMax(kind) + 1);
    }

    public final void setDifficulty(int weight) {
        this.weight = weight;
    }

    public final void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    // The area a fleeing animal must leave to be gone.
    public final void setBounds(int x, int y, int w, int h) {
        boundsX = x;
        boundsY = y;
        boundsWidth = w;
        boundsHeight = h;
    }

    /**
     * The area it wanders in. Places the animal at a random point of it and starts a hunt: an
     * animal killed earlier stays gone.
     */
    public final void setRange(int x, int y, int w, int h) {
        rangeX = x;
        rangeY = y;
        // At least 1, so randomInt and the range test in pickDirection never get an empty span.
        rangeWidth = Math.max(1, w);
        rangeHeight = Math.max(1, h);
        // Only the first three steps are registered. The 100 step needs no table, since
        // lookupScale answers -1 for 100 and above.
        int[] steps = new int[stepSizes.length - 1];
        System.arraycopy(stepSizes, 0, steps, 0, steps.length);
        Platform.setStepTable(17, 0, steps);
        Platform.loadSprite(17, 0);
        // The sprite outlives a hunt. Only a new one (first call, or after pause) resets seq and
        // stepIndex, so the next place() rescales.
        if (sprite == null) {
            sprite = new SpriteAnimator(17, 0);
            seq = -1;
            stepIndex = -1;
        }
        this.x = Platform.randomInt(x, x + rangeWidth);
        this.y = Platform.randomInt(y, y + rangeHeight);
        // One of 1, 2, 4 or 8: a new animal never starts facing away (16 or 32).
        facing = 1 << Platform.randomInt(0, 4);
        // A killed animal stays gone; everything else starts afresh.
        gone = dead;
        fleeing = false;
        frozen = false;
        targeted = false;
        label = null;
        pending = ACT_NONE;
        mode = MODE_STAND;
        // A first idle of 0.5 to 3 s comes before any walk.
        callback = new StepController(this).start(Platform.randomInt(500, 3000));
        // one call at a random moment of the first 20 seconds
        sound = new DelayedHandler(this);
        sound.lastTime = System.currentTimeMillis() + Platform.randomInt(0, 20000);
        // The handlers are built and then dropped, so a dead animal ends with no step and no
        // sound, only placed.
        if (dead) {
            callback = null;
            sound = null;
        }
        // Placed last, so the scale and screen bounds match the new point.
        place();
    }

    public final int getIndex() {
        return kind;
    }

    public final int getWeight() {
        return weight;
    }

    public final boolean isTrophy() {
        return trophy;
    }

    // Class by weight within the species' current range: top third gold, then silver, then bronze; below the range none.
    private int getWeightClass() {
        int min = HuntGame.getWeightMin(kind);
        if (weight < min) {
            return 0;
        }
        // Example: min 10, max 19 (span 10). Weight 12 gives 2 * 3 / 10 = 0, bronze; 16 gives 1,
        // silver; 19 gives 2, gold.
        int third = (weight - min) * 3 / (HuntGame.getWeightMax(kind) - min + 1);
        // A weight above the current max gives third > 2 and still counts as gold.
        return third > 2 ? 3 : third + 1;
    }

    public final boolean isGold() {
        return getWeightClass() == 3;
    }

    public final boolean isSilver() {
        return getWeightClass() == 2;
    }

    public final boolean isBronze() {
        return getWeightClass() == 1;
    }

    // Alive and still in the area.
    public final boolean isActive() {
        return !dead && !gone;
    }

    // Startled during a hunt and still alive (the map shows it as spooked).
    public final boolean isBusy() {
        return startled && !dead;
    }

    // Killed.
    public final boolean isOver() {
        return dead;
    }

    // A behaviour step (idle, turn or move) is running.
    public final boolean isMoving() {
        return callback != null;
    }

    public final boolean isFrozen() {
        return frozen;
    }

    public final boolean isGone() {
        return gone;
    }

    public final boolean isTargeted() {
        return targeted;
    }

    public final boolean isFleeing() {
        return fleeing;
    }

    public final void showLabel(String text) {
        label = text;
    }

    public final void hideLabel() {
        label = null;
    }

    public final boolean isLabelShown() {
        return label != null;
    }

    // Marks the animal for the off-view indicator.
    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    // Time is up: walks away out of view.
    public final void escape() {
        // A second call while fleeing, or after death, does nothing, so the escape is not
        // restarted.
        if (sprite == null || dead || gone || fleeing) {
            return;
        }
        fleeing = true;
        interrupt(ACT_ESCAPE);
    }

    /**
     * Runs away out of view. In the gallery a gone animal comes back instead, at a new point of
     * its range.
     */
    public final void flee() {
        // Clearing dead before setRange makes it set gone false and restart the behaviour.
        if (tutorial && gone && sprite != null) {
            dead = false;
            setRange(rangeX, rangeY, rangeWidth, rangeHeight);
            return;
        }
        if (sprite == null || dead || gone || fleeing) {
            return;
        }
        fleeing = true;
        interrupt(ACT_FLEE);
    }

    // ---- owner side of KeyCycler, StepController, MotionTracker and DelayedHandler ----

    public final int getFacing() {
        return facing;
    }

    public final void setFacing(int facing) {
        this.facing = facing;
    }

    // StepController picks its idle animation by this pose: the facing.
    public final int getKind() {
        return facing;
    }

    public final int getMode() {
        return mode;
    }

    // Speed in fixed-point pixels per millisecond, slower further away.
    public final int getSpeed() {
        int speed = mode == MODE_RUN ? RUN_SPEED : WALK_SPEED;
        // Example: walking in band 1 (44 %): toFixed(30 * 44) / 100000 = 1351680 / 100000 = 13,
        // about 13 px per second. Before the first place() stepIndex is -1 and band 0 is used.
        return Platform.toFixed(speed * stepSizes[stepIndex < 0 ? 0 : stepIndex]) / 100000;
    }

    // Only a fleeing animal may leave its bounds.
    public final void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
        // A fleeing animal must be free to cross its bounds, since isBlocked counts it gone only
        // once it is outside them.
        if (!fleeing) {
            x = Math.max(boundsX, Math.min(x, boundsX + boundsWidth));
            y = Math.max(boundsY, Math.min(y, boundsY + boundsHeight));
        }
    }

    /**
     * Restarts only when a different animation is asked for or the same one has ended, so a
     * step that asks every tick lets it play through. reverse() parks it at its last frame and
     * reverseDirection() then plays it back from there.
     */
    public final void playAnimation(int seq, int transform, boolean loop, boolean reverse) {
        if (sprite == null) {
            return;
        }
        if (seq == this.seq && transform == this.transform && loop == this.loop && reverse == this.reverse && !sprite.isAtEnd()) {
            return;
        }
        this.seq = seq;
        this.transform = transform;
        this.loop = loop;
        this.reverse = reverse;
        sprite.setSequence(seq, loop, transform);
        if (reverse) {
            sprite.reverse();
            sprite.reverseDirection();
        }
    }

    public final boolean isAnimationDone() {
        return sprite == null || sprite.isAtEnd();
    }

    // A turn reached its facing: the move it was for starts.
    public final void finishTurn() {
        startMove();
    }

    // An idle or a move ended normally.
    public final void halt() {
        next();
    }

    // The running turn acknowledged its interruption.
    public final void cancelTurn() {
        startPending();
    }

    // The running idle or move acknowledged its interruption.
    public final void finish() {
        startPending();
    }

    // Asks the running step to stop; the action starts when it acknowledges on its next tick.
    private void interrupt(int action) {
        // Stored first, so the acknowledgement finds the action however soon it comes.
        pending = action;
        if (callback != null) {
            callback.onFinished();
        } else {
            startPending();
        }
    }

    private void startPending() {
        // Cleared before the switch, so the action runs once even if the step it starts is
        // interrupted again.
        int action = pending;
        pending = ACT_NONE;
        frozen = false;
        switch (action) {
            case ACT_FREEZE:
                // A frozen animal runs no step; isBlocked counts down timeLeft and then calls
                // next().
                callback = null;
                mode = MODE_STAND;
                frozen = true;
                timeLeft = Platform.randomInt(2000, 4000);
                return;
            case ACT_FLEE:
            case ACT_ESCAPE:
                // Used only by a walking escape. A flee runs through moveImmediate with no
                // distance.
                moveDist = 1000;
                // away from the viewer: 16 is the fewer turn steps unless it faces 32
                startTurn(facing == 32 ? 32 : 16, action == ACT_FLEE);
                return;
            default:
                next();
        }
    }

    // After a move it grazes; after grazing, or where it has no idle pose (facing away), it walks.
    private void next() {
        // Once fleeing, every end of a turn or move starts another move in moveDir, until
        // isBlocked finds it out of bounds.
        if (fleeing) {
            startMove();
        } else if (mode == MODE_STAND || facing > 8) {
            moveDist = Platform.randomInt(30, 90);
            startTurn(pickDirection(moveDist), false);
        } else {
            mode = MODE_STAND;
            callback = new StepController(this).start(Platform.randomInt(1500, 4000));
        }
    }

    private void startTurn(int dir, boolean run) {
        moveDir = dir;
        running = run;
        mode = MODE_TURN;
        // Cleared before select: a finishTurn from inside select puts its move step here, and only
        // a returned turn replaces it.
        callback = null;
        KeyCycler turner = new KeyCycler(this);
        // select calls finishTurn itself when it already faces dir
        if (turner.select(dir) != null) {
            callback = turner;
        }
    }

    private void startMove() {
        MotionTracker mover = new MotionTracker(this);
        if (running) {
            mode = MODE_RUN;
            callback = mover.moveImmediate(moveDir);
        } else {
            mode = MODE_WALK;
            callback = mover.moveTo(moveDir, moveDist, false);
        }
    }

    // A random direction whose step of dist stays in the range, else back towards its middle.
    private int pickDirection(int dist) {
        // Up to six tries over all six facings. A try fails when the step would end outside the
        // range.
        for (int i = 0; i < 6; ++i) {
            int dir = 1 << Platform.randomInt(0, 6);
            int angle = getAngle(dir);
            // Example: facing 4 (60 degrees), dist 60: cos 512 and sin 887 in fixed point give a
            // step of (+30, +51), down the screen towards the viewer.
            int tx = x + Platform.fromFixed(Platform.fixedMul(Platform.cosOf(angle), Platform.toFixed(dist)));
            int ty = y + Platform.fromFixed(Platform.fixedMul(Platform.sinOf(angle), Platform.toFixed(dist)));
            if (tx >= rangeX && tx < rangeX + rangeWidth && ty >= rangeY && ty < rangeY + rangeHeight) {
                return dir;
            }
        }
        return x < rangeX + rangeWidth / 2 ? 1 : 2;
    }

    // Scale step by depth in the band (one more while scoped), then the measured bounds.
    private void place() {
        // Example: boundsHeight 90 gives bands of 30, and y 65 below boundsY is band 2. Bounds
        // under 3 px high give band 0 and no division by zero.
        int band = boundsHeight / STEP_DIVISOR > 0 ? (y - boundsY) / (boundsHeight / STEP_DIVISOR) : 0;
        if (band < 0) {
            band = 0;
        } else if (band > STEP_DIVISOR - 1) {
            band = STEP_DIVISOR - 1;
        }
        if (scoped) {
            // While scoped the band is 1 to 3, so stepSizes[3] is used.
            band++;
        }
        if (band != stepIndex) {
            stepIndex = band;
            sprite.setScale(stepSizes[band]);
        }
        sprite.setTranslation(x, y);
        // Without an animation there is no frame to measure, and the content bounds keep their old
        // values.
        if (seq == -1) {
            return;
        }
        sprite.measureBounds();
        // scratchBounds is shared by all animators, so it is read right after measureBounds.
        contentX = SpriteAnimator.scratchBounds[0];
        contentY = SpriteAnimator.scratchBounds[1];
        contentWidth = SpriteAnimator.scratchBounds[4];
        contentHeight = SpriteAnimator.scratchBounds[5];
    }

    // ---- AbstractRenderer ----

    public final void begin() {
        scoped = true;
        if (sprite != null) {
            place();
        }
    }

    public final void close() {
        scoped = false;
        if (sprite != null) {
            place();
        }
    }

    /**
     * These accessors give the feet x and the top and bottom of the drawn content, not map sizes.
     */
    public final int getMapWidth() {
        return x;
    }

    public final int getMapHeight() {
        return contentY;
    }

    public final int getTileCount() {
        return contentY + contentHeight;
    }

    /**
     * Per-frame update. A killed animal stays for a moment (with its label) and is then gone; a
     * frozen one stands still; a fleeing one is gone once past the horizon or out of its bounds.
     */
    public final boolean isBlocked(int period) {
        if (sprite == null || gone) {
            return false;
        }
        if (dead) {
            // The countdown is the 1500 ms set by checkRegion; a dead animal is not advanced
            // meanwhile.
            if ((timeLeft -= period) <= 0) {
                gone = true;
                label = null;
            }
            return false;
        }
        if (frozen) {
            if ((timeLeft -= period) <= 0) {
                frozen = false;
                next();
            }
        } else if (callback != null) {
            // The sprite goes first so the step sees this frame's animation state.
            sprite.advance(period);
            callback.onProgress(period);
        }
        if (sound != null) {
            sound.onProgress(period);
        }
        place();
        // Gone above the top edge or past either side. The bottom is not tested, as flight heads
        // away from the viewer.
        if (fleeing && (y < boundsY || x < boundsX || x > boundsX + boundsWidth)) {
            gone = true;
            callback = null;
        }
        return false;
    }

    // Body under the point (world coordinates, as GameRunner's pointer).
    public final boolean isBlockedAt(int px, int py) {
        if (sprite == null || dead || gone) {
            return false;
        }
        // Only x is mapped into the wrapped position set by drawRegion; y is used as given.
        return sprite.queryHit(px + scrollX - viewX, py) != -1;
    }

    /**
     * A shot at the point: it kills when a collidable (vital) part lies within radius. A body hit
     * that misses them sends the animal running.
     */
    public final boolean checkRegion(int px, int py, int radius) {
        if (!isBlockedAt(px, py)) {
            return false;
        }
        px += scrollX - viewX;
        // Example: radius 8 at (100, 50) probes (100, 50), (92, 50), (108, 50), (100, 42) and
        // (100, 58). clipped is reset before anything else queries the sprite.
        sprite.clipped = true;
        boolean kill = sprite.queryHit(px, py) != -1 || sprite.queryHit(px - radius, py) != -1 || sprite.queryHit(px + radius, py) != -1 || sprite.queryHit(px, py - radius) != -1 || sprite.queryHit(px, py + radius) != -1;
        sprite.clipped = false;
        if (!kill) {
            // A body hit without a kill leaves the animal targeted and startled, and it runs.
            targeted = true;
            startled = true;
            flee();
            return false;
        }
        // Every behaviour is dropped, so isBlocked only counts down the 1500 ms before the animal
        // is gone.
        dead = true;
        targeted = true;
        frozen = false;
        fleeing = false;
        callback = null;
        sound = null;
        pending = ACT_NONE;
        mode = MODE_STAND;
        timeLeft = 1500;
        return true;
    }

    // A shot went off: the first scare freezes it, a second one sends it running.
    public final void refresh() {
        if (sprite == null || dead || gone) {
            return;
        }
        targeted = true;
        startled = true;
        // lastTime is now, so the call comes on the next tick.
        sound = new DelayedHandler(this);
        sound.lastTime = System.currentTimeMillis();
        // A fleeing animal is only marked; it already runs.
        if (frozen) {
            flee();
        } else if (!fleeing) {
            interrupt(ACT_FREEZE);
        }
    }

    /**
     * Same wrap-seam adjustment as SliderMenu, with vh as the wrap width; dx is kept to map the
     * pointer into the wrapped position.
     */
    public final void drawRegion(int dx, int dy, int vw, int vh) {
        int left = contentX;
        int width = contentWidth;
        viewX = dx;
        scrollX = dx;
        // Example with vh 720: dx -50, vw 240 and content left at 680 give scrollX 670, so the
        // animal appears at x 10.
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

    private boolean isOnScreen() {
        // True when any column of the content falls inside [0, screenWidth).
        return contentX + contentWidth - scrollX > 0 && contentX - scrollX < GameEngine.screenWidth;
    }

    public final boolean isReady() {
        if (sprite == null || gone) {
            return false;
        }
        // Marked live animals off screen still pass, so flush draws their indicator.
        return isOnScreen() || (marked && !dead);
    }

    // Draws the animal and its label, or off screen the indicator at the nearer edge.
    public final void flush() {
        if (!isOnScreen()) {
            Platform.setColor(16711680);
            // A 4 x 4 block goes at the left edge when the content lies left of view, else at the
            // right edge, at the content's middle height.
            Platform.fillRect(contentX < scrollX ? 0 : GameEngine.screenWidth - 4, contentY + contentHeight / 2 - scrollY - 2, 4, 4);
            return;
        }
        sprite.paintAt(-scrollX, -scrollY);
        if (label != null) {
            GameStateMachine.font.drawStringAligned(label, contentX + contentWidth / 2 - scrollX, contentY - scrollY, 33);
        }
    }

    // Stops every behaviour.
    public final void stop() {
        callback = null;
        sound = null;
        frozen = false;
        pending = ACT_NONE;
    }

    // Stops and drops the sprite; setRange makes a new one.
    public final void pause() {
        stop();
        if (sprite != null) {
            Platform.releaseAt(sprite.originX, sprite.originY);
            sprite = null;
        }
    }
}
