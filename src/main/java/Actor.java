/**
 * Keeps one hidden target that wanders inside a bounds rectangle. Its position is held in
 * Platform's fixed-point form, and tick moves it one step only after more than 3000 ms since
 * lastMoveTime, reversing both velocities when a step would leave the bounds. updateLogic must run
 * first, because tick and draw return early until it has built the two-entry trail and the sprite
 * animators. Each move pushes the previous position into the trail, and draw paints the target and
 * trail marks only where StageScreen reports a touch in range or a nearby mark, or when targets
 * are revealed or the actor was hit. The Animal from getEffect decides, through isBusy, whether
 * the actor jumps away and shows the startled sprite.
 */
public final class Actor {
    /**
     * Fixed-point position; getX and getY convert it back to whole pixels.
     */
    private int targetX;
    private int targetY;
    private int kind;
    private boolean visible;
    private long lastMoveTime;
    /**
     * Up to two earlier positions, created by updateLogic; trailCount counts the filled entries.
     */
    private TapMark[] trail;
    private int trailCount;
    /**
     * Set once the actor has jumped away in updateLogic; while set, draw always paints the main
     * sprite.
     */
    private boolean wasHit;
    /**
     * Rectangle the wandering keeps to; all tests against it are strict, so a position exactly on
     * an edge counts as outside.
     */
    private int boundsLeft;
    private int boundsTop;
    private int boundsWidth;
    private int boundsHeight;
    private Animal effect;
    private SpriteAnimator mover;
    private SpriteAnimator trailMover;
    private boolean active;
    /**
     * Per-axis travel budgets set by chooseNewVelocity; each move spends the step size, and a
     * budget at or below zero forces a new velocity.
     */
    private int moveTicks;
    private int moveLimit;
    private boolean done;
    private boolean redrawNeeded;
    private boolean reverseNext;
    /**
     * Shared by every Actor: updateLogic sets it and stopMovement clears it, so the next
     * updateLogic on any actor resets that actor's hit and active state.
     */
    private static boolean anyActive;
    private int difficulty;
    /**
     * Velocities are fixed-point direction factors; stepX and stepY are the distances they give
     * per move.
     */
    private int velocityX;
    private int velocityY;
    private int stepX;
    private int stepY;

    /**
     * getEffect passes difficulty to the Animal only when it first creates it, so a later call
     * here does not reach an existing Animal.
     */
    public final void setDifficulty(final int difficulty) {
        this.difficulty = difficulty;
    }

    Actor(final int kind, final boolean visible) {
        this.done = false;
        this.redrawNeeded = false;
        this.reverseNext = false;
        this.difficulty = 0;
        this.kind = kind;
        this.visible = visible;
    }

    /**
     * Returns the same fixed-point quotient, 5 divided by 1000, on every call.
     */
    private static int randomDelay() {
        return Platform.fixedDiv(Platform.toFixed(5), Platform.toFixed(1000));
    }

    /**
     * Only the Animal is stopped; position, velocity and trail stay as they are.
     */
    public final void stopMovement() {
        if (this.effect != null) {
            this.effect.stop();
        }
        Actor.anyActive = false;
    }

    /**
     * Afterwards tick and draw return at once until updateLogic rebuilds the trail and a mover,
     * which it creates only for a startled actor or for kind 2.
     */
    public final void clearTargets() {
        this.mover = null;
        this.trailMover = null;
        this.trail = null;
    }

