// Callback that repeats a kind-dependent animation until the given duration has passed.
public final class StepController implements Callback {
  private long lastStepTime;
  private int stepCount;
  private Animal owner;
  private boolean stopped;

  StepController(Animal owner) {
    this.owner = owner;
  }

  /**
   * Kinds 1, 2, 4 and 8 select sequence 5 or 6 with a second argument of 0 or 2; any other kind
   * plays nothing.
   */
  private void dispatchStep() {
    switch (owner.getKind()) {
      case 1:
        owner.playAnimation(5, 0, false, false);
        return;
      case 2:
        owner.playAnimation(5, 2, false, false);
        break;
      case 4:
        owner.playAnimation(6, 0, false, false);
        return;
      case 8:
        owner.playAnimation(6, 2, false, false);
        return;
      default:
        break;
    }
  }

  /**
   * duration is measured in milliseconds against System.currentTimeMillis, starting from this
   * call.
   */
  public final StepController start(int duration) {
    dispatchStep();
    this.stepCount = duration;
    this.lastStepTime = System.currentTimeMillis();
    this.stopped = false;
    return this;
  }

  public final void onFinished() {
    this.stopped = true;
  }

  /**
   * After onFinished, the next tick calls finish. While the owner is moving, the step animation
   * replays on each tick until more than stepCount ms have passed, and then the owner halts. Ticks
   * where it is not moving do nothing.
   */
  public final void onProgress(int elapsed) {
    if (stopped) {
      owner.finish();
      return;
    }
    if (owner.isMoving()) {
      if (System.currentTimeMillis() - lastStepTime > stepCount) {
        owner.halt();
        return;
      }
      dispatchStep();
    }
  }
}
