/*
 * Runs one stage of a hunting game as a single static screen: startStage rewinds a setup sequence,
 * and update then runs one setup phase per call (it clears audio and timers, loads tile rectangles
 * from a map resource, spawns the targets, prunes leftover bubbles, measures the icons, and arms
 * timer 2 and the clip). After the last phase, update plays the stage: it shows hover text, ticks
 * actors, records tap marks, activates targets under the pointer or a mark, and marks a target
 * done when the timer expires. paint draws the same shared arrays. findTileAtTouch and clearAll
 * act on them between frames.
 */
import java.util.Vector;

public final class StageScreen {
   /**
    * Read once when the class initializes, so later changes to the panel border are not picked up
    * here.
    */
   private static int cellSize = StatusPanel.getBorderHeight();
   private static int rowHeight = StatusPanel.getBorderWidth();
   /**
    * One-shot latch: update sets it on either of two key presses and consumeTap clears it.
    */
   private static boolean pendingTap = false;
   /**
    * Five slots allocated in setup phase 2 and dropped by clearAll; a slot whose actor isMoving is
    * skipped by painting, hovering and activation.
    */
   private static Actor[] targets;
   /**
    * Five entries that resetSlots and clearAll set to 4, written individually by setSlotState.
    */
   private static int[] slotStates = new int[5];
   /**
    * Bubbles added by spawnBubbles on each resolved tap; setup phase 3 removes those that are not
    * busy or are moving.
    */
   private static Vector spawned;
   /**
    * Tile rectangles rebuilt from the stage's map resource in setup phase 1 and hit-tested by
    * findTileAtTouch.
    */
   private static Vector tiles = new Vector();
   /**
    * Allocated once at Platform.getMaxMarks() entries; only the first markCount entries hold live
    * taps.
    */
   private static TapMark[] tapMarks;
   public static int markCount = 0;
   private static boolean active = false;
   private static int finishedCount = 0;
   private static SpriteAnimator leftIcon;
   private static SpriteAnimator rightIcon;
   private static int stage;
   /**
    * Indexed by stage: column 1 is the resource opened as the tile map in phase 1, column 2 the
    * string id of the hint shown when play starts.
    */
   private static final int[][] stageResources = new int[][]{{0, 50331966, 570360331}, {0, 0, 570360151}, {0, 50332012, 570360358}, {0, 0, 570360148}, {0, 50332180, 570360324}};
   private static final int[][] stageColors;
   /**
    * Half-size of the square around the pointer used for hover and tile-tap hit tests.
    */
   private static int touchRadius;
   private static boolean hintShown;
   /**
    * Top three target scores ranked by spawnTargets and zeroed in phase 2 before spawning.
    */
   private static int bestValue;
   private static int secondValue;
   private static int thirdValue;
   private static int drawX;
   private static int drawY;
   private static int iconSpacing;
   /**
    * Next targets slot for spawnTargets to fill; phase 2 resets it to 0.
    */
   private static int spawnIndex = 0;
   /**
    * Remembered so the hover text is rebuilt only when the pointer reaches a different target.
    */
   private static Actor lastHovered;
   private static boolean running;
   /**
    * Setup step; update runs the case for this value and then increments it.
    */
   private static int phase;
   private static int iconBlockWidth;
   private static int iconBlockHeight;
   /**
    * Timer 2 durations, one per value of HuntGame.getCountry().
    */
   private static int[] delays;
   private static int selectedIndex;
   private static boolean soundPlaying;

   /**
    * Calling twice after a single press gives true and then false.
    */
   public static boolean consumeTap() {
      boolean wasTapped = pendingTap;
      if(pendingTap) {
         pendingTap = false;
      }

      return wasTapped;
   }

   /**
    * Draws a random score between the weight bounds HuntGame gives for the kind.
    */
   private static int pickSpawnScore(int kind) {
      return Platform.randomInt(HuntGame.getWeightMin(kind), HuntGame.getWeightMax(kind));
   }