    public final void updateLogic() {
        if (!Actor.anyActive) {
            this.wasHit = false;
            this.active = false;
        }
        // Jumps 20 px per axis with a random sign, once per busy spell, since wasHit blocks a
        // second jump until the shared flag is cleared. If a jump would leave the bounds the
        // opposite sign is used, e.g. x=100, left 0, width 110 and +20 gives 120, not below 110,
        // so x becomes 80.
        if (this.isBusy() && !this.wasHit) {
            this.wasHit = true;
            final int x = this.getX();
            final int y = this.getY();
            final int n = Platform.randomInt(0, 2) == 1 ? -20 : 20;
            final int n2 = Platform.randomInt(0, 2) == 1 ? -20 : 20;
            int n3;
            if (x + n > this.boundsLeft && x + n < this.boundsLeft + this.boundsWidth) {
                n3 = x + n;
            }
            else {
                n3 = x - n;
            }
            int b;
            if (y + n2 > this.boundsTop && y + n2 < this.boundsTop + this.boundsHeight) {
                b = y + n2;
            }
            else {
                b = y - n2;
            }
            this.setPosition(n3, b);
        }
        this.redrawNeeded = false;
        if (this.trail == null) {
            this.trail = new TapMark[2];
            for (int i = 0; i < this.trail.length; ++i) {
                this.trail[i] = new TapMark();
            }
        }
        // Earlier trail marks are dropped; recordTrail refills from index 0.
        this.trailCount = 0;
        final boolean startled = this.effect != null && this.effect.isBusy();
        // A busy effect swaps in fresh animators on sprite origin (5,0); otherwise kind 2 uses
        // origin (3,0) and reuses existing animators. The trail animator is seeked to its last
        // frame, so marks show the final pose.
        if (startled) {
            Platform.loadSprite(5, 0);
            this.mover = new SpriteAnimator(5, 0);
            this.mover.setSequenceIndex(0);
            this.mover.setLoop(false);
            this.trailMover = new SpriteAnimator(5, 0);
            this.trailMover.setSequenceIndex(0);
            this.trailMover.setLoop(false);
            this.trailMover.seekTo(this.trailMover.getFrameCount() - 1);
        }
        else {
            if (this.kind == 2) {
                Platform.loadSprite(3, 0);
                if (this.mover == null) {
                    this.mover = new SpriteAnimator(3, 0);
                }
                else {
                    this.mover.setOrigin(3, 0);
                }
                this.mover.setSequenceIndex(0);
                this.mover.setLoop(false);
                if (this.trailMover == null) {
                    this.trailMover = new SpriteAnimator(3, 0);
                }
                else {
                    this.trailMover.setOrigin(3, 0);
                }
                this.trailMover.setSequenceIndex(0);
                this.trailMover.setLoop(false);
                this.trailMover.seekTo(this.trailMover.getFrameCount() - 1);
            }
            // measureBounds leaves its result in the shared SpriteAnimator.scratchBounds.
            if (this.mover != null) {
                this.mover.measureBounds();
            }
        }
        // A new velocity also restarts the 3000 ms wait before the next move.
        this.chooseNewVelocity();
        Actor.anyActive = true;
    }

    public final boolean isMoving() {
        if (this.effect == null) {
            return false;
        }
        return this.effect.isMoving();
    }

    public final void setActive(final boolean active) {
        // Only transitions matter: true to false asks draw for another paint through redrawNeeded,
        // and false to true plays sound 0 while HuntGame.state is 108.
        if (this.active && !active) {
            this.redrawNeeded = true;
        }
        if (!this.active && active && HuntGame.state == 108) {
            Platform.playSound(0);
        }
        this.active = active;
    }

    /**
     * Takes whole pixels; the new point is also pushed into the trail once the trail exists.
     */
    public final void setPosition(final int n, final int n2) {
        this.targetX = Platform.toFixed(n);
        this.targetY = Platform.toFixed(n2);
        this.recordTrail(n, n2);
    }

    public final int getX() {
        return Platform.fromFixed(this.targetX);
    }

