/**
 * Callback that plays sound 0 once, on the first progress tick more than 400 ms after lastTime, if
 * the animal's mode is 0, 1 or 3. On every tick where the animal is moving, it also passes the
 * animal to Platform.applyAction.
 */
public final class DelayedHandler implements Callback {
  Animal animal;
  long lastTime;
  private boolean done;

  DelayedHandler(Animal animal) {
    this.animal = animal;
    this.done = false;
  }

  public final void onFinished() {
  }

  public final void onProgress(int elapsed) {
    if (System.currentTimeMillis() - lastTime > 400L && !done) {
      if (animal.getMode() == 0) {
        Platform.playSound(0);
      } else if (animal.getMode() == 1) {
        Platform.playSound(0);
      } else if (animal.getMode() == 3) {
        Platform.playSound(0);
      }
      done = true;
    }
    if (animal.isMoving()) {
      Platform.applyAction(true, animal);
    }
  }
}