   /**
    * Clock origin Y plus 27, used as the second bound passed to setBounds and resetBounds.
    */
   private static int getBoardX() {
      return GameClock.getOriginY() + 12 + 15;
   }

   /**
    * Shift binds looser than addition, so the border plus 5 is doubled: width 240 and border 10
    * give 240 - 30 = 210.
    */
   private static int getRightLimit() {
      return GameEngine.screenWidth - (StatusPanel.getBorderHeight() + 5 << 1);
   }

   /**
    * Same pattern: height 320 and header 20 give 320 - 70 = 250.
    */
   private static int getBottomLimit() {
      return GameEngine.screenHeight - (StatusPanel.getHeaderHeight() + 15 << 1);
   }

   /**
    * Appends up to count bubbles to spawned, each placed at the pointer, and appends each bubble's
    * effect to out. A roll of 0 or above 50 produces no bubble unless forced.
    */
   private static void spawnBubbles(int count, Vector out, boolean forced) {
      for(int index = 0; index < count; ++index) {
         int roll = Platform.randomInt(0, 100);
         int kind = -1;
         if(roll > 0 && roll <= 5) {
            kind = 0;
         } else if(roll > 5 && roll <= 15) {
            kind = 1;
         } else if(roll > 15 && roll <= 50 || forced) {
            kind = 2;
         }

         // Kinds 1 and 0 (and 3, which the roll never yields) collapse to 2, so every bubble made
         // here is kind 2.
         if(kind == 1) {
            kind = 2;
         }

         if(kind == 0) {
            kind = 2;
         }

         if(kind == 3) {
            kind = 2;
         }

         if(kind != -1) {
            boolean flag = Platform.randomInt(0, 2) == 1;
            Actor bubble = new Actor(kind, flag);
            // Integer 75 percent of a fresh score: a score of 41 gives 3075 / 100 = 30.
            bubble.setDifficulty(pickSpawnScore(kind) * 75 / 100);
            bubble.updateLogic();
            bubble.setPosition(Platform.pointerX(), Platform.pointerY());
            bubble.setBounds(cellSize + 5, getBoardX(), getRightLimit(), getBottomLimit());
            spawned.addElement(bubble);
            out.addElement(bubble.getEffect());
         }
      }

   }

   /**
    * Picks the last tile whose rectangle contains the pointer (edges inclusive), so later tiles
    * win on overlap, and returns null without spawning when none does. On a hit it resets the
    * tile's counters, gathers the effects of actors within touchRadius, spawns bubbles and stores
    * the gathered effects as the tile's hits.
    */
   public static HuntContext findTileAtTouch() {
      HuntContext hit = null;

      for(int index = 0; index < tiles.size(); ++index) {
         HuntContext tile = (HuntContext)tiles.elementAt(index);
         if(Platform.pointerX() >= tile.left && Platform.pointerX() <= tile.left + tile.width && Platform.pointerY() >= tile.top && Platform.pointerY() <= tile.top + tile.height) {
            hit = tile;
         }
      }

      if(hit != null) {
         // A fresh two-entry counter with entry 1 at 5; this also replaces the limit read from the
         // map.
         hit.counts = new int[2];
         hit.counts[1] = 5;
         hit.limit = 5;
         Vector hits = new Vector();
         boolean flag = false;

         int index;
         for(index = 0; index < targets.length; ++index) {
            // Only targets that are not moving count, and the distance test is strict on both
            // axes.
            if(targets[index] != null && !targets[index].isMoving() && Math.abs(targets[index].getX() - Platform.pointerX()) < touchRadius && Math.abs(targets[index].getY() - Platform.pointerY()) < touchRadius) {
               hits.addElement(targets[index].getEffect());
               flag = true;
            }
         }

         Actor bubble;
         // Unlike the targets loop, moving bubbles are included here.
         for(index = 0; index < spawned.size(); ++index) {
            if(spawned.elementAt(index) != null && Math.abs((bubble = (Actor)spawned.elementAt(index)).getX() - Platform.pointerX()) < touchRadius && Math.abs(bubble.getY() - Platform.pointerY()) < touchRadius) {
               hits.addElement(bubble.getEffect());
            }
         }

         Platform.randomInt(0, 1);
         // A hit on a target forces two kind-2 bubbles; otherwise one roll decides whether a
         // single bubble appears. Their effects join this tap's hits.
         spawnBubbles(flag?2:1, hits, flag);
         hit.hits = hits;
      }

      return hit;
   }