    public final int getY() {
        return Platform.fromFixed(this.targetY);
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getDifficulty() {
        return this.difficulty;
    }

    /**
     * Needs a mover. tick clears active and done again once the restarted animation reaches its
     * end, which never happens while it loops.
     */
    public final void markDone() {
        this.done = true;
        this.setActive(true);
        this.mover.restart();
    }

    public final void tick(final int n) {
        if (this.trail == null || this.mover == null) {
            return;
        }
        if (this.done && this.mover.isAtEnd()) {
            this.active = false;
            this.done = false;
        }
        // Moves only when more than 3000 ms have passed since lastMoveTime, which
        // chooseNewVelocity also resets, so each new velocity delays the next move.
        if (System.currentTimeMillis() - this.lastMoveTime > 3000L) {
            if (this.mover == null || this.trail == null) {
                this.updateLogic();
            }
            // The position before the move becomes the newest trail mark.
            this.recordTrail(this.getX(), this.getY());
            // Budgets are spent by the step size even when the bounds test below then reverses the
            // step.
            this.moveTicks -= Math.abs(this.stepX);
            this.moveLimit -= Math.abs(this.stepY);
            // A step landing on or past either edge sets reverseNext, so chooseNewVelocity negates
            // both velocities and the reversed step is applied without another bounds test; the Y
            // test then uses the new stepY.
            if (Platform.fromFixed(this.targetX + this.stepX) < this.boundsLeft + this.boundsWidth && Platform.fromFixed(this.targetX + this.stepX) > this.boundsLeft) {
                this.targetX += this.stepX;
            }
            else {
                this.reverseNext = true;
                this.chooseNewVelocity();
                this.targetX += this.stepX;
            }
            if (Platform.fromFixed(this.targetY + this.stepY) < this.boundsTop + this.boundsHeight && Platform.fromFixed(this.targetY + this.stepY) > this.boundsTop) {
                this.targetY += this.stepY;
            }
            else {
                this.reverseNext = true;
                this.chooseNewVelocity();
                this.targetY += this.stepY;
            }
            this.lastMoveTime = System.currentTimeMillis();
            this.mover.restart();
            this.redrawNeeded = false;
            // After a move the actor is active only while its new position is in touch range or
            // near a mark.
            this.active = (StageScreen.isTouchInRange(Platform.fromFixed(this.targetX), Platform.fromFixed(this.targetY)) || StageScreen.isNearMark(Platform.fromFixed(this.targetX), Platform.fromFixed(this.targetY)));
        }
        // Checked on every call, not only after a move.
        if (this.moveTicks <= 0 || this.moveLimit <= 0) {
            this.chooseNewVelocity();
        }
        // The animation advances by n on every call, whatever the 3000 ms movement gate decides.
        this.mover.advance(n);
    }

    public final void draw() {
        if (this.trail == null || this.mover == null) {
            return;
        }
        Platform.setColor(255);
        // While HuntGame.revealTargets is set, the main sprite loops and is always painted, and
        // trail marks are skipped.
        if (HuntGame.revealTargets) {
            this.mover.setLoop(true);
            this.mover.setTranslation(Platform.fromFixed(this.targetX), Platform.fromFixed(this.targetY));
            this.mover.paint();
            return;
        }
        // Otherwise the main sprite is painted only when a redraw is owed, the spot is touched or
        // near a mark, or the actor was hit.
        if (this.redrawNeeded || StageScreen.isTouchInRange(Platform.fromFixed(this.targetX), Platform.fromFixed(this.targetY)) || StageScreen.isNearMark(Platform.fromFixed(this.targetX), Platform.fromFixed(this.targetY)) || this.wasHit) {
            this.mover.setTranslation(Platform.fromFixed(this.targetX), Platform.fromFixed(this.targetY));
            this.mover.paint();
        }
        // A mark painted last frame keeps its hit flag and stays visible while the actor is not
        // hit, even after the touch moves away.
        for (int i = 0; i < this.trailCount; ++i) {
            if (StageScreen.isTouchInRange(this.trail[i].x, this.trail[i].y) || StageScreen.isNearMark(this.trail[i].x, this.trail[i].y) || (this.trail[i].hit && !this.wasHit)) {
                this.trailMover.setTranslation(this.trail[i].x, this.trail[i].y);
                this.trailMover.paint();
                this.trail[i].hit = true;
            }
            else {
                this.trail[i].hit = false;
            }
        }
    }

    private void chooseNewVelocity() {
        // Both step scales are 3000 times the randomDelay quotient, turned back to whole units; in
        // fixed-point terms that is 3000 × 5/1000 = 15.
        final int screen = Platform.fromFixed(Platform.fixedMul(Platform.toFixed(3000), randomDelay()));
        final int screen2 = Platform.fromFixed(Platform.fixedMul(Platform.toFixed(3000), randomDelay()));
        final int fixed = Platform.toFixed(Integer.parseInt("40"));
        // After a bounds hit both velocities are negated rather than drawn again, so the actor
        // heads back the way it came.
        if (this.reverseNext) {
            this.velocityX = -this.velocityX;
            this.velocityY = -this.velocityY;
            this.reverseNext = false;
        }
        else {
            // Each velocity is a fixed-point value that Platform.randomInt picks between -1 and 1.
            // A zero gives a zero step and a zero budget, so the next tick picks again.
            this.velocityX = Platform.randomInt(Platform.toFixed(-1), Platform.toFixed(1));
            this.velocityY = Platform.randomInt(Platform.toFixed(-1), Platform.toFixed(1));
        }
        this.stepX = Platform.fixedMul(Platform.toFixed(screen), this.velocityX);
        this.stepY = Platform.fixedMul(Platform.toFixed(screen2), this.velocityY);
        // Budgets are |velocity × 40|, and each move spends |step| = 15 × |velocity|, so any
        // nonzero direction lasts three moves: 40, then 25, then 10, then -5.
        this.moveTicks = Math.abs(Platform.fixedMul(this.velocityX, fixed));
        this.moveLimit = Math.abs(Platform.fixedMul(this.velocityY, fixed));
        this.lastMoveTime = System.currentTimeMillis();
    }

    private void recordTrail(final int x, final int y) {
        if (this.trail == null) {
            return;
        }
        // Does nothing before updateLogic creates the trail. The first two points fill the array
        // in order; after that the oldest is dropped, e.g. marks A and B plus C become B and C.
        if (this.trailCount < 2) {
            this.trail[this.trailCount].x = x;
            this.trail[this.trailCount].y = y;
            this.trail[this.trailCount].hit = false;
            ++this.trailCount;
            return;
        }
        // shift older marks down and append the newest at the end
        for (int i = 0; i < this.trail.length - 1; ++i) {
            this.trail[i].x = this.trail[i + 1].x;
            this.trail[i].y = this.trail[i + 1].y;
            this.trail[i].hit = this.trail[i + 1].hit;
        }
        this.trail[this.trail.length - 1].x = x;
        this.trail[this.trail.length - 1].y = y;
        this.trail[this.trail.length - 1].hit = false;
    }

    public final void resetBounds(final int n, final int n2, final int n3, final int n4) {
        // Places the actor at a random point in the given rectangle but does not store that
        // rectangle; setBounds does that.
        this.setPosition(Platform.randomInt(n, n + n3), Platform.randomInt(n2, n2 + n4));
        this.chooseNewVelocity();
        this.lastMoveTime = System.currentTimeMillis();
    }

    public final void setBounds(final int boundsLeft, final int boundsTop, final int boundsWidth, final int boundsHeight) {
        this.boundsLeft = boundsLeft;
        this.boundsTop = boundsTop;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
    }

    /**
     * isBusy and isOver both report false until getEffect has created the Animal.
     */
    public final boolean isBusy() {
        if (this.effect == null) {
            return false;
        }
        return this.effect.isBusy();
    }

    public final boolean isOver() {
        if (this.effect == null) {
            return false;
        }
        return this.effect.isOver();
    }

    /**
     * Creates the Animal on first use from this actor's kind, visibility and current difficulty;
     * later calls return that same instance.
     */
    public final Animal getEffect() {
        if (this.effect == null) {
            if (this.effect == null) {
                this.effect = new Animal(this.kind, this.visible);
            }
            this.effect.setDifficulty(this.difficulty);
        }
        return this.effect;
    }

    static {
        Actor.anyActive = false;
    }
}
