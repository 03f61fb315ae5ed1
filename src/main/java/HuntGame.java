/*
 * Runs the hunting part of the game as a static state machine whose states are numbered 100 to
 * 119. setState enters a state and does its one-time work. update runs once per frame and returns
 * the id of the next state, or 0 to stay. paint draws the current state and, on top of it, an
 * optional scrolling MessageBox. When play leaves a GameRunner hunt (109) for the map (107) or the
 * day end (112), the hunt's results are folded into session totals, lifetime stats and per-animal
 * trophy lists. Progress is kept in Platform records: 7 holds trophies, 8 the saved campaign, 11
 * and 12 the area and country unlocks, 13 the top scores and 14 the stats.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class HuntGame {
    /**
     * setState stores the state being left here before every switch. prepareMapScreen and the 107,
     * 110 and 112 branches test it; for example, 109 means play is coming back from a hunt.
     */
    private static int previousState = -1;
    /**
     * Set to true when a campaign starts (state 114) and to false when a country is finished
     * (state 116).
     */
    public static boolean campaignActive = false;
    /**
     * Set to true once prepareMapScreen has run. unloadHunt and releaseStage clear it. While it is
     * false, the next map entry resets the clock to 6:00, and state 107 cannot jump to the day
     * end.
     */
    private static boolean stageReady = false;
    /**
     * Set by checkCheatCode once the whole key sequence has been matched. update clears it again
     * when it runs in state 101.
     */
    public static boolean cheatEntered = false;
    public static boolean auxFlag = false;
    public static boolean extraFlag = false;
    // Cheat flags set from the cheat keys. Actor draws every map target while revealTargets is set;
    // nothing reads soundOn.
    public static boolean revealTargets = false;
    public static boolean soundOn = false;
    public static final int[] locationBackgroundIds = {50331904, 0, 50331905, 0, 50331906};
    /**
     * Text ids for the area names, indexed by area 0 to 4. getAreaName resolves them through
     * Platform.getString.
     */
    private static int[] areaNameIds = {570360350, 570360170, 570360178, 570360125, 570360328};
    /**
     * One flag per hint, aligned with hintTextIds. showHint clears the previous hint's flag
     * whenever it shows a new one, so only the most recent hint stays flagged.
     */
    private static boolean[] hintShown = new boolean[21];
    private static final int[] hintTextIds = {570360231, 570360325, 570360309, 570360186, 570360334, 570360358, 570360331,
            570360148, 570360324, 570360151, 570360339, 570360397, 570360235, 570360320, 570360228, 570360114,
            570360208, 570360131, 570360254, 570360222, 570360392};
    /**
     * Index 0 to 4 shared by areaNameIds, areaRatings, areaAnimals and areaUnlocked, and used as
     * the column of targetScores and daysPerArea.
     */
    public static int area;
    /**
     * Index 0 to 3 that picks the row of countryNameIds, countryLevels, targetScores and
     * daysPerArea, and the first dimension of weightRanges and sizeRanges.
     */
    private static int country;
    /**
     * The four totals add up GameRunner counts over a session, and resetSession zeroes them. State
     * 113 displays totalHits + totalMisses as the shot count and totalMisses on its own.
     */
    private static int totalHits = 0;
    private static int totalMisses = 0;
    private static int totalSpecial = 0;
    private static int totalOther = 0;
    /**
     * Sum of GameRunner.getScore over the session. State 113 adds it to Platform.totalPoints and
     * to the money, and in mode 2 compares it with targetScores.
     */
    public static int score = 0;
    /**
     * Sum of GameRunner.getBonusIndex for the session. Once it reaches 5 in modes 0 and 2,
     * returning to the map ends the day instead.
     */
    private static int bonusCount = 0;
    /**
     * The branches test values 0, 1 and 2. Modes 0 and 2 use the StageScreen map and the hour
     * clock; any other mode gets a hand-built HuntContext and a one-minute countdown.
     */
    private static int gameMode;
    /**
     * Day within the current area, starting at 1. It is saved as byte 0 of record 8, and state 113
     * compares it with daysPerArea.
     */
    public static int day = 0;
    private static String loadingTip = null;
    /**
     * Country 1 is the only country open by default. The flags are stored in record 12, one byte
     * per country, with 1 meaning unlocked.
     */
    private static boolean[] countryUnlocked = {false, true, false, false};
    /**
     * Area 2 is open by default, and it is also areaSequence[0]. The flags are stored in record
     * 11, one byte per area.
     */
    private static boolean[] areaUnlocked = {false, false, true, false, false};
    /**
     * Compared against Platform.stageLimit before a new area is entered. Entry is blocked by
     * switching to state 35 while the limit is positive and the count exceeds it.
     */
    public static int unlockedAreaCount = 0;
    /**
     * One Vector per animalId 0 to 3. addTrophy keeps each list at no more than three HuntRecords,
     * ordered by totalPoints with the highest first, and rewrites record 7 from all four lists.
     */
    private static Vector[] trophyLists = new Vector[4];
    static boolean sessionStarted = false;
    /**
     * Integers in descending order; resetTopScores fills it with ten zeros. addTopScore keeps it
     * at ten entries, and record 13 stores each entry as two bytes.
     */
    private static Vector topScores;
    /**
     * When set, the next update stops sound and returns the pause menu state. Every pass through
     * setState clears it.
     */
    public static boolean pauseRequested;
    public static int[][] areaParameters;
    /**
     * Rating per area. getAreaRating bypasses this table and returns 75 while gameMode is 0.
     */
    private static int[] areaRatings;
    /**
     * Position in areaSequence for mode 2. It is saved as byte 1 of record 8 and restored by
     * loadSavedGame.
     */
    private static int areaSequenceIndex;
    public static int state;
    /**
     * Laid out as [country][animalId][0 = min, 1 = max]. getWeightMin and getWeightMax read it
     * using the current country.
     */
    private static final int[][][] weightRanges;
    /**
     * Same [country][animalId][min, max] layout as weightRanges, read by getSizeMin and
     * getSizeMax.
     */
    private static final int[][][] sizeRanges;
    /**
     * Laid out as [animalId][min, max]. Unlike the weight and size tables, it does not depend on
     * country.
     */
    private static final int[][] animalRanges;
    private static final int[] countryLevels;
    /**
     * Laid out as [country][area]: the session score needed at the day summary in mode 2 to keep
     * going. For example, country 0 in area 2 needs 250.
     */
    public static final int[][] targetScores;
    /**
     * Laid out as [country][area]: the number of days played in an area before state 113 moves the
     * campaign on. Every entry is 2 here.
     */
    public static final int[][] daysPerArea;
    /**
     * Created on the first entry to state 107. Every non-null HuntRecord a hunt returns is
     * appended to it. State 118 shows its contents through ResultMenu, and unloadHunt empties it.
     */
    private static Vector sessionTrophies;
    /**
     * The order in which mode 2 visits areas. State 117 overwrites slots areaSequenceIndex + 1 and
     * + 2 with the player's choice, so with three slots it needs areaSequenceIndex to be 0 at that
     * moment.
     */
    private static final int[] areaSequence;
    private static final int[] countryNameIds;
    /**
     * Laid out as [area][animalId]. A count above zero means the animal appears in that area,
     * which getAreaAnimalNames relies on. In every row here only animal 2 is non-zero.
     */
    private static final int[][] areaAnimals;
    /**
     * Lifetime counters. The slots used here are 0 for score, 1 for misses, 2 for bonus index, 5
     * for shots (hits plus misses) and 6 to 9 for per-animal trophies. saveStats and loadStats
     * store them as 16-bit values in record 14.
     */
    public static int[] stats;
    /**
     * Counts hunt results whose weight StageScreen ranks first, second or third. Achievement 3 is
     * unlocked each time this count is exactly 3 after a result is added.
     */
    private static int recordTrophyCount;
    /**
     * Output of font.wrapText: row 0 holds the characters, row 1 the start offset of each line and
     * row 2 each line's length. drawLoadingScreen reads the offsets and lengths from the char rows
     * as numbers.
     */
    private static char[][] tipLines;
    private static int tipWidth;
    /**
     * Computed once, when the class is initialised, as 80 percent of the screen width. For
     * example, a 240 pixel wide screen gives 192.
     */
    private static int barWidth;
    private static Platform markerSprite;
    private static HealthBar progressBar;
    private static int textLeft;
    private static int textTop;
    private static int textWidth;
    private static int textHeight;
    /**
     * Set before every entry to state 112: one text when five bonuses end the day from state 107,
     * another when the clock reaches 18 hours.
     */
    private static String dayEndMessage;
    /**
     * Id of the hint most recently shown, or -1 before any hint. showHint uses it to clear that
     * hint's flag.
     */
    private static int lastHint;
    private static final int[] cheatSequence;
    /**
     * Number of keys of cheatSequence matched so far, always between 0 and the sequence length
     * minus 1 between calls.
     */
    private static int cheatProgress;

    static {
        String[] stateNames = {"ST_BEGIN", "ST_PLAY", "ST_LOAD_GPS", "ST_COMPLETE", "ST_RESULTS", "ST_GALLERY", "ST_LOADING",
                "ST_LOAD_GPS_MAP", "ST_GPS_MAP", "ST_HUNTING_SCENE", "ST_LOAD_HUNTING_SCENE",
                "ST_SHOOTING_GALLERY_SUMMARY", "ST_END_HUNTING_DAY", "ST_HUNTING_DAY_SUMMARY", "ST_START",
                "ST_CONTINUE", "ST_GAME_OVER", "ST_CHOOSE_COUNTRY", "ST_TROPHY_WALL", "ST_RETRY_DAY_CONFIRMATION"};
        areaParameters = new int[][]{{6, 7, 5, 9}, {8, 9, 7, 10}, {10, 10, 9, 12}, {12, 11, 10, 14}};
        areaRatings = new int[]{95, 105, 92, 100, 100};
        areaSequenceIndex = 0;
        weightRanges = new int[][][]{{{300, 370}, {800, 1200}, {400, 450}, {3500, 4800}},
                {{350, 420}, {1000, 1400}, {440, 500}, {4500, 5800}},
                {{400, 480}, {1200, 1600}, {480, 550}, {5500, 7000}},
                {{460, 550}, {1500, 2000}, {520, 600}, {6500, 10000}}};
        sizeRanges = new int[][][]{{{18, 22}, {22, 25}, {30, 38}, {25, 32}},
                {{20, 24}, {22, 28}, {36, 44}, {30, 38}},
                {{25, 29}, {28, 34}, {50, 66}, {42, 60}},
                {{22, 27}, {25, 30}, {42, 52}, {35, 45}}};
        animalRanges = new int[][]{{65, 140}, {60, 120}, {40, 70}, {70, 150}};
        countryLevels = new int[]{1, 2, 3, 4};
        targetScores = new int[][]{{250, 300, 250, 280, 280}, {600, 650, 650, 650, 750},
                {1000, 1000, 950, 1000, 1050}, {1350, 1400, 1250, 1400, 1400}};
        daysPerArea = new int[][]{{2, 2, 2, 2, 2}, {2, 2, 2, 2, 2}, {2, 2, 2, 2, 2}, {2, 2, 2, 2, 2}};
        areaSequence = new int[]{2, 0, 4};
        countryNameIds = new int[]{570360357, 570360305, 570360096, 570360337};
        areaAnimals = new int[][]{{0, 0, 5, 0}, {0, 0, 3, 0}, {0, 0, 5, 0}, {0, 0, 4, 0}, {0, 0, 4, 0}};
        stats = new int[10];
        recordTrophyCount = 0;
        tipLines = null;
        tipWidth = 0;
        // Evaluated at class initialisation, so the bar keeps this width even if
        // GameEngine.screenWidth changes later.
        barWidth = GameEngine.screenWidth * 80 / 100;
        textLeft = 0;
        textTop = 0;
        textWidth = 0;
        textHeight = 0;
        // -1 means no hint has been shown yet, so the first showHint has no earlier flag to clear.
        lastHint = -1;
        // Key sequence that enables the cheat
        cheatSequence = new int[]{262144, 32768, 16384, 65536, 16384, 16384, 16384, 8192, 262144};
        cheatProgress = 0;
    }

    /**
     * A saved campaign counts as present whenever record 8 can be read, whatever its contents.
     */
    public static boolean hasSavedGame() {
        return Platform.readRecord(8) != null;
    }

    public static void setGameMode(int mode) {
        gameMode = mode;
    }

    public static int getCountry() {
        return country;
    }

    /**
     * Returns an array with one slot per animalId. A slot holds the animal's name only where
     * areaAnimals for the current area is above zero and is null otherwise. For area 0, {0, 0, 5,
     * 0} gives a name at index 2 and nulls elsewhere.
     */
    public static String[] getAreaAnimalNames() {
        int[] counts = areaAnimals[area];
        String[] names = new String[counts.length];

        for (int index = 0; index < counts.length; ++index) {
            if (counts[index] > 0) {
                names[index] = Animal.getAnimalName(index);
            }
        }

        return names;
    }

    public static int getAreaRating() {
        return gameMode == 0 ? 75 : areaRatings[area];
    }

    /**
     * Writes each stat as two bytes, high byte first. ByteArrayOutputStream.write keeps only the
     * low 8 bits of its argument, so 300 becomes 1 then 44. Values above 65535 lose their upper
     * bits.
     */
    private static void saveStats() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        for (int index = 0; index < stats.length; ++index) {
            stream.write(stats[index] >> 8);
            stream.write(stats[index] & 255);
        }

        Platform.writeRecord(14, stream.toByteArray());

        try {
            stream.close();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Rebuilds each stat from a pair of bytes in the order saveStats wrote them; for example, 1
     * and 44 give 1 << 8 | 44 = 300. When record 14 is missing, the existing array is zeroed in
     * place instead of being replaced.
     */
    private static void loadStats() {
        byte[] data;
        if ((data = Platform.readRecord(14)) == null) {
            clearStats();
        } else {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            stats = new int[10];
            int index = 0;

            int read;
            while ((read = stream.read()) != -1) {
                int value = read << 8 | stream.read();
                stats[index++] = value;
            }

            try {
                stream.close();
            } catch (Exception e) {
                ;
            }

        }
    }

    public static String getCountryName() {
        return Platform.getString(countryNameIds[country]);
    }

    private static void clearStats() {
        for (int index = 0; index < stats.length; ++index) {
            stats[index] = 0;
        }

    }

    /**
     * This getter and the five that follow return table bounds for an animalId from 0 to 3. The
     * size and weight bounds also depend on the current country.
     */
    public static int getSizeMin(int animal) {
        return sizeRanges[country][animal][0];
    }

    public static int getSizeMax(int animal) {
        return sizeRanges[country][animal][1];
    }

    public static int getCountryLevel() {
        return countryLevels[country];
    }

    public static int getRangeMin(int animal) {
        return animalRanges[animal][0];
    }

    public static int getRangeMax(int animal) {
        return animalRanges[animal][1];
    }

    public static int getWeightMin(int animal) {
        return weightRanges[country][animal][0];
    }

    public static int getWeightMax(int animal) {
        return weightRanges[country][animal][1];
    }

    public static void setCountry(int value) {
        country = value;
    }

    public static void setArea(int value) {
        area = value;
    }

    /**
     * Called when state 110 is entered. Modes 0 and 2 take the HuntContext from the map tile the
     * player tapped. Other modes build one here with five animals of kind 2 and a one-minute
     * countdown clock. Both paths then hand the context, mode and area to GameRunner.startLevel.
     */
    private static void startHuntLoading() {
        pickLoadingTip();
        progressBar = new HealthBar();
        markerSprite = new Platform(Platform.loadImage(33554843));
        layoutTextArea();
        HuntContext context;
        if (gameMode != 0 && gameMode != 2) {
            (context = new HuntContext()).slotA = 3;
            context.slotB = 3;
            context.slotC = 3;
            context.counts = new int[2];
            context.counts[1] = 5;
            context.limit = 5;
            context.hits = new Vector();

            for (int index = 0; index < 5; ++index) {
                // Each animal gets a random flag that is true when the draw equals 1, so the five
                // animals can differ.
                boolean flag = Platform.randomInt(0, 2) == 1;
                Animal animal;
                (animal = new Animal(2, flag)).init();
                context.hits.addElement(animal);
            }

            GameClock.init();
            GameClock.setOrigin(0, 0);
            GameClock.setMinutes(1);
            GameClock.setCountdownStart();
            GameClock.setCountDown(true);
            Platform.setLoading(true);
            Platform.setDifficultyLevel(0);
            Platform.clearScreen();
        } else {
            // Uses the map tile under the last touch as the hunt's setup. The loading flag stays
            // off in this path, while the other path turns it on.
            context = StageScreen.findTileAtTouch();
            Platform.setLoading(false);
        }

        Platform.setPrompt(false, null);
        new StringBuffer().append("before load: ").append(Runtime.getRuntime().freeMemory()).toString();
        GameRunner.startLevel(context, gameMode, area, GameEngine.screenWidth);
    }

    /**
     * Releases the StageScreen only in modes 0 and 2, the modes that use it. It empties the
     * session trophy list but keeps the Vector itself. Clearing stageReady makes the next map
     * entry restart the clock.
     */
    public static void unloadHunt() {
        if (gameMode == 0 || gameMode == 2) {
            StageScreen.clearAll();
        }

        GameRunner.unload();
        if (sessionTrophies != null) {
            sessionTrophies.removeAllElements();
        }

        stageReady = false;
    }

    /**
     * The local top is only used to work out the bottom limit. The text is centred horizontally
     * and placed 12 pixels above the bottom of the canvas, the same height drawLoadingScreen uses
     * for the progress bar.
     */
    private static void layoutTextArea() {
        Platform.resetLayout();
        int top = Input.getTopBarHeight() + Input.getMiddleHeight() + Input.padTop;
        int bottom = Input.getContentHeight() - top - Input.padBottom;
        Platform.setTextPosition((GameEngine.canvas.getWidth() >> 1) - (Platform.getTextWidth() >> 1), GameEngine.canvas.getHeight() - 12);
        Platform.setBottomLimit(bottom);
    }

    /**
     * Picks one string at random from the id list resource. It wraps the string to the same width
     * that drawLoadingScreen later uses as textWidth, so the wrapped lines fit the text box.
     */
    private static void pickLoadingTip() {
        int[] tipIds = Platform.getIntArray(621412624);
        loadingTip = Platform.getString(tipIds[Platform.randomInt(0, tipIds.length)]);
        tipWidth = GameEngine.screenWidth - (StatusPanel.getBorderHeight() << 1) - 10;
        tipLines = GameStateMachine.font.wrapText(loadingTip, tipWidth);
    }

    /**
     * Called when entering state 107. Coming back from a hunt (previousState 109), it shows a
     * fixed message instead of a random tip.
     */
    public static void prepareMapScreen() {
        if (previousState == 109) {
            loadingTip = Platform.getString(570360111);
            tipWidth = GameEngine.screenWidth - (StatusPanel.getBorderHeight() << 1) - 10;
            tipLines = GameStateMachine.font.wrapText(loadingTip, tipWidth);
        } else {
            pickLoadingTip();
        }

        progressBar = new HealthBar();
        markerSprite = new Platform(Platform.loadImage(33554843));
        layoutTextArea();
        // The first map entry since stageReady was cleared sets the clock to 6:00 counting up.
        // Later entries keep the running clock and only restart the stage for the current area.
        if ((gameMode == 0 || gameMode == 2) && !stageReady) {
            GameClock.init();
            GameClock.setOrigin(0, 0);
            GameClock.setHours(6);
            GameClock.setMinutes(0);
            GameClock.setCountDown(false);
            StageScreen.startStage(area);
        } else if ((gameMode == 0 || gameMode == 2) && stageReady) {
            StageScreen.startStage(area);
        }

        // Set in every mode, so a later state 107 in modes 0 and 2 can take the day-end path.
        stageReady = true;
    }

    /**
     * Draws the wrapped tip centred in the bordered text box, then the bar with step *
     * markersPerStep markers spaced 6 pixels apart. For example, barWidth 192 and 6 steps give 192
     * / 6 / 6 = 5 markers per step, so step 3 shows 15 markers starting 5 pixels in from the bar's
     * left edge.
     */
    private static void drawLoadingScreen(int step, int steps) {
        StatusPanel.showDefault();
        int markersPerStep = barWidth / steps / 6;
        char[] chars = tipLines[0];
        char[] starts = tipLines[1];
        char[] lengths = tipLines[2];
        int lineCount = tipLines[1].length;
        textLeft = StatusPanel.getBorderHeight() + 5;
        textTop = StatusPanel.getBorderWidth() + 5;
        textWidth = GameEngine.screenWidth - (StatusPanel.getBorderHeight() << 1) - 10;
        textHeight = GameEngine.screenHeight - StatusPanel.getBorderWidth() - StatusPanel.getSpacing(false) - 10;
        int centerX = textLeft + (textWidth >> 1);
        int lineY = textTop;

        for (int line = 0; line < lineCount; ++line) {
            GameStateMachine.font.drawChars(chars, starts[line], lengths[line], centerX, lineY, textLeft, textTop, textWidth, textHeight, 17);
            lineY += GameStateMachine.font.getHeight();
        }

        int barX = GameEngine.screenWidth / 2 - barWidth / 2;
        progressBar.setPosition(barX, GameEngine.screenHeight - 12);
        progressBar.width = barWidth;
        progressBar.draw();
        barX += 5;
        int markerCount = markersPerStep * step;

        for (int marker = 0; marker < markerCount; ++marker) {
            markerSprite.drawMarker(barX + marker * 6, GameEngine.screenHeight - 12 + 5, 5);
        }

    }

    /**
     * States 107 and 110 show the loading screen with progress from StageScreen's phase (out of 6)
     * or from GameRunner's load steps. State 108 draws the map and 109 the hunt, both with the
     * clock. Any other state draws nothing here.
     */
    public static void paint() {
        Platform.beginPaint();
        Platform.setCursor(0);
        switch(state) {
            case 107:
                drawLoadingScreen(StageScreen.getPhase(), 6);
                break;
            case 108:
                StageScreen.paint();
                GameClock.draw();
                break;
            case 109:
                GameRunner.render();
                GameClock.draw();
                if (gameMode == 0 || gameMode == 2) {
                    Platform.showStatusBar();
                }
                break;
            case 110:
                Input.setLabels(0);
                drawLoadingScreen(GameRunner.getLoadStep(), GameRunner.getLoadSteps());
                break;
            default:
                break;
        }

        Platform.endPaint();
        if (MessageBox.active) {
            StatusPanel.showPanel(MessageBox.originX, MessageBox.originY, MessageBox.width, MessageBox.height, MessageBox.title, Platform.getString(570360333));
            int centerX = MessageBox.textX + (MessageBox.textWidth >> 1);
            int lineY = MessageBox.textY;
            if (MessageBox.scrollIndex != 0) {
                StatusPanel.drawBottomBar(centerX, lineY, 17, 6);
            }

            if (MessageBox.visibleLines < MessageBox.lineCount) {
                lineY += 11;
            }

            char[] chars = MessageBox.wrappedLines[0];
            char[] starts = MessageBox.wrappedLines[1];
            char[] lengths = MessageBox.wrappedLines[2];

            for (int line = MessageBox.scrollIndex; line < MessageBox.scrollIndex + MessageBox.visibleLines; ++line) {
                MessageBox.font.drawChars(chars, starts[line], lengths[line], centerX, lineY, MessageBox.textX, MessageBox.textY, MessageBox.textWidth, MessageBox.textHeight, 17);
                lineY += MessageBox.lineSpacing;
            }

            if (MessageBox.visibleLines < MessageBox.lineCount && MessageBox.scrollIndex + MessageBox.visibleLines != MessageBox.lineCount) {
                StatusPanel.drawBottomBar(centerX, lineY + (11 + GameEngine.textboxArrowOffset), 33, 5);
            }
        }

    }

    /**
     * Rebuilds the list from pairs of bytes, high byte first, in the layout saveTopScores writes.
     * When record 13 is missing, it falls back to ten zeros.
     */
    private static void loadTopScores() {
        byte[] data;
        if ((data = Platform.readRecord(13)) == null) {
            resetTopScores();
        } else {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            topScores = new Vector();

            int read;
            while ((read = stream.read()) != -1) {
                int value = read << 8 | stream.read();
                topScores.addElement(new Integer(value));
            }

            try {
                stream.close();
            } catch (Exception e) {
                ;
            }

        }
    }

    private static void resetTopScores() {
        topScores = new Vector();

        for (int index = 0; index < 10; ++index) {
            topScores.addElement(new Integer(0));
        }

    }

    private static void resetTrophyLists() {
        for (int index = 0; index < trophyLists.length; ++index) {
            trophyLists[index] = new Vector();
        }

    }

    /**
     * Loads all saved progress. Country and area flags come from one byte each, where 1 means
     * unlocked. A missing record falls back to the defaults: country 1, and area 2 with a count of
     * 1.
     */
    public static void loadProgress() {
        byte[] countryData;
        if ((countryData = Platform.readRecord(12)) == null) {
            for (int index = 0; index < countryUnlocked.length; ++index) {
                countryUnlocked[index] = false;
            }

            countryUnlocked[1] = true;
        } else {
            for (int index = 0; index < countryUnlocked.length; ++index) {
                countryUnlocked[index] = countryData[index] == 1;
            }
        }

        byte[] areaData;
        if ((areaData = Platform.readRecord(11)) == null) {
            for (int index = 0; index < areaUnlocked.length; ++index) {
                areaUnlocked[index] = false;
            }

            areaUnlocked[2] = true;
            unlockedAreaCount = 1;
        } else {
            for (int index = 0; index < areaUnlocked.length; ++index) {
                if (areaData[index] == 1) {
                    areaUnlocked[index] = true;
                    ++unlockedAreaCount;
                } else {
                    areaUnlocked[index] = false;
                }
            }
        }

        // Each trophy takes 10 bytes, in the layout addTrophy writes. A missing record leaves all
        // four lists empty, because resetTrophyLists runs first. Each record's animalId must be 0
        // to 3, since it selects the list.
        byte[] trophyData = Platform.readRecord(7);
        resetTrophyLists();
        if (trophyData != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(trophyData);

            int read;
            while ((read = stream.read()) != -1) {
                HuntRecord record;
                (record = new HuntRecord()).animalId = read;
                record.isTrophy = stream.read() == 1;
                // & binds tighter than |, so the low byte is masked before being combined. For
                // example, bytes 1 and 44 give a weight of 300.
                record.weight = stream.read() << 8 | stream.read() & 255;
                record.basePoints = stream.read() << 8 | stream.read() & 255;
                record.bonusPoints = stream.read() << 8 | stream.read() & 255;
                record.extraPoints = stream.read() << 8 | stream.read() & 255;
                // totalPoints is not stored. It is rebuilt from basePoints + bonusPoints and must
                // match the sort key used by addTrophy.
                record.totalPoints = record.basePoints + record.bonusPoints;
                trophyLists[record.animalId].addElement(record);
            }

            try {
                stream.close();
            } catch (Exception e) {
                ;
            }
        }

        loadStats();
        loadTopScores();
        Platform.finishLoad();
    }

    /**
     * Clears stageReady, so the next map entry resets the clock to 6:00, and asks the engine to
     * collect garbage.
     */
    public static void releaseStage() {
        stageReady = false;
        GameEngine.collectGarbage();
    }

    private static void clearSavedGame() {
        Platform.deleteRecord(8);
    }

    public static boolean isAreaUnlocked(int index) {
        return areaUnlocked[index];
    }

    public static boolean isCountryUnlocked(int index) {
        return countryUnlocked[index];
    }

    /**
     * The loop lets a case set newState and continue, which enters a second state in the same
     * call; each pass updates previousState and state again. A case that ends with break falls
     * through to setting input labels to mode 1, while a case that returns leaves the labels as
     * they are.
     */
    public static void setState(int newState) {
        while (true) {
            pauseRequested = false;
            previousState = state;
            state = newState;
            Platform.stopSound();
            Platform.playMusic();
            switch(newState) {
            case 100:
                loadProgress();
                // Loading progress always leads on to state 114, which starts a session.
                newState = 114;
                continue;
            case 101:
                Platform.playMusic();
                return;
            case 103:
                return;
            case 106:
                Platform.playMusic();
                Input.setLabels(0);
                Platform.stopSound();
                DEER5.startTask(14, null);
                return;
            case 107:
                AlertManager.cancelPending();
                if (sessionTrophies == null) {
                    sessionTrophies = new Vector();
                }

                Platform.resetView();
                Platform.setViewOffset(GameEngine.screenWidth - Platform.getViewWidth(), 0);
                // Arriving from a hunt, this folds GameRunner's counters into the session totals
                // and lifetime stats. It files each returned record as a session trophy and an
                // all-time trophy, then saves the stats. A bonus index that differs from the other
                // count clears Platform.newTrophy.
                if (previousState == 109) {
                    GameRunner.release();
                    totalHits += GameRunner.getHitCount();
                    totalMisses += GameRunner.getMissCount();
                    totalSpecial += GameRunner.getSpecialCount();
                    totalOther += GameRunner.getOtherCount();
                    score += GameRunner.getScore();
                    bonusCount += GameRunner.getBonusIndex();
                    if (GameRunner.getBonusIndex() != GameRunner.getOtherCount()) {
                        Platform.newTrophy = false;
                    }

                    stats[5] += GameRunner.getMissCount() + GameRunner.getHitCount();
                    stats[1] += GameRunner.getMissCount();
                    stats[0] += GameRunner.getScore();
                    stats[2] += GameRunner.getBonusIndex();
                    if (GameRunner.getBonusIndex() > 0) {
                        HuntRecord[] results = GameRunner.getResults();

                        for (int index = 0; index < results.length; ++index) {
                            if (results[index] != null) {
                                sessionTrophies.addElement(results[index]);
                                addTrophy(results[index]);
                                if (StageScreen.isBestValue(results[index].weight) || StageScreen.isSecondValue(results[index].weight) || StageScreen.isThirdValue(results[index].weight)) {
                                    ++recordTrophyCount;
                                }

                                if (recordTrophyCount == 3) {
                                    Platform.unlockAchievement(3);
                                }

                                // Per-animal trophy counts are kept in stats[6] through stats[9],
                                // one slot for each animalId 0 to 3.
                                switch(results[index].animalId) {
                                case 0:
                                    ++stats[6];
                                    break;
                                case 1:
                                    ++stats[7];
                                    break;
                                case 2:
                                    ++stats[8];
                                    break;
                                case 3:
                                    ++stats[9];
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }

                    saveStats();
                    Platform.flushProgress();
                    Platform.saveProgress();
                }

                Input.setLabels(0);
                // The map is shown unless the mode is 0 or 2, the stage is ready and at least five
                // bonuses have been gathered. In that case the day ends here.
                if (gameMode != 0 && gameMode != 2 || !stageReady || bonusCount < 5) {
                    prepareMapScreen();
                    return;
                }

                dayEndMessage = Platform.getString(570360123);
                // When 112 is entered from this pass, previousState is 107, so its accumulation
                // block is skipped and the hunt just added is not counted twice.
                newState = 112;
                continue;
            case 108: {
                // Picks the input label set for the map: 3 in modes 0 and 2, 2 otherwise. Case 109
                // does the same with 18 and 2 for the hunt.
                int mode = 2;
                if (gameMode == 0 || gameMode == 2) {
                    mode = 3;
                }

                Input.setLabels(mode);
                return;
            }
            case 109: {
                int mode = 2;
                if (gameMode == 0 || gameMode == 2) {
                    mode = 18;
                }

                Input.setLabels(mode);
                return;
            }
            case 110:
                AlertManager.cancelPending();
                // Refreshes the map tiles only when the hunt is started from the map.
                if (previousState == 108) {
                    StageScreen.refreshAll();
                }

                Input.clearKeys(-1);
                Input.setLabels(0);
                startHuntLoading();
                return;
            case 111:
                // Coming from the pause menu, only the text box is refreshed. Otherwise the hunt's
                // score is entered into the top-score list, and the result text gains an extra
                // line when the score became the new best.
                if (GameStateMachine.currentState == GameStateMachine.ST_PAUSE_MENU) {
                    TextBox.refresh();
                } else {
                    boolean best = addTopScore(GameRunner.getScore());
                    String message = Platform.getString(570360292) + String.valueOf(GameRunner.getScore());
                    if (best) {
                        message = message + "\n" + Platform.getString(570360116);
                    }

                    TextBox.show(message, Platform.getString(570360275), GameStateMachine.font);
                }

                GameRunner.unload();
                break;
            case 112:
                // The day can end from the map (108) or straight from 107 with nothing new to add.
                // Only when the day ends during a hunt, for example when the clock reaches 18 in
                // state 109, are that hunt's results folded in here.
                if (previousState != 107 && previousState != 108) {
                    totalHits += GameRunner.getHitCount();
                    totalMisses += GameRunner.getMissCount();
                    totalSpecial += GameRunner.getSpecialCount();
                    totalOther += GameRunner.getOtherCount();
                    score += GameRunner.getScore();
                    bonusCount += GameRunner.getBonusIndex();
                    if (GameRunner.getBonusIndex() != GameRunner.getOtherCount()) {
                        Platform.newTrophy = false;
                    }

                    stats[5] += GameRunner.getMissCount() + GameRunner.getHitCount();
                    stats[1] += GameRunner.getMissCount();
                    stats[0] += GameRunner.getScore();
                    stats[2] += GameRunner.getBonusIndex();
                    if (GameRunner.getBonusIndex() > 0) {
                        HuntRecord[] results = GameRunner.getResults();

                        for (int index = 0; index < results.length; ++index) {
                            if (results[index] != null) {
                                sessionTrophies.addElement(results[index]);
                                addTrophy(results[index]);
                                if (StageScreen.isBestValue(results[index].weight) || StageScreen.isSecondValue(results[index].weight) || StageScreen.isThirdValue(results[index].weight)) {
                                    ++recordTrophyCount;
                                }

                                if (recordTrophyCount == 3) {
                                    Platform.unlockAchievement(3);
                                }

                                switch(results[index].animalId) {
                                case 0:
                                    ++stats[6];
                                    break;
                                case 1:
                                    ++stats[7];
                                    break;
                                case 2:
                                    ++stats[8];
                                    break;
                                case 3:
                                    ++stats[9];
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }

                    saveStats();
                    Platform.flushProgress();
                    Platform.saveProgress();
                }

                TextBox.show(dayEndMessage, null, GameStateMachine.font);
                return;
            case 113:
                // Achievement checks at the day summary: the day ended before 10:00, no units are
                // still active, and lifetime points have reached 10000. Active units left over
                // also clear Platform.newRecord.
                if (GameClock.getHours() < 10) {
                    Platform.unlockAchievement(4);
                }

                if (GameRunner.countActiveUnits() == 0) {
                    Platform.unlockAchievement(2);
                }

                if ((Platform.totalPoints += score) >= 10000) {
                    Platform.unlockAchievement(23);
                }

                if (GameRunner.countActiveUnits() != 0) {
                    Platform.newRecord = false;
                }

                Platform.addMoney(score);
                // Both texts list shots, misses, bonuses, ready bubbles and score. Mode 2 adds the
                // target score for the current country and area, which update compares at confirm.
                if (getGameMode() == 2) {
                    TextBox.show((new StringBuffer()).append(Platform.getString(570360262)).append(String.valueOf(totalHits + totalMisses)).append("\n").append(Platform.getString(570360237)).append(String.valueOf(totalMisses)).append("\n").append(Platform.getString(570360396)).append(String.valueOf(bonusCount)).append("\n").append(Platform.getString(570360245)).append(String.valueOf(StageScreen.countReadyBubbles())).append("\n").append(Platform.getString(570360366)).append(String.valueOf(score)).append("\n").append(Platform.getString(570360121)).append(" ").append(String.valueOf(targetScores[getCountry()][area])).toString(), Platform.getString(570360275), GameStateMachine.font);
                } else {
                    TextBox.show((new StringBuffer()).append(Platform.getString(570360262)).append(String.valueOf(totalHits + totalMisses)).append("\n").append(Platform.getString(570360237)).append(String.valueOf(totalMisses)).append("\n").append(Platform.getString(570360396)).append(String.valueOf(bonusCount)).append("\n").append(Platform.getString(570360245)).append(String.valueOf(StageScreen.countReadyBubbles())).append("\n").append(Platform.getString(570360366)).append(String.valueOf(score)).append("\n").toString(), Platform.getString(570360275), GameStateMachine.font);
                }

                Platform.playSound(0);
                // The summary is shown before the hunt is unloaded, and all numbers are read
                // first, so they stay on screen.
                unloadHunt();
                break;
            case 114:
                StageScreen.resetSlots();
                campaignActive = true;
                // Mode 0 zeroes the score and goes straight to the map. Mode 2 drops any saved
                // campaign and starts at areaSequence[0] on day 1. resetSession runs after the
                // nested setState(107) returns and leaves state at 107.
                switch(gameMode) {
                case 0:
                    score = 0;
                    setState(107);
                    break;
                case 2:
                    if (hasSavedGame()) {
                        clearSavedGame();
                    }

                    areaSequenceIndex = 0;
                    area = areaSequence[areaSequenceIndex];
                    day = 1;
                    sessionStarted = true;
                    Platform.newTrophy = true;
                    setState(107);
                    break;
                default:
                    break;
                }

                resetSession();
                return;
            case 115:
                loadSavedGame();
                sessionStarted = true;
                return;
            case 116: {
                campaignActive = false;
                if (Platform.newSpecies) {
                    Platform.unlockAchievement(18);
                }

                if (Platform.newRecord) {
                    Platform.unlockAchievement(17);
                }

                String achievementName = null;
                // Only the first not-yet-held country achievement is unlocked. Its title is then
                // added to the message.
                if (country == 0 && !Platform.hasAchievement(19)) {
                    Platform.unlockAchievement(19);
                    achievementName = GameStateMachine.getAchievementTitle(19);
                } else if (country == 1 && !Platform.hasAchievement(20)) {
                    Platform.unlockAchievement(20);
                    achievementName = GameStateMachine.getAchievementTitle(20);
                } else if (country == 2 && !Platform.hasAchievement(21)) {
                    Platform.unlockAchievement(21);
                    achievementName = GameStateMachine.getAchievementTitle(21);
                } else if (country == 3 && !Platform.hasAchievement(22)) {
                    Platform.unlockAchievement(22);
                    achievementName = GameStateMachine.getAchievementTitle(22);
                }

                String message;
                if (country == 3) {
                    message = Platform.getString(570360202);
                } else {
                    String[] args = new String[]{Platform.getString(countryNameIds[country])};
                    message = Platform.format(Platform.getString(570360267), args);
                }

                String achievementText = "";
                if (achievementName != null) {
                    String[] args = new String[]{achievementName};
                    achievementText = Platform.format(Platform.getString(570360107), args);
                }

                if (Platform.newTrophy) {
                    Platform.unlockAchievement(16);
                }

                TextBox.show(message + " " + achievementText, Platform.getString(0), GameStateMachine.font);
                // Finishing a country opens the next one, and finishing country 0 also opens
                // country 2. Country 3 opens nothing. Record 8 is deleted afterwards, so the
                // finished campaign cannot be resumed.
                if (country != 3) {
                    countryUnlocked[country + 1] = true;
                    if (getCountry() == 0) {
                        countryUnlocked[2] = true;
                    }

                    saveCountryUnlocks();
                }

                Platform.deleteRecord(8);
                break;
            }
            case 117: {
                Vector choices;
                (choices = new Vector()).addElement(Platform.getString(570360328));
                choices.addElement(Platform.getString(570360125));
                ChoiceDialog.show(Platform.toArray(choices), Platform.getString(570360169), GameStateMachine.font);
                break;
            }
            case 118:
                // With no trophies this session, the summary state is entered directly. After that
                // nested call returns, the break still sets labels to mode 1.
                if (sessionTrophies != null && sessionTrophies.size() > 0) {
                    HuntRecord[] records = new HuntRecord[sessionTrophies.size()];

                    for (int index = 0; index < sessionTrophies.size(); ++index) {
                        records[index] = (HuntRecord)sessionTrophies.elementAt(index);
                    }

                    ResultMenu.open(records);
                    break;
                }

                setState(GameStateMachine.resolveState(113));
                break;
            case 119: {
                Vector choices;
                (choices = new Vector()).addElement(Platform.getString(570360297));
                choices.addElement(Platform.getString(570360280));
                ChoiceDialog.show(Platform.toArray(choices), null, Platform.getString(570360138), GameStateMachine.font);
                return;
            }
            default:
                return;
            }
            Input.setLabels(1);
            return;
        }
    }

    public static int[] getTopScores() {
        // Unboxes each Integer into a new array, so callers get the current list in order without
        // holding the Vector.
        int[] scores = new int[topScores.size()];

        for (int index = 0; index < topScores.size(); ++index) {
            scores[index] = (Integer) topScores.elementAt(index);
        }

        return scores;
    }

    public static int getBonusCount() {
        return bonusCount;
    }

    /**
     * Returns null when the list for that animalId is missing or empty. Otherwise it returns an
     * array sized to the number of non-null entries.
     */
    public static HuntRecord[] getTrophies(int region) {
        Vector list = trophyLists[region];
        HuntRecord[] records = null;
        int count = 0;
        if (list == null || list.size() == 0) {
            return null;
        }

        for (int index = 0; index < list.size(); ++index) {
            if (list.elementAt(index) != null) {
                ++count;
            }
        }

        if (list != null && count > 0) {
            records = new HuntRecord[count];

            for (int index = 0; index < count; ++index) {
                if (list.elementAt(index) != null) {
                    records[index] = (HuntRecord)list.elementAt(index);
                }
            }
        }

        return records;
    }

    /**
     * Deletes records 0, 1 and 8 and sets the area count back to 1. The unlock flags in memory are
     * left unchanged.
     */
    public static void clearSavedSession() {
        Platform.deleteRecord(1);
        Platform.deleteRecord(0);
        Platform.deleteRecord(8);
        unlockedAreaCount = 1;
    }

    /**
     * Deletes records 4 to 16 and restores in-memory defaults: area 2 open with a count of 1, and
     * countries 0 and 1 open. Stats, top scores and trophy lists are emptied as well.
     */
    public static void resetAllProgress() {
        Platform.deleteRecord(4);
        Platform.deleteRecord(5);
        Platform.deleteRecord(6);
        Platform.deleteRecord(7);
        Platform.deleteRecord(8);
        Platform.deleteRecord(9);
        Platform.deleteRecord(10);
        Platform.deleteRecord(11);
        Platform.deleteRecord(12);
        Platform.deleteRecord(13);
        Platform.deleteRecord(14);
        Platform.deleteRecord(15);
        Platform.deleteRecord(16);
        AlertManager.resetState();

        int index;
        for (index = 0; index < areaUnlocked.length; ++index) {
            areaUnlocked[index] = false;
        }

        areaUnlocked[2] = true;
        unlockedAreaCount = 1;
        for (index = 0; index < countryUnlocked.length; ++index) {
            countryUnlocked[index] = false;
        }

        countryUnlocked[0] = true;
        countryUnlocked[1] = true;
        clearStats();
        resetTopScores();
        resetTrophyLists();
        Platform.resetTimers();
        resetTrophyLists();
    }

    /**
     * Writes one byte per area, 1 for unlocked, in the layout loadProgress reads from record 11.
     */
    private static void saveAreaUnlocks() {
        byte[] data = new byte[areaUnlocked.length];

        for (int index = 0; index < data.length; ++index) {
            data[index] = (byte)(areaUnlocked[index] ? 1 : 0);
        }

        Platform.writeRecord(11, data);
    }

    /**
     * Stores each score as two bytes, high byte first, so a score must fit in 16 bits to load back
     * unchanged.
     */
    private static void saveTopScores() {
        int[] scores = getTopScores();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        for (int index = 0; index < scores.length; ++index) {
            stream.write(scores[index] >> 8);
            stream.write(scores[index] & 255);
        }

        Platform.writeRecord(13, stream.toByteArray());

        try {
            stream.close();
        } catch (Exception e) {
            ;
        }

    }

    private static void saveCountryUnlocks() {
        byte[] data = new byte[countryUnlocked.length];

        for (int index = 0; index < data.length; ++index) {
            data[index] = (byte)(countryUnlocked[index] ? 1 : 0);
        }

        Platform.writeRecord(12, data);
    }

    /**
     * Shows a hint unless it is the one last shown. Because the previous hint's flag is cleared,
     * hints can alternate. For example, 0 then 1 then 0 shows all three times, while 0 then 0
     * shows once.
     */
    public static void showHint(int hint) {
        if (!hintShown[hint]) {
            Platform.setText(Platform.getString(hintTextIds[hint]));
            Platform.repaint();
            hintShown[hint] = true;
            if (lastHint >= 0) {
                hintShown[lastHint] = false;
            }

            lastHint = hint;
        }

    }

    public static int getDaysInArea() {
        return daysPerArea[country][area];
    }

    /**
     * Zeroes the per-session totals, the platform's pending score and the stage slots. It runs at
     * campaign start and after every confirm in state 113.
     */
    private static void resetSession() {
        bonusCount = 0;
        score = 0;
        totalOther = 0;
        totalSpecial = 0;
        totalMisses = 0;
        totalHits = 0;
        Platform.pendingScore = 0;
        StageScreen.resetSlots();
    }

    /**
     * Returns 0 to stay in the current state or a state id to move to. Some branches switch state
     * themselves through setState and still return 0.
     */
    public static int update(int delta) {
        Platform.updateTimers(delta);
        boolean escape = Input.isPressed(2097152);
        boolean confirm = Input.isPressed(4194304) || Input.isPressed(16);
        if ((state == 109 || state == 108) && gameMode != 1) {
            // Hints come from the clock in the map and hunt states outside mode 1. Hint 0 shows
            // from 12:01 to 12:04, and hint 1 throughout the 16th hour.
            if (GameClock.getHours() == 12 && GameClock.getMinutes() > 0 && GameClock.getMinutes() < 5) {
                showHint(0);
            }

            if (GameClock.getHours() == 16) {
                showHint(1);
            }
        }

        Platform.updateInput();
        if (pauseRequested || escape) {
            Platform.stopSound();
            return GameStateMachine.resolveState(GameStateMachine.ST_PAUSE_MENU);
        } else {
            int result = 0;
            if (state == 110 && state == 102 && MessageBox.active) {
                MessageBox.active = false;
            }

            // While a message box is open, it takes all input. Up and down scroll within 0 to
            // lineCount minus visibleLines; for example, 8 lines with 5 visible allow scroll
            // values 0 to 3. Select or back closes the box, and the frame returns 0.
            if (MessageBox.active) {
                if (MessageBox.active) {
                    if (Input.isPressed(256)) {
                        MessageBox.scrollIndex--;
                        MessageBox.scrollIndex = Math.max(0, MessageBox.scrollIndex);
                    } else if (Input.isPressed(128)) {
                        // The pre-increment runs before the clamp, so scrolling stops at the last
                        // full page.
                        MessageBox.scrollIndex = Math.min(++MessageBox.scrollIndex, MessageBox.lineCount - MessageBox.visibleLines);
                    }
                }

                if (Input.isPressed(16) || Input.isPressed(4194304) || Input.isPressed(2097152)) {
                    MessageBox.active = false;
                }

                return 0;
            } else {
                if (state != 110 && state != 102) {
                    AlertManager.tickMessage(delta);
                }

                switch(state) {
                    case 101:
                        if (cheatEntered) {
                            cheatEntered = false;
                        }
                        break;
                    case 102:
                        result = 101;
                        break;
                    case 103:
                        if (confirm) {
                            Platform.playMusic();
                        }
                        break;
                    case 107:
                        // Waits until the StageScreen intro has finished before moving on to the
                        // map.
                        if (!StageScreen.isRunning()) {
                            Input.setLabels(0);
                            result = 108;
                        } else {
                            StageScreen.update(delta);
                        }
                        break;
                    case 108: {
                        // The clock advances only in modes 0 and 2. A tap on the map moves to
                        // loading (110), and reaching 18:00 ends the day at once through setState.
                        if (gameMode == 0 || gameMode == 2) {
                            GameClock.tick(delta);
                        }
                        AlertManager.scheduleMessage(0);
                        Platform.stopMusic();
                        StageScreen.update(delta);
                        if (StageScreen.consumeTap()) {
                            result = 110;
                        }
                        if (GameClock.getHours() == 18) {
                            dayEndMessage = Platform.getString(570360159);
                            setState(GameStateMachine.resolveState(112));
                        }
                        break;
                    }
                    case 109:
                        AlertManager.scheduleMessageDelayed(3, 1);
                        if (GameClock.getDisplayMinutes() < 2) {
                            AlertManager.scheduleMessageDelayed(1, 1);
                        }
                        if (gameMode == 2 && AlertManager.isShown()) {
                            AlertManager.scheduleMessageDelayed(6, 1);
                        }
                        // The hunt is frozen while a message box is shown. In modes 0 and 2 a
                        // finished scene goes back to the map, and setState folds the results in
                        // because previousState is 109.
                        if (!MessageBox.active) {
                            GameRunner.update(delta);
                            if (!GameRunner.isLoading()) {
                                if (gameMode == 0 || gameMode == 2) {
                                    Platform.stopMusic();
                                }
                                if ((gameMode == 0 || gameMode == 2) && Platform.isSceneOver()) {
                                    setState(107);
                                }
                                if (GameClock.getHours() == 18 && gameMode != 1) {
                                    dayEndMessage = Platform.getString(570360159);
                                    setState(GameStateMachine.resolveState(112));
                                }
                            }
                            result = 0;
                        }
                        break;
                    case 110:
                        if (!GameRunner.isLoading()) {
                            Input.setLabels(0);
                            Platform.hideMenu();
                            result = 109;
                            break;
                        }
                        GameRunner.update(delta);
                        break;
                    case 111:
                        if (confirm && gameMode == 1) {
                            GameStateMachine.returnToMenu = true;
                            GameRunner.release();
                            result = GameStateMachine.ST_MAIN_MENU;
                        }
                        break;
                    case 112:
                        if (confirm) {
                            result = 118;
                        }
                        Input.setLabels(1);
                        break;
                    case 113:
                        if (confirm) {
                            boolean lastArea = false;
                            if (gameMode == 2) {
                                // Mode 2 progression. For example, with country 0 in area 2 the
                                // target is 250. A score of 260 on day 2 raises day to 3, which
                                // exceeds 2, so the index moves to 1, area becomes 0 and is
                                // unlocked, and day is reset to 1. With no slot left, the country
                                // is complete and play goes to 116. Missing the target leads to
                                // 119.
                                if (score >= targetScores[country][area]) {
                                    if (++day > daysPerArea[country][area]) {
                                        if (areaSequenceIndex + 1 < areaSequence.length) {
                                            ++areaSequenceIndex;
                                            area = areaSequence[areaSequenceIndex];
                                            areaUnlocked[area] = true;
                                            ++unlockedAreaCount;
                                            saveAreaUnlocks();
                                            day = 1;
                                        } else {
                                            lastArea = true;
                                        }
                                    }

                                    if (lastArea) {
                                        GameStateMachine.returnToMenu = true;
                                        result = GameStateMachine.resolveState(116);
                                    } else if (gameMode == 0) {
                                        result = GameStateMachine.ST_MAIN_MENU;
                                    } else if (gameMode == 2) {
                                        // Moving on is blocked by switching to state 35 when a
                                        // positive stage limit is exceeded. Otherwise result 53 is
                                        // returned. The campaign is saved in both cases.
                                        if (Platform.stageLimit > 0 && unlockedAreaCount > Platform.stageLimit) {
                                            Platform.nextScreen = Platform.limitScreen;
                                            Input.setLabels(3);
                                            result = 35;
                                            GameStateMachine.setState(35);
                                        } else {
                                            result = 53;
                                        }
                                    }
                                    saveGame();
                                } else {
                                    result = 119;
                                }
                            } else if (gameMode == 0) {
                                GameStateMachine.returnToMenu = true;
                                result = GameStateMachine.ST_MAIN_MENU;
                            }
                            resetSession();
                        }
                        break;
                    case 115:
                        result = GameStateMachine.ST_HUNTING_DAY_INFO;
                        break;
                    case 116:
                        if (confirm) {
                            GameStateMachine.returnToMenu = true;
                            result = GameStateMachine.ST_MAIN_MENU;
                        }
                        break;
                    case 117:
                        if (confirm) {
                            // When a stage limit is set, this test also increments
                            // unlockedAreaCount, counting the area about to be opened.
                            if (Platform.stageLimit > 0 && unlockedAreaCount++ > Platform.stageLimit) {
                                Platform.nextScreen = Platform.limitScreen;
                                Input.setLabels(3);
                                result = 35;
                                GameStateMachine.setState(35);
                                break;
                            }
                            String selected;
                            // The chosen area is played next, and the one not chosen fills the
                            // following slot of areaSequence. Both areas 3 and 4 are unlocked and
                            // saved regardless of the choice.
                            if ((selected = ChoiceDialog.getSelectedItem()).equals(Platform.getString(570360328))) {
                                area = 4;
                                areaSequence[areaSequenceIndex + 1] = 4;
                                areaSequence[areaSequenceIndex + 2] = 3;
                                ++areaSequenceIndex;
                            } else if (selected.equals(Platform.getString(570360125))) {
                                area = 3;
                                areaSequence[areaSequenceIndex + 1] = 3;
                                areaSequence[areaSequenceIndex + 2] = 4;
                                ++areaSequenceIndex;
                            }
                            day = 1;
                            areaUnlocked[4] = true;
                            areaUnlocked[3] = true;
                            saveGame();
                            saveAreaUnlocks();
                            Platform.playMusic();
                            result = 107;
                        }
                        break;
                    case 118:
                        if (confirm) {
                            result = GameStateMachine.resolveState(113);
                        }
                        break;
                    case 119: {
                        String selected = ChoiceDialog.getSelectedItem();
                        // Platform.newSpecies is cleared on every frame spent in the retry dialog.
                        // Retry goes to the hunting day info; the other choice returns to the main
                        // menu.
                        Platform.newSpecies = false;
                        if (confirm) {
                            if (selected.equals(Platform.getString(570360297))) {
                                result = GameStateMachine.ST_HUNTING_DAY_INFO;
                                break;
                            }
                            if (selected.equals(Platform.getString(570360280))) {
                                GameStateMachine.returnToMenu = true;
                                result = GameStateMachine.ST_MAIN_MENU;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                return result;
            }
        }
    }

    /**
     * Files a record into the list for its animalId, then rewrites the whole of record 7 from all
     * four lists.
     */
    private static void addTrophy(HuntRecord record) {
        Vector list = trophyLists[record.animalId];
        boolean inserted = false;
        int position = 0;

        // Keep the three best records of the region, ordered by total
        while (position < list.size()) {
            HuntRecord other;
            // The walk skips entries whose total is greater than or equal to the new one, so ties
            // keep the older record first. For example, totals 90, 70, 50 plus 60 become 90, 70,
            // 60, and 50 is cut. A 40 is dropped because the list is already full.
            if ((other = (HuntRecord)list.elementAt(position)) == null || record.totalPoints <= other.totalPoints) {
                ++position;
                continue;
            }

            list.insertElementAt(record, position);
            if (list.size() > 3) {
                list.setSize(3);
                list.trimToSize();
            }
            inserted = true;
            break;
        }

        if (!inserted && list.size() < 3) {
            list.addElement(record);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        for (int region = 0; region < trophyLists.length; ++region) {
            Vector regionList = trophyLists[region];
            for (int index = 0; index < regionList.size(); ++index) {
                HuntRecord entry;
                if ((entry = (HuntRecord)regionList.elementAt(index)) != null) {
                    // Each record is written as 10 bytes: animalId, isTrophy flag, then weight,
                    // basePoints, bonusPoints and extraPoints as 16-bit big-endian values.
                    // loadProgress reads them back in exactly this order.
                    stream.write(entry.animalId);
                    stream.write(entry.isTrophy ? 1 : 0);
                    stream.write(entry.weight >> 8);
                    stream.write(entry.weight & 255);
                    stream.write(entry.basePoints >> 8);
                    stream.write(entry.basePoints & 255);
                    stream.write(entry.bonusPoints >> 8);
                    stream.write(entry.bonusPoints & 255);
                    stream.write(entry.extraPoints >> 8);
                    stream.write(entry.extraPoints & 255);
                }
            }
        }

        Platform.writeRecord(7, stream.toByteArray());

        try {
            stream.close();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Inserts the value before the first smaller score and cuts the list back to ten. A value no
     * higher than every entry changes nothing. The list is saved either way. Returns true only
     * when the value took first place; for example, with scores 500 and 300, a new 400 lands at
     * position 1 and returns false.
     */
    private static boolean addTopScore(int value) {
        boolean best = false;
        int position = 0;

        while (position < topScores.size()) {
            if (value <= ((Integer) topScores.elementAt(position)).intValue()) {
                ++position;
                continue;
            }
            if (position == 0) {
                best = true;
            }
            topScores.insertElementAt(new Integer(value), position);
            topScores.setSize(10);
            topScores.trimToSize();
            break;
        }

        saveTopScores();
        return best;
    }

    public static final void checkCheatCode() {
        // Frames with no key activity neither advance nor reset the sequence.
        if (Input.lastKeys == 0) {
            return;
        }
        if (Input.isPressed(cheatSequence[cheatProgress])) {
            if (++cheatProgress >= cheatSequence.length) {
                cheatProgress = 0;
                cheatEntered = true;
                Platform.playSound(184549854);
            }
        } else {
            // A wrong key restarts the match. If that key is the sequence's first key, it counts
            // as step 1, so a new attempt can begin straight away.
            cheatProgress = Input.isPressed(cheatSequence[0]) ? 1 : 0;
        }
    }

    public static int getGameMode() {
        return gameMode;
    }

    public static boolean isSessionStarted() {
        return sessionStarted;
    }

    /**
     * Drops a pending pause request, so the next update carries on with the hunt. Only background
     * tasks 4 and 16 call this, and nothing starts them.
     */
    public static void resumeHunt() {
        pauseRequested = false;
    }

    /**
     * Unloads any hunt and resets the slots even when no save exists. Bytes are read in the order
     * saveGame writes them. Outside mode 0, the area is looked up from areaSequence at the saved
     * index.
     */
    private static void loadSavedGame() {
        byte[] data = Platform.readRecord(8);
        bonusCount = 0;
        unloadHunt();
        StageScreen.resetSlots();
        if (data == null) {
            return;
        }
        day = data[0];
        areaSequenceIndex = data[1];
        if (gameMode != 0) {
            area = areaSequence[areaSequenceIndex];
        }
        country = data[2];
        Platform.setDifficultyLevel(data[3]);
        Platform.setSoundLevel(data[4]);
    }

    /**
     * Starts mode play from day 1 at areaSequence[0] with no bonuses or score, and unloads any
     * hunt that is still loaded.
     */
    public static void startNewGame() {
        bonusCount = 0;
        day = 1;
        areaSequenceIndex = 0;
        if (gameMode != 0) {
            area = areaSequence[areaSequenceIndex];
        }
        score = 0;
        unloadHunt();
        StageScreen.resetSlots();
    }

    public static int getDay() {
        return day;
    }

    public static int getTargetScore() {
        return targetScores[country][area];
    }

    public static String getAreaName() {
        return Platform.getString(areaNameIds[area]);
    }

    /**
     * Five bytes: day, areaSequenceIndex, country, saved level and saved lives. Each is cast to a
     * byte, so values must fit in -128 to 127 to load back unchanged.
     */
    private static void saveGame() {
        System.out.println("saving..");
        byte[] data;
        (data = new byte[5])[0] = (byte)day;
        data[1] = (byte)areaSequenceIndex;
        data[2] = (byte)country;
        data[3] = (byte)Platform.getSavedLevel();
        data[4] = (byte)Platform.getSavedLives();
        Platform.writeRecord(8, data);
    }

    /**
     * Changes only the in-memory flags and leaves unlockedAreaCount as it is. This method writes
     * no record. unlockAllCountries below works the same way.
     */
    public static void unlockAllAreas() {
        for (int index = 0; index < areaUnlocked.length; ++index) {
            areaUnlocked[index] = true;
        }

    }

    public static void unlockAllCountries() {
        for (int index = 0; index < countryUnlocked.length; ++index) {
            countryUnlocked[index] = true;
        }

    }
}