   /**
    * Does nothing unless setup has made the stage active. It stops every actor and drops targets,
    * spawned and tapMarks so that phase 2 reallocates them. paint and play-mode update read these
    * arrays, so they need setup to run again first.
    */
   public static void clearAll() {
      if(!active) {
         return;
      }

      int index;
      for(index = 0; index < targets.length; ++index) {
         if(targets[index] != null) {
            targets[index].stopMovement();
         }
      }

      targets = null;
      if(spawned != null) {
         for(index = 0; index < spawned.size(); ++index) {
            ((Actor)spawned.elementAt(index)).stopMovement();
         }

         spawned.removeAllElements();
      }

      spawned = null;

      for(index = 0; index < tapMarks.length; ++index) {
         tapMarks[index] = null;
      }

      tapMarks = null;
      // Zeroing the count keeps paint and isNearMark from indexing the dropped marks.
      markCount = 0;
      active = false;

      for(index = 0; index < slotStates.length; ++index) {
         slotStates[index] = 4;
      }

      Platform.flush();
   }

   /**
    * Counts actors in both collections that are busy and not moving; a null collection contributes
    * nothing.
    */
   public static int countReadyBubbles() {
      int count = 0;

      int index;
      Actor bubble;
      if(targets != null) {
         for(index = 0; index < targets.length; ++index) {
            if(targets[index] != null && targets[index].isBusy() && !targets[index].isMoving()) {
               ++count;
            }
         }
      }

      if(spawned != null) {
         for(index = 0; index < spawned.size(); ++index) {
            if((bubble = (Actor)spawned.elementAt(index)) != null && bubble.isBusy() && !bubble.isMoving()) {
               ++count;
            }
         }
      }

      return count;
   }

   public static void resetSlots() {
      for(int index = 0; index < slotStates.length; ++index) {
         slotStates[index] = 4;
      }

   }

   /**
    * Only rewinds the setup sequence; active is left as is, so if clearAll has not run, phase 2
    * keeps the existing targets.
    */
   public static void startStage(int stageNo) {
      stage = stageNo;
      phase = 0;
      running = true;
      lastHovered = null;
      MessageBox.active = false;
      Input.clearKeys(-1);
   }

   /**
    * Fills slots from spawnIndex onward, reusing any Actor already in a slot; requests beyond the
    * array end are ignored. Each score is ranked into the top three. Scores 30, 50 and 40 end as
    * best 50, second 40, third 30, and a repeat of 50 would then shift to second, so equal scores
    * can hold two ranks.
    */
   private static void spawnTargets(int count) {
      for(int index = 0; index < count; ++index) {
         Platform.randomInt(0, 2);
         boolean flag = Platform.randomInt(0, 2) == 1;
         if(spawnIndex < targets.length) {
            if(targets[spawnIndex] == null) {
               targets[spawnIndex] = new Actor(2, flag);
            }

            targets[spawnIndex].updateLogic();
            int score = pickSpawnScore(2);
            targets[spawnIndex].setDifficulty(score);
            targets[spawnIndex].setBounds(cellSize + 5, getBoardX(), getRightLimit(), getBottomLimit());
            targets[spawnIndex].resetBounds(cellSize + 5, getBoardX(), getRightLimit(), getBottomLimit());
            ++spawnIndex;
            if(score > bestValue) {
               thirdValue = secondValue;
               secondValue = bestValue;
               bestValue = score;
            } else if(score > secondValue) {
               thirdValue = secondValue;
               secondValue = score;
            } else if(score > thirdValue) {
               thirdValue = score;
            }
         }
      }

   }

