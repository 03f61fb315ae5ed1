/*
 * Runs one hunting level on shared static state: it loads the level in small steps, advances it
 * each frame, and draws it. startLevel only records the request. Each update call then runs one
 * stepLoad step until the last step clears loading, and only after that do update and render do
 * their frame work. During play, update reads input and moves the view, enters or leaves the
 * scope, fires through shoot, and finally calls updateView to place every actor for render. Scope
 * entry and exitScope must stay paired because they scale the slot bands by 1536 and back.
 */
import java.util.Vector;

public final class GameRunner
{
    private static int backgroundYOffset;
    private static long lastTimerReset;
    /**
     * Three horizontal ground bands, built in stepLoad step 0. spawnActors reads each band's index
     * and count, and scope entry and exit rescale both fields.
     */
    private static Slot[] slots;
    /**
     * Holds the staticCount spawned actors first and the movingCount animals from staticCount on.
     * sortByDepth reorders the array every frame, so these positions hold only until play starts.
     */
    private static AbstractRenderer[] actors;
    private static Animal[] animals;
    private static int animalCount;
    /**
     * viewStart and viewEnd bound the world x window facing the current heading. viewStart is
     * greater than viewEnd when the window wraps past the world's edge.
     */
    private static int viewStart;
    private static int viewEnd;
    private static int viewportWidth;
    private static int viewportHeight;
    private static int gameMode;
    private static int worldWidth;
    /**
     * True while the scope view is active. It selects the label set, the panning keys, and whether
     * the fire key shoots or scopes in.
     */
    private static boolean scoped;
    private static int scrollX;
    private static int scrollY;
    /**
     * Range multiplier in fixed point, used by computeRange. It is set at load, on scope entry and
     * in exitScope, always as 550 over the band height.
     */
    private static BackgroundLayers background;
    private static boolean challengeMode;
    private static int staticCount;
    private static int movingCount;
    private static int heightDelta;
    private static int rangeScale;
    /**
     * Kills in this level. It also offsets the StageScreen slot each kill fills, and getBonusIndex
     * returns it.
     */
    private static int kills;
    /**
     * targetShots counts shots that reached an unblocked actor in range, and emptyShots counts all
     * other loaded shots, including shots fired after time is up.
     */
    private static int targetShots;
    private static int emptyShots;
    private static int goldKills;
    private static int silverKills;
    private static int horizonY;
    /**
     * Milliseconds of play added up in update. Outside challenge mode, animals escape once it
     * passes their limit.
     */
    private static long escapeTimer;
    private static PointerController pointer;
    private static int score;
    private static Vector shotAnimals;
    /**
     * Animals placed so far by the per-animal load steps. It is also the index of the next animal
     * to take from hc.hits.
     */
    private static int loadedAnimals = 0;
    /**
     * Index into COUNTDOWN_TEXTS. While it is below 3 in mode 1, update does no game work and
     * render shows that text.
     */
    private static int countdownIndex;
    // string ids of the countdown shown before a timed hunt starts
    private static final int[] COUNTDOWN_TEXTS = {570360230, 570360199, 570360105};
    private static boolean loaded = false;
    private static long countdownTime = 0L;
    /**
     * x position given to the last placed animal. Each later animal is put 200 further along.
     */
    private static int nextAnimalX = 0;
    /**
     * Running total of records handed out by getResults. Nothing in this class resets it.
     */
    private static int resultsFetched = 0;
    private static Vector huntRecords;
    /**
     * Weapon id last passed to the pointer. stepLoad sets it to -1 so that the first update
     * reselects the pointer.
     */
    private static int lastStateId;
    /**
     * timeUp is set when the mode 1 clock reaches zero. It stops shooting and actor updates and
     * shows the time-up text until timer 3 elapses. drawDuringTimeUp is set and cleared together
     * with it.
     */
    private static boolean timeUp;
    private static boolean drawDuringTimeUp;
    /**
     * The startLevel arguments, kept so that update can pass them to stepLoad on each frame while
     * loading is true.
     */
    public static HuntContext pendingContext;
    public static int pendingMode;
    public static int pendingBackground;
    public static int pendingWidth;
    public static boolean loading;
    private static int loadStep;
    /**
     * While true, stepLoad still runs the current step but does not advance loadStep, so the same
     * step repeats on the next update.
     */
    private static boolean loadPaused;
    /**
     * True only from class initialisation until the first update after loading. It makes that
     * update set up the clock origin and the pointer once.
     */
    private static boolean firstUpdate;
    private static long hoverTime;
    /**
     * hideLabelPending asks update to hide hoveredAnimal's label once hoverTime is at least a
     * millisecond old. hoverText holds the formatted weight string that render shows next to the
     * range.
     */
    private static boolean hideLabelPending;
    private static String hoverText;
    private static Animal hoveredAnimal;
    
    public static int getMissCount() {
        return GameRunner.emptyShots;
    }
    
    public static int getScore() {
        return GameRunner.score;
    }
    
    public static int getHitCount() {
        return GameRunner.targetShots;
    }
    
    public static int getSpecialCount() {
        return GameRunner.goldKills;
    }
    
    public static int getOtherCount() {
        return GameRunner.silverKills;
    }
    
    /**
     * Nulls each slot entry but keeps the array, so code that reads slots after this meets nulls
     * until stepLoad builds new ones.
     */
    private static void clearSlots() {
        if (GameRunner.slots != null) {
            for (int i1 = 0; i1 < GameRunner.slots.length; ++i1) {
                GameRunner.slots[i1] = null;
            }
        }
    }
    
    /**
     * Releases the background and platform resources and pauses every actor. Unlike unload, it
     * keeps the actors array and the loaded flag, so no reload is forced.
     */
    public static void release() {
        if (GameRunner.background != null) {
            GameRunner.background.release();
            GameRunner.background = null;
        }
        clearSlots();
        Platform.reset();
        if (GameRunner.actors != null) {
            for (int i1 = 0; i1 < GameRunner.actors.length; ++i1) {
                GameRunner.actors[i1].pause();
            }
        }
        Platform.releaseAt(6, 0);
        Platform.releaseAt(17, 0);
        Platform.releaseResources();
    }
    
    /**
     * Does nothing unless a level is loaded. Otherwise it stops and drops all actors, frees the
     * background and platform resources, and clears loaded, so the next load sets gameMode and
     * viewport size again.
     */
    public static void unload() {
        if (!GameRunner.loaded) {
            return;
        }
        if (GameRunner.background != null) {
            GameRunner.background.release();
            GameRunner.background = null;
        }
        clearSlots();
        Platform.reset();
        if (GameRunner.actors != null) {
            for (int i1 = 0; i1 < GameRunner.actors.length; ++i1) {
                GameRunner.actors[i1].stop();
            }
            GameRunner.actors = null;
        }
        Platform.releaseAt(6, 0);
        Platform.releaseAt(17, 0);
        Platform.releaseResources();
        GameRunner.loaded = false;
    }
    
