/*
 * Buys gear 2 in the shop with key presses and checks the money left. It then changes skill,
 * achievement, unlocks, stats, day, a top score and a trophy, saving each through HuntGame's
 * private save methods. Next it wipes the in-memory copies and puts the state machine back to 2,
 * so the game's start sequence reloads everything. Each value is then checked after the reload,
 * including that species 1 has no trophies and that the safari menu offers to continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/**
 * Job 13: progress survives a restart. The restart runs the game's own start again (ST_START, the
 * record loads in ST_INITIALIZE and initMenus) over in-memory state that was wiped first.
 */
public class SavedProgressTest {
    private static final int PROFILE = 570360388, GEAR = 570360162, GEAR_2 = 570360302, BUY = 570360189,
            SAFARI = 570360092, CONTINUE = 570360332;

    @Test
    public void progressSurvivesRestart() throws Exception {
        GameDriver.boot(null);
        // buy gear 2 (600) in the shop, with keys
        GameDriver.choose(PROFILE);
        GameDriver.waitState(54);
        GameDriver.choose(GEAR);
        GameDriver.waitState(56);
        GameDriver.choose(GEAR_2);
        GameDriver.waitState(70);
        GameDriver.choose(BUY);
        GameDriver.waitState(32);
        // In the prompt at state 32, row 0 is "no", as in the quit prompt, so DOWN moves to row 1
        // before FIRE buys.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(70);
        // 1400 is what is left after paying 600 for gear 2.
        assertEquals(1400, Platform.getMoney());
        // Three BACK presses leave the buy screen, the gear list and the profile, in that order,
        // to reach the main menu at 18.
        GameDriver.press(GameDriver.BACK, 3);
        GameDriver.waitState(18);

        // what hunts would save, through the game's own save code
        HuntRecord trophy = new HuntRecord();
        trophy.animalId = 2;
        trophy.weight = 310;
        trophy.basePoints = 90;
        trophy.bonusPoints = 20;
        trophy.totalPoints = 110;
        synchronized (GameEngine.midlet) {
            Platform.upgradeSkill(1);
            Platform.unlockAchievement(4);
            HuntGame.unlockAllAreas();
            HuntGame.unlockAllCountries();
            HuntGame.stats[0] = 7;
            HuntGame.day = 3;
            call("saveAreaUnlocks", null, null);
            call("saveCountryUnlocks", null, null);
            call("saveStats", null, null);
            call("saveGame", null, null);
            // addTopScore takes a primitive int, so the lookup needs int.class; invoke unboxes the
            // Integer.
            call("addTopScore", int.class, new Integer(1234));
            call("addTrophy", HuntRecord.class, trophy);

            // wipe what lives in memory, then start again
            Platform.resetProfile();
            // -1 means no language is chosen, so reading 0 later shows the index came back from
            // the record.
            Platform.languageIndex = -1;
            HuntGame.stats[0] = 0;
            set("areaUnlocked", new boolean[5]);
            set("countryUnlocked", new boolean[4]);
            set("topScores", new Vector());
            set("trophyLists", new Vector[] {new Vector(), new Vector(), new Vector(), new Vector()});
            // Going back to 2 makes the game thread replay its start over the wiped state.
            GameStateMachine.currentState = 2;
        }
        GameDriver.waitState(32); // the sound prompt: no language picker, the language was kept
        assertEquals(0, Platform.languageIndex);
        assertEquals("1400 less the 500 of the skill", 900, Platform.getMoney());
        assertTrue(Platform.isGearOwned(2));
        assertEquals(1, Platform.getSkillLevel(1));
        assertTrue(Platform.hasAchievement(4));
        assertTrue(HuntGame.isAreaUnlocked(0) && HuntGame.isAreaUnlocked(4));
        assertTrue(HuntGame.isCountryUnlocked(3));
        assertEquals(7, HuntGame.stats[0]);
        assertEquals(1234, HuntGame.getTopScores()[0]);
        HuntRecord kept = HuntGame.getTrophies(2)[0];
        assertEquals(310, kept.weight);
        assertEquals(110, kept.totalPoints);
        // Only species 2 was given a trophy, so a list that was never filled comes back as null.
        assertNull(HuntGame.getTrophies(1));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        GameDriver.choose(SAFARI);
        GameDriver.waitState(51);
        assertTrue("the saved game can be continued", ChoiceDialog.indexOf(Platform.getString(CONTINUE)) >= 0);
        // Gear 3 was never bought, so the reload did not mark every gear as owned.
        assertFalse(Platform.isGearOwned(3));
    }

    private static void call(String name, Class type, Object arg) throws Exception {
        // A null type selects the no-argument overload and an empty argument array.
        Method m = type == null ? HuntGame.class.getDeclaredMethod(name) : HuntGame.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        m.invoke(null, type == null ? new Object[0] : new Object[] {arg});
    }

    private static void set(String name, Object value) throws Exception {
        Field f = HuntGame.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