   public static void refreshAll() {
      if(targets != null) {
         for(int index = 0; index < targets.length; ++index) {
            if(targets[index] != null) {
               targets[index].clearTargets();
            }
         }
      }

      if(spawned != null) {
         for(int index = 0; index < spawned.size(); ++index) {
            ((Actor)spawned.elementAt(index)).clearTargets();
         }
      }

      Platform.flush();
   }

   /**
    * Slots past the array end are ignored, and a negative slot throws
    * ArrayIndexOutOfBoundsException.
    */
   public static void setSlotState(int slot, int state) {
      if(slot < slotStates.length) {
         slotStates[slot] = state;
      }

   }

   /**
    * Draws in order: stage background, a grid every 20 pixels, tap marks, still targets, all
    * bubbles, the status panel, the icon row and the area-name banner.
    */
   public static void paint() {
      int width = GameEngine.screenWidth;
      int height = GameEngine.screenHeight;
      Platform.setColor(stageColors[stage][0]);
      Platform.fillRect(0, 0, width, height);
      Platform.setColor(stageColors[stage][1]);

      int col;
      for(col = 0; col < width; col += 20) {
         Platform.drawLine(col, 0, col, 0 + height);
      }

      for(col = 0; col < height; col += 20) {
         Platform.drawLine(0, col, 0 + width, col);
      }

      int index;
      int markX;
      int markY;
      for(index = 0; index < markCount; ++index) {
         GameStateMachine.font.drawString("c", tapMarks[index].x, tapMarks[index].y);
         markX = tapMarks[index].x - Platform.markerSize();
         markY = tapMarks[index].y - Platform.markerSize();
         // The marker square is twice markerSize wide, centred on the tap point, over a square one
         // pixel larger drawn first as its border.
         Platform.setColor(13480523);
         // With markerSize 4 and a tap at (50, 60), the border covers x 45 to 54 and the fill x 46
         // to 53.
         Platform.fillSquare(markX - 1, markY - 1, (Platform.markerSize() << 1) + 2, (Platform.markerSize() << 1) + 2);
         Platform.setColor(8832599);
         Platform.fillSquare(markX, markY, Platform.markerSize() << 1, Platform.markerSize() << 1);
      }

      for(index = 0; index < targets.length; ++index) {
         if(targets[index] != null && !targets[index].isMoving()) {
            targets[index].draw();
         }
      }

      for(index = 0; index < spawned.size(); ++index) {
         ((Actor)spawned.elementAt(index)).draw();
      }

      Platform.resetClip();
      StatusPanel.showDefault();
      // Centres the icon row on the canvas 6 pixels above the bottom edge. Left icons are drawn
      // once per bonus and right icons fill the rest of the targets, e.g. two left and three right
      // for five targets, matching the width measured in phase 4.
      drawX = (GameEngine.canvas.getWidth() >> 1) - iconBlockWidth / 2;
      drawY = GameEngine.canvas.getHeight() - iconBlockHeight - 6;
      markX = drawX;
      markY = drawY;

      for(index = 0; index < HuntGame.getBonusCount(); ++index) {
         leftIcon.setTranslation(markX, markY);
         leftIcon.paint();
         markX += iconSpacing;
      }

      for(index = 0; index < targets.length - HuntGame.getBonusCount(); ++index) {
         rightIcon.setTranslation(markX, markY);
         rightIcon.paint();
         markX += iconSpacing;
      }

      String name = HuntGame.getAreaName();
      int textWidth = GameStateMachine.boldFont.stringWidth(name);
      // The banner is right-aligned to the screen width minus the border, and the name is drawn at
      // its midpoint.
      int textX = GameEngine.screenWidth - StatusPanel.getBorderHeight();
      int textY = StatusPanel.getBorderWidth() - 1;
      StatusPanel.drawBannerBackground(textX - textWidth, textY, textWidth);
      GameStateMachine.boldFont.drawStringAligned(name, textX - textWidth / 2, textY + 6, 3);
   }

