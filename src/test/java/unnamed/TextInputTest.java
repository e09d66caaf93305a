/*
 * Drives a multi-tap text input. Presses are queued by keyPressed and take effect only at
 * update(time). Pressing the same key again within the timeout steps through that key's letters
 * and then its digit. A different key, the timeout, or the confirm key commits the pending letter.
 * getString includes the pending letter, but isEmpty looks only at committed text, which is why
 * the first press gives "A" while the input still counts as empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TextInputTest
{
    private final TextInput input = new TextInput(8, 1000, true);

    /**
     * Pairs each press with an update at a given time, since a press that is released before an
     * update is dropped.
     */
    private void type(final int keyCode, final long time) {
        this.input.keyPressed(keyCode);
        this.input.update(time);
    }

    @Test
    public void sameKeyCyclesItsLettersAndTheTimeoutCommits() {
        this.input.active = true;
        this.type(Canvas.KEY_NUM2, 5000);
        assertEquals("A", this.input.getString());
        assertTrue(this.input.isEmpty());
        this.type(Canvas.KEY_NUM2, 5100);
        this.type(Canvas.KEY_NUM2, 5200);
        this.type(Canvas.KEY_NUM2, 5300);
        // Four presses of 2 within 100 ms step through A, B, C and then the digit 2, and the fifth
        // press wraps back to A.
        assertEquals("2", this.input.getString());
        this.type(Canvas.KEY_NUM2, 5400);
        assertEquals("A", this.input.getString());
        this.type(Canvas.KEY_NUM3, 5500);
        assertEquals("AD", this.input.getString());
        // At 6600 the pending D was last pressed 1100 ms earlier, past the 1000 ms timeout, so D
        // is committed and the next press of 3 starts a new D instead of moving on to E.
        this.input.update(6600);
        assertEquals("AD", this.input.getString());
        this.type(Canvas.KEY_NUM3, 6700);
        assertEquals("ADD", this.input.getString());
    }

    @Test
    public void releaseBeforeTheUpdateDropsThePress() {
        this.input.active = true;
        this.input.keyPressed(Canvas.KEY_NUM2);
        this.input.keyReleased(Canvas.KEY_NUM2);
        this.input.update(5000);
        assertEquals("", this.input.getString());
        // An inactive input ignores key presses.
        this.input.active = false;
        this.type(Canvas.KEY_NUM2, 6000);
        assertEquals("", this.input.getString());
    }

    @Test
    public void clearDropsThePendingLetterThenTheLastCommittedOne() {
        this.input.active = true;
        this.type(Canvas.KEY_NUM2, 5000);
        this.type(Canvas.KEY_NUM3, 5100);
        this.type(Canvas.KEY_STAR, 5200);
        assertEquals("A", this.input.getString());
        // With the pending letter already cleared by star, key code -6 removes the last committed
        // letter, A.
        this.type(-6, 5300);
        assertEquals("", this.input.getString());
        assertTrue(this.input.isEmpty());
    }

    @Test
    public void confirmCommitsWithinTheWindowAndEmptyStaysEmpty() {
        this.input.active = true;
        // Key code -7 with nothing typed leaves the input empty.
        this.type(-7, 5000);
        assertTrue(this.input.isEmpty());
        this.type(Canvas.KEY_NUM2, 6000);
        this.type(Canvas.KEY_POUND, 6100);
        assertEquals("A", this.input.getString());
        assertTrue(!this.input.isEmpty());
    }

    @Test
    public void lengthLimitHoldsTheText() {
        final TextInput short3 = new TextInput(3, 1000, true);
        short3.active = true;
        // Each key is pressed 1 ms after the last, and each new key commits the previous letter.
        // Only three letters fit, so the later keys are dropped.
        for (int key = Canvas.KEY_NUM2; key <= Canvas.KEY_NUM9; ++key) {
            short3.keyPressed(key);
            short3.update(5000 + key);
        }
        short3.update(9000);
        assertEquals("AD", short3.getString().substring(0, 2));
        assertEquals(3, short3.getString().length());
        // A length of 0 sets no limit.
        final TextInput unlimited = new TextInput(0, 1000, true);
        unlimited.active = true;
        unlimited.keyPressed(Canvas.KEY_NUM2);
        unlimited.update(5000);
        assertEquals("A", unlimited.getString());
    }
}
