/*
 * Turns raw key events into bit masks and tracks them in two ways: keyState holds keys while they
 * are down, and a one-frame pressed set is collected in pendingKeys and published to lastKeys by
 * update. handleKey takes each key event. It remaps the code through keyMap, turns the two
 * softkeys and the menu key into command bits, and otherwise records the key's mask. init has to
 * run first, because it builds the softkey sprites, their bounds and the commands that handleKey,
 * setLabels and drawSoftkeys use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class Input
{			
	public static int lastKeys;

	/**
	 * Held keys: bits are set on press and cleared on release by clearKeys; isHeld reads them.
	 */
	public static int keyState;
	
	/**
	 * Presses gathered since the last update, which are visible to isPressed only after the next
	 * update.
	 */
	private static int pendingKeys;
	
	public static int leftSoftCode;
	public static int rightSoftCode;
	public static int menuCode;

	public static int leftKeyOffset = 0;
	public static int rightKeyOffset = 0;

	private static int softkeyYOffset = 0;

	/**
	 * When true, the left and right softkeys swap their sprites, command priorities and plus or
	 * minus meaning.
	 */
	public static boolean softkeyReverse;

	private static Command plusCommand;

	private static Command minusCommand;

	/**
	 * Priorities are 1 and 2, swapped by softkeyReverse; applyCommand tells the two commands apart
	 * only by these values.
	 */
	private static int plusPriority;

	private static int minusPriority;

	private static boolean keyMapEnabled = true;
	
	/**
	 * Pairs of source and target key codes, laid out as from, to, from, to.
	 */
	public static int[] keyMap = null;
	
	// marks an empty softkey label; compared by reference
	private final static char[] blankLabel = {' '};
	
	/**
	 * A label equal to blankLabel hides that softkey and disables its command.
	 */
	private static char[] leftLabel;
	
	private static char[] rightLabel;

	public static char[] altLeftLabel;
	
	public static char[] altRightLabel;

	public static char[] okLabel;

	private static char[] gpsLabel;

	private static char[] huntLabel;
	
	/**
	 * Stays 0 until setLabels runs, so no softkeys are drawn and the content height is the full
	 * screen.
	 */
	public static int labelHeight = 0;
	
	/**
	 * Laid out as x, y, width and height of each softkey sprite at the bottom corners of the
	 * screen.
	 */
	private static int[] leftBounds;
	
	private static int[] rightBounds;
	
	private static SpriteAnimator leftKey;
	
	private static SpriteAnimator rightKey;
	
	public static boolean debugKeys = false;

	// State 101 counts this down every 500 ms; nothing sets it, so it stays 0.
	public static int countdown;

	// Text-area margins above and below the layout that getTopBarHeight/getContentHeight give.
	public static int padTop = 0;
	public static int padBottom = 0;

	// Input draws no top bar: only the softkeys, at the bottom.
	public static int getTopBarHeight() {
		return 0;
	}

	public static int getMiddleHeight() {
		return 0;
	}

	// Screen height less the softkey labels.
	public static int getContentHeight() {
		return GameEngine.screenHeight - labelHeight;
	}

	public static int getRightX() {
		// These bounds getters need init to have run first.
		return rightBounds[0];
	}

	public static int getLeftX() {
		return leftBounds[0];
	}

	public static int getLeftWidth() {
		return leftBounds[2];
	}
	
	public static void init( boolean _softkeyReverse ) {
		Platform.initSprites();
		Platform.loadSprite( 9, 0 );

		// Integer.parseInt throws NumberFormatException if one of these properties is not a whole
		// number.
		leftKeyOffset = Integer.parseInt( GameEngine.getAppProperty2( "Glu-Left-Key-Offset", "0" ) );
		rightKeyOffset = Integer.parseInt( GameEngine.getAppProperty2( "Glu-Right-Key-Offset",  "0" ) );
		softkeyYOffset = Integer.parseInt( GameEngine.getAppProperty2( "Glu-Softkey-YOffset",  "0" ) );

		leftKey = new SpriteAnimator( 9, 0);
		leftKey.setSequenceLoop( 1 );
		rightKey = new SpriteAnimator( 9, 0);
		rightKey.setSequenceLoop( 0 );

		softkeyReverse = _softkeyReverse;
		if ( softkeyReverse ) {
			plusPriority = 2;
			minusPriority = 1;
		} else {
			plusPriority = 1;
			minusPriority = 2;
		}
		leftKey.measureBounds();
		rightKey.measureBounds();

		new StringBuffer().append( "softkeyReverse: " ).append( softkeyReverse ).toString();

		leftBounds = new int[ 4 ];
		rightBounds = new int[ 4 ];
		// Both keys take the same width and height, read from SpriteAnimator.scratchBounds after
		// measureBounds.
		leftBounds[ 2 ] = SpriteAnimator.scratchBounds[ 4 ];
		leftBounds[ 3 ] = SpriteAnimator.scratchBounds[ 5 ];
		rightBounds[ 2 ] = SpriteAnimator.scratchBounds[ 4 ];
		rightBounds[ 3 ] = SpriteAnimator.scratchBounds[ 5 ];
		leftBounds[ 0 ] = 0;
		leftBounds[ 1 ] = GameEngine.screenHeight - leftBounds[ 3 ];
		rightBounds[ 0 ] = GameEngine.screenWidth - rightBounds[ 2 ];
		rightBounds[ 1 ] = GameEngine.screenHeight - rightBounds[ 3 ];
		
		// Reversed, each sprite is moved to the other corner; labelHeight is normally still 0
		// here, so only the sprite height and the y offset lift the keys.
		if ( softkeyReverse ) {
			rightKey.setTranslation( leftBounds[0] + leftKeyOffset, leftBounds[1] - labelHeight - softkeyYOffset );
			leftKey.setTranslation( rightBounds[0] - rightKeyOffset, rightBounds[1] - labelHeight - softkeyYOffset );
		} else {
			leftKey.setTranslation( leftBounds[0] + leftKeyOffset, leftBounds[1] - labelHeight - softkeyYOffset );
			rightKey.setTranslation( rightBounds[0] - rightKeyOffset, rightBounds[1] - labelHeight - softkeyYOffset );
		}
		okLabel = "OK".toCharArray();
		gpsLabel = "GPS".toCharArray();
		huntLabel = "Hunt".toCharArray();

		plusCommand = new Command( "+", Command.SCREEN, plusPriority );
		minusCommand = new Command( "-", Command.SCREEN, minusPriority );
	}


	public static void update( int deltaTime ) {
		if ( leftKey != null )
			leftKey.advance( deltaTime );

		if ( rightKey != null )
			rightKey.advance( deltaTime );

		// Publishes this frame's presses and starts an empty set, so each press shows in isPressed
		// for a single update.
		lastKeys = pendingKeys;
		pendingKeys = 0;
	} 
	

	/**
	 * Called upon key event for any keys and also softkeys.
	 * If returns true, key has been consumed and should 
	 * not propagate up to the subsequence key handlers.
	 */ 
	public static boolean handleKey( int keyCode, boolean pressed ) {
		if (keyMapEnabled && keyMap != null)
		{
			// The loop goes on after a match, so pairs can chain: with pairs 10 to 20 and 20 to
			// 30, a 10 ends up as 30.
			for (int i = 0; i < keyMap.length; i += 2)
			{
				if (keyMap[i] == keyCode)
					keyCode = keyMap[i + 1];
			}
		}
		
		int key = toKeyMask( keyCode );
		if ( pressed ) {
			boolean softkey = false; 

			int plus = 1, minus = -1;
			if ( softkeyReverse ) {
				plus = -1;
				minus = 1;
			}

			int type = 0;
			// Softkey codes are matched with either sign.
			if ( keyCode == leftSoftCode || keyCode == -leftSoftCode ) {
				softkey = true;
				type = plus;
			}
			else if ( keyCode == rightSoftCode || keyCode == -rightSoftCode ) {
				softkey = true;
				type = minus;
			}
			if ( softkey ) {
				Command c = plusCommand;
				char [] label = leftLabel;
				if ( type == -1 ) {
					c = minusCommand;
					label = rightLabel;
				} 
				// A softkey with no label sends no command but is still consumed.
				if ( label != blankLabel )
					applyCommand( c );
			}
			if ( softkey ) {
				return true;
			}
			
			// The menu key sends the same bits as the minus command, but only while a right label
			// shows; otherwise it is handled like any other key.
			if ( keyCode == menuCode ) {
				if ( rightLabel != blankLabel ) {
					setKeyBits( 10485760 );
					return true;
				}
			}

			// These two bits are only ever added to the pressed set.
			if ( key == 2097152 || key == 4194304 )
				;
			else {
				// these two command bits are never held
				keyState |= key;
			}
			setKeyBits( key );
		} else {
			clearKeys( key );
		}
		// Only unmapped keys return false, so the caller can handle them itself.
		if ( key == 33554432 )
			return false;
		return true;
	}

	// digit keys also carry the bit of their matching direction or fire action
	private static int toKeyMask( int keyCode ) {
	if ( '0' == keyCode ) {
		return 1048576;
	} else if ( '1' == keyCode ) {
		return 524288;
	} else if ( '2' == keyCode ) {
		return 262400;
	} else if ( '3' == keyCode ) {
		return 131072;
	} else if ( '4' == keyCode ) {
		return 65600;
	} else if ( '5' == keyCode ) {
		return 16810000;
	} else if ( '6' == keyCode ) {
		return 16416;
	} else if ( '7' == keyCode ) {
		return 8192;
	} else if ( '8' == keyCode ) {
		return 4224;
	} else if ( '9' == keyCode ) {
		return 2048;
	} else if ( '#' == keyCode ) {
		return 1024;
	} else if ( '*' == keyCode ) {
		return 512;
    }
	int action = 0;
		// Any exception from getGameAction leaves action at 0, and the key is then treated as
		// unmapped.
		try {
						action = GameEngine.canvas.getGameAction( keyCode );
		} catch (Exception e) {
		}
	
	switch ( action ) {
		case Canvas.UP:			 		return 256;
		case Canvas.LEFT:				return 64;
		case Canvas.RIGHT: 				return 32;
		case Canvas.DOWN: 				return 128;
		case Canvas.FIRE: 				return 16777232;
		case Canvas.GAME_A: 			return 8;
		case Canvas.GAME_B: 			return 4;
		case Canvas.GAME_C: 			return 2;
		case Canvas.GAME_D: 			return 1;
	} 
	// unmapped key
	return 33554432;
	}
	
	public static boolean isHeld( int mask ) {
		if ( ( keyState & mask ) != 0 )
			return true;
		return false;
	}

	/**
	 * True for one update after a press of any key in the mask.
	 */
	public static boolean isPressed( int mask ) {
		if ( ( lastKeys & mask ) != 0 )
			return true;
		return false;
	}
	
	private static void setKeyBits( int mask ) {
		pendingKeys |= mask;
	}
	
	public static void clearKeys( int keys ) {
		// With debugKeys on, releasing any key clears every held key.
		if ( debugKeys ) {
			System.out.println( "clearKeyState else part  " );
			keyState = 0;
		} else 
		keyState &= ~keys; 
	}
	public static void applyCommand( Command c ) {
		if ( c == null ) 
			return;
		// A command whose priority matches neither softkey is ignored.
		int priority = c.getPriority();
		if (priority == plusPriority)
			setKeyBits( 20971520 );
		else if (priority == minusPriority)
			setKeyBits( 10485760 );
	}
	
	public static void setLabels( int softkeyType ) {
		// Only a single bit out of 1, 4, 16 and 32 picks a left label; a combination such as 5
		// leaves it blank.
		switch ( softkeyType & 0x35 ) {
			case 1: leftLabel = okLabel;
			break;

			case 4: leftLabel = altLeftLabel;
			break;

			case 16: leftLabel = gpsLabel;
			break;
			
			case 32: leftLabel = huntLabel;
			break;
			
			default:  leftLabel = blankLabel;
		}
		// Bits 2 and 8 both choose altRightLabel, while both together (10) leave it blank.
		switch ( softkeyType & 0xa ) {
			case 2: 
				rightLabel = altRightLabel;
				break;
				
			case 8: 
				rightLabel = altRightLabel;
				break;
			
			default:  rightLabel = blankLabel;
		}
		
		// Any call makes the labels take the sprite height, which shrinks getContentHeight by that
		// amount.
		labelHeight = rightBounds[3];
	}

	public static void drawSoftkeys() {
		if ( labelHeight > 0 ) {
			Platform.resetClip();
		
			// Sprite path: each key sprite is drawn only while its label is not blank.
			if ( rightKey != null ) {
				if ( leftLabel != blankLabel ) 
					leftKey.paint();
				if ( rightLabel != blankLabel ) 
					rightKey.paint();
			} else {
				// Text path: black boxes with white text in the bottom corners, and softkeyReverse
				// swaps which label goes on which side.
				char [] label = 
					softkeyReverse ? rightLabel : leftLabel;  
				int width = GameStateMachine.font.charsWidth( label ) + 2;
				if ( label != blankLabel ) {
					Platform.setColor( 0x00 );
					Platform.fillRect( 0, GameEngine.screenHeight - labelHeight - softkeyYOffset, 
							width, labelHeight + softkeyYOffset );
					Platform.setColor( 0xFFFFFF );
					GameStateMachine.font.drawCharsAligned( label, leftKeyOffset, GameEngine.screenHeight - labelHeight - softkeyYOffset, 
						Graphics.TOP | Graphics.LEFT );
				}
				label = 
					softkeyReverse ? leftLabel : rightLabel;  
				width = GameStateMachine.font.charsWidth( label ) + 2;
				
				if ( label != blankLabel ) {
					Platform.setColor( 0x00 );
					Platform.fillRect( GameEngine.screenWidth - width, GameEngine.screenHeight - labelHeight - softkeyYOffset, 
						GameEngine.screenWidth, labelHeight + softkeyYOffset );
					Platform.setColor( 0xFFFFFF );
					GameStateMachine.font.drawCharsAligned( label, GameEngine.screenWidth - rightKeyOffset, GameEngine.screenHeight - labelHeight - softkeyYOffset, 
						Graphics.TOP | Graphics.RIGHT );
				}
			}
		}
	}
}
