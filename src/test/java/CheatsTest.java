import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18: with Glu-Cheats-Enable, the key code typed on the about screen unlocks areas and grants money. */
public class CheatsTest {
    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            GameDriver.press(keys.charAt(i));
        }
    }

    @Test
    public void cheatCodeGrantsUnlocksAndMoney() {
        // This jad sets Glu-Cheats-Enable, which the key code needs.
        GameDriver.boot("src/test/resources/cheats.jad");
        GameDriver.choose(570360220);
        GameDriver.waitState(25);
        GameDriver.choose(570360240);
        GameDriver.waitState(28);
        int money = Platform.getMoney();

        // a wrong key restarts the sequence: nothing is granted
        type("2564" + "9" + "66672");
        assertFalse(HuntGame.cheatEntered);
        assertEquals(money, Platform.getMoney());
        assertFalse(HuntGame.isAreaUnlocked(0));
        // Without the code, 1 unlocks nothing.
        GameDriver.press('1');
        assertFalse(HuntGame.isCountryUnlocked(0));

        // a wrong key that is the first key counts as step one
        type("25" + "256466672");
        assertTrue(HuntGame.cheatEntered);
        money = Platform.getMoney();
        GameDriver.press('2');
        assertEquals(money + 500000, Platform.getMoney());
        GameDriver.press('1');
        for (int i = 0; i < 5; i++) {
            assertTrue(HuntGame.isAreaUnlocked(i));
        }
        for (int i = 0; i < 4; i++) {
            assertTrue(HuntGame.isCountryUnlocked(i));
        }
        GameDriver.press('4');
        assertTrue(HuntGame.revealTargets);
    }
}