    /**
     * A request made while a load is running is ignored. Otherwise the arguments are stored,
     * loadStep restarts at 0, any message box is closed and the hover target is cleared.
     */
    public static void startLevel(final HuntContext hc, final int mode, final int backgroundId, final int viewWidth) {
        if (!GameRunner.loading) {
            GameRunner.loading = true;
            GameRunner.loadStep = 0;
            GameRunner.pendingContext = hc;
            GameRunner.pendingMode = mode;
            GameRunner.pendingBackground = backgroundId;
            GameRunner.pendingWidth = viewWidth;
            MessageBox.active = false;
            GameRunner.hoveredAnimal = null;
        }
    }
    
    /**
     * For each type index, builds counts[type] SliderMenu actors in a randomly chosen slot band
     * and stores them in actors from index 0 up. The animals are already in the array by this
     * step, so hasActorWithId compares the new actor with the animals and the actors spawned
     * before it.
     */
    private static void spawnActors(final int[] counts, final int x, final int y, final int width, final int height) {
        int index = 0;
        for (int type = 0; type < counts.length; ++type) {
            int count;
            if ((count = counts[type]) > 0) {
                for (int n = 0; n < count; ++n) {
                    // The result indexes slots, so it picks one of the three bands for this actor.
                    final int rnd = Platform.randomInt(0, GameRunner.slots.length);
                    final SliderMenu actor = new SliderMenu(type);
                    actor.setAnchor(y, height);
                    actor.onDrag(x, GameRunner.slots[rnd].index, width, GameRunner.slots[rnd].count);
                    // shift the actor down until no other actor shares its id
                    if (hasActorWithId(actor.getMapHeight())) {
                        do {
                            actor.setSize(actor.getViewWidth(), actor.getViewHeight() + 1);
                        } while (hasActorWithId(actor.getViewHeight()));
                    }
                    GameRunner.actors[index] = actor;
                    ++index;
                }
            }
        }
    }
    
    /**
     * Leaves the scope view. The slot rescale and the actors' close() are done only when the scope
     * rescales or when forced. They undo the fixedMul by 1536 that scope entry applies, so every
     * entry and exit must stay paired, or the slot positions drift.
     */
    private static void exitScope(final boolean force) {
        GameRunner.hoveredAnimal = null;
        Platform.scopeOut();
        if (Platform.scopeRescales() || force) {
            for (int i1 = 0; i1 < GameRunner.slots.length; ++i1) {
                final Slot slot = GameRunner.slots[i1];
                slot.index = Platform.fromFixed(Platform.fixedDiv(Platform.toFixed(slot.index), 1536));
                slot.count = Platform.fromFixed(Platform.fixedDiv(Platform.toFixed(slot.count), 1536));
            }
            for (int i1 = 0; i1 < GameRunner.actors.length; ++i1) {
                GameRunner.actors[i1].close();
            }
        }
        GameRunner.scoped = false;
        // toFixed(h*60)/100 is the band height in fixed point. For a layer height of 300 the band
        // is 180, so rangeScale is about 550/180, or 3.06.
        GameRunner.rangeScale = Platform.fixedDiv(Platform.toFixed(550), Platform.toFixed(GameRunner.background.getLayer3Height() * 60) / 100);
        updateView();
        // Mode 1 uses label set 2 and every other mode uses 18. The return keeps the mode 1 labels
        // from being overwritten.
        if (GameRunner.gameMode == 1) {
            Input.setLabels(2);
            return;
        }
        Input.setLabels(18);
    }
    
    /**
     * Range is 550 minus the actor's depth below the horizon times rangeScale, and it never
     * goes below 0. Actors further down the screen give lower numbers.
     */
    public static int computeRange(final AbstractRenderer actor) {
        // Example: horizonY 100, getTileCount 190 and rangeScale about 3.06 give 90 × 3.06, about
        // 275, so the range is 550 − 275 = 275. A depth of 180 or more below the horizon reaches
        // 550 and clamps to 0.
        int n;
        if ((n = 550 - Platform.fromFixed(Platform.fixedMul(Platform.toFixed(actor.getTileCount() - GameRunner.horizonY), GameRunner.rangeScale))) < 0) {
            n = 0;
        }
        return n;
    }
    
