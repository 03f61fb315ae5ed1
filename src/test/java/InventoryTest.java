/*
 * Buys weapons, gear and skill levels from the profile's lists on one booted MIDlet, and checks
 * both the rows each item screen offers and the money after each step. The tests run in name order
 * and pass the money on: the first spends all the money a fresh boot starts with, the second
 * relies on that empty purse, the third adds 2000 and the fourth sets the purse to exactly 7500.
 * Each test begins with open(), which backs out to the main menu first, so the screen the previous
 * test ended on does not matter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 8: profile inventory (55-57), item screens (68/70/72) and buying after a confirm (61-63). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InventoryTest {
    /**
     * String ids of the row and dialog texts, looked up through Platform.getString by choose and
     * in the row checks.
     */
    static final int BUY = 570360189, SKILL_UP = 570360322, INFO = 570360210, YES = 570360297, NO = 570360280;

    @BeforeClass
    public static void boot() {
        GameDriver.boot(null);
    }

    /** From the main menu to a list of the profile (54 -> 55/56/57). */
    static void open(int row, int state) {
        // Presses BACK, 150 ms apart, until the main menu shows, from whatever depth the previous
        // test left, such as 68, 70 or 72.
        while (GameStateMachine.currentState != 18) {
            GameDriver.press(GameDriver.BACK);
            GameDriver.sleep(150);
        }
        GameDriver.choose(570360388);
        GameDriver.waitState(54);
        GameDriver.choose(row);
        GameDriver.waitState(state);
    }

    /** The rows of the open menu. */
    static String[] rows() {
        try {
            // Reads the menu's rows from ChoiceDialog's static field by reflection, because the
            // tests check the whole list, such as its length, and not just the selected row.
            java.lang.reflect.Field f = ChoiceDialog.class.getDeclaredField("items");
            f.setAccessible(true);
            return (String[]) f.get(null);
        } catch (Exception e) {
            // Wrapping the reflection failure in an unchecked AssertionError means the method
            // needs no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_buysWeaponWithMoneyAfterConfirm() {
        open(570360255, 55);
        assertFalse(Platform.isWeaponOwned(2));
        GameDriver.choose(570360135);
        GameDriver.waitState(68);
        assertEquals(Platform.getString(BUY), rows()[0]);
        // FIRE on the buy row opens the confirm dialog (32); YES there returns to the item screen
        // (68) with the purchase made.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(32);
        GameDriver.choose(YES);
        GameDriver.waitState(68);
        assertTrue(Platform.isWeaponOwned(2));
        // No money is left, so this weapon cost the whole starting amount; the next test depends
        // on this 0.
        assertEquals(0, Platform.getMoney());
        // owned: only the info row is left
        assertEquals(1, rows().length);
        assertEquals(Platform.getString(INFO), rows()[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(69);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(68);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(55);
        // Leaving the screens charges nothing more.
        assertEquals(0, Platform.getMoney());
    }

    @Test
    public void b_unaffordableRowIsBulletedAndBuysNothing() {
        open(570360255, 55);
        GameDriver.choose(570360391);
        GameDriver.waitState(68);
        // With 0 money the buy row is wrapped in bullets.
        assertEquals("\u2022 " + Platform.getString(BUY) + " \u2022", rows()[0]);
        GameDriver.press(GameDriver.FIRE);
        // Uses a fixed sleep rather than waitState, because the state must stay at 68: no confirm
        // opens and nothing is bought.
        GameDriver.sleep(300);
        assertEquals(68, GameStateMachine.currentState);
        assertFalse(Platform.isWeaponOwned(3));
        assertEquals(0, Platform.getMoney());
    }

    @Test
    public void c_gearPricePaidOnceAndNoKeepsMoney() {
        // Starting from the 0 left by the earlier tests, this gives exactly 2000.
        Platform.addMoney(2000);
        open(570360162, 56);
        GameDriver.choose(570360302);
        GameDriver.waitState(70);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(32);
        // NO returns to the gear screen without buying.
        GameDriver.choose(NO);
        GameDriver.waitState(70);
        assertFalse(Platform.isGearOwned(2));
        assertEquals(2000, Platform.getMoney());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(32);
        GameDriver.choose(YES);
        GameDriver.waitState(70);
        assertTrue(Platform.isGearOwned(2));
        assertEquals(2000 - Platform.getGearCost(2), Platform.getMoney());
    }

    @Test
    public void d_skillStopsAtLevelFive() {
        // Adds the difference, so the purse holds exactly 7500 whatever the last test left.
        Platform.addMoney(7500 - Platform.getMoney());
        open(570360084, 57);
        GameDriver.choose(570360239);
        GameDriver.waitState(72);
        // OK on the skill's info screen buys nothing
        GameDriver.choose(INFO);
        GameDriver.waitState(73);
        GameDriver.press(GameDriver.FIRE, 2);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(72);
        assertEquals(0, Platform.getSkillLevel(2));
        assertEquals(7500, Platform.getMoney());
        // choose(INFO) left the selection on the info row; UP moves it back to row 0, the skill-up
        // row, which FIRE then buys.
        GameDriver.press(GameDriver.UP);
        for (int level = 1; level <= 5; level++) {
            assertEquals(Platform.getString(SKILL_UP), rows()[0]);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitState(32);
            GameDriver.choose(YES);
            GameDriver.waitState(72);
            assertEquals(level, Platform.getSkillLevel(2));
        }
        // 500 + 1000 + 1500 + 2000 + 2500, each level paid once
        assertEquals(0, Platform.getMoney());
        // At level five the cost reads -1 and the skill-up row is gone.
        assertEquals(-1, Platform.getSkillCost(2));
        assertEquals(1, rows().length);
        assertEquals(Platform.getString(INFO), rows()[0]);
        GameDriver.press(GameDriver.BACK);
        GameDriver.waitState(57);
        // the next skill costs 500 and there is no money left: bulleted, no confirm
        GameDriver.choose(570360274);
        GameDriver.waitState(72);
        assertEquals("\u2022 " + Platform.getString(SKILL_UP) + " \u2022", rows()[0]);
        GameDriver.press(GameDriver.FIRE);
        // As with the weapon, waiting in place shows that no confirm opened.
        GameDriver.sleep(300);
        assertEquals(72, GameStateMachine.currentState);
        assertEquals(0, Platform.getSkillLevel(3));
    }
}
