/*
 * Shows a modal scrolling list over a bordered panel, with optional wrapped text above it and, for
 * menu types 4, 5 and 6, a banner of cost or stat lines. A show overload stores the items and
 * works out the whole layout once. After that, paint draws from this shared static state, tick
 * runs the slide animation and reads the up and down keys, and setSelection keeps the selected
 * index and the scroll window in step. initLayout sets the font, line height and pad that
 * computeStartX, paint and setSelection read, so it has to run before any of them.
 */
import javax.microedition.lcdui.Graphics;

public final class ChoiceDialog {

	public static boolean active;

	private static String[] items;

	private static String title;

	private static String header;

	/**
	 * Result of wrapText, which paint reads as three parallel arrays: the text characters, each
	 * line's start offset and each line's length; null when show was given no text.
	 */
	private static char[][] wrappedText;

	private static BitmapFont font;

	private static int lineHeight;

	private static int width;

	private static int height;

	private static int contentX;

	private static int contentY;

	private static int contentWidth;

	private static int listAreaHeight;

	/**
	 * 0 gives a plain list. Any other value adds the status header; 1, 2 and 7 left-align items
	 * beside an owned marker, 3 adds five level markers, and 4 to 6 add a banner.
	 */
	private static int menuType;

	private static int listStartX;

	private static int visibleRows;

	/**
	 * Item index drawn on the first visible row; rows are wrapped modulo the item count, so it can
	 * run past either end.
	 */
	private static int scrollTop;

	private static int itemCount;

	private static int selected;

	private static int pad;

	/**
	 * Pixel shift applied to all rows during a slide. setSelection sets it, tick brings it back to
	 * 0, and the selection highlight stays hidden until it reaches 0.
	 */
	private static int scrollOffset;

	/**
	 * The status lines are only set by show for their own menu type and otherwise keep values from
	 * an earlier call; paint reads them only for that same type.
	 */
	private static String statusLine1;

	private static String statusLine2;

	private static String statusLine3;

	private static String statusLine4;

	private static String levelLine;

	public final static int WEAPON_ITEM = 4;

	public final static int GEAR_ITEM = 5;

	public final static int SKILL_ITEM = 6;

	/**
	 * Blink state is shared by every row that matches highlightItem, so all such rows flash
	 * together, toggling at most once per 400 ms.
	 */
	private static long lastBlink = System.currentTimeMillis();

	private static boolean blinkOn = false;

	/**
	 * Loaded on the first paint that needs it and kept for all later dialogs.
	 */
	private static String highlightItem = null;
	
	public static void initLayout() {
		font = GameStateMachine.font;
		lineHeight = font.getHeight();

		// Horizontal gap between a row's marker and its text, which grows with the panel font
		// size.
		pad = 2 + StatusPanel.getFontSize();
	}

	public static void show( String[] items, String title, BitmapFont font ) {
		show( items, title, null, font, 0, 
			GameEngine.screenWidth, GameEngine.screenHeight );
	}
	
	public static void showAt( String[] items, String title, BitmapFont font, int menuType) {
		show( items, title, null, font, menuType, 
			GameEngine.screenWidth, GameEngine.screenHeight );
	}
	
	public static void show( String[] items, String title, String text, BitmapFont font) {
		show( items, title, text, font, 0, 
			GameEngine.screenWidth, GameEngine.screenHeight );
	}

