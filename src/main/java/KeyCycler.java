/**
 * Turns a screen from its current facing to a target facing by stepping through the fixed cycle 1,
 * 4, 8, 2, 16, 32, and plays one turn animation per step. select starts the turn, and onProgress
 * moves the facing on each time an animation ends until it reaches the target. Example: facing 8
 * toward 16 goes through 2 first. onFinished sets a flag, and the next onProgress then cancels the
 * turn.
 */
final public class KeyCycler implements Callback {
	private Animal screen;
	private int key;
	private int nextState;
	private boolean pending;

	KeyCycler( Animal screen ) {
		this.screen = screen;
		pending = false;
	}
	
	public final KeyCycler select( int key ) {
		// If the screen already faces the target, the turn ends at once and null is returned.
		if ( key == screen.getFacing() ) {
			screen.finishTurn();
			return null;
		}
		this.key = key;
		nextState = nextStage();
		pending = false;
		return this;
	}
	
	// plays the turn animation for the current facing and returns the next facing in the cycle
	private int nextStage() {
		int result = 0;
		switch ( screen.getFacing() ) {
		case 1:
			screen.playAnimation( 8, 0, false, false );
			result = 4;
			break;
		case 2:
			screen.playAnimation( 7, 2, false, false );
			result = 16; 
			break;
		case 4:
			screen.playAnimation( 9, 0, false, false );
			result = 8; 
			break;
		case 8:
			screen.playAnimation( 8, 2, false, true );
			result = 2;
			break;
		case 16:	
			screen.playAnimation( 10, 0, false, true );
			result = 32;
			break;
		case 32:
			screen.playAnimation( 7, 0, false, true );
			result = 1;
			break;
		}
		return result;
	}

	public final void onFinished() {
		pending = true;
	}
	
	public final void onProgress( int percent ) {
		if ( pending ) {
			pending = false;
			screen.cancelTurn();
		} else if ( screen.isAnimationDone() ) {
			screen.setFacing(nextState);
			if ( nextState == key ) {
				screen.finishTurn();
			} else {
				nextState = nextStage();
			}
		}
	}
}