    private static void shoot() {
        // Without a loaded weapon nothing happens. Once loaded, a reload starts even when time is
        // up, so that shot is spent but hits nothing.
        if (!Platform.isLoaded()) {
            return;
        }
        Platform.startReload();
        int pointerX = Platform.getAimX();
        final int pointerY = Platform.getAimY();
        // An aim x past the world width becomes worldWidth minus it. For a world 1000 wide, an aim
        // of 1100 becomes −100.
        if (pointerX > GameRunner.worldWidth) {
            pointerX = GameRunner.worldWidth - pointerX;
        }
        if (GameRunner.timeUp) {
            return;
        }
        boolean missed = true;
        // Walks from the end because actors is sorted by ascending getTileCount, so the
        // lowest-on-screen actor is tested first. The first in-range actor under the aim takes the
        // shot by clearing missed. Every other actor, blocking or not, goes to the refresh branch.
        for (int i = GameRunner.actors.length - 1; i >= 0; --i) {
            boolean outOfRange = false;
            if (GameRunner.gameMode != 1) {
                final int computeRange = computeRange(GameRunner.actors[i]);
                final int accuracy = Platform.getAccuracy();
                // Only outside mode 1, and only when range exceeds accuracy. The threshold falls
                // as the gap grows. Range 300 against accuracy 280 gives 50 − 20 = 30, so any roll
                // above 30 puts the actor out of range.
                if (computeRange > accuracy && Platform.randomInt(0, 100) > 50 - (computeRange - accuracy)) {
                    outOfRange = true;
                }
            }
            // An out-of-range hit leaves missed true, so the shot still counts as empty and later
            // actors can still take it.
            if (missed && GameRunner.actors[i].isBlockedAt(pointerX, pointerY)) {
                if (outOfRange) {
                    Platform.unlockAchievement(10);
                    if (Platform.getActiveWeapon() != 4 && Platform.getActiveWeapon() != 5) {
                        GameRunner.actors[i].refresh();
                    }
                }
                else {
                    missed = false;
                    // The hit is scored only if checkRegion passes with the touch radius. A
                    // blocked actor that fails it still clears missed, so the shot counts in
                    // targetShots but adds no kill or score.
                    if (GameRunner.actors[i].checkRegion(pointerX, pointerY, Platform.getTouchRadius())) {
                        AlertManager.scheduleMessage(5);
                        if (GameRunner.actors[i] instanceof Animal) {
                            final Animal animal = (Animal)GameRunner.actors[i];
                            int n;
                            // Modes other than 0 and 2 give flat points: gold 150, silver 300, any
                            // other animal 50. Modes 0 and 2 build a HuntRecord from range, weight
                            // and area.
                            if (GameRunner.gameMode != 2 && GameRunner.gameMode != 0) {
                                n = 0;
                                if (animal.isGold()) {
                                    n += 150;
                                }
                                else if (animal.isSilver()) {
                                    n += 300;
                                }
                                else {
                                    n += 50;
                                }
                            }
                            else {
                                if (GameRunner.huntRecords == null) {
                                    GameRunner.huntRecords = new Vector();
                                }
                                final int bagMin = HuntGame.getRangeMin(animal.getIndex());
                                final int bagMax = HuntGame.getRangeMax(animal.getIndex());
                                final int weightMin = HuntGame.getWeightMin(animal.getIndex());
                                final int weightMax = HuntGame.getWeightMax(animal.getIndex());
                                // One point for each 15 units of range, so a range of 300 gives
                                // 20.
                                final int rangePoints = Platform.fromFixed(Platform.fixedDiv(Platform.toFixed(computeRange(animal)), Platform.toFixed(15)));
                                int classValue = 0;
                                if (animal.isGold()) {
                                    // classValue is used as a fixed-point multiplier below. It
                                    // stays 0 for an animal that is neither gold, silver nor bronze.
                                    classValue = Platform.toFixed(5);
                                }
                                else if (animal.isSilver()) {
                                    classValue = Platform.toFixed(6);
                                }
                                else if (animal.isBronze()) {
                                    classValue = Platform.toFixed(2);
                                }
                                // Example: rangePoints 20, bagMin 10 and gold (5) give 10 × 5 =
                                // 50. With base score B, the sum (70 + B) is then multiplied by
                                // the country level.
                                final int basePoints = (rangePoints + Platform.fromFixed(Platform.fixedMul(Platform.toFixed(bagMin), classValue)) + Platform.getBaseScore()) * HuntGame.getCountryLevel();
                                // Places the weight between weightMin and weightMax, uses that
                                // place to interpolate between bagMin and bagMax, and scales only
                                // the part above bagMin by countryLevel/100. The result is scaled
                                // by areaRating/100 and then by countryLevel. Example: bag 10 to
                                // 30, weight halfway, level 50 and rating 80 give 10 + 5 = 15,
                                // about 12 after the rating, and about 600 in all.
                                final int bonusPoints = Platform.fromFixed(Platform.fixedMul(Platform.toFixed(bagMin + Platform.fromFixed(Platform.fixedMul(Platform.toFixed(bagMax - bagMin), Platform.fixedDiv(Platform.toFixed(animal.getWeight() - weightMin), Platform.toFixed(weightMax - weightMin)))) * HuntGame.getCountryLevel() / 100), Platform.fixedDiv(Platform.toFixed(HuntGame.getAreaRating()), Platform.toFixed(100)))) * HuntGame.getCountryLevel();
                                final HuntRecord huntRecord = new HuntRecord();
                                huntRecord.basePoints = basePoints;
                                huntRecord.totalPoints = bonusPoints + basePoints;
                                // Recomputed from the total, so it equals bonusPoints.
                                huntRecord.bonusPoints = huntRecord.totalPoints - huntRecord.basePoints;
                                huntRecord.weight = animal.getWeight();
                                huntRecord.animalId = animal.getIndex();
                                huntRecord.isTrophy = animal.isTrophy();
                                if (animal.isTrophy()) {
                                    huntRecord.extraPoints = 0;
                                }
                                else {
                                    final int sizeMin = HuntGame.getSizeMin(animal.getIndex());
                                    // The weight's place scales the size between sizeMin and
                                    // sizeMax, and areaRating/100 applies only to the part above
                                    // sizeMin. Size 40 to 60, weight halfway and rating 80 give 40
                                    // + 10 × 80/100 = 48.
                                    huntRecord.extraPoints = sizeMin + Platform.fromFixed(Platform.fixedMul(Platform.toFixed(HuntGame.getSizeMax(animal.getIndex()) - sizeMin), Platform.fixedDiv(Platform.toFixed(animal.getWeight() - weightMin), Platform.toFixed(weightMax - weightMin)))) * HuntGame.getAreaRating() / 100;
                                }
                                GameRunner.huntRecords.addElement(huntRecord);
                                GameRunner.shotAnimals.addElement(animal);
                                n = huntRecord.totalPoints;
                                // The checks form an else-if chain, so one kill unlocks at most
                                // one of the two weight achievements.
                                if (StageScreen.isBestValue(animal.getWeight())) {
                                    Platform.unlockAchievement(17);
                                }
                                else if (StageScreen.isSecondValue(animal.getWeight())) {
                                    Platform.unlockAchievement(18);
                                }
                            }
                            // Uses kills before the increment, so the first kill of a level fills
                            // slot getBonusCount() + 0.
                            StageScreen.setSlotState(HuntGame.getBonusCount() + GameRunner.kills, animal.getIndex());
                            // Schedules message 1 on the fourth kill and again on every kill after
                            // it.
                            if (++GameRunner.kills >= 4) {
                                AlertManager.scheduleMessage(1);
                            }
                            if (animal.isGold()) {
                                ++GameRunner.goldKills;
                            }
                            else if (animal.isSilver()) {
                                Platform.playSound(0);
                                ++GameRunner.silverKills;
                            }
                            GameRunner.score += n;
                            // Mode 1 shows the points on the animal itself. Other modes put them
                            // in the status text and repaint.
                            if (GameRunner.gameMode == 1) {
                                animal.showLabel(String.valueOf(n));
                            }
                            else {
                                Platform.setText(Platform.getString(570360366) + String.valueOf(n));
                                Platform.repaint();
                            }
                            System.currentTimeMillis();
                            Platform.weaponKills[Platform.getActiveWeapon()]++;
                            // Kills at range 400 or more also count as long shots.
                            if (computeRange(animal) >= 400) {
                                Platform.longShotKills++;
                            }
                        }
                    }
                }
            }
            else {
                // Weapons 4 and 5 skip the refresh, both here and for out-of-range hits.
                if (Platform.getActiveWeapon() == 4 || Platform.getActiveWeapon() == 5) {
                    continue;
                }
                GameRunner.actors[i].refresh();
            }
        }
        // A shot that reached no unblocked actor counts in emptyShots and resets hitStreak. Any
        // other shot counts in targetShots.
        if (missed) {
            ++GameRunner.emptyShots;
            Platform.hitStreak = 0;
            return;
        }
        ++GameRunner.targetShots;
        Platform.hitStreak++;
    }
    
