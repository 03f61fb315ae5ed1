/*
 * Runs the boot sequence, the menus and the confirm dialog as numbered screens kept in static
 * fields. Each setState call works in a fixed order: cleanup for the screen being left, then
 * rewriting of the target (popping the back stack, redirecting to the confirm dialog, skipping
 * choosers that offer no choice), then building the new screen with ChoiceDialog, TextBox or
 * Carousel and setting softkey labels. Screens hand data to each other through shared fields.
 * messageParts, nextState and returnState feed the confirm dialog, selectedMenuIndex carries a
 * chosen item into purchase and info screens, and stateStack stores each screen pushed on a
 * forward step together with its highlighted row. Menu rows are recognised by comparing the
 * selected text with localised strings, so a row whose text was altered, for example by a lock
 * marker, does nothing when selected.
 */
import java.util.Vector;

/**
 * Drives every shell screen from static state: setState enters a screen once, tick reads keys and
 * picks the next state each frame, and render draws the screens the shell draws itself. Values
 * from 100 up belong to HuntGame and are passed straight to it.
 */
public final class GameStateMachine {
    /**
     * 0 doubles as "no transition": tick only calls setState when its local target is non-zero,
     * and leaving the confirm dialog resets nextState to it.
     */
    public static final int ST_UNDEF = 0;
    /**
     * Not a screen of its own: setState replaces it with the top entry of stateStack. It is also
     * the default returnState, so a confirm answered with anything but yes goes back to the screen
     * that opened it.
     */
    public static final int ST_POPBACK = 1;
    /**
     * Initial value of currentState. The boot chain runs START, INITIALIZE, LANGUAGE when no
     * language is stored, INIT_RESOURCES, optionally the sprint note, the sound prompt, the logo
     * states and the splash screens, before SHELL_INIT leads to the main menu.
     */
    public static final int ST_START = 2;
    public static final int ST_INITIALIZE = 3;
    public static final int ST_LANGUAGE = 4;
    public static final int ST_INIT_RESOURCES = 5;
    public static final int ST_ENABLE_SOUNDS = 6;
    public static final int ST_ENABLE_SOUNDS_YES = 7;
    public static final int ST_ENABLE_SOUNDS_NO = 8;
    public static final int ST_LOGO_BOUNCE = 9;
    public static final int ST_LOGO_SPELL = 10;
    public static final int ST_LOGO_PAUSE = 11;
    public static final int ST_RESOURCE_PRELOAD = 12;
    public static final int ST_LOGO_FADE = 13;
    public static final int ST_SPLASH = 14;
    public static final int ST_SPLASH_EXTRA = 15;
    public static final int ST_CANCEL_LICENSE = 16;
    public static final int ST_SHELL_INIT = 17;
    public static final int ST_MAIN_MENU = 18;
    public static final int ST_SCORES_MENU = 19;
    public static final int ST_SCORES_LOCAL = 20;
    public static final int ST_SCORES_ONLINE = 21;
    public static final int ST_SCORES_ERROR = 22;
    public static final int ST_SETTINGS = 23;
    public static final int ST_RESET_DATA = 24;
    public static final int ST_INSTRUCTIONS = 25;
    public static final int ST_OVERVIEW = 26;
    public static final int ST_CONTROLS = 27;
    public static final int ST_ABOUT = 28;
    public static final int ST_PLAY_INIT = 29;
    public static final int ST_HIGHSCORE = 30;
    public static final int ST_PAUSE_MENU = 31;
    public static final int ST_CONFIRM = 32;
    public static final int ST_DEMO_INFO = 33;
    public static final int ST_DEMO_UPGRADE = 34;
    public static final int ST_DEMO_EXPIRED = 35;
    public static final int ST_UPSELL = 36;
    public static final int ST_UPSELL_TEXT = 37;
    public static final int ST_WAP_EXIT = 38;
    public static final int ST_DEBUG_LOG = 39;
    public static final int ST_DESTROY = 40;
    public static final int ST_CHEAT_KEYBOARD = 41;
    public static final int ST_PA_UPGRADE_OPTIONS = 42;
    public static final int ST_PA_ENTER_PHONE = 43;
    public static final int ST_PA_UPGRADE = 44;
    public static final int ST_PA_PHONE_NUMBER_ERROR = 45;
    public static final int ST_QUICK_GAME = 46;
    public static final int ST_DIFFICULTY = 47;
    public static final int ST_SHOOTING_GALLERY = 48;
    public static final int ST_CHOOSE_WEAPONS = 49;
    public static final int ST_CHOOSE_EQUIPMENT = 50;
    public static final int ST_SAFARI = 51;
    public static final int ST_NEW_GAME_PROMPT = 52;
    public static final int ST_HUNTING_DAY_INFO = 53;
    public static final int ST_PROFILE = 54;
    public static final int ST_INVENTORY_WEAPON = 55;
    public static final int ST_INVENTORY_GEAR = 56;
    public static final int ST_INVENTORY_SKILLS = 57;
    public static final int ST_ACHIEVEMENTS = 58;
    public static final int ST_ACHIEVEMENT_INFO = 59;
    public static final int ST_TROPHY_ROOM = 60;
    public static final int ST_PURCHASE_WEAPON = 61;
    public static final int ST_PURCHASE_GEAR = 62;
    public static final int ST_PURCHASE_SKILL = 63;
    public static final int ST_PUBLISHER_LOGO = 64;
    public static final int ST_TROPHY_WALL_ANIMAL_SELECT = 65;
    public static final int ST_TROPHY_WALL_BEST_ANIMALS = 66;
    public static final int ST_SHOOTING_GALLERY_HIGH_SCORES = 67;
    public static final int ST_WEAPON = 68;
    public static final int ST_WEAPON_INFO = 69;
    public static final int ST_GEAR = 70;
    public static final int ST_GEAR_INFO = 71;
    public static final int ST_SKILL = 72;
    public static final int ST_SKILL_INFO = 73;
    public static final int ST_HUNTER_STATS = 74;
    public static final int ST_INSTRUCTIONS_PROFILE = 75;
    public static final int ST_INSTRUCTIONS_GAME_MODES = 76;
    public static final int ST_SPRINT_START_NOTE = 77;
    /**
     * One past the last shell state; shell numbers stay well below 100, the threshold at which
     * tick, setState and render switch to HuntGame.
     */
    public static final int ST_COUNT = 78;
    /**
     * Confirm-dialog text: slot 0 is the raw message a caller sets before entering ST_CONFIRM, and
     * slots 1 and 2 receive the title and body split from it at '|'. Slot 0 is cleared whenever
     * the dialog is left.
     */
    public static final String[] messageParts = new String[7];
    /**
     * Built by initMenus. The matching label fields below are kept because tick identifies the
     * chosen row by its text, not its position, and the row set changes with the demo and upsell
     * flags.
     */
    private static String[] mainItems;
    private static String[] pauseItems;
    /**
     * Shown by ST_PAUSE_MENU unless HuntGame is in state 108 or game mode 1, in which case
     * pauseItems is used.
     */
    private static String[] gameItems;
    private static String[] settingsItems;
    private static String[] confirmItems;
    /**
     * Assigned only in demo builds (featureFlags[2]), and tick compares against it only under the
     * same flag.
     */
    private static String buyLabel;
    private static String quickGameLabel;
    private static String safariLabel;
    private static String galleryLabel;
    private static String profileLabel;
    private static String settingsLabel;
    private static String helpLabel;
    private static String quitLabel;
    /**
     * Stays null unless the upsell row is added. String.equals(null) returns false, so the
     * main-menu check never matches in that case.
     */
    private static String upsellLabel;
    private static String[] helpGroups;
    /**
     * Carousel positions saved whenever the weapon chooser is left, by select or back, and handed
     * to Carousel.applyIndices on the next visit so the earlier picks show again.
     */
    private static int[] huntMenuIndices;
    /**
     * Same as huntMenuIndices, for the equipment chooser.
     */
    private static int[] huntObjectiveIndices;
    /**
     * Screen now shown. setState assigns it only at its end, so all cleanup and entry code still
     * sees the state being left. ST_START advances itself by assigning this field directly.
     */
    public static int currentState;
    /**
     * Created in ST_START and created again in ST_INITIALIZE, after which the bold, italic and
     * small fonts are the same object.
     */
    public static BitmapFont font;
    public static BitmapFont boldFont;
    public static BitmapFont italicFont;
    public static BitmapFont smallFont;
    private static boolean confirmedYes;
    /**
     * Target for the yes answer of ST_CONFIRM. It is reset to ST_UNDEF when the dialog is left, so
     * each caller sets it right before entering the dialog.
     */
    public static int nextState;
    /**
     * Target for any other confirm answer, reset to ST_POPBACK when the dialog is left. In demo
     * builds with Platform.returnOnBack set, tick also uses it for the back key.
     */
    public static int returnState;
    public static int pendingCode;
    /**
     * Text for an exit or upsell screen: ST_WAP_EXIT copies it into GameEngine.nextUrl, and
     * ST_UPSELL_TEXT puts it in place of "%0s". Entering the main menu clears it.
     */
    public static String pendingText;
    /**
     * Back stack of ten ints. Each holds a screen number in the low 16 bits and its highlighted
     * row in the high bits. stackIndex counts the entries and is also the next free slot. The main
     * menu, play init, the exit states and HuntGame states other than 115 empty it by setting
     * stackIndex to 0.
     */
    private static int[] stateStack;
    public static int stackIndex;
    /**
     * Milliseconds carried towards the next one-step decrement of Input.countdown in HuntGame
     * state 101.
     */
    private static int counterTimer;
    /**
     * Logo draw position. tick resets it to the home position every frame, and only ST_LOGO_BOUNCE
     * moves it away.
     */
    private static int logoX;
    private static int logoY;
    /**
     * Horizontal distance the logo slides during the bounce: half of screen width plus logo width.
     */
    private static int bounceSpeed;
    /**
     * Largest drop of the bounce; it equals the logo's centred top edge, which is also logoHomeY.
     */
    private static int bounceHeight;
    /**
     * Reused by the logo states: milliseconds in ST_LOGO_BOUNCE and ST_LOGO_FADE, but a sprite
     * index stepped by timer 1 in ST_LOGO_SPELL. Each of these entries resets it to 0.
     */
    private static int frameTimer;
    private static int logoHomeX;
    private static int logoHomeY;
    /**
     * Created by initMenus and released when ST_LOGO_FADE ends. The bounce, preload and fade
     * states draw or measure it, so they must all run before that point.
     */
    private static Platform logoImage;
    /**
     * Sprite that render draws in the logo states and the splash states.
     */
    private static Platform currentSprite;
    /**
     * Shared by two phases. ST_LOGO_BOUNCE fills it with three logo frames, loadSprites replaces
     * it with the loaded splash images, and the final ST_SPLASH entry sets it to null.
     */
    private static Platform[] splashSprites;
    /**
     * Number of splash images loadSprites has created so far; it is reset to 0 when loading
     * starts.
     */
    private static int loadIndex;
    /**
     * Index of the next splash sprite for ST_SPLASH. It is already advanced past the sprite on
     * screen, so render tests for 1 to recognise the first one.
     */
    private static int frameIdx;
    private static boolean settingsFromMainMenu;
    /**
     * Request to restart the menu sound. tick carries it out and clears it on the next frame spent
     * in ST_MAIN_MENU.
     */
    public static boolean restartMenuMusic;
    public static boolean returnToMenu;
    // Set by GameEngine.pauseGame; nothing reads it.
    public static boolean resumeFlag;
    private static String helpContentType;
    private static String helpStep;
    /**
     * Item index picked in the weapon, gear, skill, achievement or trophy menus. It survives the
     * confirm dialog, so purchase and info states read it one step later. A selected row matching
     * none of the tested labels leaves the old value in place.
     */
    private static int selectedMenuIndex;
    /**
     * Set to ST_PAUSE_MENU when the pause menu asks to return to the main menu; leaving the dialog
     * does not reset it.
     */
    public static int confirmSource;
    /**
     * String keys per weapon index; only column 1 is read here. Its row order matches
     * showWeaponMenu, so an index chosen there can index this table.
     */
    private static int[][] weaponNameKeys;
    /**
     * Gear keys in the same order as showGearMenu; only column 1 is read here.
     */
    private static int[][] gearNameKeys;
    /**
     * Parallel tables of 24 keys. showAchievementsMenu lists the titles in this order, so the
     * selected row index picks both the title and the text.
     */
    private static int[] achievementTitleKeys;
    private static int[] achievementTextKeys;
    static {
        String[] stateNames = {"ST_UNDEF", "ST_POPBACK", "ST_START", "ST_INITIALIZE", "ST_LANGUAGE", "ST_INIT_RESOURCES",
                "ST_ENABLE_SOUNDS", "ST_ENABLE_SOUNDS_YES", "ST_ENABLE_SOUNDS_NO", "ST_LOGO_BOUNCE", "ST_LOGO_SPELL",
                "ST_LOGO_PAUSE", "ST_RESOURCE_PRELOAD", "ST_LOGO_FADE", "ST_SPLASH", "ST_SPLASH_EXTRA",
                "ST_CANCEL_LICENSE", "ST_SHELL_INIT", "ST_MAIN_MENU", "ST_SCORES_MENU", "ST_SCORES_LOCAL",
                "ST_SCORES_ONLINE", "ST_SCORES_ERROR", "ST_SETTINGS", "ST_RESET_DATA", "ST_INSTRUCTIONS", "ST_OVERVIEW",
                "ST_CONTROLS", "ST_ABOUT", "ST_PLAY_INIT", "ST_HIGHSCORE", "ST_PAUSE_MENU", "ST_CONFIRM",
                "ST_DEMO_INFO", "ST_DEMO_UPGRADE", "ST_DEMO_EXPIRED", "ST_UPSELL", "ST_UPSELL_TEXT", "ST_WAP_EXIT",
                "ST_DEBUG_LOG", "ST_DESTROY", "ST_CHEAT_KEYBOARD", "ST_PA_UPGRADE_OPTIONS", "ST_PA_ENTER_PHONE",
                "ST_PA_UPGRADE", "ST_PA_PHONE_NUMBER_ERROR", "ST_QUICK_GAME", "ST_DIFFICULTY", "ST_SHOOTING_GALLERY",
                "ST_CHOOSE_WEAPONS", "ST_CHOOSE_EQUIPMENT", "ST_SAFARI", "ST_NEW_GAME_PROMPT", "ST_HUNTING_DAY_INFO",
                "ST_PROFILE", "ST_INVENTORY_WEAPON", "ST_INVENTORY_GEAR", "ST_INVENTORY_SKILLS", "ST_ACHIEVEMENTS",
                "ST_ACHIEVEMENT_INFO", "ST_TROPHY_ROOM", "ST_PURCHASE_WEAPON", "ST_PURCHASE_GEAR", "ST_PURCHASE_SKILL",
                "ST_PUBLISHER_LOGO", "ST_TROPHY_WALL_ANIMAL_SELECT", "ST_TROPHY_WALL_BEST_ANIMALS",
                "ST_SHOOTING_GALLERY_HIGH_SCORES", "ST_WEAPON", "ST_WEAPON_INFO", "ST_GEAR", "ST_GEAR_INFO", "ST_SKILL",
                "ST_SKILL_INFO", "ST_HUNTER_STATS", "ST_INSTRUCTIONS_PROFILE", "ST_INSTRUCTIONS_GAME_MODES",
                "ST_SPRINT_START_NOTE", "ST_COUNT"};
        // Makes the first tick create the font and move on to ST_INITIALIZE.
        currentState = ST_START;
        // Default target, so a confirm answered with anything but yes pops back.
        returnState = ST_POPBACK;
        stateStack = new int[10];
        stackIndex = 0;
        // Default value; the main menu sets it to true and the pause menu to false before opening
        // settings.
        settingsFromMainMenu = true;
        returnToMenu = false;
        selectedMenuIndex = 0;
        confirmSource = ST_UNDEF;
        weaponNameKeys = new int[][]{{0, 570360265}, {0, 570360301}, {0, 570360135}, {0, 570360391}, {0, 570360373},
                {0, 570360206}};
        gearNameKeys = new int[][]{{0, 570360304}, {0, 570360303}, {0, 570360302}, {0, 570360243}, {0, 570360244},
                {0, 570360196}, {0, 570360197}, {0, 570360190}};
        achievementTitleKeys = new int[]{570360263, 570360271, 570360185, 570360223, 570360093, 570360088, 570360361,
                570360128, 570360298, 570360394, 570360127, 570360213, 570360341, 570360204, 570360203, 570360345,
                570360175, 570360176, 570360177, 570360179, 570360171, 570360173, 570360174, 570360227};
        achievementTextKeys = new int[]{570360355, 570360364, 570360112, 570360370, 570360371, 570360276, 570360363,
                570360133, 570360238, 570360224, 570360330, 570360346, 570360091, 570360349, 570360090, 570360083,
                570360287, 570360119, 570360335, 570360252, 570360386, 570360329, 570360140, 570360098};
    }