   public static boolean isRunning() {
      return running;
   }

   public static int getPhase() {
      return phase;
   }

   /**
    * While running, each call performs one setup phase. After phase 5 clears running, each call
    * plays one frame using delta.
    */
   public static void update(int delta) {
      if(running) {
         // stage setup runs one phase per call
         switch(phase) {
         case 0:
            GameEngine.collectGarbage();
            Platform.stopSound();
            GameClock.resetTimer();
            break;
         case 1:
            // Each map record is left, top, width and height as shorts, then one byte copied into
            // all three slots and a limit byte, read until the reader reaches its end.
            int mapId = stageResources[stage][1];
            ByteReader reader = new ByteReader(Platform.openResource(mapId));
            tiles.removeAllElements();

            while(!reader.atEnd()) {
               HuntContext tile = new HuntContext();
               tile.left = reader.readShort();
               tile.top = reader.readShort();
               tile.width = reader.readShort();
               tile.height = reader.readShort();
               int value = reader.readByte();
               tile.slotA = value;
               tile.slotB = value;
               tile.slotC = value;
               tile.limit = reader.readByte();
               tiles.addElement(tile);
            }
            break;
         case 2:
            // Only builds the targets when the stage is not already active; the pointer is first
            // centred on the canvas.
            if(!active) {
               spawnIndex = 0;
               bestValue = secondValue = thirdValue = 0;
               Platform.setPointerX(GameEngine.canvas.getWidth() >> 1);
               Platform.setPointerY(GameEngine.canvas.getHeight() >> 1);
               if(spawned == null) {
                  spawned = new Vector();
               }

               if(targets == null) {
                  targets = new Actor[5];
               }

               spawnTargets(5 - spawnIndex);
               if(tapMarks == null) {
                  tapMarks = new TapMark[Platform.getMaxMarks()];

                  for(int index = 0; index < tapMarks.length; ++index) {
                     tapMarks[index] = new TapMark();
                     tapMarks[index] = new TapMark();
                  }
               }

               hintShown = false;
               active = true;
            }

            // Any target still moving is stopped and counted in finishedCount, and the others are
            // refreshed.
            finishedCount = 0;

            for(int index = 0; index < targets.length; ++index) {
               if(targets[index] != null) {
                  if(targets[index].isMoving()) {
                     targets[index].stopMovement();
                     ++finishedCount;
                  } else {
                     targets[index].updateLogic();
                  }
               }
            }
            break;
         case 3:
            // Iterates over a copy because removeElement shifts indices in spawned. Bubbles that
            // are busy and still are kept and reactivated.
            Actor[] copy = new Actor[spawned.size()];
            spawned.copyInto(copy);

            for(int index = 0; index < copy.length; ++index) {
               Actor bubble;
               if((bubble = copy[index]).isBusy() && !bubble.isMoving()) {
                  bubble.updateLogic();
                  bubble.setActive(true);
               } else {
                  spawned.removeElement(bubble);
               }
            }

            spawned.trimToSize();
            break;
         case 4:
            Platform.loadSprite(9, 0);
            if(leftIcon == null) {
               leftIcon = new SpriteAnimator(9, 0);
            }

            leftIcon.setSequenceIndex(3);
            if(rightIcon == null) {
               rightIcon = new SpriteAnimator(9, 0);
            }

            rightIcon.setSequenceIndex(2);
            rightIcon.measureBounds();
            // After measureBounds, entries 4 and 5 of the scratch bounds give one icon's spacing
            // and height, so the row is five spacings wide.
            iconSpacing = SpriteAnimator.scratchBounds[4];
            iconBlockWidth = iconSpacing * targets.length;
            iconBlockHeight = SpriteAnimator.scratchBounds[5];
            break;
         case 5:
            // Sets running false, so phase ends at 6 and the next call enters play mode.
            Platform.startTimer(2, delays[HuntGame.getCountry()]);
            soundPlaying = false;
            Platform.setClip(cellSize, rowHeight + 12, GameEngine.screenWidth - StatusPanel.getBorderHeight(), GameEngine.screenHeight - StatusPanel.getHeaderHeight());
            if(Platform.isPendingRedraw()) {
               Platform.setPointerX(GameEngine.canvas.getWidth() >> 1);
               Platform.setPointerY(GameEngine.canvas.getHeight() >> 1);
            }

            drawX = GameEngine.screenWidth / 2 - iconBlockWidth / 2;
            drawY = GameEngine.screenHeight - iconBlockHeight - 6;
            GameClock.setOrigin(StatusPanel.getBorderHeight(), StatusPanel.getBorderWidth() - 1);
            active = true;
            running = false;
            GameStateMachine.clearCache();
         }

         ++phase;
      } else {
         // The stage hint is shown once until phase 2 rebuilds the stage.
         if(!hintShown) {
            Platform.setText(Platform.getString(stageResources[stage][2]));
            Platform.setTextPosition((GameEngine.canvas.getWidth() >> 1) - (Platform.getTextWidth() >> 1), GameEngine.canvas.getHeight() - 12);
            Platform.repaint();
            hintShown = true;
         }

         if(Platform.isPendingRedraw()) {
            Platform.setText(Platform.format(Platform.getString(570360130), new String[]{Platform.getProfile().getName()}));
            Platform.setTextPosition((GameEngine.canvas.getWidth() >> 1) - (Platform.getTextWidth() >> 1), GameEngine.canvas.getHeight() - 12);
            Platform.repaint();
            Platform.setPrompt(false, null);
         }

         Platform.advanceTime(delta);

         // Only the first still target inside the touchRadius square updates the hover text. The
         // break also leaves later targets unticked for that frame.
         for(int index = 0; index < targets.length; ++index) {
            if(targets[index] != null && !targets[index].isMoving()) {
               targets[index].tick(delta);
               if(targets[index].getX() > Platform.pointerX() - touchRadius && targets[index].getX() < Platform.pointerX() + touchRadius && targets[index].getY() > Platform.pointerY() - touchRadius && targets[index].getY() < Platform.pointerY() + touchRadius) {
                  Actor hovered;
                  if((hovered = targets[index]) != lastHovered) {
                     lastHovered = hovered;
                     String animalName = Animal.getAnimalName(hovered.getKind());
                     String countText = String.valueOf(hovered.getDifficulty());
                     String message;
                     // A busy target shows its name and difficulty, an over target uses another
                     // message with both, and any other target shows only its name.
                     if(hovered.isBusy()) {
                        message = Platform.format(Platform.getString(570360334), new String[]{animalName, countText});
                     } else if(hovered.isOver()) {
                        message = Platform.format(Platform.getString(570360186), new String[]{animalName, countText});
                     } else {
                        message = Platform.format(Platform.getString(570360309), new String[]{animalName});
                     }

                     Platform.setText(message);
                     Platform.repaint();
                  }
                  break;
               }
            }
         }

         for(int index = 0; index < spawned.size(); ++index) {
            ((Actor)spawned.elementAt(index)).tick(delta);
         }

         if(Input.isPressed(16) || Input.isPressed(4194304)) {
            pendingTap = true;
         }

         int touchX;
         int touchY;
         // Adds the pointer position as a mark while there is room; extra taps are dropped until
         // clearAll resets markCount.
         if(Input.isPressed(524288)) {
            touchX = Platform.pointerX();
            touchY = Platform.pointerY();
            if(markCount < Platform.getMaxMarks() && markCount < tapMarks.length && tapMarks[markCount] != null) {
               tapMarks[markCount].x = touchX;
               tapMarks[markCount].y = touchY;
               ++markCount;
            }
         }

         int hitCount = 0;

         // A target becomes active when it lies in the touch rectangle or near any mark; each
         // active target schedules message 2 on every frame.
         for(touchX = 0; touchX < targets.length; ++touchX) {
            if(targets[touchX] != null && !targets[touchX].isMoving()) {
               if(isTouchInRange(targets[touchX].getX(), targets[touchX].getY()) || isNearMark(targets[touchX].getX(), targets[touchX].getY())) {
                  targets[touchX].setActive(true);
                  ++hitCount;
                  AlertManager.scheduleMessage(2);
               } else {
                  targets[touchX].setActive(false);
               }
            }
         }

         // The first frame with a hit restarts timer 2, and soundPlaying keeps later hits from
         // restarting it.
         if(hitCount > 0 && !soundPlaying) {
            Platform.startTimer(2, delays[HuntGame.getCountry()]);
            soundPlaying = true;
         }

         // When the timer expires, keys are cleared and the first still target is marked done and
         // remembered in selectedIndex, ending the frame early.
         if(Platform.timerElapsed(2, delta)) {
            Input.clearKeys(-1);
            soundPlaying = true;

            for(touchY = 0; touchY < targets.length; ++touchY) {
               if(targets[touchY] != null && !targets[touchY].isMoving()) {
                  selectedIndex = touchY;
                  targets[selectedIndex].markDone();
                  return;
               }
            }
         }
      }

   }