    public static int getBonusIndex() {
        return GameRunner.kills;
    }
    
    /**
     * Creates the list when none exists, so the result is never null. It may be empty. Each call
     * copies all records into a new array and adds their count to resultsFetched.
     */
    public static HuntRecord[] getResults() {
        if (GameRunner.huntRecords == null) {
            GameRunner.huntRecords = new Vector();
        }
        final HuntRecord[] array = new HuntRecord[GameRunner.huntRecords.size()];
        GameRunner.huntRecords.copyInto(array);
        GameRunner.resultsFetched += array.length;
        return array;
    }
    
    /**
     * Counts animals whose isActive() is true, and returns 0 before the first load.
     */
    public static int countActiveUnits() {
        int n = 0;
        if (GameRunner.animals != null) {
            for (int i = 0; i < GameRunner.animals.length; ++i) {
                if (GameRunner.animals[i].isActive()) {
                    ++n;
                }
            }
        }
        return n;
    }
    
    public static boolean isLoading() {
        return GameRunner.loading;
    }
    
    /**
     * Leaves loadPaused false, so the next stepLoad call advances loadStep again.
     */
    public static void flushLoadPause() {
        GameRunner.loadPaused = true;
        GameRunner.loadPaused = false;
    }
    
    // performs one step of the incremental level load
    public static void stepLoad(final HuntContext hc, final int mode, final int backgroundId, final int viewWidth) {
        if (GameRunner.loadStep == 0) {
            System.currentTimeMillis();
            // animalCount fixes the layout of the later steps, so hc.hits must keep its size until
            // the load ends.
            GameRunner.animalCount = hc.hits.size();
            GameEngine.collectGarbage();
            GameRunner.lastTimerReset = System.currentTimeMillis();
            GameRunner.kills = 0;
            GameRunner.emptyShots = 0;
            GameRunner.goldKills = 0;
            GameRunner.silverKills = 0;
            GameRunner.targetShots = 0;
            GameRunner.score = 0;
            GameRunner.timeUp = false;
            GameRunner.drawDuringTimeUp = false;
            GameRunner.lastStateId = -1;
            // While a level is still loaded, the mode and viewport size from that load are kept.
            // challengeMode below always follows the new mode.
            if (!GameRunner.loaded) {
                GameRunner.gameMode = mode;
                GameRunner.viewportWidth = viewWidth;
                GameRunner.viewportHeight = GameEngine.screenHeight;
            }
            Platform.setTargetHeading(135);
            if (GameRunner.huntRecords != null) {
                GameRunner.huntRecords.removeAllElements();
            }
            GameRunner.background = new BackgroundLayers(backgroundId, hc.slotA, hc.slotB, hc.slotC);
            GameRunner.challengeMode = (mode == 1);
            GameClock.init();
            GameRunner.worldWidth = GameRunner.background.getLayer3Width();
            final int top = GameRunner.background.getLayer3Y() - GameRunner.background.getLayer2Height() / 2;
            // The ground is the top 60% of layer 3's height, split into three bands. A height of
            // 100 gives bands of 33, 33 and 34. When the height divides by 3, lastHeight stays 0
            // and all three bands get the same height.
            final int height = GameRunner.background.getLayer3Height() * 60 / 100;
            int slotHeight = height / 3;
            int lastHeight = 0;
            if (height % 3 > 0) {
                lastHeight = height - slotHeight * 2;
            }
            GameRunner.slots = new Slot[3];
            for (int i = 0; i < GameRunner.slots.length; ++i) {
                GameRunner.slots[i] = new Slot(top + i * slotHeight);
                if (i == GameRunner.slots.length - 1 && lastHeight > 0) {
                    GameRunner.slots[i].count = lastHeight;
                }
                else {
                    GameRunner.slots[i].count = slotHeight;
                }
            }
            GameRunner.horizonY = GameRunner.background.getLayer3Y() - GameRunner.background.getLayer2Height() / 2;
            GameRunner.staticCount = hc.limit;
            GameRunner.movingCount = hc.hits.size();
            GameRunner.actors = new AbstractRenderer[GameRunner.staticCount + GameRunner.movingCount];
            if (!GameEngine.isPortrait()) {
                // Shift binds looser than subtraction, so this is (−scrollY − viewportHeight) >>
                // 3. With scrollY 0 and height 320 it gives −40.
                GameRunner.backgroundYOffset = -GameRunner.scrollY - GameRunner.viewportHeight >> 3;
            }
            else {
                // Integer.parseInt throws NumberFormatException if the property is set to
                // something that is not an integer.
                GameRunner.backgroundYOffset = -Integer.parseInt(GameEngine.getAppProperty2("Glu-Background-Y-Offset", "0"));
            }
            GameRunner.loadedAnimals = 0;
            GameRunner.nextAnimalX = 0;
            // The array is reused when its length already matches. Its entries are overwritten by
            // the animal steps.
            if (GameRunner.animals == null || GameRunner.animals.length != hc.hits.size()) {
                GameRunner.animals = new Animal[hc.hits.size()];
            }
            GameRunner.shotAnimals = new Vector();
        }
        else if (GameRunner.loadStep > 0 && GameRunner.loadStep <= Animal.speciesTable.length) {
            // the species steps have nothing to load here
        }
        else if (GameRunner.loadStep > Animal.speciesTable.length && GameRunner.loadStep <= Animal.speciesTable.length + GameRunner.animalCount) {
            System.currentTimeMillis();
            final int height = GameRunner.background.getLayer3Height() * 60 / 100;
            final Vector animalList = hc.hits;
            final int x = GameRunner.background.getLayer3X();
            final int y = GameRunner.horizonY;
            final int width = GameRunner.background.getLayer3Width();
            if (GameRunner.animalCount != 0) {
                // spacing is the world width shared out per animal. It limits only the first
                // random offset and each animal's range width, not how far apart animals are
                // placed.
                final int spacing = width / animalList.size();
                final int index;
                if ((index = GameRunner.loadedAnimals) == 0) {
                    GameRunner.nextAnimalX = Platform.randomInt(0, spacing);
                }
                final Animal animal;
                (animal = (Animal)animalList.elementAt(index)).setTutorial(GameRunner.challengeMode);
                final int animalX;
                // The first animal goes 200 past a random start within spacing, and each later one
                // 200 past the one before it. With a start of 50, the x values are 250, 450 and
                // 650.
                GameRunner.nextAnimalX = animalX = GameRunner.nextAnimalX + 200;
                // In challenge mode an animal's bounds and range reach one screen width left of
                // the layer and cover its whole width, instead of just its own spacing slot.
                if (GameRunner.challengeMode) {
                    animal.setBounds(x - GameEngine.screenWidth, y, width + GameEngine.screenWidth, height);
                    animal.setRange(x - GameEngine.screenWidth, y, width + GameEngine.screenWidth, height);
                }
                else {
                    animal.setBounds(x, y, width, height);
                    animal.setRange(animalX, y, spacing, height);
                }
                // Animals take the entries after the static actors, which spawnActors fills in the
                // next step.
                GameRunner.actors[GameRunner.staticCount + index] = animal;
                GameRunner.animals[index] = animal;
                ++GameRunner.loadedAnimals;
            }
        }
        else if (GameRunner.loadStep == Animal.speciesTable.length + GameRunner.animalCount + 1) {
            System.currentTimeMillis();
            final int height = GameRunner.background.getLayer3Height() * 60 / 100;
            spawnActors(hc.counts, GameRunner.background.getLayer3X(), GameRunner.background.getLayer3Y() - GameRunner.background.getLayer2Height() / 2, GameRunner.background.getLayer3Width(), height);
            // This is the unscoped range scale: 550 divided by the band height, in fixed point.
            // exitScope and scope entry both replace it.
            GameRunner.rangeScale = Platform.fixedDiv(Platform.toFixed(550), Platform.toFixed(height));
        }
        else if (GameRunner.loadStep == Animal.speciesTable.length + GameRunner.animalCount + 2) {
            System.currentTimeMillis();
            Platform.resetView();
            GameRunner.heightDelta = GameRunner.background.getLayer3Height() - GameRunner.viewportHeight;
            // exitScope(true) runs the rescale branch whatever scopeRescales returns, leaves
            // scoped false and sets the mode's labels. While unscoped, updateView derives scrollY
            // from the background, so the zero set below is replaced.
            GameRunner.scrollY += GameRunner.heightDelta;
            GameRunner.scrollX = GameRunner.challengeMode ? (GameRunner.background.getLayer3Width() / 2) : 0;
            exitScope(true);
            GameRunner.scrollY = 0;
            updateView();
            // Counters are cleared again after the view is set up.
            GameRunner.emptyShots = 0;
            GameRunner.targetShots = 0;
            GameRunner.goldKills = 0;
            GameRunner.silverKills = 0;
            GameRunner.escapeTimer = 0L;
        }
        else if (GameRunner.loadStep == Animal.speciesTable.length + GameRunner.animalCount + 3) {
            System.currentTimeMillis();
            GameClock.setOrigin(0, GameEngine.topVertOffset);
            // The pointer is created once and kept across levels. It is then pointed at the active
            // weapon and its sequence.
            if (GameRunner.pointer == null) {
                GameRunner.pointer = new PointerController();
            }
            GameRunner.pointer.selectPoint(Platform.getActiveWeapon());
            GameRunner.pointer.moveBy(12 + GameEngine.topVertOffset);
            GameRunner.pointer.setLevel(Platform.getWeaponSequence());
            if (GameRunner.gameMode == 0 || GameRunner.gameMode == 2) {
                Platform.setViewOffset(GameRunner.viewportWidth - Platform.getViewWidth(), 0 + GameEngine.topVertOffset);
            }
            updateView();
        }
        else if (GameRunner.loadStep == Animal.speciesTable.length + GameRunner.animalCount + 4) {
            // Clearing loading ends update's load path, so the next update and render run the
            // game. Mode 1 starts its countdown here.
            GameRunner.loaded = true;
            GameRunner.loading = false;
            GameStateMachine.clearCache();
            if (GameRunner.gameMode == 1) {
                GameRunner.countdownIndex = 0;
                GameRunner.countdownTime = System.currentTimeMillis();
            }
        }
        // Stops at getLoadSteps, one past the finish step, and holds still while loadPaused is
        // set.
        if (GameRunner.loadStep < getLoadSteps() && !GameRunner.loadPaused) {
            ++GameRunner.loadStep;
        }
    }
    