    /**
     * Empties Platform.resourceCache.
     */
    public static void clearCache() {
        Platform.resourceCache.clear();
    }

    /**
     * Three stages: cleanup for currentState, the screen being left; rewriting of newState, where
     * ST_POPBACK pops the stack and some targets are redirected or skipped; then the entry code
     * for the final target. currentState is assigned only at the end. A target that ends up as
     * ST_POPBACK, such as a purchase or the data reset, makes the method call itself so the pop
     * happens in a second pass.
     */
    public static void setState(int newState) {
        // Leaving the pause menu marks that a hunt is in progress. A later confirmed return to the
        // main menu then calls HuntGame.unloadHunt.
        if (currentState == ST_PAUSE_MENU) {
            returnToMenu = true;
        }
        // Row stored with a popped state, or -1 when this call popped nothing.
        int cachedRow = -1;
        switch (currentState) {
        case ST_SETTINGS:
            // Stores the sound choice made on the settings screen each time that screen is left,
            // whatever the new target is.
            GameEngine.saveSoundSetting();
            break;

        // Resetting the dialog fields before the new target is processed lets entry code such as
        // ST_ENABLE_SOUNDS or ST_UPSELL set fresh values for a new dialog without losing them.
        // Callers in tick read nextState and returnState before calling setState.
        case ST_CONFIRM:
            messageParts[0] = null;
            nextState = ST_UNDEF;
            returnState = ST_POPBACK;
            break;

        default:
            break;
        }
        // Softkey flags passed to Input.setLabels. Each screen picks a value, and bit 2 is added
        // below whenever the back stack is non-empty.
        int softkeys = 0;
        switch (newState) {
        case ST_POPBACK: {
            // the stack packs the state in the low 16 bits and the menu row above them
            int saved = stateStack[--stackIndex];
            // Example: a stored 131126 splits into 131126 & 0xffff = 54, ST_PROFILE, and 131126
            // >>> 16 = 2, the row to highlight again.
            newState = saved & 0xffff;
            cachedRow = saved >>> 16;
            break;
        }

        // The sound prompt reuses the confirm dialog. Yes leads to ST_ENABLE_SOUNDS_YES and any
        // other answer to ST_ENABLE_SOUNDS_NO, and tick handles both through confirmedYes.
        case ST_ENABLE_SOUNDS:
            nextState = ST_ENABLE_SOUNDS_YES;
            returnState = ST_ENABLE_SOUNDS_NO;
            messageParts[0] = Platform.getString(570360146);
            newState = ST_CONFIRM;
            break;

        case ST_SPLASH:
            // Each call to ST_SPLASH shows the next preloaded sprite for 4 s (timer 0). Once they
            // have all been shown, the sprites are released and the shell starts.
            if (frameIdx < splashSprites.length) {
                currentSprite = splashSprites[frameIdx];
                frameIdx++;
                Platform.startTimer(0, 4000);
                break;
            }
            frameIdx = 0;
            splashSprites = null;
            currentSprite = null;
            newState = ST_SHELL_INIT;
            break;

        case ST_RESET_DATA:
            // Deletes records 1 and 0 and resets HuntGame progress. The resulting ST_POPBACK
            // triggers the recursive call at the end, which pops the settings screen that was
            // pushed before the confirm.
            Platform.deleteRecord(1);
            Platform.deleteRecord(0);
            HuntGame.resetAllProgress();
            newState = ST_POPBACK;
            break;

        case ST_UPSELL:
            // With WAP type "1", the upsell becomes a confirm whose yes leaves through ST_WAP_EXIT
            // carrying the upsell URL; any other type shows the text screen directly.
            if ("1".equals(GameEngine.wapType)) {
                pendingText = GameEngine.upsellUrl;
                messageParts[0] = Platform.getString(570360293);
                nextState = ST_WAP_EXIT;
                newState = ST_CONFIRM;
                break;
            }
            newState = ST_UPSELL_TEXT;
            break;

        case ST_CHOOSE_WEAPONS:
            // With two or fewer owned weapons there is nothing to choose. The first two become
            // primary and secondary, the same shortcut is tried for gear, and then a running
            // session goes to HuntGame state 107 and any other case to resolveNextState. With more
            // weapons newState stays ST_CHOOSE_WEAPONS and the chooser is built below.
            if (Platform.getOwnedWeaponCount() <= 2) {
                int[] weapons = Platform.getOwnedWeapons();
                Platform.setPrimaryWeapon(weapons[0]);
                Platform.setSecondaryWeapon(weapons[1]);
                if (Platform.getOwnedGearCount() <= 2) {
                    int[] gear = Platform.getOwnedGear();
                    Platform.equipGear(gear[0]);
                    Platform.equipGear(gear[1]);
                    if (HuntGame.isSessionStarted()) {
                        // States 100 and up are handed to HuntGame.setState. Which HuntGame state each
                        // number means is defined by HuntGame.
                        newState = 107;
                        break;
                    }
                    newState = resolveNextState();
                    break;
                }
                newState = ST_CHOOSE_EQUIPMENT;
            }
            break;

        case ST_CHOOSE_EQUIPMENT:
            // Same gear shortcut for when the equipment step is reached directly, for example from
            // the weapon chooser's select. With more than two gear items the chooser is built
            // below.
            if (Platform.getOwnedGearCount() <= 2) {
                int[] gear = Platform.getOwnedGear();
                Platform.equipGear(gear[0]);
                Platform.equipGear(gear[1]);
                if (HuntGame.isSessionStarted()) {
                    newState = 107;
                    break;
                }
                newState = resolveNextState();
                break;
            }
            newState = ST_CHOOSE_EQUIPMENT;
            break;

        default:
            break;
        }
        boolean extFlag = false;
        int demoState;
        // In demo builds Platform.getDemoState may replace the target. A replacement other than
        // ST_CONFIRM sets extFlag, which skips all entry code, including the HuntGame hand-off,
        // but still becomes currentState. A replacement by ST_CONFIRM is built as usual.
        if (GameEngine.featureFlags[2] && (demoState = Platform.getDemoState(newState)) != 0) {
            newState = demoState;
            extFlag = demoState != ST_CONFIRM;
        }
        if (!extFlag) {
            if (newState >= 100) {
                // Entering HuntGame clears the back stack, except for state 115. That state is reached
                // from the safari continue entry, and its stack is kept.
                if (newState != 115) {
                    stackIndex = 0;
                }
                HuntGame.setState(newState);
            } else {
                switch (newState) {
                case ST_LANGUAGE:
                    // Lists the language names; tick maps the chosen row index to
                    // Platform.languageCodes.
                    ChoiceDialog.show(Platform.languageNames, null, font);
                    softkeys = 1;
                    break;

                case ST_LOGO_BOUNCE: {
                    GameEngine.collectGarbage();
                    // When the app property read here parses as true, the whole canvas is filled
                    // with one colour before the bounce starts, and the previous drawing colour is
                    // restored afterwards.
                    if (Platform.parseFlag(GameEngine.getAppProperty2("Glu-Logo-Extra-Refresh", null))) {
                        int c = Platform.getColor();
                        Platform.setClip(0, 0, GameEngine.canvas.getWidth(),
                                GameEngine.canvas.getHeight());
                        Platform.setColor(2236962);
                        Platform.fillRect(0, 0, GameEngine.canvas.getWidth(),
                                GameEngine.canvas.getHeight());
                        Platform.setColor(c);
                    }
                    // Builds the three frames ST_LOGO_SPELL steps through: two Platform objects
                    // made from the logo with arguments 30 and 39 and its full height, then the
                    // logo itself.
                    int a10 = logoImage.getHeight();
                    splashSprites = new Platform[3];
                    splashSprites[0] = new Platform(logoImage, 30, a10);
                    splashSprites[1] = new Platform(logoImage, 39, a10);
                    splashSprites[2] = logoImage;
                    frameTimer = 0;
                    // Worked numbers for a 240-pixel screen and a 100-pixel logo: bounceSpeed =
                    // (240 + 100) >> 1 = 170 and logoHomeX = 70. The slide in tick therefore
                    // starts at x = 240 and ends at 240 - 170 = 70, the home position, up to
                    // rounding for odd sizes.
                    bounceSpeed = GameEngine.screenWidth + logoImage.getWidth() >> 1;
                    bounceHeight = (GameEngine.screenHeight - a10) / 2;
                    logoHomeX = (GameEngine.screenWidth - logoImage.getWidth()) / 2;
                    logoHomeY = bounceHeight;
                    Platform.playSound(184549854);
                    break;
                }

                case ST_LOGO_SPELL:
                    // frameTimer restarts at 0 as the sprite index, and the logo is pinned at its
                    // home position.
                    frameTimer = 0;
                    logoX = logoHomeX;
                    logoY = logoHomeY;
                    Platform.resetClock();
                    break;

                case ST_LOGO_PAUSE:
                    currentSprite = logoImage;
                    // Shows the complete logo until timer 1 expires after 800 ms or okKey is
                    // pressed.
                    Platform.startTimer(1, 800);
                    break;

                case ST_RESOURCE_PRELOAD:
                    // Draws the loading text once, on entry, below the logo at logoHomeY plus the
                    // logo height, the font height and 10 pixels.
                    Platform.drawLoadingText(Platform.getString(570360111), font,
                            logoHomeY + logoImage.getHeight()
                                    + font.getHeight() + 10);
                    // Starts loader thread 0. ST_RESOURCE_PRELOAD waits until GameEngine.threads[0]
                    // is null again.
                    DEER5.startTask(0, null);
                    break;

                case ST_LOGO_FADE:
                    // Starts the 1000 ms fade on timer 1; tick then adds milliseconds to
                    // frameTimer for the scan-line count in render. Sound switches from the one
                    // started by the bounce to 184549963, the same sound tick restarts for the
                    // main menu.
                    frameTimer = 0;
                    GameEngine.collectGarbage();
                    Platform.startTimer(1, 1000);
                    Platform.stopSound();
                    Platform.playSound(184549963);
                    break;

                case ST_MAIN_MENU:
                    // Leaving states 108 or 109 for the main menu tears the hunt down. Only 109
                    // also unloads GameRunner.
                    if (HuntGame.state == 108) {
                        StageScreen.clearAll();
                        HuntGame.releaseStage();
                        HuntGame.sessionStarted = false;
                    } else if (HuntGame.state == 109) {
                        StageScreen.clearAll();
                        GameRunner.unload();
                        HuntGame.releaseStage();
                        HuntGame.sessionStarted = false;
                    }
                    ChoiceDialog.show(mainItems, Platform.getString(570360103), font);
                    // When coming from HuntGame state 111, the main menu opens with the entry for
                    // string key 570360312 highlighted.
                    if (HuntGame.state == 111) {
                        ChoiceDialog.moveTo(ChoiceDialog.indexOf(Platform.getString(570360312)));
                    }
                    // The main menu is the root screen: pendingText is dropped and the stack
                    // emptied, so back from here asks to quit.
                    pendingText = null;
                    softkeys = 3;
                    stackIndex = 0;
                    break;

                case ST_SCORES_LOCAL:
                    // The stack is cleared only when arriving from ST_HIGHSCORE, which tick moves
                    // on from right after saving the sound setting.
                    if (currentState == ST_HIGHSCORE) {
                        stackIndex = 0;
                        softkeys = 1;
                    }
                    break;

                case ST_SETTINGS:
                    // Rebuilt on each entry, so the sound row shows the current setting and the
                    // reset row follows settingsFromMainMenu.
                    buildSettingsMenu();
                    ChoiceDialog.show(settingsItems, Platform.getString(570360359), font);
                    softkeys = 4;
                    break;

                case ST_INSTRUCTIONS:
                    ChoiceDialog.show(helpGroups, Platform.getString(570360220), font);
                    softkeys = 1;
                    break;

                case ST_OVERVIEW:
                    // With sprint mode on, two more strings are appended after a blank line.
                    if (GameEngine.sprintEnabled) {
                        TextBox.show(Platform.getString(570360257) + " \n\n"
                                + Platform.getString(570360085) + " " + Platform.getString(0),
                                Platform.getString(570360381), font);
                        break;
                    }
                    TextBox.show(Platform.getString(570360257), Platform.getString(570360381), font);
                    break;

                case ST_CONTROLS:
                    helpContentType = Platform.getString(570360269);
                    helpStep = Platform.getString(570360376);
                    // The two help strings fill slots 4 and 5 of the label array passed to
                    // Platform.format, in swapped slots when Input.softkeyReverse is set.
                    if (!Input.softkeyReverse) {
                        GameEngine.softkeyLabels[4] = helpContentType;
                        GameEngine.softkeyLabels[5] = helpStep;
                        TextBox.show(Platform.format(Platform.getString(570360117),
                                GameEngine.softkeyLabels), Platform.getString(570360390), font);
                        break;
                    }
                    GameEngine.reversedSoftkeyLabels[5] = helpContentType;
                    GameEngine.reversedSoftkeyLabels[4] = helpStep;
                    TextBox.show(Platform.format(Platform.getString(570360117),
                            GameEngine.reversedSoftkeyLabels), Platform.getString(570360390), font);
                    break;

                case ST_ABOUT:
                    // Platform.format receives nine arguments; the last one is empty unless cheats
                    // are enabled.
                    TextBox.show(
                            Platform.format(Platform.getString(570360368),
                                    new String[] {
                                            Platform.getString(570360085),
                                            GameEngine.appVersion,
                                            Platform.getString(570360192),
                                            Platform.getString(570360321),
                                            Platform.getString(570360145),
                                            Platform.getString(570360182),
                                            Platform.getString(570360216),
                                            Platform.getString(570360143),
                                            GameEngine.cheatsEnabled ? "$Name:  $\n\n"
                                                    + Platform.getString(570360137)
                                                    : "" }),
                            Platform.getString(570360240), font);
                    break;

                case ST_PLAY_INIT:
                    // Stack and held keys are cleared; the next tick stops sound and enters
                    // HuntGame state 100.
                    stackIndex = 0;
                    Input.keyState = 0;
                    break;

                case ST_PAUSE_MENU:
                    // Sound, timers and effects are stopped or paused before the menu opens.
                    Platform.stopSound();
                    Platform.pauseTimers();
                    Platform.pauseEffects();
                    ChoiceDialog.show(
                            HuntGame.state != 108
                                    && HuntGame.getGameMode() != 1 ? gameItems
                                    : pauseItems, Platform.getString(570360168), font);
                    softkeys = 3;
                    break;

                case ST_CONFIRM: {
                    // Splits the message at the first '|'. "A|B" gives title "A" and body "B".
                    // Without a bar the title is null and the whole message becomes the body, and
                    // a null message leaves both null.
                    String msg = messageParts[0];
                    String left = null;
                    if (msg != null) {
                        int split = msg.indexOf('|');
                        if (split != -1) {
                            left = msg.substring(0, split);
                            msg = msg.substring(split + 1);
                        }
                    }
                    messageParts[1] = left;
                    messageParts[2] = msg;
                    // confirmItems holds the 570360280 row first and the 570360297 row second;
                    // tick treats the second text as yes.
                    ChoiceDialog.show(confirmItems, messageParts[1], messageParts[2], font);
                    softkeys = 1;
                    break;
                }

                case ST_UPSELL_TEXT:
                    TextBox.show(
                            Platform.replace(Platform.replace(Platform.getString(570360293), "|", "\n"),
                                    "%0s", pendingText), null, font);
                    break;

                case ST_WAP_EXIT:
                case ST_DESTROY:
                    // Both exit paths collect garbage and drop the back stack. ST_WAP_EXIT moves
                    // on to ST_DESTROY on the next tick, after storing the URL.
                    GameEngine.collectGarbage();
                    stackIndex = 0;
                    break;

                case ST_QUICK_GAME:
                    // The chooser screens rebuild their lists on every entry, so lock markers
                    // follow the current progress.
                    showAreaMenu();
                    softkeys = 3;
                    break;

                case ST_DIFFICULTY:
                    showCountryMenu();
                    softkeys = 3;
                    break;

                case ST_SHOOTING_GALLERY:
                    showGalleryMenu();
                    softkeys = 3;
                    break;

                case ST_CHOOSE_WEAPONS:
                    showWeaponChooser();
                    softkeys = 3;
                    break;

                case ST_CHOOSE_EQUIPMENT:
                    showEquipmentChooser();
                    softkeys = 3;
                    break;

                case ST_SAFARI:
                    showSafariMenu();
                    softkeys = 3;
                    break;

                case ST_NEW_GAME_PROMPT: {
                    // Two rows, keys 570360297 and 570360280, matched by text in tick: the first
                    // clears the saved session and starts a new game, the second pops back.
                    Vector pv = new Vector();
                    pv.addElement(Platform.getString(570360297));
                    pv.addElement(Platform.getString(570360280));
                    ChoiceDialog.show(Platform.toArray(pv),
                            Platform.getString(570360290), Platform.getString(570360217), font);
                    softkeys = 3;
                    break;
                }

                case ST_HUNTING_DAY_INFO:
                    showHuntingDayInfo();
                    // Coming from ST_SAFARI uses value 3; any other origin uses 1, which becomes 3
                    // below when the stack is not empty.
                    if (currentState == ST_SAFARI) {
                        softkeys = 3;
                        break;
                    }
                    softkeys = 1;
                    break;

                case ST_PROFILE:
                    showProfileMenu();
                    softkeys = 3;
                    break;

                case ST_INVENTORY_WEAPON:
                    showWeaponMenu();
                    softkeys = 3;
                    break;

                case ST_INVENTORY_GEAR:
                    showGearMenu();
                    softkeys = 3;
                    break;

                case ST_INVENTORY_SKILLS: {
                    // The five skill rows are in index order 0 to 4, the same order tick uses to
                    // map them back to selectedMenuIndex.
                    Vector pv = new Vector();
                    pv.addElement(Platform.getString(570360306));
                    pv.addElement(Platform.getString(570360087));
                    pv.addElement(Platform.getString(570360239));
                    pv.addElement(Platform.getString(570360274));
                    pv.addElement(Platform.getString(570360294));
                    ChoiceDialog.showAt(Platform.toArray(pv),
                            Platform.getString(570360084), font, 3);
                    softkeys = 3;
                    break;
                }

                case ST_ACHIEVEMENTS:
                    showAchievementsMenu();
                    softkeys = 3;
                    break;

                case ST_ACHIEVEMENT_INFO:
                    // selectedMenuIndex is the achievements row index, which indexes both parallel
                    // key tables.
                    TextBox.show("\n" + Platform.getString(achievementTextKeys[selectedMenuIndex]),
                            Platform.getString(achievementTitleKeys[selectedMenuIndex]), font);
                    softkeys = 2;
                    break;

                case ST_PURCHASE_WEAPON:
                    // Yes target of the weapon confirm. It buys the weapon at selectedMenuIndex,
                    // deducts its Weapons.getLevelScore price and pops back to ST_WEAPON, whose
                    // rebuilt menu drops the buy row once the weapon is owned.
                    Platform.buyWeapon(selectedMenuIndex);
                    Platform.spend(Weapons.getLevelScore(selectedMenuIndex));
                    newState = ST_POPBACK;
                    break;

                case ST_PURCHASE_GEAR:
                    // Same as the weapon purchase, with the price taken from Platform.getGearCost.
                    Platform.buyGear(selectedMenuIndex);
                    Platform.spend(Platform.getGearCost(selectedMenuIndex));
                    newState = ST_POPBACK;
                    break;

                case ST_PURCHASE_SKILL:
                    // Upgrades the skill at selectedMenuIndex and pops back to ST_SKILL.
                    Platform.upgradeSkill(selectedMenuIndex);
                    newState = ST_POPBACK;
                    break;

                case ST_TROPHY_WALL_ANIMAL_SELECT:
                    showTrophyWallMenu();
                    softkeys = 3;
                    break;

                case ST_TROPHY_WALL_BEST_ANIMALS: {
                    HuntRecord[] trophies = HuntGame.getTrophies(selectedMenuIndex);
                    // A null trophy list shows a message box instead of the result menu.
                    if (trophies != null) {
                        ResultMenu.open(trophies);
                    } else {
                        TextBox.show(Platform.getString(570360248), null, font);
                    }
                    softkeys = 2;
                    break;
                }

                case ST_SHOOTING_GALLERY_HIGH_SCORES:
                    Platform.showTable(HuntGame.getTopScores(), Platform.getString(570360094), font);
                    break;

                case ST_WEAPON:
                    // Item screens list a buy or upgrade row when one is available, followed by an
                    // info row, all for selectedMenuIndex.
                    showWeaponItem(selectedMenuIndex);
                    softkeys = 3;
                    break;

                case ST_WEAPON_INFO:
                    TextBox.show("\n" + Weapons.getLevelDescription(selectedMenuIndex),
                            Weapons.getLevelTitle(selectedMenuIndex), font);
                    softkeys = 2;
                    break;

                case ST_GEAR:
                    showGearItem(selectedMenuIndex);
                    softkeys = 3;
                    break;

                case ST_GEAR_INFO:
                    // The title comes from gearNameKeys, so selectedMenuIndex must be one of its
                    // eight rows.
                    TextBox.show("\n" + Platform.getGearDescription(selectedMenuIndex),
                            Platform.getString(gearNameKeys[selectedMenuIndex][1]), font);
                    softkeys = 2;
                    break;

                case ST_SKILL:
                    showSkillItem(selectedMenuIndex);
                    softkeys = 3;
                    break;

                case ST_SKILL_INFO:
                    TextBox.show("\n" + Platform.getSkillDescription(selectedMenuIndex),
                            Platform.getSkillName(selectedMenuIndex), font);
                    softkeys = 2;
                    break;

                case ST_HUNTER_STATS:
                    showHunterStats();
                    softkeys = 2;
                    break;

                case ST_INSTRUCTIONS_PROFILE:
                    TextBox.show(Platform.getString(570360344), Platform.getString(570360129), font);
                    softkeys = 2;
                    break;

                case ST_INSTRUCTIONS_GAME_MODES:
                    TextBox.show(Platform.getString(570360158), Platform.getString(570360285), font);
                    softkeys = 2;
                    break;

                case ST_SPRINT_START_NOTE:
                    TextBox.show(
                            Platform.getString(570360085) + " "
                                    + Platform.getString(0), null, font);
                    softkeys = 1;
                    break;

                default:
                    break;
                }

                // Any screen opened while something is stacked gets bit 2 added; for example, a
                // value of 1 becomes 3.
                if (stackIndex > 0) {
                    softkeys |= 2;
                }

                // currentState is still the screen being left at this point, so labels are not set
                // when leaving ST_DEMO_UPGRADE.
                if (currentState != ST_DEMO_UPGRADE) {
                    Input.setLabels(softkeys);
                }
                GameEngine.firstFrame = true;
            }
        }

        // A target still equal to ST_POPBACK comes from a purchase or the data reset, and the
        // recursive call pops the stack. In that inner call currentState is still the screen the
        // outer call left, so its cleanup runs a second time.
        if (newState != ST_POPBACK) {
            currentState = newState;
        } else {
            setState(newState);
        }
        // Puts the highlight back on the row saved with the popped state. This runs after the
        // screen has been rebuilt, since ChoiceDialog.show would reset the selection.
        if (ChoiceDialog.active && cachedRow != -1) {
            ChoiceDialog.moveTo(cachedRow);
        }
    }

