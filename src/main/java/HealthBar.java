/**
 * A flat black bar that is always 12 px high; its width starts at 0.
 */
public final class HealthBar {
	/** The location and width of the bar. */
	int x, y, width;

	/** Creates and configures a new HealthBar. */
	HealthBar() {
		setPosition(0, 0);
		width = 0;
	}

	/** Sets the position of the bar. */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Draws the bar to the screen. */
	public final void draw() {
		Platform.setColor(0);
		Platform.fillRect(x, y, width, 12);
	}
}