   /**
    * Strict bounds: with the pointer at (100, 100) and half-width 8, x must lie between 93 and
    * 107.
    */
   public static boolean isTouchInRange(int x, int y) {
      boolean inRange;
      if(x > Platform.pointerX() - Platform.getTouchHalfWidth() && x < Platform.pointerX() + Platform.getTouchHalfWidth() && y > Platform.pointerY() - Platform.getTouchHalfHeight() && y < Platform.pointerY() + Platform.getTouchHalfHeight()) {
         inRange = true;
      } else {
         inRange = false;
      }

      return inRange;
   }

   /**
    * Strict box of markerSize around each live mark, stopping at the first match; with no marks
    * the result is false.
    */
   public static boolean isNearMark(int x, int y) {
      boolean found = false;

      for(int index = 0; index < markCount; ++index) {
         if(x > tapMarks[index].x - Platform.markerSize() && x < tapMarks[index].x + Platform.markerSize() && y > tapMarks[index].y - Platform.markerSize() && y < tapMarks[index].y + Platform.markerSize()) {
            found = true;
            break;
         } else {
            found = false;
         }
      }

      return found;
   }

   /**
    * Exact match against the ranked score, so equal scores of other targets also match.
    */
   public static boolean isBestValue(int value) {
      if(value == bestValue) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isSecondValue(int value) {
      if(value == secondValue) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isThirdValue(int value) {
      if(value == thirdValue) {
         return true;
      } else {
         return false;
      }
   }

   static {
      int[] stageGroups = new int[]{0, 1, 1, 2, 2};
      stageColors = new int[][]{{2101248, 4202496}, {2099712, 4199424}, {1054720, 2109440}, {2105344, 4210688}, {8202, 16404}};
      touchRadius = Integer.parseInt("10");
      hintShown = false;
      bestValue = 0;
      secondValue = 0;
      thirdValue = 0;
      running = false;
      phase = 0;
      iconBlockWidth = 0;
      iconBlockHeight = 0;
      // getCountry must return 0 to 3, or indexing this array throws.
      delays = new int[]{20000, 50000, 120000, 300000};
      soundPlaying = false;
   }
}
