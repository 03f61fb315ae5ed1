import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the platform layer that every job rests on: records, fixed point, text, stage-map reading. */
public class PlatformRulesTest {
    @BeforeClass
    public static void boot() {
        GameDriver.boot(null);
    }

    @Test
    public void missingRecordReadsAsNullAndWrittenOneComesBack() {
        assertNull(Platform.readRecord(3));
        Platform.writeRecord(3, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, Platform.readRecord(3));
        Platform.deleteRecord(3);
        assertNull(Platform.readRecord(3));
    }

    @Test
    public void fixedPointHasTenFractionBits() {
        // the scope's 1.5 zoom (1536) and the heading maths rest on these
        assertEquals(4, Platform.fromFixed(Platform.fixedMul(Platform.toFixed(3), 1536)));
        // 1024 * 1024 / 4096 = 256, which is 0.25.
        assertEquals(256, Platform.fixedDiv(Platform.toFixed(1), Platform.toFixed(4)));
        assertEquals(0, Platform.sinOf(180));
        // Angles are in degrees, and results are fixed point: cos 180 is -1.0, or -1024.
        assertEquals(-1024, Platform.cosOf(180));
        for (int i = 0; i < 100; i++) {
            int r = Platform.randomInt(-3, 2);
            // The lower bound is inclusive and the upper bound exclusive.
            assertTrue(r >= -3 && r < 2);
        }
    }

    @Test
    public void textRules() {
        // %0s and %1s take the arguments by index.
        assertEquals("a x b y", Platform.format("a %0s b %1s", new String[] {"x", "y"}));
        assertFalse(Platform.parseFlag(null));
        assertTrue(Platform.parseFlag("true") && Platform.parseFlag("1") && !Platform.parseFlag("0"));
        assertArrayEquals(new String[] {"-1", "35"}, Platform.splitTokens("-1 35", ' '));
        // A value that is not in the array gives a negative result.
        assertTrue(Platform.binarySearch(new int[] {3, 5, 9}, 4, 2) < 0);
        assertEquals(2, Platform.binarySearch(new int[] {3, 5, 9}, 9, 2));
        assertEquals("", Platform.getString(0));
        // a line broken at the space before the last word is as wide as its own text
        BitmapFont font = GameStateMachine.font;
        // The width of "aaaa bb" forces the break after "aaaa". Entry 2 holds that line's
        // character count and entry 3 its width, without the trailing space.
        char[][] lines = font.wrapText("aaaa bbbb", font.stringWidth("aaaa bb"));
        assertEquals(4, lines[2][0]);
        assertEquals(font.stringWidth("aaaa"), lines[3][0]);
    }

    @Test
    public void tasksStartedTogetherEachRunTheirOwn() {
        // tasks 1 and 5 do nothing: each thread clears its own slot when it ends
        DEER5.startTask(1, null);
        DEER5.startTask(5, null);
        GameDriver.sleep(500);
        // Each thread clears its own slot in threads when it ends.
        assertNull(GameEngine.threads[1]);
        assertNull(GameEngine.threads[5]);
    }

    @Test
    public void byteReaderReadsSignedBigEndianUntilTheEnd() {
        ByteReader r = new ByteReader(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) 0x80});
        // 0xFFFE read as a signed short is -2; the signed byte 0x80 is -128.
        assertEquals(-2, r.readShort());
        assertFalse(r.atEnd());
        assertEquals(-128, r.readByte());
        assertTrue(r.atEnd());
        // an area with no map (id 0) has no tiles
        assertTrue(new ByteReader(Platform.openResource(0)).atEnd());
    }
}