	/**
	 * Every overload ends here. The selection and scroll always reset to the top, so reopening a
	 * dialog starts at item 0.
	 */
	private static void show( String[] items, String title, 
			String text, BitmapFont font, int _menuType, int width, int height ) {
		Platform.prepareMenu();
		active = true;

		ChoiceDialog.items = items;
		ChoiceDialog.title = title;
		menuType = _menuType;

		header = null;
		// add status info
		if ( menuType != 0 )
			header = GameStateMachine.getStatusText();
		
		if ( menuType == WEAPON_ITEM ) {
			int levelNumber = GameStateMachine.getSelectedIndex();
		
			statusLine1 = Platform.getString( 570360101 ) + Weapons.getLevelScore( levelNumber );
			statusLine2 = Platform.getString( 570360299 ) + Weapons.getLevelWidth( levelNumber );
			statusLine3 = Platform.getString( 570360152 ) + Weapons.getLevelLimit( levelNumber );
			statusLine4 = Platform.getString( 570360367 ) + Weapons.getLevelSpeed( levelNumber );
		} else if ( menuType == GEAR_ITEM ) {
			int point = GameStateMachine.getSelectedIndex();

			statusLine1 = Platform.getString( 570360101 ) + Platform.getGearCost( point );
		} else if ( menuType == SKILL_ITEM ) {
			int point = GameStateMachine.getSelectedIndex();
			int score = Platform.getSkillCost( point ); 
			statusLine1 = Platform.getString( 570360101 ) + ( score == -1 ? "-" : ("" + score) );
			levelLine = "Level: " + Platform.getSkillLevel(point);
		}

		ChoiceDialog.width = width;
		ChoiceDialog.height = height;

		// Types with a marker column centre the widest item, plus its marker gap, on the screen;
		// other types start their rows at x 0.
		if ( menuType == 1 || menuType == 2 || menuType == 7 ) {
			listStartX = computeStartX();
		} else {
			listStartX = 0;
		}
		itemCount = items.length;
		
		int yoffset = ( title == null ? 0 : StatusPanel.getTextHeight() );
		// Border height pads the sides and border width pads the top, each with 5 px more; a title
		// pushes the content down by one text line.
		contentX = 0 + StatusPanel.getBorderHeight() + 5;	
		contentY = 0 + StatusPanel.getBorderWidth() + yoffset + 5;
		contentWidth = ChoiceDialog.width - ( StatusPanel.getBorderHeight() << 1 ) - 10;
		listAreaHeight = ChoiceDialog.height - StatusPanel.getBorderWidth() - StatusPanel.getHeaderHeight() - 
				yoffset - 10;
		
		// A thin skill screen widens the content by 3 px on each side.
		if ( menuType == 3 && GameEngine.skillScreenThin ) {
			contentX -= 3;
			contentWidth += 6;
		}

		if ( text == null ) {
			wrappedText = null;
		} else {
			wrappedText = font.wrapText( text, contentWidth );
		}

		// leave room for title/help text
		int lineCount = listAreaHeight - 22;

		// Rows are 15 px apart; with listAreaHeight 172 this gives (172 - 22) / 15 = 10 rows.
		visibleRows = lineCount / 15;

		// With only 6 items the 10 rows shrink to 6, and paint then draws no scroll arrows.
		visibleRows = Math.min( visibleRows, itemCount );
		scrollTop = 0;
		selected = 0;
		scrollOffset = 0;
	}

	public static void tick( int timeMillis ) {
		if ( ! active )
			return;

		// The offset moves toward 0 at 100 px per second: a 33 ms frame moves it 33 * 100 / 1000 =
		// 3 px, and the clamp stops it from overshooting.
		if ( scrollOffset != 0 ) {
			if ( scrollOffset < 0 ) {
				scrollOffset += timeMillis * 100 / 1000;
				scrollOffset = Math.min( scrollOffset, 0 );
			} else {
				scrollOffset -= timeMillis * 100 / 1000;
				scrollOffset = Math.max( scrollOffset, 0 );
			}
		}

		// up
		if ( Input.isPressed( 256 ) ) {
			// Up is checked first, so if both keys are pressed in one frame only up applies;
			// setSelection wraps -1 round to the last item.
			setSelection( selected - 1, true );
		// down
		} else if ( Input.isPressed( 128 ) ) {
			setSelection( selected + 1, true  );
		}
	}