    public static int getLoadSteps() {
        // One step past the last real step, so when loadStep equals this value the load is
        // complete.
        return 5 + GameRunner.animalCount + Animal.speciesTable.length;
    }
    
    public static int getLoadStep() {
        return GameRunner.loadStep;
    }
    
    public static void update(final int period) {
        // While loading, each update runs one load step and nothing else. That spreads the work
        // over frames.
        if (GameRunner.loading) {
            stepLoad(GameRunner.pendingContext, GameRunner.pendingMode, GameRunner.pendingBackground, GameRunner.pendingWidth);
            return;
        }
        // Repeats the pointer and clock setup of load step 3.
        if (GameRunner.firstUpdate) {
            GameClock.setOrigin(0, GameEngine.topVertOffset);
            GameRunner.pointer.selectPoint(Platform.getActiveWeapon());
            GameRunner.pointer.moveBy(12 + GameEngine.topVertOffset);
            GameRunner.pointer.setLevel(Platform.getWeaponSequence());
            GameRunner.firstUpdate = false;
        }
        if (!GameRunner.scoped) {
            if (GameRunner.gameMode == 1) {
                Input.setLabels(2);
            }
            else {
                Input.setLabels(18);
            }
        }
        else {
            Input.setLabels(34);
        }
        // Each countdown text stays for just over a second. Until all three have shown, update
        // returns before the clock, input or actors move.
        if (GameRunner.gameMode == 1 && GameRunner.countdownIndex < GameRunner.COUNTDOWN_TEXTS.length) {
            if (System.currentTimeMillis() - GameRunner.countdownTime > 1000L) {
                ++GameRunner.countdownIndex;
                GameRunner.countdownTime = System.currentTimeMillis();
            }
            return;
        }
        GameClock.tick(period);
        // Outside mode 1, a pending label hide waits until at least a millisecond has passed since
        // hoverTime.
        if (GameRunner.gameMode != 1 && GameRunner.hideLabelPending && System.currentTimeMillis() - GameRunner.hoverTime > 0L) {
            if (GameRunner.hoveredAnimal != null) {
                GameRunner.hoveredAnimal.hideLabel();
            }
            GameRunner.hideLabelPending = false;
        }
        if (!GameRunner.challengeMode) {
            GameRunner.escapeTimer += period;
            // The limit is rolled again every frame: 60000 ms plus 10000 ms times the roll. A
            // frozen animal gets half and hard mode doubles it, so 80000 becomes 40000 and then
            // 80000. An animal escapes on the first frame whose roll falls below escapeTimer, and
            // escape() repeats every frame after that.
            final int escapeTime = 60000 + Platform.randomInt(0, 4) * 10000;
            for (int i = 0; i < GameRunner.animals.length; ++i) {
                int limit = escapeTime;
                if (GameRunner.animals[i].isFrozen()) {
                    limit = escapeTime / 2;
                }
                if (Platform.isHardMode()) {
                    limit <<= 1;
                }
                if (GameRunner.escapeTimer > limit) {
                    GameRunner.animals[i].escape();
                }
            }
            // worldWidth/360 px per degree, truncated. For a world 3600 wide and heading 10:
            // center 100, span 1800, viewStart −800 wraps to 2800, and viewEnd is 1000.
            final int center = Platform.getHeading() * (GameRunner.worldWidth / 360);
            final int span = 180 * (GameRunner.worldWidth / 360);
            if ((GameRunner.viewStart = center - span / 2) < 0) {
                GameRunner.viewStart = GameRunner.worldWidth + GameRunner.viewStart;
            }
            if ((GameRunner.viewEnd = center + span / 2) > GameRunner.worldWidth) {
                GameRunner.viewEnd -= GameRunner.worldWidth;
            }
        }
        if (Platform.wasTapped() && GameRunner.scoped) {
            exitScope(false);
        }
        // The sway time resets every 7.5 seconds of wall time, whether or not the scope is in use.
        if (System.currentTimeMillis() - GameRunner.lastTimerReset > 7500L) {
            Platform.setSwayTime(0);
            GameRunner.lastTimerReset = System.currentTimeMillis();
        }
        Platform.tickHunt(period);
        // With highlighting on, animals outside the view window are marked. When the window wraps,
        // inside means beyond viewStart or before viewEnd.
        if (Platform.isHighlightOn()) {
            for (int k = 0; k < GameRunner.animals.length; ++k) {
                final Animal animal = GameRunner.animals[k];
                boolean inView = false;
                if (GameRunner.viewStart > GameRunner.viewEnd) {
                    if (animal.getMapWidth() > GameRunner.viewStart || animal.getMapWidth() < GameRunner.viewEnd) {
                        inView = true;
                    }
                }
                else if (animal.getMapWidth() > GameRunner.viewStart && animal.getMapWidth() < GameRunner.viewEnd) {
                    inView = true;
                }
                animal.setMarked(!inView);
            }
        }
        else {
            for (int l = 0; l < GameRunner.animals.length; ++l) {
                GameRunner.animals[l].setMarked(false);
            }
        }
        // Sorting by ascending getTileCount puts lower-on-screen actors later. shoot relies on
        // that order, and actors drawn later in render cover earlier ones.
        sortByDepth(GameRunner.animals);
        sortByDepth(GameRunner.actors);
        if (GameRunner.scoped) {
            // The pan speed is per second, scaled by the frame time. At speed 200 and a 50 ms
            // frame, scrollY moves 10 px.
            if (Input.isHeld(128)) {
                final int step = Platform.fromFixed(Platform.fixedMul(Platform.fixedDiv(Platform.toFixed(Platform.getPanSpeed()), Platform.toFixed(1000)), Platform.toFixed(period)));
                GameRunner.scrollY += step;
            }
            if (Input.isHeld(256)) {
                final int step = Platform.fromFixed(Platform.fixedMul(Platform.fixedDiv(Platform.toFixed(Platform.getPanSpeed()), Platform.toFixed(1000)), Platform.toFixed(period)));
                GameRunner.scrollY -= step;
            }
        }
        // This key leaves the scope if scoped. Unscoped, it switches the game to state 107 and
        // returns.
        if (Input.isPressed(4194304)) {
            if (!GameRunner.scoped) {
                HuntGame.setState(107);
                return;
            }
            Platform.setSwayTime(0);
            exitScope(false);
        }
        // The fire key shoots while scoped. Otherwise it enters the scope, but only with a loaded
        // weapon that is not reloading.
        if (Input.isPressed(16)) {
            if (GameRunner.scoped) {
                shoot();
            }
            else if (!Platform.isReloading() && Platform.isLoaded()) {
                Platform.setSwayTime(0);
                Platform.scopeIn();
                // Scales each band by 1536 and calls begin() on every actor. exitScope reverses
                // both, so entries and exits must stay paired.
                if (Platform.scopeRescales()) {
                    for (int n7 = 0; n7 < GameRunner.slots.length; ++n7) {
                        final Slot slot = GameRunner.slots[n7];
                        slot.index = Platform.fromFixed(Platform.fixedMul(Platform.toFixed(slot.index), 1536));
                        slot.count = Platform.fromFixed(Platform.fixedMul(Platform.toFixed(slot.count), 1536));
                    }
                    for (int n8 = 0; n8 < GameRunner.actors.length; ++n8) {
                        GameRunner.actors[n8].begin();
                    }
                }
                GameRunner.rangeScale = Platform.fixedDiv(Platform.toFixed(550), Platform.toFixed(GameRunner.background.getLayer3Height() * 60) / 100);
                GameRunner.scoped = true;
                updateView();
                // Label set 18 lasts for this frame only. From the next update on, scoped frames
                // use set 34.
                Input.setLabels(18);
            }
        }
        // In challenge mode, turning stops at 90 or 270 degrees and pins the target heading there.
        // Otherwise the pixel step is divided by layer 3's scroll factor and applied to the
        // layers, Platform and scrollX.
        if (Input.isHeld(64)) {
            if (GameRunner.challengeMode && Platform.getTargetHeading() <= 90) {
                Platform.setTargetHeading(90);
            }
            else {
                final int fmul = Platform.fixedDiv(Platform.toFixed(Platform.fromFixed(Platform.fixedMul(Platform.fixedDiv(Platform.toFixed(Platform.getPanSpeed()), Platform.toFixed(1000)), Platform.toFixed(period)))), GameRunner.background.getLayer3Scroll());
                GameRunner.background.scrollLayers(fmul);
                Platform.applyScroll(fmul);
                shiftScrollX(fmul);
            }
        }
        else if (Input.isHeld(32)) {
            if (GameRunner.challengeMode && Platform.getTargetHeading() >= 270) {
                Platform.setTargetHeading(270);
            }
            else {
                final int fmul2 = Platform.fixedDiv(Platform.toFixed(Platform.fromFixed(Platform.fixedMul(Platform.fixedDiv(Platform.toFixed(Platform.getPanSpeed()), Platform.toFixed(1000)), Platform.toFixed(period)))), GameRunner.background.getLayer3Scroll());
                GameRunner.background.scrollLayers(-fmul2);
                Platform.applyScroll(-fmul2);
                shiftScrollX(-fmul2);
            }
        }
        if (Input.isPressed(524288) && GameRunner.scoped) {
            Platform.switchWeapon();
        }
        // While scoped, weapon sway moves the layers and scrollX horizontally and scrollY
        // vertically every frame.
        if (GameRunner.scoped) {
            final int fmul3 = Platform.fixedDiv(Platform.getSwayStepX(), GameRunner.background.getLayer3Scroll());
            GameRunner.background.scrollLayers(fmul3);
            shiftScrollX(fmul3);
            GameRunner.scrollY += Platform.getSwayStepY();
        }
        // isBlocked(period) is called on each actor only while time has not run out.
        if (!GameRunner.timeUp) {
            for (int n9 = 0; n9 < GameRunner.actors.length; ++n9) {
                GameRunner.actors[n9].isBlocked(period);
            }
        }
        // The hover target changes only when a different animal comes under the aim. Its weight
        // text is built once and its species marked as seen. An animal that leaves the aim clears
        // the target only if it was the target.
        if (GameRunner.scoped) {
            for (int n11 = 0; n11 < GameRunner.animals.length; ++n11) {
                if (GameRunner.animals[n11].isBlockedAt(Platform.getAimX(), Platform.getAimY())) {
                    final Animal animal2 = GameRunner.animals[n11];
                    AlertManager.scheduleMessageDelayed(4, 1);
                    if (GameRunner.hoveredAnimal != animal2 && GameRunner.scoped && !animal2.isGone()) {
                        GameRunner.hoverTime = System.currentTimeMillis();
                        GameRunner.hoveredAnimal = animal2;
                        final String weight = String.valueOf(animal2.getWeight());
                        GameRunner.hoverText = Platform.format(Platform.getString(570360164), new String[] { weight });
                        Platform.speciesSeen[animal2.getIndex()] = true;
                        if (!animal2.isLabelShown()) {
                            GameRunner.hideLabelPending = true;
                        }
                    }
                }
                else {
                    final Animal animal3 = GameRunner.animals[n11];
                    if (GameRunner.hoveredAnimal == animal3 && GameRunner.scoped) {
                        GameRunner.hoveredAnimal = null;
                    }
                }
            }
        }
        if (!GameRunner.challengeMode) {
            final int targetHeading = Platform.getTargetHeading();
            // Turns by the heading's lead over the target, adding 360 when the heading is behind
            // it. Heading 10 with target 135 gives 235, and heading 200 gives 65.
            Platform.turn(((Platform.getHeading() < targetHeading) ? (360 + Platform.getHeading()) : Platform.getHeading()) - targetHeading);
        }
        // The pointer is reselected only when the weapon changes. The −1 set at load forces one
        // reselection.
        if (GameRunner.lastStateId != Platform.getActiveWeapon()) {
            GameRunner.pointer.selectPoint(Platform.getActiveWeapon());
            GameRunner.lastStateId = Platform.getActiveWeapon();
        }
        GameRunner.pointer.setLevel(Platform.getWeaponSequence());
        GameRunner.pointer.advanceAnimator(period);
        if (GameRunner.challengeMode) {
            for (int n12 = 0; n12 < GameRunner.animals.length; ++n12) {
                // In challenge mode an animal flees once it is gone, or when it is targeted and
                // fleeing.
                if (GameRunner.animals[n12].isGone() || (GameRunner.animals[n12].isTargeted() && GameRunner.animals[n12].isFleeing())) {
                    GameRunner.animals[n12].flee();
                }
            }
        }
        if (GameRunner.gameMode == 1) {
            // When the clock reaches 0:00, timer 3 starts for 3000 ms. When it elapses, the state
            // changes to 111 and the frame returns before updateView.
            if (!GameRunner.timeUp && GameClock.getMinutes() == 0 && GameClock.getDisplayMinutes() == 0 && GameClock.getDisplaySeconds() == 0) {
                Platform.startTimer(3, 3000);
                GameRunner.timeUp = true;
                GameRunner.drawDuringTimeUp = true;
            }
            if (GameRunner.timeUp && Platform.timerElapsed(3, period)) {
                GameRunner.timeUp = false;
                GameRunner.drawDuringTimeUp = false;
                GameStateMachine.setState(111);
                return;
            }
        }
        updateView();
    }
    
