/*
 * Checks that a named record buffer keeps typed values in a byte array, stores it under a numbered
 * record and gives the values back in the order they were written. It also checks that a new
 * buffer opened on the same name marks as valid only the slots that hold data. Every test writes
 * with beginWrite, then the writes, then saveRecord, and reads with loadRecord, then the reads.
 * All tests share one game, started on the memory store before the first test and stopped after
 * the last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordBufferTest
{
    private static GameCanvas canvas;

    /**
     * Record stores need a running MIDlet; the game's start on the memory store brings one up.
     */
    @BeforeClass
    public static void startEmulator() throws Exception {
        canvas = GameCanvasTest.startGame("memory");
    }

    @AfterClass
    public static void stopGame() throws Exception {
        GameCanvasTest.stopLoop(canvas);
    }

    @Test
    public void roundTripsEachValueType() {
        final RecordBuffer buffer = new RecordBuffer("values");
        buffer.beginWrite();
        buffer.writeByte((byte)-5);
        buffer.writeInt(0x01020304);
        buffer.writeInt(-2);
        buffer.writeBoolean(true);
        buffer.writeBoolean(false);
        // The string ends in a character outside ASCII, so it checks that readString gives back
        // more than single-byte text.
        buffer.writeString("Hi \u0416");
        buffer.saveRecord(1);
        buffer.loadRecord(1);
        assertEquals(-5, buffer.readByte());
        assertEquals(0x01020304, buffer.readInt());
        assertEquals(-2, buffer.readInt());
        assertTrue(buffer.readBoolean());
        assertFalse(buffer.readBoolean());
        assertEquals("Hi \u0416", buffer.readString());
    }

    @Test
    public void growsPastOneHundredBytes() {
        final RecordBuffer buffer = new RecordBuffer("growth");
        buffer.beginWrite();
        for (int i = 0; i < 60; ++i) {
            buffer.writeInt(i * 1000);
        }
        buffer.saveRecord(2);
        buffer.loadRecord(2);
        // Sixty ints of four bytes each make 240 bytes, and after loading the array length equals
        // that exactly rather than some larger capacity.
        assertEquals(240, buffer.buffer.length);
        for (int i = 0; i < 60; ++i) {
            assertEquals(i * 1000, buffer.readInt());
        }
    }

    @Test
    public void onlySlotsHoldingDataAreValidWhenOpenedAgain() {
        final RecordBuffer first = new RecordBuffer("slots");
        // Index 0 of slotValid answers for record 1, so the slots are zero-based while record
        // numbers start at 1.
        assertFalse(first.slotValid[0]);
        assertFalse(first.slotValid[1]);
        first.beginWrite();
        first.writeString("BD");
        first.saveRecord(1);
        final RecordBuffer again = new RecordBuffer("slots");
        assertTrue(again.slotValid[0]);
        assertFalse(again.slotValid[1]);
    }
}