	private static int computeStartX() {
		int startX;
		int maxItemWidth = 0;
		for ( int i=0; i < items.length; ++i ) {
			maxItemWidth = Math.max( font.stringWidth( items[ i ] ), maxItemWidth );
		}
		// Example: width 176, widest item 80 and pad 10 give 88 - 45 = 43.
		startX = 0 + width / 2 - ( maxItemWidth + pad ) / 2;
		return startX; 
	}

	public static void paint() {
		if ( ! active )
			return;

		int textY = contentY;
		int textAlign = Graphics.VCENTER | Graphics.HCENTER;
		int textX = width >> 1;

		// Types 1, 2 and 7 left-align text after the marker gap, type 3 left-aligns at the content
		// edge, and all others centre the text on the screen.
		if ( menuType == 1 || menuType == 2 || menuType == 7 ) {
			textX = listStartX + pad + GameEngine.listXOffset;
			textAlign = Graphics.VCENTER | Graphics.LEFT;
		} else if ( menuType == 3 ) {
			textX = contentX - 4;
			textAlign = Graphics.VCENTER | Graphics.LEFT;
		}

		StatusPanel.showPanel( 0, 0, width, height, title, header );
	
		// Collects the height used above the list by the text and the banner; the centring of the
		// list below depends on it.
		int currentHeight = 0;
		if (wrappedText != null)
		{
			char[] base = wrappedText[0];
			char[] start = wrappedText[1];
			char[] length = wrappedText[2];
			
			textY += 10;
			currentHeight = wrappedText[1].length * font.getHeight();
			for (int i = 0; i < wrappedText[1].length; ++i)
			{
				font.drawChars( base, start[i], length[i], width >> 1, textY, 0, 0, width, height,
						Graphics.TOP | Graphics.HCENTER );
				
				textY += lineHeight;
			}
			
		}
		
		if ( menuType == WEAPON_ITEM ) {
			int x = contentX;
			int contentWidth = ChoiceDialog.contentWidth;
			int y = textY;
			
			// draw background
			int bannerSize = 90;
			int yOffset = -3;			
			StatusPanel.drawBannerBackground( x + ( contentWidth - bannerSize ) / 2, y + yOffset, 
					bannerSize );
			
			// draw title string
			GameStateMachine.boldFont.drawStringAligned( statusLine1, x + contentWidth / 2, 
					y + yOffset + 6, Graphics.HCENTER | Graphics.VCENTER );

			// The banner block takes 15 px below its top, after the -3 px lift, followed by three
			// stat lines and a 3 px gap.
			y += yOffset + 9 + 6;

			font.drawStringAligned( statusLine2, x, y, Graphics.LEFT | Graphics.TOP );
			y += lineHeight;

			font.drawStringAligned( statusLine3, x, y, Graphics.LEFT | Graphics.TOP );
			y += lineHeight;

			font.drawStringAligned( statusLine4, x, y, Graphics.LEFT | Graphics.TOP );
			y += lineHeight;

			y += 3;

			// currentHeight gains the height of the banner block, which pushes the list centring
			// down.
			currentHeight += y - textY;
			textY += currentHeight;
		} else if ( menuType == GEAR_ITEM ) {
			int x = contentX;
			int contentWidth = ChoiceDialog.contentWidth;
			int y = textY;
			
			// draw background
			int bannerSize = 90;
			StatusPanel.drawBannerBackground( x + ( contentWidth - bannerSize ) / 2, y, 
					bannerSize );
			
			// draw title string
			GameStateMachine.boldFont.drawStringAligned( statusLine1, x + contentWidth / 2, 
					y + 6, Graphics.HCENTER | Graphics.VCENTER );

			y += 6 + 9;	
			
			currentHeight += y - textY;
			textY += currentHeight;
		} else if ( menuType == SKILL_ITEM ) {
			int x = contentX;
			int contentWidth = ChoiceDialog.contentWidth;
			int y = textY;
			
			// draw background
			int bannerSize = 90;
			StatusPanel.drawBannerBackground( x + ( contentWidth - bannerSize ) / 2, y, 
					bannerSize );
			
			// draw title string
			GameStateMachine.boldFont.drawStringAligned( statusLine1, x + contentWidth / 2, 
					y + 6, Graphics.HCENTER | Graphics.VCENTER );

			y += 6 + 9;	
			
			font.drawStringAligned( levelLine, x + contentWidth / 2, 
					y, Graphics.HCENTER | Graphics.TOP );

			y += lineHeight;	
			
			currentHeight += y - textY;
			textY += currentHeight;
		}

		// The last row has no 3 px gap below it, so 6 rows take 87 px.
		int listHeight = visibleRows * 15 - 3;
		// center vertically

		int listY = textY + 
			( ( ( 
			   ( height - ( contentY + StatusPanel.getHeaderHeight() + currentHeight + 5 ) // bottom edge 
					   - 22
					   - listHeight ) >> 1 ) - 3 ) );

		// The top arrow bar is only drawn when some items are out of view.
		if (visibleRows < itemCount)
		{
			StatusPanel.drawBottomBar( width >> 1, listY, Graphics.TOP | Graphics.HCENTER, 6); 
		}

		// Skips the 11 px arrow bar so the rows start below it.
		listY += 11;
		// With an orientation set, the clip takes the larger canvas side so the list stays covered
		// whichever way the screen is turned.
		if ( GameEngine.orientation == null ) {
			Platform.setClip( 0, listY, width, listHeight );
		} else {
			int w = GameEngine.canvas.getHeight() > 
					GameEngine.canvas.getWidth() ? 
							GameEngine.canvas.getHeight() : 
					GameEngine.canvas.getWidth();
					Platform.setClip( 0, listY, w, listHeight );
		}

		// draw items
		int startY = listY - scrollOffset;
		// When the list scrolls, one extra row is drawn above and below the window, starting 15 px
		// higher, so rows sliding in are already there; the clip hides them at rest. Example: 8
		// items, 5 rows and scrollTop 0 draw rows -1 to 5, and row -1 wraps to item 7.
		int startIndex = visibleRows == itemCount ? 0 : 1;
		int startRow = scrollTop - startIndex, endRow = scrollTop + visibleRows + startIndex;
		startY -= startIndex == 0 ? 0 : 15;
		for ( int i = startRow; i < endRow; ++i ) {

			// handle wrapping items
			int index = ( i + items.length ) % items.length;
			// The selection highlight is drawn only once a slide has finished.
			if ( index == selected && scrollOffset == 0 ) {
				// draw selected item highlighted
				StatusPanel.drawSection( startY );
				GameStateMachine.boldFont.drawStringAligned( items[ index ], 
						textX, startY + 6, textAlign );
			} else {
				if (highlightItem == null)
					highlightItem = Platform.getString( 570360095 );
				
				if (items[index].equals( highlightItem ))
				{
					if (System.currentTimeMillis() - lastBlink > 400)
					{
						blinkOn = !blinkOn;
						lastBlink = System.currentTimeMillis();
					}
						
					if (blinkOn)
						font.drawStringAligned( items[ index ], textX,
								startY + 6, textAlign );
				}
				else
				font.drawStringAligned( items[ index ], textX,
						startY + 6, textAlign );
			}

			// draw checkbox icons
			int currentX = listStartX;
			// Marker per type: 1 shows an owned weapon, 2 shows owned gear, 3 shows five level
			// pips filled up to the skill level, and 7 shows an earned achievement.
			if ( menuType == 1 ) {
				StatusPanel.drawCursor( currentX, startY + 6, false, Platform.isWeaponOwned( index ) );
			} else if ( menuType == 2 ) {
				StatusPanel.drawCursor( currentX, startY + 6, false, Platform.isGearOwned( index ) );
			} else if ( menuType == 3 ) {
				// draw five level markers
				currentX = contentX + contentWidth	- StatusPanel.getFontSize() * 5 + 4;
				for ( int j=0; j < 5; ++j ) {
					StatusPanel.drawCursor( currentX + j * StatusPanel.getFontSize(), startY + 6, 
							j < Platform.getSkillLevel( index ), false ); 
				} 
			} else if ( menuType == 7 ) {
				StatusPanel.drawCursor( currentX, startY + 6, false, Platform.hasAchievement( index ) );
			}
			// Each row is 12 px plus a 3 px gap, which matches the 15 px pitch used for
			// visibleRows.
			startY += 12;
			if ( i != endRow - 1 )
				startY += 3;
		}

		// Restores the full clip so that later drawing is not cut to the list.
		Platform.setClip( 0, 0, width, height );

		// draw scroll arrows if needed
		if ( visibleRows < itemCount ) {
			// The bottom arrow bar sits 11 px below the list plus the engine's offset.
			StatusPanel.drawBottomBar( width >> 1, ( listY + listHeight + 11 + GameEngine.textboxArrowOffset ), 
					Graphics.BOTTOM | Graphics.HCENTER, 5 ); 
		}
	}

