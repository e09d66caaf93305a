/*
 * Abstract base for moving game objects. It holds the shared position, motion, life, animation and
 * timer fields. Each frame goes through tick, which advances a wrapping tick counter and then
 * calls the subclass update, and through render, which calls the subclass paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Mover
{
    /**
     * Positions and sizes are in hundredths of a pixel, and subclasses divide by 100 for screen
     * pixels, so 2200 spans one 22-pixel tile.
     */
    public int pixelX, pixelY;
    public int width, height;
    public int stage;
    public int stepX, stepY;
    public int speedX, speedY;
    public int gravity;
    public int life, maxLife;
    public int spawnDelay;
    public int state;
    public int ticks;
    public int animState;
    public int frameTimer;
    public int frameIndex;
    public int spriteId;
    public int frameNo;
    public int drawWidth = 0;
    public int screenX = 0;
    public int screenY = 0;
    public int flip;
    public boolean triggered;
    public int timer;
    public int timerLimit;
    
    public Mover(final GameCanvas world, final int pixelX, final int pixelY, final int width, final int height, final int stage) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.width = width;
        this.height = height;
        this.stage = stage;
        this.stepX = 0;
        this.stepY = 0;
        this.speedX = 0;
        this.speedY = 0;
        this.life = (this.maxLife = 0);
        this.spawnDelay = 0;
        this.gravity = 0;
        this.animState = 0;
        // Starts at -1 so that the first animation update raises it to 0 on frame zero.
        this.frameTimer = -1;
        this.frameIndex = 0;
        this.spriteId = 0;
        this.frameNo = 0;
        this.state = 0;
        this.ticks = 0;
        this.flip = 0;
        this.triggered = false;
        this.timer = 0;
        this.timerLimit = 0;
    }
    
    public abstract void updateState();
    
    public abstract void update();
    
    public abstract void paint(final Graphics graphics);
    
    public abstract boolean isVisible();
    
    public abstract boolean isDead();
    
    public abstract boolean isFallenOut();
    
    public final void tick() {
        // Keeps ticks within 0 to 5000: reaching 5001 resets it to 0.
        if (++this.ticks > 5000) {
            this.ticks = 0;
        }
        this.update();
    }
    
    public final void render(final Graphics g) {
        this.paint(g);
    }
}