    /**
     * Converts a fixed-point layer step back to pixels through the scroll factor, using the
     * magnitude so that both directions round alike. scrollX moves opposite to the layers.
     */
    private static void shiftScrollX(final int amount) {
        final boolean negative = amount < 0;
        int n2;
        if (negative) {
            n2 = -amount;
        }
        else {
            n2 = amount;
        }
        int n3 = Platform.fromFixed(Platform.fixedMul(GameRunner.background.getLayer3Scroll(), n2));
        if (negative) {
            n3 = -n3;
        }
        GameRunner.scrollX -= n3;
    }
    
    /**
     * Draws nothing while loading. Otherwise it draws background tiles, then actors, then the
     * scope, the pointer, countdown or time-up text, and the hover labels, in that order so that
     * later items cover earlier ones.
     */
    public static void render() {
        if (GameRunner.loading) {
            return;
        }
        final BackgroundLayers layers = GameRunner.background;
        final int offsetY = GameRunner.scrollY + GameRunner.backgroundYOffset;
        // Without the sky layer, the screen is cleared to a solid colour first, so uncovered areas
        // are not left from the last frame.
        if (!GameEngine.skyLayerEnabled) {
            Platform.setColor(13561070);
            Platform.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        }
        for (int i = layers.firstLayer; i < layers.layers.length; ++i) {
            final TileMap group = layers.layers[i];
            // Only the first cursor columns of each layer are drawn. updateView sets cursor to the
            // full column count.
            for (int n2 = 0; n2 < group.cursor; ++n2) {
                for (int j = 0; j < group.rows; ++j) {
                    final int n3 = group.tileOrder[n2] + j * group.columns;
                    if (group.tiles[n3] != null) {
                        group.tiles[n3].paintClipped(group.mapVersion + n2 * group.tileWidth, group.mapFlags + j * group.tileHeight, group.reserved, offsetY, GameEngine.screenWidth, group.mapPixelWidth);
                    }
                }
            }
        }
        if (!GameRunner.timeUp || GameRunner.drawDuringTimeUp) {
            for (int k = 0; k < GameRunner.actors.length; ++k) {
                if (GameRunner.actors[k].isReady()) {
                    GameRunner.actors[k].flush();
                }
            }
        }
        Platform.drawScope(GameRunner.viewportWidth, GameRunner.viewportHeight);
        GameRunner.pointer.reset();
        if (GameRunner.gameMode == 1 && GameRunner.countdownIndex < GameRunner.COUNTDOWN_TEXTS.length) {
            final String string = Platform.getString(GameRunner.COUNTDOWN_TEXTS[GameRunner.countdownIndex]);
            GameStateMachine.boldFont.drawStringAligned(string, GameEngine.screenWidth / 2 - GameStateMachine.font.stringWidth(string) / 2, GameEngine.screenHeight / 2, 48);
        }
        Platform.setColor(65535);
        if (GameRunner.timeUp) {
            GameStateMachine.boldFont.drawString(Platform.getString(570360288), GameEngine.screenWidth / 2 - GameStateMachine.font.stringWidth(Platform.getString(570360288)) / 2, GameEngine.screenHeight / 2);
        }
        // The range and weight labels show only outside mode 1 and only while an animal is under
        // the aim.
        if (GameRunner.hoveredAnimal != null && HuntGame.getGameMode() != 1) {
            final String string2 = String.valueOf(computeRange(GameRunner.hoveredAnimal)) + " " + Platform.getString(570360347);
            GameStateMachine.font.stringWidth(string2);
            GameStateMachine.font.stringWidth(GameRunner.hoverText);
            Platform.drawScopeLabels(string2, GameRunner.hoverText, GameRunner.viewportWidth, GameRunner.viewportHeight);
        }
    }
    
