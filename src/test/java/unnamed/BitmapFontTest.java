/*
 * Checks BitmapFont's parsing, measuring, anchoring and wrapping with a two-glyph font loaded into
 * slot 1. Drawn pixels are read back from a white 40 by 40 image, where black means ink. loadFont
 * runs once for the class, and restoreFont puts slot 0 back because the current font is shared
 * with the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest
{
    private static GameCanvas canvas;
    private Image target;

    /**
     * Images need MicroEmulator's device, which the game's start brings up. The test font is
     * "AB": 4-by-6 glyphs cut from a black image, space width 12, line height 8.
     */
    @BeforeClass
    public static void loadFont() throws Exception {
        canvas = GameCanvasTest.startGame("memory");
        // Stopping the loop keeps the game's paint from resetting BitmapFont's Graphics while a
        // test draws.
        GameCanvasTest.stopLoop(canvas);
        final Image image = Image.createImage(8, 6);
        // A new Graphics draws in black by default, so both glyphs come out solid black.
        image.getGraphics().fillRect(0, 0, 8, 6);
        final byte[] alphabet = {'A', 'B', 13, 10, '1', '2', 13};
        // Regions are x, y, width, height: A is the left 4 by 6 block and B the right one.
        BitmapFont.loadFont(alphabet, new short[] {0, 0, 4, 6, 4, 0, 4, 6}, new byte[] {6, 8, 0, 0, 0, 0}, image, 1);
        BitmapFont.setFont(1);
    }

    @AfterClass
    public static void restoreFont() {
        BitmapFont.setFont(0);
    }

    private Graphics clear() {
        // A new mutable image starts white, so no pixels from an earlier draw carry over.
        this.target = Image.createImage(40, 40);
        BitmapFont.setGraphics(this.target.getGraphics());
        return BitmapFont.graphics;
    }

    private boolean inked(final int x, final int y) {
        final int[] rgb = new int[1];
        this.target.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off before the colour is compared.
        return (rgb[0] & 0xffffff) == 0;
    }

    @Test
    public void parsesTheAlphabetAndSpaceWidthAndMeasures() {
        assertEquals("AB", BitmapFont.alphabet[1]);
        assertEquals(12, BitmapFont.spaceSize[1]);
        assertEquals(8, BitmapFont.getLineHeight());
        // Glyphs sit with no gap between them: A, space, B, A gives 4 + 12 + 4 + 4.
        assertEquals(4 + 12 + 4 + 4, BitmapFont.getWidth("A BA"));
    }

    @Test
    public void anchorsMoveTheString() {
        this.clear();
        // Anchored top-left, "AB" inks x 20 to 27 and y 10 to 15.
        BitmapFont.drawString("AB", 20, 10, Graphics.TOP | Graphics.LEFT);
        assertEquals(true, this.inked(20, 10) && this.inked(27, 15) && !this.inked(19, 10) && !this.inked(28, 10));
        this.clear();
        // Centring moves it back by half the 8-pixel width and half the 8-pixel line height, to x
        // 16 and y 6.
        BitmapFont.drawString("AB", 20, 10, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(true, this.inked(16, 6) && this.inked(23, 11) && !this.inked(15, 6) && !this.inked(16, 5));
        this.clear();
        // Anchored right and bottom, the string ends at x 19 and its line at y 9, so the ink spans
        // y 2 to 7.
        BitmapFont.drawString("AB", 20, 10, Graphics.RIGHT | Graphics.BOTTOM);
        assertEquals(true, this.inked(12, 2) && this.inked(19, 7) && !this.inked(20, 7) && !this.inked(19, 8));
    }

    @Test(timeout = 5000)
    public void wrapsAtSpacesOrCutsLongWordsAndCountsLines() {
        assertEquals(0, BitmapFont.getNumLines("", 20));
        assertEquals(1, BitmapFont.getNumLines("AB AB", 40));
        // "AB AB" is 8 + 12 + 8 = 28 wide, over 20, so it breaks at the space.
        assertEquals(2, BitmapFont.getNumLines("AB AB", 20));
        assertEquals(2, BitmapFont.getNumLines("AB\nAB", 40));
        // 10 pixels hold two 4-pixel glyphs, so six glyphs need three lines.
        assertEquals(3, BitmapFont.getNumLines("ABABAB", 10));
        // Narrower than one glyph: a glyph a line.
        assertEquals(2, BitmapFont.getNumLines("AB", 2));
        this.clear().setClip(0, 0, 40, 40);
        BitmapFont.setBox(0, 0, 20, 20);
        BitmapFont.drawWrappedString("AB AB AB", 0, 0, true);
        // Lines fall 8 pixels apart, so ink at y 0 and 8 but none at y 16 means only two lines fit
        // the 20-pixel box. x 8 is the space, which is not printed.
        assertEquals(true, this.inked(0, 0) && this.inked(0, 8) && !this.inked(0, 16) && !this.inked(8, 0));
        // The clip set before drawing is restored afterwards.
        assertEquals(0, BitmapFont.graphics.getClipX());
        assertEquals(40, BitmapFont.graphics.getClipWidth());
    }
}
