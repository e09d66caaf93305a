/*
 * Abstract base for overlays drawn at a stored position and layer; render only delegates to the
 * subclass paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Overlay
{
    public int posX;
    public int posY;
    public int layer;
    
    public Overlay(final GameCanvas world, final int posX, final int posY, final int layer) {
        this.posX = posX;
        this.posY = posY;
        this.layer = layer;
    }
    
    public abstract void paint(final Graphics graphics);
    
    public final void render(final Graphics g) {
        this.paint(g);
    }
}