    /**
     * Runs after every change to scrolling. It wraps scrollX, clamps or pins scrollY, wraps each
     * layer's offset, and hands the final view to every actor and to Platform.
     */
    private static void updateView() {
        // Keeps scrollX between −viewportWidth/2 and worldWidth + viewportWidth/2. For a world
        // 2000 wide and a viewport 240 wide, 2130 wraps to 130 and −130 wraps to 1870.
        if (GameRunner.scrollX > GameRunner.worldWidth + GameRunner.viewportWidth / 2) {
            GameRunner.scrollX -= GameRunner.worldWidth;
        }
        else if (GameRunner.scrollX < -(GameRunner.viewportWidth / 2)) {
            GameRunner.scrollX = GameRunner.worldWidth + GameRunner.scrollX;
        }
        // While scoped, scrollY is clamped so that the region at Weapons' boss y and height stays
        // between the sky line and the bottom of layer 3. Unscoped, the bottom of layer 3 is
        // pinned to the bottom of the screen.
        if (GameRunner.scoped) {
            final int bossY = Weapons.getBossY();
            final int bossHeight = Weapons.getBossHeight();
            final int bottom = GameRunner.background.getLayer3Y() + GameRunner.background.getLayer3Height();
            if (GameRunner.scrollY + GameRunner.backgroundYOffset + bossY + bossHeight > bottom) {
                GameRunner.scrollY = -1 * GameRunner.backgroundYOffset + bottom - bossY - bossHeight;
            }
            else if (GameRunner.scrollY + GameRunner.backgroundYOffset + bossY < GameRunner.background.getSkyY()) {
                GameRunner.scrollY = -1 * GameRunner.backgroundYOffset + GameRunner.background.getSkyY() - bossY;
            }
        }
        else {
            GameRunner.scrollY = GameRunner.background.getLayer3Y() + GameRunner.background.getLayer3Height() - GameEngine.screenHeight;
        }
        final BackgroundLayers layers = GameRunner.background;
        final int screenWidth = GameEngine.screenWidth;
        for (int j = layers.firstLayer; j < layers.layers.length; ++j) {
            final TileMap layer = layers.layers[j];
            layer.cursor = layer.columns;
            // Each layer's offset, kept in its reserved field, wraps by its own map width, as
            // scrollX does by the world width.
            if (layer.reserved > layer.mapPixelWidth + screenWidth / 2) {
                layer.reserved -= layer.mapPixelWidth;
            }
            else if (layer.reserved < -(screenWidth / 2)) {
                layer.reserved = layer.mapPixelWidth + layer.reserved;
            }
        }
        for (int k = 0; k < GameRunner.actors.length; ++k) {
            GameRunner.actors[k].drawRegion(GameRunner.scrollX, GameRunner.scrollY + GameRunner.backgroundYOffset, GameRunner.viewportWidth, GameRunner.worldWidth);
        }
        Platform.setView(GameRunner.scrollX, GameRunner.scrollY + GameRunner.backgroundYOffset);
    }
    