	public static int getSelectedIndex() {
		return selected;
	}
	
	public static String getSelectedItem() {
		// Returns "" when no dialog has been shown yet.
		if ( items != null )
			return items[ selected ];
		return "";
	}

	public static void moveTo( int index ) {
		setSelection( index, false );
	}

	private static void setSelection( int index, boolean animate ) {

		// do we need scrolling?
		boolean scroll = false;
		// A jump of more than one step always rescrolls; a step of one only rescrolls when the
		// list is longer than the window and the wrapped target lies outside it.
		if ( Math.abs( selected - index ) > 1 ) {
			scroll = true;
		} else if ( visibleRows != itemCount ) {
			int wrapped = ( index + items.length ) % items.length;
			scroll = true;
			for ( int i=scrollTop; i < scrollTop + visibleRows; ++i ) {
				if ( ( ( i + items.length ) % items.length ) == wrapped ) {
					scroll = false;
					break;
				}
			}
		}

		// direction becomes the sign of the move, reversed: moving down gives -1 and moving up
		// gives +1.
		int direction = selected - index;
		if ( direction != 0 )
			direction = direction / Math.abs( direction );

		index = ( index + items.length ) % items.length;
		if ( scroll ) {
			if ( animate ) {
				// Moving down sets a negative offset, so the rows are drawn lower and tick slides
				// them up into place.
				scrollOffset = direction * ( font.getHeight() + 3 );
				// Moving down from the last item wraps to 0 and jumps the window back to the top.
				if ( index == 0 && direction < 0 ) {
					scrollTop = 0;
				} else if ( index == items.length - 1 && direction > 0 ) {
					// Moving up from item 0 wraps to the last item and puts it on the bottom row:
					// 8 items and 5 rows give scrollTop 3.
					scrollTop = items.length - 1 - ( visibleRows - 1 );
				} else {
					scrollTop -= direction;
				}
			} else if ( index >= visibleRows ) {				
				if ( index > selected ) {
					scrollTop = index - visibleRows + 1;
				} else {
					scrollTop = index;
				}
			} else if ( index == 0 ) {
				scrollTop = 0;
			} else {
				// Steps the window up by one, clamped between 0 and the target index.
				scrollTop = Math.min( Math.max( --scrollTop, 0 ), index );
			}
		}
		selected = index;
	}

	/**
	 * Compares each item against the lowercased argument. It returns 0 when nothing matches, the
	 * same value as a match at item 0, and a match at 0 does not stop the loop, so a later match
	 * is returned instead.
	 */
	public static int indexOf( String item ) {
		int result = 0;
		for (int i = 0; i < items.length && result == 0; ++ i  )
			if ( items[ i ].compareTo(item.toLowerCase() ) == 0 )
				result = i;
		return result;
	}
}