    /**
     * Called each frame with the elapsed milliseconds. It builds a local target, where 0 means
     * stay, from the demo hook, from HuntGame.update, or from the shell's own key and timer logic,
     * and passes it to setState once at the end. The confirm and language screens pick their
     * target after the push check, so they never land on the back stack.
     */
    public static void tick(int delta) {
        // When a fixed orientation is set, the language screen has been passed, the canvas shape
        // disagrees with the orientation and GameEngine.landscapeDrawn is set, the whole frame is
        // skipped, including Platform.update. Example: "landscape" with a 240x320 canvas has
        // height >= width, so nothing updates until the shape matches.
        if (GameEngine.orientation != null
                && currentState > ST_LANGUAGE
                && (GameEngine.orientation.equals("landscape")
                        && GameEngine.canvas.getHeight() >= GameEngine.canvas.getWidth()
                        || GameEngine.orientation.equals("portrait")
                        && GameEngine.canvas.getHeight() <= GameEngine.canvas.getWidth())
                && GameEngine.landscapeDrawn) {
            return;
        }
        Platform.update(delta);
        boolean okKey = Input.isPressed(16);
        // Back is either of two key masks; select is okKey's mask or one more.
        boolean backKey = Input.isPressed(8388608)
                || Input.isPressed(2097152);
        boolean selectKey = Input.isPressed(16)
                || Input.isPressed(4194304);
        // Back wins over select and okKey when both are down in the same frame.
        if (backKey) {
            okKey = false;
            selectKey = false;
        }
        // A request raised by the confirm dialog, the settings screen or the demo screens is
        // carried out on the first frame in the main menu.
        if (currentState == ST_MAIN_MENU
                && restartMenuMusic) {
            Platform.stopSound();
            Platform.playSound(184549963);
            restartMenuMusic = false;
        }
        int state = 0;
        // The cheat-code reader runs every frame on the about and cheat-keyboard screens when
        // cheats are enabled.
        if ((currentState == ST_ABOUT
                || currentState == ST_CHEAT_KEYBOARD)
                && GameEngine.cheatsEnabled) {
            HuntGame.checkCheatCode();
        }
        if (backKey) {
            // By default back in HuntGame hands control back to HuntGame's own state.
            state = HuntGame.state;
        }
        // Reset each frame, so only ST_LOGO_BOUNCE moves the logo, and the fade and preload
        // screens draw at the home position.
        logoX = logoHomeX;
        logoY = logoHomeY;
        int demoState = 0;
        // In demo builds Platform.tickDemo runs every frame, and a non-zero result overrides both
        // HuntGame.update and the shell logic below.
        if (GameEngine.featureFlags[2]) {
            demoState = Platform.tickDemo(delta);
        }
        if (demoState != 0) {
            state = demoState;
        } else if (currentState >= 100) {
            // Counts Input.countdown down once per 500 ms while it is positive in HuntGame state
            // 101; the timer only advances in that case. With 300 ms frames the total goes 300,
            // then 600 > 500, so countdown drops by one and 100 ms carry over. A total of exactly
            // 500 does not fire yet.
            if (Input.countdown > 0
                    && currentState == 101 && (counterTimer += delta) > 500) {
                counterTimer -= 500;
                Input.countdown--;
            }
            // HuntGame.update's result becomes the target; 0 keeps the current state.
            state = HuntGame.update(delta);
        } else {
            if (backKey) {
                switch (currentState) {
                // Positions are saved on back too, so returning later shows the same picks.
                case ST_CHOOSE_WEAPONS:
                    huntMenuIndices = Carousel.getIndices();
                    break;

                case ST_CHOOSE_EQUIPMENT:
                    huntObjectiveIndices = Carousel.getIndices();
                    break;

                default:
                    break;
                }
                // With a non-empty stack, back pops, or in demo builds with Platform.returnOnBack
                // uses returnState. At the root main menu it asks to quit and pushes the menu, so
                // an answer other than yes pops back to it. On the demo upgrade or expired screens
                // it returns to the main menu with the sound restarted.
                if (stackIndex > 0) {
                    if (GameEngine.featureFlags[2] && Platform.returnOnBack) {
                        state = returnState;
                    } else {
                        state = ST_POPBACK;
                    }
                } else if (currentState == ST_MAIN_MENU) {
                    messageParts[0] = Platform.getString(570360281);
                    nextState = ST_DESTROY;
                    state = ST_CONFIRM;
                    pushState();
                } else if (GameEngine.featureFlags[2] && backKey
                        && (currentState == ST_DEMO_UPGRADE || currentState == ST_DEMO_EXPIRED)) {
                    restartMenuMusic = true;
                    state = ST_MAIN_MENU;
                }
                // The chooser is being left, so its carousel is reset after the positions were
                // saved above.
                if (currentState == ST_CHOOSE_WEAPONS || currentState == ST_CHOOSE_EQUIPMENT) {
                    Carousel.reset();
                }
            }
            if (selectKey) {
                // The row index is kept for the language list, the achievements list and
                // re-highlighting the settings row.
                int cachedRow = ChoiceDialog.getSelectedIndex();
                String selectedText = ChoiceDialog.getSelectedItem();
                switch (currentState) {
                // Rows are matched by text against the labels initMenus stored. A row matching
                // none of them, such as quitLabel, which is not tested, falls through to the quit
                // confirm at the end.
                case ST_MAIN_MENU:
                    if (selectedText.equals(safariLabel)) {
                        state = ST_SAFARI;
                        break;
                    }
                    if (selectedText.equals(quickGameLabel)) {
                        // In demo builds quick game and the gallery lead to the upgrade screen,
                        // with the upgrade URL ready in pendingText for ST_WAP_EXIT.
                        if (GameEngine.featureFlags[2]) {
                            pendingCode = 1;
                            returnState = 1;
                            nextState = ST_WAP_EXIT;
                            pendingText = Platform.upgradeUrl;
                            Platform.demoTarget = Platform.demoUpgradeTarget;
                            state = ST_DEMO_UPGRADE;
                            break;
                        }
                        state = ST_QUICK_GAME;
                        break;
                    }
                    if (selectedText.equals(galleryLabel)) {
                        if (GameEngine.featureFlags[2]) {
                            pendingCode = 1;
                            nextState = ST_WAP_EXIT;
                            pendingText = Platform.upgradeUrl;
                            Platform.demoTarget = Platform.demoUpgradeTarget;
                            state = ST_DEMO_UPGRADE;
                            break;
                        }
                        state = ST_SHOOTING_GALLERY;
                        break;
                    }
                    if (selectedText.equals(profileLabel)) {
                        state = ST_PROFILE;
                        break;
                    }
                    if (selectedText.equals(settingsLabel)) {
                        // The same settings screen is opened from the main menu (with reset-data
                        // shown) and from pause (without it). settingsFromMainMenu holds which one,
                        // and buildSettingsMenu reads it.
                        state = resolveState(ST_SETTINGS);
                        settingsFromMainMenu = true;
                        break;
                    }
                    if (selectedText.equals(helpLabel)) {
                        state = ST_INSTRUCTIONS;
                        break;
                    }
                    if (selectedText.equals(upsellLabel)) {
                        state = ST_UPSELL;
                        break;
                    }
                    // buyLabel is tested only in demo builds, where it is shown, and leads to the
                    // upgrade screen with Platform.demoExitTarget.
                    if (GameEngine.featureFlags[2] && selectedText.equals(buyLabel)) {
                        pendingCode = 1;
                        Platform.demoTarget = Platform.demoExitTarget;
                        state = ST_DEMO_UPGRADE;
                        break;
                    }
                    messageParts[0] = Platform.getString(570360281);
                    nextState = ST_DESTROY;
                    state = ST_CONFIRM;
                    break;

                case ST_SETTINGS:
                    // Resetting data first asks for confirmation, and the confirm's yes target is
                    // ST_RESET_DATA.
                    if (selectedText.equals(Platform.getString(570360113))) {
                        messageParts[0] = Platform.getString(570360348);
                        nextState = resolveState(ST_RESET_DATA);
                        state = ST_CONFIRM;
                        break;
                    }
                    // The sound row's text starts with the sound label and ends with the on or off
                    // word, so startsWith is used. After a toggle the list is rebuilt and the same
                    // row highlighted, and state stays 0, so the screen does not change.
                    if (selectedText.startsWith(Platform.getString(570360108))) {
                        toggleSound();
                        restartMenuMusic = true;
                    }
                    buildSettingsMenu();
                    ChoiceDialog.show(settingsItems, Platform.getString(570360359), font);
                    ChoiceDialog.moveTo(cachedRow);
                    break;

                case ST_INSTRUCTIONS:
                    if (selectedText.equals(Platform.getString(570360285))) {
                        state = ST_INSTRUCTIONS_GAME_MODES;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360129))) {
                        state = ST_INSTRUCTIONS_PROFILE;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360381))) {
                        state = ST_OVERVIEW;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360390))) {
                        state = ST_CONTROLS;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360240))) {
                        state = ST_ABOUT;
                    }
                    break;

                case ST_PAUSE_MENU:
                    // Each choice is compared with a localised string. Asking for the main menu
                    // records confirmSource and opens a confirm whose yes target is ST_MAIN_MENU;
                    // leaving the pause menu for it sets returnToMenu, so that yes also unloads
                    // the hunt. A row matching no tested string returns to HuntGame's own state.
                    if (selectedText.equals(Platform.getString(570360132))) {
                        messageParts[0] = Platform.getString(570360120);
                        nextState = 100;
                        state = ST_CONFIRM;
                    } else if (selectedText.equals(Platform.getString(570360212))) {
                        state = ST_INSTRUCTIONS;
                    } else if (selectedText.equals(Platform.getString(570360359))) {
                        state = resolveState(ST_SETTINGS);
                        settingsFromMainMenu = false;
                    } else if (selectedText.equals(Platform.getString(570360184))) {
                        state = 107;
                    } else if (selectedText.equals(Platform.getString(570360103))) {
                        messageParts[0] = Platform.getString(570360283);
                        nextState = ST_MAIN_MENU;
                        confirmSource = ST_PAUSE_MENU;
                        state = ST_CONFIRM;
                    } else if (selectedText.equals(Platform.getString(570360220))) {
                        state = ST_INSTRUCTIONS;
                    } else {
                        state = HuntGame.state;
                    }
                    Input.clearKeys(-1);
                    break;

                case ST_QUICK_GAME: {
                    boolean chosen = false;
                    if (GameEngine.featureFlags[2]) {
                        pendingCode = 1;
                        nextState = ST_WAP_EXIT;
                        pendingText = Platform.upgradeUrl;
                        Platform.demoTarget = Platform.demoUpgradeTarget;
                    } else if (selectedText.equals(Platform.getString(570360350))) {
                        HuntGame.setArea(0);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360170))) {
                        HuntGame.setArea(1);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360178))) {
                        HuntGame.setArea(2);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360125))) {
                        HuntGame.setArea(3);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360328))) {
                        HuntGame.setArea(4);
                        chosen = true;
                    }
                    if (!chosen) {
                        return;
                    }
                    // A chosen area starts a quick game, game mode 0, and continues to the country
                    // list.
                    HuntGame.setGameMode(0);
                    HuntGame.startNewGame();
                    state = ST_DIFFICULTY;
                    break;
                }

                case ST_DIFFICULTY: {
                    boolean chosen = false;
                    // Countries 2 and 3 are ignored while locked, by the same bullet rule. Mode 0
                    // (quick game) continues to the weapon chooser and mode 2 (safari) to the
                    // hunting-day summary; any other mode leaves the target at 0.
                    if (selectedText.equals(Platform.getString(570360357))) {
                        HuntGame.setCountry(0);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360305))) {
                        HuntGame.setCountry(1);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360096))) {
                        HuntGame.setCountry(2);
                        chosen = true;
                    } else if (selectedText.equals(Platform.getString(570360337))) {
                        HuntGame.setCountry(3);
                        chosen = true;
                    }
                    if (!chosen) {
                        return;
                    }
                    GameEngine.collectGarbage();
                    if (HuntGame.getGameMode() == 0) {
                        state = resolveState(ST_CHOOSE_WEAPONS);
                        break;
                    }
                    if (HuntGame.getGameMode() == 2) {
                        state = ST_HUNTING_DAY_INFO;
                    }
                    break;
                }

                case ST_SHOOTING_GALLERY:
                    // Starting the gallery sets mode 1 and area 0 and enters HuntGame state 110
                    // directly, which also clears the stack.
                    if (selectedText.equals(Platform.getString(570360342))) {
                        HuntGame.setGameMode(1);
                        HuntGame.setArea(0);
                        state = 110;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360139))) {
                        state = ST_SHOOTING_GALLERY_HIGH_SCORES;
                    }
                    break;

                case ST_CHOOSE_WEAPONS:
                    // The two carousel sets give the primary and secondary weapon. The next
                    // target, ST_CHOOSE_EQUIPMENT, can still be skipped by setState's shortcut
                    // when two or fewer gear items are owned.
                    Platform.setPrimaryWeapon(Carousel.getSelected(0));
                    Platform.setSecondaryWeapon(Carousel.getSelected(1));
                    state = ST_CHOOSE_EQUIPMENT;
                    huntMenuIndices = Carousel.getIndices();
                    Carousel.reset();
                    break;

                case ST_CHOOSE_EQUIPMENT:
                    Platform.clearGear();
                    Platform.equipGear(Carousel.getSelected(0));
                    Platform.equipGear(Carousel.getSelected(1));
                    // A started session returns to HuntGame state 107; otherwise resolveNextState
                    // picks the start path for this build.
                    if (HuntGame.isSessionStarted()) {
                        state = 107;
                    } else {
                        state = resolveNextState();
                    }
                    huntObjectiveIndices = Carousel.getIndices();
                    Carousel.reset();
                    break;

                case ST_SAFARI:
                    // Safari sets game mode 2 before the row is examined.
                    HuntGame.setGameMode(2);
                    if (selectedText.equals(Platform.getString(570360109))) {
                        // An existing saved game is confirmed through the new-game prompt first;
                        // otherwise a new game starts and goes straight to the country list.
                        if (HuntGame.hasSavedGame()) {
                            state = ST_NEW_GAME_PROMPT;
                            break;
                        }
                        HuntGame.startNewGame();
                        state = ST_DIFFICULTY;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360332))) {
                        // In demo builds, continuing is refused once unlockedAreaCount reaches a
                        // positive Platform.demoPlayLimit; otherwise HuntGame state 115 is
                        // entered.
                        if (Platform.demoPlayLimit > 0 && HuntGame.unlockedAreaCount >= Platform.demoPlayLimit) {
                            Platform.demoMessage = Platform.demoExpiredMessage;
                            Input.setLabels(3);
                            state = ST_DEMO_EXPIRED;
                            setState(ST_DEMO_EXPIRED);
                            break;
                        }
                        state = 115;
                    }
                    break;

                case ST_NEW_GAME_PROMPT:
                    // The first row discards the saved session before starting over; the second
                    // pops back to the safari menu.
                    if (selectedText.equals(Platform.getString(570360297))) {
                        HuntGame.clearSavedSession();
                        HuntGame.startNewGame();
                        state = ST_DIFFICULTY;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360280))) {
                        state = ST_POPBACK;
                    }
                    break;

                case ST_HUNTING_DAY_INFO:
                    state = resolveState(ST_CHOOSE_WEAPONS);
                    break;

                case ST_PROFILE:
                    if (selectedText.equals(Platform.getString(570360255))) {
                        state = ST_INVENTORY_WEAPON;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360162))) {
                        state = ST_INVENTORY_GEAR;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360084))) {
                        state = ST_INVENTORY_SKILLS;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360259))) {
                        state = ST_ACHIEVEMENTS;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360149))) {
                        state = ST_TROPHY_WALL_ANIMAL_SELECT;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360094))) {
                        state = ST_HUNTER_STATS;
                    }
                    break;

                case ST_INVENTORY_WEAPON:
                    // Maps the row text back to the weapon index, in the order of showWeaponMenu
                    // and weaponNameKeys; every row leads to ST_WEAPON.
                    if (selectedText.equals(Platform.getString(570360265))) {
                        selectedMenuIndex = 0;
                    } else if (selectedText.equals(Platform.getString(570360301))) {
                        selectedMenuIndex = 1;
                    } else if (selectedText.equals(Platform.getString(570360135))) {
                        selectedMenuIndex = 2;
                    } else if (selectedText.equals(Platform.getString(570360391))) {
                        selectedMenuIndex = 3;
                    } else if (selectedText.equals(Platform.getString(570360373))) {
                        selectedMenuIndex = 4;
                    } else if (selectedText.equals(Platform.getString(570360206))) {
                        selectedMenuIndex = 5;
                    }
                    state = ST_WEAPON;
                    break;

                case ST_INVENTORY_GEAR:
                    // Maps the row text back to the gear index, in the order of showGearMenu and
                    // gearNameKeys.
                    if (selectedText.equals(Platform.getString(570360304))) {
                        selectedMenuIndex = 0;
                    } else if (selectedText.equals(Platform.getString(570360303))) {
                        selectedMenuIndex = 1;
                    } else if (selectedText.equals(Platform.getString(570360302))) {
                        selectedMenuIndex = 2;
                    } else if (selectedText.equals(Platform.getString(570360243))) {
                        selectedMenuIndex = 3;
                    } else if (selectedText.equals(Platform.getString(570360244))) {
                        selectedMenuIndex = 4;
                    } else if (selectedText.equals(Platform.getString(570360196))) {
                        selectedMenuIndex = 5;
                    } else if (selectedText.equals(Platform.getString(570360197))) {
                        selectedMenuIndex = 6;
                    } else if (selectedText.equals(Platform.getString(570360190))) {
                        selectedMenuIndex = 7;
                    }
                    state = ST_GEAR;
                    break;

                case ST_INVENTORY_SKILLS:
                    // Rows 570360239 and 570360274 are tested in swapped order, but each still
                    // maps to its displayed position, 2 and 3.
                    if (selectedText.equals(Platform.getString(570360306))) {
                        selectedMenuIndex = 0;
                    } else if (selectedText.equals(Platform.getString(570360087))) {
                        selectedMenuIndex = 1;
                    } else if (selectedText.equals(Platform.getString(570360274))) {
                        selectedMenuIndex = 3;
                    } else if (selectedText.equals(Platform.getString(570360239))) {
                        selectedMenuIndex = 2;
                    } else if (selectedText.equals(Platform.getString(570360294))) {
                        selectedMenuIndex = 4;
                    }
                    state = ST_SKILL;
                    break;

                case ST_ACHIEVEMENTS:
                    // The row index is used directly as the achievement index.
                    selectedMenuIndex = cachedRow;
                    state = ST_ACHIEVEMENT_INFO;
                    break;

                case ST_TROPHY_WALL_ANIMAL_SELECT:
                    // Maps four possible names to indices 0 to 3 for HuntGame.getTrophies;
                    // showTrophyWallMenu lists only the row that maps to 2.
                    if (selectedText.equals(Platform.getString(570360188))) {
                        selectedMenuIndex = 1;
                    } else if (selectedText.equals(Platform.getString(570360215))) {
                        selectedMenuIndex = 2;
                    } else if (selectedText.equals(Platform.getString(570360308))) {
                        selectedMenuIndex = 0;
                    } else if (selectedText.equals(Platform.getString(570360099))) {
                        selectedMenuIndex = 3;
                    }
                    state = ST_TROPHY_WALL_BEST_ANIMALS;
                    break;

                case ST_WEAPON:
                    // The buy row matches only when affordable: showWeaponItem wraps an
                    // unaffordable row in bullets, so equals fails and nothing happens. In demo
                    // builds buy leads to the upgrade screen instead of the confirm.
                    if (selectedText.equals(Platform.getString(570360189))) {
                        if (GameEngine.featureFlags[2]) {
                            pendingCode = 1;
                            nextState = ST_WAP_EXIT;
                            pendingText = Platform.upgradeUrl;
                            Platform.demoTarget = Platform.demoUpgradeTarget;
                            state = ST_DEMO_UPGRADE;
                            break;
                        }
                        messageParts[0] = Platform.getString(570360268);
                        nextState = resolveState(ST_PURCHASE_WEAPON);
                        state = ST_CONFIRM;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360210))) {
                        state = ST_WEAPON_INFO;
                    }
                    break;

                case ST_GEAR:
                    // Same affordability rule as for weapons, with the price from
                    // Platform.getGearCost.
                    if (selectedText.equals(Platform.getString(570360189))) {
                        if (GameEngine.featureFlags[2]) {
                            pendingCode = 1;
                            nextState = ST_WAP_EXIT;
                            pendingText = Platform.upgradeUrl;
                            Platform.demoTarget = Platform.demoUpgradeTarget;
                            state = ST_DEMO_UPGRADE;
                            break;
                        }
                        messageParts[0] = Platform.getString(570360268);
                        nextState = resolveState(ST_PURCHASE_GEAR);
                        state = ST_CONFIRM;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360210))) {
                        state = ST_GEAR_INFO;
                    }
                    break;

                case ST_SKILL:
                    // Same rule with the upgrade label: unaffordable levels are wrapped in
                    // bullets, and a skill at level 5 has no upgrade row at all.
                    if (selectedText.equals(Platform.getString(570360322))) {
                        if (GameEngine.featureFlags[2]) {
                            pendingCode = 1;
                            nextState = ST_WAP_EXIT;
                            pendingText = Platform.upgradeUrl;
                            Platform.demoTarget = Platform.demoUpgradeTarget;
                            state = ST_DEMO_UPGRADE;
                            break;
                        }
                        messageParts[0] = Platform.getString(570360362);
                        nextState = resolveState(ST_PURCHASE_SKILL);
                        state = ST_CONFIRM;
                        break;
                    }
                    if (selectedText.equals(Platform.getString(570360210))) {
                        state = resolveState(ST_SKILL_INFO);
                    }
                    break;

                case ST_SKILL_INFO:
                    state = ST_POPBACK;
                    break;

                default:
                    break;
                }
                // Each forward step pushes the current screen and its row, except from the
                // new-game prompt, whose choices replace it instead of stacking on it.
                if (state != 0 && currentState != ST_NEW_GAME_PROMPT && currentState != 115) {
                    pushState();
                }
                switch (currentState) {
                case ST_LANGUAGE:
                    // The row index selects the language code, in the same order the list showed.
                    Platform.setLanguage(Platform.languageCodes[cachedRow]);
                    state = ST_INIT_RESOURCES;
                    break;

                case ST_SCORES_LOCAL:
                    // Any select on the local scores screen returns to the main menu.
                    state = ST_MAIN_MENU;
                    break;

                case ST_CONFIRM:
                    // The choice is matched by text: the "yes" label goes to nextState and
                    // anything else to returnState. confirmedYes stores the answer, and the sound
                    // prompt reads it.
                    state = selectedText.equals(Platform.getString(570360297)) ? nextState : returnState;
                    if ((confirmedYes = selectedText.equals(Platform.getString(570360297)))
                            && nextState == ST_MAIN_MENU) {
                        if (returnToMenu) {
                            returnToMenu = false;
                            HuntGame.unloadHunt();
                        }
                        restartMenuMusic = true;
                    }
                    break;

                case ST_SPRINT_START_NOTE:
                    System.out.println("state = ST_SPRINT_START_NOTE in tick");
                    // The sprint note leads on to the sound prompt, the step ST_INIT_RESOURCES
                    // takes directly when sprint mode is off.
                    state = ST_ENABLE_SOUNDS;
                    break;

                default:
                    break;
                }
            }

            // Timed and automatic transitions run every frame after key handling and can override
            // the target chosen above.
            switch (currentState) {
            case ST_START:
                // ST_START advances by assigning currentState directly, without setState, after
                // creating the font and laying out the canvas; render shows "..." meanwhile.
                currentState = ST_INITIALIZE;
                font = new BitmapFont(144117202465849636L);
                GameEngine.layoutCanvas(GameEngine.canvas.getWidth(),
                        GameEngine.canvas.getHeight());
                break;

            case ST_INITIALIZE:
                // One-off setup in this order: platform, fonts, settings, layout, sound setting,
                // resources, config. A languageIndex of -1 means no language has been chosen yet,
                // so the language list comes first.
                Platform.initialize();
                boldFont = font = new BitmapFont(144117202465849636L);
                italicFont = font;
                smallFont = font;
                GameEngine.loadSettings(false);
                GameEngine.layoutCanvas(GameEngine.canvas.getWidth(),
                        GameEngine.canvas.getHeight());
                GameEngine.loadSoundSetting();
                Resources.initialize();
                Platform.loadConfig();
                if (Platform.languageIndex == -1) {
                    state = ST_LANGUAGE;
                    break;
                }
                state = ST_INIT_RESOURCES;
                break;

            case ST_INIT_RESOURCES:
                // initMenus runs after the language is known, since every label it builds comes
                // from Platform.getString.
                initMenus();
                if (GameEngine.sprintEnabled) {
                    state = ST_SPRINT_START_NOTE;
                    break;
                }
                state = ST_ENABLE_SOUNDS;
                break;

            case ST_ENABLE_SOUNDS_YES:
            case ST_ENABLE_SOUNDS_NO:
                // The sound prompt's "yes" answer (confirmedYes) decides whether sound is on.
                if ((Platform.soundEnabled = confirmedYes) && Platform.firstSoundPending) {
                    Platform.firstSoundPending = false;
                }
                state = ST_LOGO_BOUNCE;
                break;

            case ST_LOGO_BOUNCE: {
                // Steps are capped at 200 ms, so the 1500 ms bounce always spans at least eight
                // frames.
                frameTimer += Math.min(delta, 200);
                if (okKey) {
                    state = ST_RESOURCE_PRELOAD;
                    break;
                }
                if (frameTimer > 1500) {
                    state = ST_LOGO_SPELL;
                    break;
                }
                GameEngine.firstFrame = true;
                // the logo hops twice a second while sliding in from the right
                int phase = frameTimer % 500 - 250;
                // phase runs from -250 to 249, and phase squared over 62500 goes from 1 to 0 and
                // back. logoY therefore falls from bounceHeight to 0 at frameTimer 250 and returns
                // by 500. Example: frameTimer 375 gives phase 125 and logoY = bounceHeight * 15625
                // / 62500, a quarter of bounceHeight.
                logoY = bounceHeight * (phase * phase) / 62500;
                // x moves linearly from screenWidth at frameTimer 0 to screenWidth - bounceSpeed
                // at 1500, the centred position worked out in setState.
                logoX = GameEngine.screenWidth - bounceSpeed + bounceSpeed * (1500 - frameTimer) / 1500;
                // Only the first frame is shown during the bounce.
                currentSprite = splashSprites[0];
                break;
            }

            case ST_LOGO_SPELL:
                if (okKey) {
                    state = ST_RESOURCE_PRELOAD;
                    break;
                }
                // Each expiry of timer 1 advances frameTimer as the sprite index; once it passes
                // the third frame the pause state follows.
                if (Platform.timerElapsed(1, delta)) {
                    frameTimer++;
                }
                if (frameTimer < splashSprites.length) {
                    currentSprite = splashSprites[frameTimer];
                    break;
                }
                state = ST_LOGO_PAUSE;
                break;

            case ST_LOGO_PAUSE:
                if (!okKey && !Platform.timerElapsed(1, delta)) {
                    break;
                }
                state = ST_RESOURCE_PRELOAD;
                break;

            case ST_RESOURCE_PRELOAD:
                if (GameEngine.threads[0] == null) {
                    state = ST_LOGO_FADE;
                }
                break;

            case ST_LOGO_FADE:
                // Until timer 1 expires or okKey is pressed, frameTimer adds up milliseconds that
                // render turns into scan lines. After that the logo is released and the splash
                // sequence starts.
                if (!okKey && !Platform.timerElapsed(1, delta)) {
                    frameTimer += delta;
                    break;
                }
                logoImage = null;
                state = ST_SPLASH;
                break;

            case ST_SPLASH:
            case ST_SPLASH_EXTRA:
                // While preloading runs, timer 0 is restarted every frame, so each 4 s display
                // only counts once loading is done. An expired timer or okKey then re-enters the
                // same state, which setState turns into the next sprite or, after the last one,
                // ST_SHELL_INIT.
                if (!Platform.isPreloadDone()) {
                    Platform.startTimer(0, 4000);
                    break;
                }
                if (!Platform.timerElapsed(0, delta) && !okKey) {
                    break;
                }
                state = currentState;
                break;

            case ST_SHELL_INIT:
                state = ST_MAIN_MENU;
                break;

            case ST_ABOUT:
            case ST_CHEAT_KEYBOARD:
                // Once a cheat code is accepted, each key mask below triggers its action on every
                // frame it reads as pressed. The last two act only in HuntGame states 109 or 2
                // with a campaign active. The second of them also sets day and score to the values
                // in daysPerArea and targetScores for the current country and area before firing
                // the same events.
                if (HuntGame.cheatEntered) {
                    if (Input.isPressed(524288)) {
                        HuntGame.unlockAllAreas();
                        HuntGame.unlockAllCountries();
                    }
                    if (Input.isPressed(262144)) {
                        Platform.addMoney(500000);
                    }
                    if (Input.isPressed(131072)) {
                        HuntGame.soundOn = true;
                    }
                    if (Input.isPressed(65536)) {
                        HuntGame.revealTargets = true;
                    }
                    if (Input.isPressed(32768)
                            && (HuntGame.state == 109 || HuntGame.state == 2)
                            && HuntGame.campaignActive) {
                        System.out.println("\ncheat 5 running");
                        GameEvents.trigger(17);
                        GameEvents.enqueue(59);
                        GameEvents.enqueue(59);
                    }
                    if (Input.isPressed(16384)
                            && (HuntGame.state == 109 || HuntGame.state == 2)
                            && HuntGame.campaignActive) {
                        System.out.println("\ncheat 6 running");
                        HuntGame.day = HuntGame.daysPerArea[HuntGame.getCountry()][HuntGame.area];
                        HuntGame.score = HuntGame.targetScores[HuntGame.getCountry()][HuntGame.area];
                        GameEvents.trigger(17);
                        GameEvents.enqueue(59);
                        GameEvents.enqueue(59);
                    }
                }
                break;

            case ST_PLAY_INIT:
                Platform.stopSound();
                state = 100;
                break;

            case ST_HIGHSCORE:
                // Saves the sound setting and shows the local scores, whose entry clears the stack
                // when coming from here.
                GameEngine.saveSoundSetting();
                state = ST_SCORES_LOCAL;
                break;

            case ST_WAP_EXIT:
                // The pending URL is handed to GameEngine.nextUrl before the destroy state.
                GameEngine.nextUrl = pendingText;
                state = ST_DESTROY;
                break;

            default:
                break;
            }
        }

        if (state != 0) {
            setState(state);
        }
    }

    /**
     * Returns its argument unchanged, so every call site gets exactly the state it names.
     */
    public static int resolveState(int state) {
        return state;
    }

    /**
     * Draws one frame. HuntGame paints states 100 and up, the switch draws the boot, logo and
     * splash screens, and every other shell screen draws nothing here. Platform.flushGraphics runs
     * at the end except after the early return below.
     */
    public static void render() {
        if (currentState >= 100) {
            HuntGame.paint();
        } else {
            switch (currentState) {
            case ST_START:
            case ST_INITIALIZE:
            case ST_INIT_RESOURCES:
                Platform.resetClip();
                Platform.clearScreen(0);
                Platform.setColor(16777215);
                if (font != null) {
                    font.drawStringAligned("...",
                            GameEngine.halfWidth, GameEngine.screenHeight / 2, 17);
                    // With a fixed orientation set, the method returns before
                    // Platform.flushGraphics.
                    if (GameEngine.orientation != null) {
                        return;
                    }
                }
                break;

            case ST_LOGO_BOUNCE:
            case ST_LOGO_SPELL:
            case ST_LOGO_PAUSE:
                GameEngine.firstFrame = true;
                if (currentSprite != null) {
                    // logoX and logoY come from tick: the moving position during the bounce, the
                    // home position otherwise.
                    currentSprite.draw(logoX, logoY);
                }
                break;

            case ST_RESOURCE_PRELOAD:
                GameEngine.firstFrame = true;
                logoImage.draw(logoHomeX, logoHomeY);
                break;

            case ST_LOGO_FADE: {
                GameEngine.firstFrame = true;
                Platform.setColor(0);
                logoImage.draw(logoHomeX, logoHomeY);
                // black scan lines grow over the logo as the fade time passes
                int lineCount = (logoImage.getHeight() * frameTimer << 2) / 1000 / 10 / 3 + 1;
                // Worked numbers for a 60-pixel logo at frameTimer 500: (60 * 500 << 2) / 1000 =
                // 120, / 10 = 12, / 3 = 4, plus 1 gives 5 lines at the top of each 6-pixel slice.
                // At 1000 ms the count is 9, more than the slice height, so each slice is fully
                // covered.
                for (int i3 = 0; i3 < 10; i3++) {
                    int sliceW = logoImage.getWidth();
                    int sliceY = logoY + logoImage.getHeight() * i3 / 10;
                    for (int i4 = 0; i4 < lineCount; i4++) {
                        Platform.drawLine(logoX, sliceY + i4, logoX
                                + sliceW, sliceY + i4);
                    }
                }
                break;
            }

            case ST_SPLASH:
            case ST_SPLASH_EXTRA:
                // The first splash frame (frameIdx is already 1) is drawn centred on a white
                // background (anchor 3). The others are drawn on a coloured background, anchored
                // from their left side.
                if (frameIdx == 1) {
                    Platform.clearScreen(16777215);
                    currentSprite.draw(
                            GameEngine.screenWidth >> 1,
                            GameEngine.screenHeight >> 1, 3, 0);
                    break;
                }
                Platform.clearScreen(10403531);
                currentSprite.draw(
                        GameEngine.screenWidth - currentSprite.getWidth() >> 1,
                        GameEngine.screenHeight >> 1, 6, 0);
                // Demo builds add a banner with string 570360316, centred on a filled box one font
                // height tall and 4 pixels wider than the text, at the bottom of the screen.
                if (GameEngine.featureFlags[2]) {
                    Platform.setColor(Platform.pulseColor(0, 16777215));
                    Platform.setColor(2190225);
                    int pw = font.stringWidth(Platform.getString(570360316)) + 4;
                    Platform.fillRect(
                            GameEngine.halfWidth - (pw >> 1),
                            GameEngine.screenHeight - font.getHeight() - 2, pw, font
                                    .getHeight());
                    font.drawStringAligned(Platform.getString(570360316), GameEngine.halfWidth,
                            GameEngine.screenHeight - font.getHeight() - 1, 17);
                }
                break;

            default:
                break;
            }
        }

        Platform.flushGraphics();
    }

    /**
     * Saves currentState with the highlighted ChoiceDialog row shifted into the high 16 bits.
     * Example: ST_INVENTORY_WEAPON (55) with row 3 stores 55 | 3 << 16 = 196663. The array has ten
     * slots, so at most ten screens can be stacked.
     */
    private static void pushState() {
        stateStack[stackIndex++] = currentState | (ChoiceDialog.getSelectedIndex() << 16);
    }

    /**
     * Flips Platform.soundEnabled, then stops sound when turning it off or plays sound 184549854
     * when turning it on.
     */
    private static void toggleSound() {
        boolean on = Platform.soundEnabled;
        Platform.soundEnabled = !on;
        if (on) {
            Platform.stopSound();
        } else {
            Platform.playSound(184549854);
        }
    }

    /**
     * Loads the logo and sounds, reads the softkey captions, builds the main, in-game, pause, help
     * and confirm lists from localised strings, and finally loads saved alert, profile and hunt
     * progress. The logo image is wrapped in a Platform before its resource is unloaded. The
     * main-menu labels are kept in fields because tick matches rows against them.
     */
    private static void initMenus() {
        if (GameEngine.featureFlags[2]) {
            Platform.initDemo();
        }
        Platform.beginLoading();
        Platform.loadResources(Platform.getIntArray(621412622));
        logoImage = new Platform(Platform.loadImage(33554962));
        Platform.unloadResource(33554962);
        Platform.loadSound(184549854);
        Platform.loadSound(184549963);
        Platform.loadSound(0);
        Input.altLeftLabel = Platform.getString(570360256).toCharArray();
        Input.altRightLabel = Platform.getString(570360383).toCharArray();
        Input.okLabel = Platform.getString(570360279).toCharArray();

        // Main-menu order: buy (demo only), safari (a different label in demo builds), quick game,
        // gallery, profile, upsell (when shown), settings, help, quit.
        Vector menuVec = new Vector(2 * 10);
        if (GameEngine.featureFlags[2]) {
            buyLabel = Platform.getString(570360353);
            menuVec.addElement(buyLabel);
            safariLabel = Platform.getString(570360314);
            menuVec.addElement(safariLabel);
        } else {
            safariLabel = Platform.getString(570360092);
            menuVec.addElement(safariLabel);
        }
        quickGameLabel = Platform.getString(570360163);
        menuVec.addElement(quickGameLabel);
        galleryLabel = Platform.getString(570360312);
        menuVec.addElement(galleryLabel);
        profileLabel = Platform.getString(570360388);
        menuVec.addElement(profileLabel);
        // The upsell row appears only when featureFlags[0] is set, the WAP type is "1" and the
        // upsell URL is non-empty after trimming.
        if (GameEngine.featureFlags[0] && "1".equals(GameEngine.wapType)
                && GameEngine.upsellUrl != null
                && !GameEngine.upsellUrl.trim().equals("")) {
            upsellLabel = Platform.getString(570360095);
            menuVec.addElement(upsellLabel);
        }
        settingsLabel = Platform.getString(570360359);
        menuVec.addElement(settingsLabel);
        helpLabel = Platform.getString(570360220);
        menuVec.addElement(helpLabel);
        quitLabel = Platform.getString(570360200);
        menuVec.addElement(quitLabel);
        mainItems = Platform.toArray(menuVec);
        menuVec.removeAllElements();
        menuVec.addElement(Platform.getString(570360155));
        menuVec.addElement(Platform.getString(570360359));
        menuVec.addElement(Platform.getString(570360220));
        menuVec.addElement(Platform.getString(570360103));
        gameItems = Platform.toArray(menuVec);
        menuVec.removeAllElements();
        menuVec.addElement(Platform.getString(570360155));
        menuVec.addElement(Platform.getString(570360359));
        menuVec.addElement(Platform.getString(570360220));
        menuVec.addElement(Platform.getString(570360103));
        pauseItems = Platform.toArray(menuVec);
        menuVec.removeAllElements();
        menuVec.addElement(Platform.getString(570360381));
        menuVec.addElement(Platform.getString(570360390));
        menuVec.addElement(Platform.getString(570360285));
        menuVec.addElement(Platform.getString(570360129));
        menuVec.addElement(Platform.getString(570360240));
        helpGroups = Platform.toArray(menuVec);
        // Index 1 is the row that tick treats as yes.
        confirmItems = new String[] {
                Platform.getString(570360280),
                Platform.getString(570360297) };
        // MessageBox shares the shell font and uses its height as its line spacing.
        MessageBox.lineSpacing = (MessageBox.font = font).getHeight();
        AlertManager.loadState();
        Platform.loadProfile();
        HuntGame.loadProgress();
    }

    /**
     * After a 20 ms sleep, loads resource list 621412623, then builds one Platform per entry of
     * list 621412621 into splashSprites, with Platform.batchLoading set for the duration and
     * loadIndex counting each image. It replaces whatever splashSprites held before, such as the
     * logo frames.
     */
    public static void loadSprites() {
        Platform.sleep(20L);
        int[] ptrs = Platform.getIntArray(621412623);
        int[] ptrs2 = Platform.getIntArray(621412621);
        loadIndex = 0;
        Platform.loadResources(ptrs);
        Platform.batchLoading = true;
        splashSprites = new Platform[ptrs2.length];
        for (int i2 = 0; i2 < ptrs2.length; i2++) {
            splashSprites[i2] = new Platform(Platform
                    .loadImage(ptrs2[i2]));
            loadIndex++;
        }
        Platform.batchLoading = false;
        Platform.getString(570360161);
    }

    /**
     * The buy row appears only while the weapon is not owned, wrapped in bullets when its price
     * exceeds the player's money; the info row always follows.
     */
    private static void showWeaponItem(int item) {
        Vector pv = new Vector();
        if (!Platform.isWeaponOwned(item)) {
            pv.addElement(formatItemSuffixed(570360189,
                    Weapons.getLevelScore(item) <= Platform.getMoney()));
        }
        pv.addElement(Platform.getString(570360210));
        ChoiceDialog.showAt(Platform.toArray(pv), Weapons.getLevelTitle(item), font,
                ChoiceDialog.WEAPON_ITEM);
    }

    private static void showGearItem(int item) {
        Vector pv = new Vector();
        // Same layout as the weapon item menu, priced with Platform.getGearCost.
        if (!Platform.isGearOwned(item)) {
            pv.addElement(formatItemSuffixed(570360189,
                    Platform.getGearCost(item) <= Platform.getMoney()));
        }
        pv.addElement(Platform.getString(570360210));
        ChoiceDialog.showAt(Platform.toArray(pv),
                Platform.getString(gearNameKeys[item][1]), font, ChoiceDialog.GEAR_ITEM);
    }

    private static void showSkillItem(int item) {
        Vector pv = new Vector();
        // The upgrade row is offered while the skill level is below 5; at level 5 only the info
        // row remains.
        if (Platform.getSkillLevel(item) < 5) {
            pv.addElement(formatItemSuffixed(570360322,
                    Platform.getSkillCost(item) <= Platform.getMoney()));
        }
        pv.addElement(Platform.getString(570360210));
        ChoiceDialog.showAt(Platform.toArray(pv),
                Platform.getSkillName(item), font, ChoiceDialog.SKILL_ITEM);
    }

    /**
     * Rows are in weapon index order 0 to 5, matching weaponNameKeys and tick's mapping.
     */
    private static void showWeaponMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360265));
        pv.addElement(Platform.getString(570360301));
        pv.addElement(Platform.getString(570360135));
        pv.addElement(Platform.getString(570360391));
        pv.addElement(Platform.getString(570360373));
        pv.addElement(Platform.getString(570360206));
        ChoiceDialog.showAt(Platform.toArray(pv), Platform.getString(570360255), font,
                1);
    }

    /**
     * Rows are in gear index order 0 to 7, matching gearNameKeys and tick's mapping.
     */
    private static void showGearMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360304));
        pv.addElement(Platform.getString(570360303));
        pv.addElement(Platform.getString(570360302));
        pv.addElement(Platform.getString(570360243));
        pv.addElement(Platform.getString(570360244));
        pv.addElement(Platform.getString(570360196));
        pv.addElement(Platform.getString(570360197));
        pv.addElement(Platform.getString(570360190));
        ChoiceDialog.showAt(Platform.toArray(pv), Platform.getString(570360162), font,
                2);
    }

    /**
     * Builds the safari day summary: country, area, days in the area and target score, then one
     * line per non-null animal name, with the current day in the title.
     */
    private static void showHuntingDayInfo() {
        String statBody = "\n" + Platform.getString(570360380) + ": "
                + HuntGame.getCountryName() + "\n"
                + Platform.getString(570360351) + ": "
                + HuntGame.getAreaName() + "\n"
                + Platform.getString(570360226) + ": "
                + HuntGame.getDaysInArea() + "\n"
                + Platform.getString(570360121)
                + HuntGame.getTargetScore() + "\n\n"
                + Platform.getString(570360385) + ": " + "\n";

        String[] weapons = HuntGame.getAreaAnimalNames();
        for (int i2 = 0; i2 < weapons.length; i2++) {
            if (weapons[i2] != null) {
                statBody = statBody + weapons[i2] + "\n";
            }
        }
        String statsTitle = Platform.getString(570360122) + " "
                + HuntGame.getDay();
        TextBox.show(statBody, statsTitle, font);
    }

    /**
     * Two carousel sets over the same owned weapons give the primary and secondary picks. icons
     * stays an array of nulls here, labels come from weaponNameKeys by owned weapon index, and
     * earlier picks are restored from huntMenuIndices.
     */
    private static void showWeaponChooser() {
        Platform[] icons = new Platform[Platform.getOwnedWeaponCount()];
        String[] labels = new String[icons.length];
        int[] asset = Platform.getOwnedWeapons();
        for (int i2 = 0; i2 < asset.length; i2++) {
            labels[i2] = Platform.getString(weaponNameKeys[asset[i2]][1]);
        }
        Carousel.clearAll();
        Carousel.wrapMode = true;
        Carousel.addSet(icons, asset, labels);
        Carousel.addSet(icons, asset, labels);
        Carousel.applyIndices(huntMenuIndices);
        Carousel.activate(Platform.getString(570360160));
    }

    /**
     * Both percentages divide by stats[5] and stay 0 when it is 0. Example: stats[5] = 40 and
     * stats[2] = 30 give 30 * 100 / 40 = 75%. Integer division truncates, so 1 out of 3 shows as
     * 33%.
     */
    private static void showHunterStats() {
        int accuracy = 0;
        int binSpread = 0;
        if (HuntGame.stats[5] > 0) {
            accuracy = HuntGame.stats[2] * 100 / HuntGame.stats[5];
        }
        if (HuntGame.stats[5] > 0) {
            binSpread = HuntGame.stats[1] * 100 / HuntGame.stats[5];
        }
        String spread = "\n" + Platform.getString(570360343)
                + HuntGame.stats[0] + "\n"
                + Platform.getString(570360307)
                + HuntGame.stats[8] + "\n"
                + Platform.getString(570360296)
                + HuntGame.stats[5] + "\n"
                + Platform.getString(570360183)
                + HuntGame.stats[1] + "\n"
                + Platform.getString(570360270)
                + HuntGame.stats[2] + "\n"
                + Platform.getString(570360191)
                + binSpread + "% \n"
                + Platform.getString(570360141)
                + accuracy + "% \n";
        TextBox.show(spread,
                Platform.getString(570360094), font);
    }

    private static void showTrophyWallMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360215));
        ChoiceDialog.show(Platform.toArray(pv), Platform.getString(570360149), font);
    }

    private static void showGalleryMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360342));
        pv.addElement(Platform.getString(570360139));
        ChoiceDialog.show(Platform.toArray(pv), Platform.getString(570360312), font);
    }

    /**
     * Lists all 24 achievement titles in table order, so the row index equals the achievement
     * index.
     */
    private static void showAchievementsMenu() {
        Vector pv = new Vector();
        for (int i2 = 0; i2 < achievementTitleKeys.length; i2++) {
            pv.addElement(Platform.getString(achievementTitleKeys[i2]));
        }
        ChoiceDialog.showAt(Platform.toArray(pv), Platform.getString(570360259), font,
                7);
    }

    /**
     * Same as the weapon chooser, for owned gear, restoring huntObjectiveIndices.
     */
    private static void showEquipmentChooser() {
        Platform[] icons = new Platform[Platform.getOwnedGearCount()];
        String[] labels = new String[icons.length];
        int[] asset = Platform.getOwnedGear();
        for (int i2 = 0; i2 < asset.length; i2++) {
            labels[i2] = Platform.getString(gearNameKeys[asset[i2]][1]);
        }
        Carousel.clearAll();
        Carousel.wrapMode = true;
        Carousel.addSet(icons, asset, labels);
        Carousel.addSet(icons, asset, labels);
        Carousel.applyIndices(huntObjectiveIndices);
        Carousel.activate(Platform.getString(570360110));
    }

    /**
     * The continue row is listed only when HuntGame.hasSavedGame is true.
     */
    private static void showSafariMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360109));
        if (HuntGame.hasSavedGame()) {
            pv.addElement(Platform.getString(570360332));
        }
        ChoiceDialog.show(Platform.toArray(pv), Platform.getString(570360092), font);
    }

    private static void showProfileMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360255));
        pv.addElement(Platform.getString(570360162));
        pv.addElement(Platform.getString(570360084));
        pv.addElement(Platform.getString(570360259));
        pv.addElement(Platform.getString(570360149));
        pv.addElement(Platform.getString(570360094));
        ChoiceDialog.show(
                Platform.toArray(pv),
                Platform.getString(570360388), font);
    }

    /**
     * The first two countries are always selectable. Countries 2 and 3 carry the bullet prefix
     * while locked, which makes tick ignore them.
     */
    private static void showCountryMenu() {
        Vector pv = new Vector();
        pv.addElement(Platform.getString(570360357));
        pv.addElement(Platform.getString(570360305));
        pv.addElement(formatItem(570360096,
                HuntGame.isCountryUnlocked(2)));
        pv.addElement(formatItem(570360337,
                HuntGame.isCountryUnlocked(3)));
        ChoiceDialog.show(Platform.toArray(pv), Platform.getString(570360380), font);
    }

    /**
     * Lists areas 2, 0 and 4 in that order, each bulleted while locked; tick maps the text back to
     * the area index.
     */
    private static void showAreaMenu() {
        Vector pv = new Vector();
        pv.addElement(formatItem(570360178,
                HuntGame.isAreaUnlocked(2)));
        pv.addElement(formatItem(570360350,
                HuntGame.isAreaUnlocked(0)));
        pv.addElement(formatItem(570360328,
                HuntGame.isAreaUnlocked(4)));
        ChoiceDialog.show(Platform.toArray(pv), Platform.getString(570360351), font);
    }

    /**
     * The first row is the sound label followed by the on or off word; the reset-data row is added
     * only when settings were opened from the main menu.
     */
    private static void buildSettingsMenu() {
        Vector pv = new Vector(4);
        pv.addElement(Platform.getString(570360108) + " "
                + (Platform.soundEnabled ? Platform.getString(570360266)
                        : Platform.getString(570360102)));
        if (settingsFromMainMenu) {
            pv.addElement(Platform.getString(570360113));
        }
        settingsItems = Platform.toArray(pv);
    }

    public static String getAchievementTitle(int index) {
        return Platform.getString(achievementTitleKeys[index]);
    }

    /**
     * A label followed by the current amount of money.
     */
    public static String getStatusText() {
        return Platform.getString(570360292) + Platform.getMoney();
    }

    /**
     * A locked entry gets a bullet prefix. This changes its text, so tick's exact string checks
     * ignore the row.
     */
    private static String formatItem(int index, boolean unlocked) {
        if (unlocked) {
            return Platform.getString(index);
        }
        return "\u2022 " + Platform.getString(index);
    }

    /**
     * Same as formatItem but with a bullet on both sides; used for the buy and upgrade rows.
     */
    private static String formatItemSuffixed(int index, boolean unlocked) {
        if (unlocked) {
            return Platform.getString(index);
        }
        return "\u2022 " + Platform.getString(index) + " \u2022";
    }

    /**
     * Exposes selectedMenuIndex, the item index of the last inventory, achievement or trophy
     * choice.
     */
    public static int getSelectedIndex() {
        return selectedMenuIndex;
    }

    /**
     * Demo builds go through the shell's play-init state, whose HuntGame state 100 loads the
     * progress and goes on to 114. Full builds go straight to HuntGame state 114.
     */
    private static int resolveNextState() {
        if (GameEngine.featureFlags[2]) {
            return ST_PLAY_INIT;
        }
        return 114;
    }
}