    /**
     * Empty entries are skipped, so this works on a partly filled actors array while spawning.
     */
    private static boolean hasActorWithId(final int n) {
        for (int i = 0; i < GameRunner.actors.length; ++i) {
            if (GameRunner.actors[i] != null && n == GameRunner.actors[i].getMapHeight()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A bubble sort into ascending getTileCount that swaps only on strict greater-than, so actors
     * with equal values keep their order. Once the array is nearly sorted, few passes are needed.
     */
    private static void sortByDepth(final AbstractRenderer[] array) {
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 0; i < array.length - 1; ++i) {
                if (array[i].getTileCount() > array[i + 1].getTileCount()) {
                    final AbstractRenderer swap = array[i];
                    array[i] = array[i + 1];
                    array[i + 1] = swap;
                    swapped = true;
                }
            }
        }
    }
    
    static {
        // Starting values before any load. firstUpdate starts true and is never set true again
        // afterwards.
        GameRunner.backgroundYOffset = 0;
        GameRunner.lastTimerReset = 0L;
        GameRunner.scoped = false;
        GameRunner.scrollX = 0;
        GameRunner.scrollY = 0;
        GameRunner.background = null;
        GameRunner.challengeMode = false;
        GameRunner.rangeScale = 0;
        GameRunner.kills = 0;
        GameRunner.targetShots = 0;
        GameRunner.emptyShots = 0;
        GameRunner.goldKills = 0;
        GameRunner.silverKills = 0;
        GameRunner.horizonY = 0;
        GameRunner.escapeTimer = 0L;
        GameRunner.lastStateId = 0;
        GameRunner.timeUp = false;
        GameRunner.drawDuringTimeUp = false;
        GameRunner.loading = false;
        GameRunner.loadStep = 0;
        GameRunner.loadPaused = false;
        GameRunner.firstUpdate = true;
        GameRunner.hoverTime = 0L;
        GameRunner.hideLabelPending = false;
        GameRunner.hoverText = null;
        GameRunner.hoveredAnimal = null;
    }
}
