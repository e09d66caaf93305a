/*
 * Runs a tile-digging game on a MIDP canvas. The constructor makes blank sprite strips, reads the
 * font and level from a resource pack, and then either restores a saved name or opens name entry.
 * start launches a thread that calls update, repaint and serviceRepaints every 50 ms until stop
 * clears the flag. update, paint and both key handlers are synchronized on the canvas, so a key or
 * a frame never lands mid-tick. The map is shared through static grids: level holds the terrain as
 * dug, and tiles is the copy the path search marks and resetTile restores. Mover positions are in
 * hundredths of a pixel, 2200 to a tile.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import Container.GameMidlet;

/**
 * The game's screen and loop. Holds the tile map that Walker and Wanderer search and dig, the
 * player they hunt, the sprite tables their animations read and the camera. A tile is 22 pixels
 * and the screen is 128 by 160.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Pixel position of the view's top-left corner within the map. followPlayer clamps it so the
     * 128 by 160 view stays on the map, or holds it at 0 when the map is smaller than the screen.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * paint adds this to the screen y of every tile and of the player, which shifts the picture
     * without moving the camera.
     */
    public static int offsetY = 0;
    // Tile codes: 0 sky, 1 earth, 2 tunnel, 3 rock. findPath writes markers into tiles and puts
    // the cells back from level, which only digging changes.
    public static byte[][] tiles;
    /**
     * Only loadLevel and onTileEntered write this grid. paint colours tiles from it rather than
     * from tiles, so search markers never show on screen.
     */
    public static byte[][] level;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * This is static, so the constructor sets it back to false on every start. While it is on,
     * update scrolls the view instead of following the player.
     */
    public static boolean autoScroll;
    // Index 100 is read, never written, when findPath runs out of nodes.
    public static short[] pathX = new short[101];
    /**
     * These arrays run parallel to pathX: the entries at one index describe the same node.
     */
    public static short[] pathY = new short[101];
    public static short[] pathCost = new short[101];
    public static short[] pathDist = new short[101];
    public static int spriteKey;
    public static int spriteIndex;
    /**
     * Indexed by sprite id, like spriteImages. The constructor fills only the ids that appear in
     * spriteLists.
     */
    public static int[] spriteWidths = new int[160];
    public static int[] spriteHeights = new int[160];
    // Sprite ids of each stage in the order that scaleTable and frameOffsets follow: Walker's 140
    // to 151, then Wanderer's 152 to 159. Ids 142, 145, 148, 151, 153, 155, 157 and 159 are drawn
    // with the image of the id one lower.
    private static final int[][] spriteLists = {{140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159}};
    // Frames in each sprite's strip.
    public static int[][] scaleTable = {{2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
    // Every frame is anchored at its bottom centre.
    public static int[][][] frameOffsets = new int[1][20][];
    // Rows are a loop flag, then triples of sprite id, frame number and duration. Walker: walk
    // left and right, dig left, right and down, attack left, right and in place, fall, death
    // left, right and in place.
    public static int[][] walkerAnims = {
        {1, 142, 0, 3, 142, 1, 3}, {1, 141, 0, 3, 141, 1, 3},
        {1, 145, 0, 4, 145, 1, 4}, {1, 144, 0, 4, 144, 1, 4}, {1, 146, 0, 4, 146, 1, 4},
        {0, 148, 0, 3, 148, 1, 3, 148, 2, 3}, {0, 147, 0, 3, 147, 1, 3, 147, 2, 3}, {0, 149, 0, 3, 149, 1, 3, 149, 2, 3},
        {1, 143, 0, 2, 143, 1, 2},
        {1, 151, 0, 6, 151, 1, 6}, {1, 150, 0, 6, 150, 1, 6}, {1, 140, 0, 6, 140, 1, 6}};
    // Wanderer: walk left, right, up and down, dig the same four ways, attack the same four ways,
    // death the same four ways. Attack and death reuse the walk and dig strips.
    public static int[][] wandererAnims = {
        {1, 153, 0, 3, 153, 1, 3}, {1, 152, 0, 3, 152, 1, 3}, {1, 154, 0, 3, 154, 1, 3}, {1, 155, 0, 3, 155, 1, 3},
        {1, 157, 0, 4, 157, 1, 4}, {1, 156, 0, 4, 156, 1, 4}, {1, 158, 0, 4, 158, 1, 4}, {1, 159, 0, 4, 159, 1, 4},
        {0, 153, 1, 4, 153, 0, 4}, {0, 152, 1, 4, 152, 0, 4}, {0, 154, 1, 4, 154, 0, 4}, {0, 155, 1, 4, 155, 0, 4},
        {1, 157, 1, 6, 157, 0, 6}, {1, 156, 1, 6, 156, 0, 6}, {1, 158, 1, 6, 158, 0, 6}, {1, 159, 1, 6, 159, 0, 6}};
    /**
     * paint indexes this by tile code. loadLevel turns spawn codes above 3 into tunnel, so level
     * codes stay within the table.
     */
    private static final int[] tileColors = {0x80c0ff, 0x8b5a2b, 0x3a2410, 0x707070};
    private static final Random random = new Random();

    /**
     * False while name entry is open; set true once a name is read from the save or confirmed.
     */
    public boolean aiEnabled;
    public int maxStepSize;
    public Image[] spriteImages = new Image[160];
    /**
     * Fetched anew from each paint's Graphics, since each frame may draw on a different one.
     */
    public DirectGraphics spriteRenderer;
    /**
     * Tile coordinates, not pixels. They stay at (0, 0) if the level has no player code.
     */
    public int playerX;
    public int playerY;
    /**
     * Mover objects in spawn order. update ticks them in this order and removes them from the
     * back, so a removal never skips the next element.
     */
    public Vector enemies = new Vector();
    private final GameMidlet midlet;
    // Name entry: active until a name is confirmed, which slot 0 of the save keeps.
    private final TextInput nameInput = new TextInput(8, 1000, true);
    /**
     * The constructor checks slotValid[0] and reads record 1; update writes the confirmed name to
     * record 1.
     */
    private final RecordBuffer save;
    /**
     * Null until a name is read or confirmed. paint draws it only when name entry is closed, and
     * by the end of the constructor that means a name is set.
     */
    private String playerName;
    /**
     * The key thread writes it, and update clears it on every pass during entry, so a confirm
     * counts only for the update that follows it.
     */
    private boolean confirmPressed;
    /**
     * Volatile so that the loop thread sees a stop called from another thread at its next check.
     */
    private volatile boolean running;

    static {
        // Each of the 20 sprites gets its own array, all holding the same six values.
        for (int i = 0; i < frameOffsets[0].length; ++i) {
            frameOffsets[0][i] = new int[] {50, 100, 50, 100, 50, 100};
        }
    }

    public GameCanvas(final GameMidlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        // Placeholder art: a blank strip of 16-pixel frames for each sprite id.
        for (int i = 0; i < spriteLists[0].length; ++i) {
            final int id = spriteLists[0][i];
            // Strip width is 16 pixels per frame: id 147, at index 7 of the list, has 3 frames and
            // so is 48 by 16.
            spriteWidths[id] = 16 * scaleTable[0][i];
            spriteHeights[id] = 16;
            // A mutable MIDP image starts all white, so each placeholder frame draws as a white
            // block.
            this.spriteImages[id] = Image.createImage(spriteWidths[id], spriteHeights[id]);
        }
        this.maxStepSize = 400;
        autoScroll = false;
        // The pack holds the font's alphabet, glyph regions and glyph offsets, then the level.
        final ResourceReader reader = new ResourceReader();
        // The blocks must be read in the order the pack stores them: alphabet, regions, offsets,
        // then level.
        reader.open("/pack.dat", (byte)0, this.getClass());
        final byte[] alphabet = reader.readBlock();
        final byte[] regionBytes = reader.readBlock();
        final short[] regions = new short[regionBytes.length / 2];
        for (int i = 0; i < regions.length; ++i) {
            // Each region value is a big-endian 16-bit pair. The mask stops a low byte above 127
            // from sign-extending, so bytes 0x01 and 0xF0 give 496 rather than -16. An odd last
            // byte is dropped.
            regions[i] = (short)(regionBytes[2 * i] << 8 | regionBytes[2 * i + 1] & 0xff);
        }
        final byte[] offsets = reader.readBlock();
        // The glyph regions lie in 6-by-8 cells, 16 to a row, within the blank placeholder image.
        BitmapFont.loadFont(alphabet, regions, offsets, Image.createImage(96, 24), 0);
        // The level must load before followPlayer below, which needs the map size and the player's
        // tile.
        this.loadLevel(reader.readBlock());
        reader.close();
        // A saved name starts play at once; otherwise the world waits for one.
        this.save = new RecordBuffer("save");
        if (this.save.slotValid[0]) {
            this.save.loadRecord(1);
            this.playerName = this.save.readString();
            this.save.release();
            this.aiEnabled = true;
        }
        else {
            this.nameInput.active = true;
        }
        this.followPlayer();
    }

    /**
     * Level block: width, height, then the tile codes row by row. Codes 4, 5 and 6 place a
     * Walker, a Wanderer and the player, and their cells become tunnel.
     */
    private void loadLevel(final byte[] data) {
        mapWidth = data[0];
        mapHeight = data[1];
        tiles = new byte[mapWidth][mapHeight];
        level = new byte[mapWidth][mapHeight];
        for (int y = 0; y < mapHeight; ++y) {
            for (int x = 0; x < mapWidth; ++x) {
                // Tiles follow the two size bytes row by row: on a 12-wide map, tile (6, 4) is
                // byte 2 + 48 + 6 = 56.
                byte code = data[2 + y * mapWidth + x];
                // Movers are centred on their spawn tile, in hundredths of a pixel.
                final int pixelX = (x * 22 + 11) * 100 - 800;
                final int pixelY = (y * 22 + 11) * 100 - 800;
                if (code == 4) {
                    this.enemies.addElement(new Walker(this, pixelX, pixelY, 1600, 1600, 0));
                }
                else if (code == 5) {
                    this.enemies.addElement(new Wanderer(this, pixelX, pixelY, 1600, 1600, 0));
                }
                else if (code == 6) {
                    // If the level holds several player codes, the last one in row order wins.
                    this.playerX = x;
                    this.playerY = y;
                }
                if (code > 3) {
                    code = 2;
                }
                // Both grids start equal, so resetTile has nothing to undo before the first
                // search.
                tiles[x][y] = (level[x][y] = code);
            }
        }
    }

    public void start() {
        this.running = true;
        // Each start makes a new thread. stop only clears the flag, so the old thread ends after
        // it finishes its current sleep and tick.
        new Thread(this).start();
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        while (this.running) {
            this.update();
            this.repaint();
            // serviceRepaints blocks until paint has run, so each tick draws once and the next
            // update never begins mid-paint.
            this.serviceRepaints();
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Ticks every enemy, starts the attack of each living one that reaches the player, then moves
     * the view: down by a pixel while autoScroll is on, dropping the enemies left above it, or
     * after the player.
     */
    synchronized void update() {
        if (this.nameInput.active) {
            // The input is driven by the clock as well as by keys, and only while entry is open.
            this.nameInput.update(System.currentTimeMillis());
            // An empty name keeps the entry open.
            if (this.confirmPressed && !this.nameInput.isEmpty()) {
                this.playerName = this.nameInput.getString();
                this.save.beginWrite();
                this.save.writeString(this.playerName);
                this.save.saveRecord(1);
                this.nameInput.active = false;
                this.aiEnabled = true;
            }
            this.confirmPressed = false;
        }
        // Enemies tick during name entry too, so they still fall while the world waits.
        for (int i = 0; i < this.enemies.size(); ++i) {
            final Mover enemy = (Mover)this.enemies.elementAt(i);
            enemy.tick();
            // An enemy that is already attacking, or is flagged triggered, is left alone, so a
            // neighbour does not restart its attack on every tick.
            if (enemy.life > 0 && enemy.state != 8 && !enemy.triggered && this.isNearPlayer(enemy)) {
                enemy.state = 8;
                enemy.updateState();
            }
        }
        if (autoScroll) {
            // The scroll stops where the view's bottom meets the map's bottom: 36 rows give 36 ×
            // 22 - 160 = 632.
            if (cameraY < mapHeight * 22 - 160) {
                ++cameraY;
            }
            for (int i = this.enemies.size() - 1; i >= 0; --i) {
                if (((Mover)this.enemies.elementAt(i)).isFallenOut()) {
                    this.enemies.removeElementAt(i);
                }
            }
        }
        else {
            // Because the view follows the player on every tick, turning autoScroll off snaps it
            // back to the player.
            this.followPlayer();
        }
    }

    private void followPlayer() {
        // Puts the player's tile centre at the screen centre (64, 80), then clamps. Player (6, 4)
        // on a 12 by 36 map gives 6 × 22 + 11 - 64 = 79 for x, under the cap 12 × 22 - 128 = 136,
        // and 19 for y.
        cameraX = Math.max(0, Math.min(this.playerX * 22 + 11 - 64, mapWidth * 22 - 128));
        cameraY = Math.max(0, Math.min(this.playerY * 22 + 11 - 80, mapHeight * 22 - 160));
    }

    /**
     * True when the enemy's centre tile is the player's or one of its four neighbours.
     */
    private boolean isNearPlayer(final Mover enemy) {
        // The centre in hundredths is divided by 2200 per tile: pixelX 4700 with width 1600 gives
        // 5500 / 2200 = tile 2. The sum is the Manhattan distance, so diagonal tiles are out of
        // reach.
        final int x = (enemy.pixelX + enemy.width / 2) / 2200;
        final int y = (enemy.pixelY + enemy.height / 2) / 2200;
        return absValue(x - this.playerX) + absValue(y - this.playerY) <= 1;
    }

    /**
     * During name entry every key goes to the TextInput, and the right soft key or # confirms
     * at the next update, as TextInput does.
     */
    protected synchronized void keyPressed(final int keyCode) {
        if (this.nameInput.active) {
            this.nameInput.keyPressed(keyCode);
            if (keyCode == -7 || keyCode == KEY_POUND) {
                this.confirmPressed = true;
            }
            return;
        }
        // Outside name entry the same key quits, and # toggles scrolling instead of confirming.
        if (keyCode == -7) {
            this.midlet.quit();
            return;
        }
        if (keyCode == KEY_POUND) {
            autoScroll = !autoScroll;
            return;
        }
        // Keys with no game action, and GAME keys, fall through and do nothing.
        switch (this.getGameAction(keyCode)) {
            case UP: {
                this.movePlayer(0, -1);
                break;
            }
            case DOWN: {
                this.movePlayer(0, 1);
                break;
            }
            case LEFT: {
                this.movePlayer(-1, 0);
                break;
            }
            case RIGHT: {
                this.movePlayer(1, 0);
                break;
            }
            case FIRE: {
                // Every living enemy on or next to the player's tile loses one life.
                for (int i = 0; i < this.enemies.size(); ++i) {
                    final Mover enemy = (Mover)this.enemies.elementAt(i);
                    if (enemy.life > 0 && this.isNearPlayer(enemy)) {
                        // Only living enemies are struck, so life never drops below zero here.
                        --enemy.life;
                    }
                }
                break;
            }
        }
    }

    /**
     * A release before the next update drops the press, in the TextInput and here alike.
     */
    protected synchronized void keyReleased(final int keyCode) {
        this.nameInput.keyReleased(keyCode);
        if (keyCode == -7 || keyCode == KEY_POUND) {
            this.confirmPressed = false;
        }
    }

    /**
     * One tile, never off the map or into rock. Entering earth digs it.
     */
    private void movePlayer(final int dx, final int dy) {
        final int x = this.playerX + dx;
        final int y = this.playerY + dy;
        // The bounds are checked first because isSolid would otherwise index outside the grid.
        if (x < 0 || x > mapWidth - 1 || y < 0 || y > mapHeight - 1 || isSolid(x, y)) {
            return;
        }
        // Digging happens before the move. Sky and tunnel are entered as they are, and nothing
        // here makes the player fall.
        onTileEntered(x, y);
        this.playerX = x;
        this.playerY = y;
    }

    protected synchronized void paint(final Graphics g) {
        this.spriteRenderer = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, 128, 160);
        // Only the tiles the view touches are drawn: cameraX 79 gives columns 79 / 22 = 3 to 206 /
        // 22 = 9.
        for (int x = cameraX / 22; x <= (cameraX + 127) / 22 && x < mapWidth; ++x) {
            for (int y = cameraY / 22; y <= (cameraY + 159) / 22 && y < mapHeight; ++y) {
                g.setColor(tileColors[level[x][y]]);
                g.fillRect(x * 22 - cameraX, y * 22 - cameraY + offsetY, 22, 22);
            }
        }
        g.setColor(0xffff00);
        // A 16-pixel square, inset 3 pixels into its 22-pixel tile, stands for the player.
        g.fillRect(this.playerX * 22 + 3 - cameraX, this.playerY * 22 + 3 - cameraY + offsetY, 16, 16);
        for (int i = 0; i < this.enemies.size(); ++i) {
            final Mover enemy = (Mover)this.enemies.elementAt(i);
            if (enemy.isVisible()) {
                enemy.render(g);
            }
        }
        // The font draws through whatever Graphics it was last given, so it is set again on every
        // paint.
        BitmapFont.setGraphics(g);
        if (this.nameInput.active) {
            g.setColor(0);
            g.fillRect(4, 40, 120, 76);
            BitmapFont.setBox(8, 44, 112, 40);
            BitmapFont.drawWrappedString("ENTER YOUR NAME", 0, Graphics.HCENTER, true);
            this.nameInput.draw(g, 8, 96, 0);
        }
        else {
            // 64 is the middle of the 128-pixel width.
            BitmapFont.drawString(this.playerName, 64, 2, Graphics.HCENTER);
        }
    }

    public boolean isGoal(final int x, final int y) {
        return x == this.playerX && y == this.playerY;
    }

    public static int randomInt(final int n) {
        // Returns 0 to n - 1. Random.nextInt throws IllegalArgumentException when n is zero or
        // negative.
        return random.nextInt(n);
    }

    public static int absValue(final int n) {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        return (n < 0) ? -n : n;
    }

    /**
     * Rock: never entered, and the search never crosses it.
     */
    public static boolean isSolid(final int x, final int y) {
        // Like the other tile queries, this reads tiles, so a cell the search has marked answers
        // by its marker until resetTile restores it.
        return tiles[x][y] == 3;
    }

    /**
     * Sky and tunnel: crossed at full speed and fallen through.
     */
    public static boolean isGround(final int x, final int y) {
        return tiles[x][y] == 0 || tiles[x][y] == 2;
    }

    /**
     * The search's wall: rock, as for isSolid.
     */
    public static boolean isBlocked(final int x, final int y) {
        return isSolid(x, y);
    }

    /**
     * Tunnel cells, the ones enemies pick as targets.
     */
    public static boolean isFreeCell(final int x, final int y) {
        return tiles[x][y] == 2;
    }

    /**
     * Digs earth: the cell becomes tunnel in the map and in the level.
     */
    public static void onTileEntered(final int x, final int y) {
        // Tests level rather than tiles, so earth is dug even while the search has the cell
        // marked. Writing both grids keeps tiles in step.
        if (level[x][y] == 1) {
            tiles[x][y] = (level[x][y] = 2);
        }
    }

    public static void markPath(final byte value, final short x, final short y) {
        // Writes tiles only, leaving level as the copy that resetTile restores from.
        tiles[x][y] = value;
    }

    public static void resetTile(final int x, final int y) {
        tiles[x][y] = level[x][y];
    }

    public static int findSpriteIndex(final int stage, final int key) {
        // A linear search of the stage's list that returns -1 when the id is absent. Key 147 gives
        // 7, whose scaleTable entry is 3 frames.
        for (int i = 0; i < spriteLists[stage].length; ++i) {
            if (spriteLists[stage][i] == key) {
                return i;
            }
        }
        return -1;
    }
}
