// Callback that moves an animal along a direction by a fixed distance, or indefinitely.
public final class MotionTracker implements Callback {
  private Animal owner;
  private int remainingX;
  private int remainingY;
  private int stepX;
  private int stepY;
  private int accumX;
  private int accumY;
  private boolean paused;
  private boolean immediate;

  MotionTracker(Animal owner) {
    this.owner = owner;
    this.paused = false;
  }

  /**
   * moveTo clears immediate, so the flag has to be set after that call; with it set, onProgress
   * never halts on distance and keeps moving until onFinished.
   */
  public final MotionTracker moveImmediate(int dir) {
    moveTo(dir, 1000, true);
    this.immediate = true;
    return this;
  }

  public final MotionTracker moveTo(int direction, int remaining, boolean forward) {
    this.immediate = false;
    this.accumX = 0;
    this.accumY = 0;
    this.remainingX = remaining;
    this.remainingY = remaining;
    int angle = Animal.getAngle(direction);
    this.stepX = Platform.cosOf(angle);
    this.stepY = Platform.sinOf(angle);
    // The requested distance is split into per-axis budgets by scaling it with the direction's
    // cosine and sine. An axis the direction does not use gets a budget of 0.
    this.remainingX =
        Math.abs(Platform.fromFixed(Platform.fixedMul(this.stepX, Platform.toFixed(remaining))));
    this.remainingY =
        Math.abs(Platform.fromFixed(Platform.fixedMul(this.stepY, Platform.toFixed(remaining))));
    Animal animal = owner;
    int i1 = direction;
    Animal target1 = animal;
    Animal target2;
    int seq;
    // Direction values are single bits. 1, 2 and 16 choose the animation sequence from forward. 4
    // always uses sequence 1. 8 ignores forward. 32 picks sequence 4 or 2. Any other value still
    // sets the motion but plays no animation.
    switch (i1) {
      case 1:
        target1.playAnimation(forward ? 3 : 0, 0, true, false);
        return this;
      case 2:
        target1.playAnimation(forward ? 3 : 0, 2, true, false);
        return this;
      case 4:
        target2 = target1;
        seq = 1;
        break;
      case 8:
        target1.playAnimation(1, 2, true, false);
        return this;
      case 16:
        target1.playAnimation(forward ? 4 : 2, 2, true, false);
        return this;
      case 32:
        target2 = target1;
        seq = forward ? 4 : 2;
        break;
      default:
        return this;
    }
    target2.playAnimation(seq, 0, true, false);
    return this;
  }

  public final void onProgress(int elapsed) {
    // onFinished only sets this flag, so owner.finish runs on the next tick rather than inside the
    // callback.
    if (this.paused) {
      this.paused = false;
      owner.finish();
      return;
    }
    if (remainingX <= 0 && remainingY <= 0 && !immediate) {
      owner.halt();
      return;
    }
    int speed = owner.getSpeed();
    int mulX = Platform.fixedMul(stepX, speed);
    int mulY = Platform.fixedMul(stepY, speed);
    // Displacement is elapsed time multiplied by speed and the direction component, all in fixed
    // point. It is added to the accumulators so that sub-unit movement carries over between ticks.
    int mulDeltaX = Platform.fixedMul(Platform.toFixed(elapsed), mulX);
    accumX += mulDeltaX;
    int mulDeltaY = Platform.fixedMul(Platform.toFixed(elapsed), mulY);
    accumY += mulDeltaY;
    int moveX = 0;
    int moveY = 0;
    // Only the whole part returned by fromFixed is moved; it is subtracted back out, so the
    // fraction stays in the accumulator for the next tick.
    if (Math.abs(Platform.fromFixed(accumX)) > 0) {
      moveX = Platform.fromFixed(accumX);
      accumX = accumX -
          Platform.toFixed(moveX);
    }
    if (Math.abs(Platform.fromFixed(accumY)) > 0) {
      moveY = Platform.fromFixed(accumY);
      accumY = accumY -
          Platform.toFixed(moveY);
    }
    // Budgets shrink by the absolute distance moved and can end below zero. The halt check above
    // accepts any value of zero or less.
    if (Math.abs(moveX) > 0 && !this.immediate && this.remainingX > 0) {
      this.remainingX -= Math.abs(moveX);
    }
    if (Math.abs(moveY) > 0 && !this.immediate && this.remainingY > 0) {
      this.remainingY -= Math.abs(moveY);
    }
    owner.moveBy(moveX, moveY);
  }

  public final void onFinished() {
    this.paused = true;
  }
}
