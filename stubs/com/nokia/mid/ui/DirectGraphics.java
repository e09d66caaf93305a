/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It holds only
 * what the game calls: drawImage, where manipulation 8192 (FLIP_HORIZONTAL) draws the image
 * mirrored through MIDP's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    private final Graphics graphics;

    DirectGraphics(final Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(final Image image, final int x, final int y, final int anchor, final int manipulation) {
        // Only horizontal flip is honoured here. Nokia's DirectGraphics also flips vertically and
        // rotates.
        final int transform = (manipulation & 8192) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
