/*
 * Drives the real MIDlet on MicroEmulator's headless device and checks GameCanvas, Walker and
 * Wanderer through it. Most tests start the game, stop its loop, and then call update and paint
 * themselves on a hand-built map, so results do not hang on thread timing. Key tests go through
 * the device's key queue instead. The memory store starts empty on each start, while the file
 * store persists between starts. pixel turns a tile into a mover's start position the way
 * loadLevel does, and stopGame ends the loop after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Container.GameMidlet;

public class GameCanvasTest
{
    /**
     * Each test sets this so that stopGame can end that test's loop.
     */
    private GameCanvas canvas;

    /**
     * Starts the MIDlet on MicroEmulator's headless device, as the emulator does, and waits until
     * its canvas is shown.
     */
    static GameCanvas startGame(final String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Container.GameMidlet"});
        // Polls for up to 500 × 10 ms, five seconds, until the game's canvas is the current
        // displayable.
        final GameCanvas canvas = ((GameMidlet)MIDletBridge.getMIDletAccess().midlet).gameCanvas;
        for (int i = 0; i < 500 && display().getCurrent() != canvas; ++i) {
            Thread.sleep(10);
        }
        assertSame(canvas, display().getCurrent());
        return canvas;
    }

    /**
     * Starts with a fresh store, types the name "A" and confirms it, so that play begins.
     */
    static GameCanvas startPlaying() throws Exception {
        final GameCanvas canvas = startGame("memory");
        hold(Canvas.KEY_NUM2);
        hold(-7);
        // The confirm takes effect only at the loop's next update, so this polls for up to a
        // second.
        for (int i = 0; i < 100 && !canvas.aiEnabled; ++i) {
            Thread.sleep(10);
        }
        assertTrue(canvas.aiEnabled);
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Presses and releases a key on the device and waits until the canvas has handled both.
     */
    static void press(final int keyCode) throws Exception {
        final DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        final CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs in order with the event stream, so once it has run both key events
        // have been delivered.
        display.getDisplay().callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
    }

    /**
     * Holds a key down for a few updates of the running loop, as a person does.
     */
    static void hold(final int keyCode) throws Exception {
        final DisplayAccess display = display();
        display.keyPressed(keyCode);
        // 150 ms spans about three 50 ms updates, so update sees the press before the release
        // clears it.
        Thread.sleep(150);
        display.keyReleased(keyCode);
    }

    /**
     * Ends the update thread so that a test runs the updates itself.
     */
    static void stopLoop(final GameCanvas canvas) throws Exception {
        canvas.stop();
        // Long enough for the loop's 50 ms sleep to end and the thread to find running false.
        Thread.sleep(150);
    }

    /**
     * The sum only rises while something calls update.
     */
    private static int ticks(final GameCanvas canvas) {
        int sum = 0;
        for (int i = 0; i < canvas.enemies.size(); ++i) {
            sum += ((Mover)canvas.enemies.elementAt(i)).ticks;
        }
        return sum;
    }

    /**
     * Replaces the level with rows of tile codes ('0' to '3'), with no enemies and the player on
     * the given tile.
     */
    private void setMap(final int playerX, final int playerY, final String... rows) {
        // Writes the static grids directly, bypassing loadLevel, so no spawn codes are read and
        // both grids start equal.
        GameCanvas.mapWidth = rows[0].length();
        GameCanvas.mapHeight = rows.length;
        GameCanvas.tiles = new byte[GameCanvas.mapWidth][GameCanvas.mapHeight];
        GameCanvas.level = new byte[GameCanvas.mapWidth][GameCanvas.mapHeight];
        for (int y = 0; y < rows.length; ++y) {
            for (int x = 0; x < GameCanvas.mapWidth; ++x) {
                GameCanvas.tiles[x][y] = GameCanvas.level[x][y] = (byte)(rows[y].charAt(x) - '0');
            }
        }
        this.canvas.enemies.removeAllElements();
        this.canvas.playerX = playerX;
        this.canvas.playerY = playerY;
    }

    private Mover add(final Mover enemy) {
        this.canvas.enemies.addElement(enemy);
        return enemy;
    }

    /**
     * Tile 3 gives (66 + 11) × 100 - 800 = 6900.
     */
    private static int pixel(final int tile) {
        return (tile * 22 + 11) * 100 - 800;
    }

    /**
     * Checked after every update: any cell the search marked must have been put back.
     */
    private static void assertTilesMatchLevel() {
        for (int x = 0; x < GameCanvas.mapWidth; ++x) {
            for (int y = 0; y < GameCanvas.mapHeight; ++y) {
                assertEquals("cell " + x + "," + y, GameCanvas.level[x][y], GameCanvas.tiles[x][y]);
            }
        }
    }

    @After
    public void stopGame() throws Exception {
        // Null when a test failed before starting the game.
        if (this.canvas != null) {
            stopLoop(this.canvas);
        }
    }

    @Test
    public void startLoadsTheLevelRunsTheLoopAndDrawsTheMap() throws Exception {
        this.canvas = startPlaying();
        stopLoop(this.canvas);
        // Ticks grow only while the loop ran, so a positive sum shows that start launched it.
        assertTrue(ticks(this.canvas) > 0);
        assertEquals(12, GameCanvas.mapWidth);
        assertEquals(36, GameCanvas.mapHeight);
        assertEquals(6, this.canvas.playerX);
        assertEquals(4, this.canvas.playerY);
        assertEquals(2, GameCanvas.level[6][4]);
        assertTrue(BitmapFont.alphabet[0].startsWith("0123456789ABC"));
        assertTrue(this.canvas.enemies.elementAt(0) instanceof Walker);
        assertTrue(this.canvas.enemies.elementAt(2) instanceof Wanderer);
        final Image screen = Image.createImage(128, 160);
        this.canvas.paint(screen.getGraphics());
        assertEquals(0x80c0ff, rgb(screen, 0, 0));
        // +10 lands inside the player's square, which covers pixels 3 to 18 of its tile.
        assertEquals(0xffff00, rgb(screen, 6 * 22 + 10 - GameCanvas.cameraX, 4 * 22 + 10 - GameCanvas.cameraY));
    }

    @Test
    public void rightSoftKeyQuitsAndStopsTheLoop() throws Exception {
        this.canvas = startPlaying();
        final Object midlet = MIDletBridge.getMIDletAccess().midlet;
        display().keyPressed(-7);
        // -7 during play ends the MIDlet, which the bridge shows by replacing its midlet.
        for (int i = 0; i < 500 && MIDletBridge.getMIDletAccess().midlet == midlet; ++i) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertNotSame(midlet, MIDletBridge.getMIDletAccess().midlet);
        final int before = ticks(this.canvas);
        Thread.sleep(200);
        // An unchanged tick sum 200 ms later shows the loop thread has ended.
        assertEquals(before, ticks(this.canvas));
    }

    @Test
    public void walkerFallsAndLandsOnEarth() throws Exception {
        // The world waits during name entry, so the Walker only falls.
        this.canvas = startGame("memory");
        stopLoop(this.canvas);
        // The level's first Walker starts in the sky at (2, 1), above the earth of row 3.
        final Walker walker = (Walker)this.canvas.enemies.elementAt(0);
        for (int i = 0; i < 20; ++i) {
            this.canvas.update();
        }
        assertEquals(0, walker.speedY);
        assertEquals(2, walker.tileY);
        // 3 × 2200 - 1 is the last hundredth above row 3, so the Walker rests on the earth's top
        // edge.
        assertEquals(3 * 2200 - 1, walker.pixelY + walker.height);
    }

    @Test
    public void walkerDigsTowardsATunnelAndTheSearchLeavesTilesAsFound() throws Exception {
        this.canvas = startPlaying();
        stopLoop(this.canvas);
        // A Walker dropped on (3, 1) falls onto the earth at (3, 2), above a tunnel row.
        this.setMap(6, 4, "3000003", "3000003", "3331333", "3222223", "3333333");
        final Walker walker = (Walker)this.add(new Walker(this.canvas, pixel(3), pixel(1), 1600, 1600, 0));
        // Stops as soon as (3, 2) has been dug, with at most 60 updates.
        for (int i = 0; i < 60 && GameCanvas.level[3][2] == 1; ++i) {
            this.canvas.update();
            assertTilesMatchLevel();
        }
        assertEquals(2, GameCanvas.level[3][2]);
        assertEquals(2, walker.tileY);
    }

    @Test
    public void pickTargetFindsAReachableSecondCandidate() throws Exception {
        this.canvas = startPlaying();
        stopLoop(this.canvas);
        // (1, 2) comes first and is walled in by rock; (5, 2) is next to the mover.
        final String[] rows = {"333333333", "333303333", "323302333", "333333333", "333333333", "333333333"};
        this.setMap(8, 5, rows);
        final Walker walker = (Walker)this.add(new Walker(this.canvas, pixel(4), pixel(2), 1600, 1600, 0));
        // -1 means no target has been picked yet.
        for (int i = 0; i < 30 && walker.targetX == -1; ++i) {
            this.canvas.update();
        }
        assertEquals(5, walker.targetX);
        assertEquals(2, walker.targetY);
        // Setting the map again also removes the Walker, so the Wanderer searches alone.
        this.setMap(8, 5, rows);
        final Wanderer wanderer = (Wanderer)this.add(new Wanderer(this.canvas, pixel(4), pixel(2), 1600, 1600, 0));
        for (int i = 0; i < 30 && wanderer.targetX == -1; ++i) {
            this.canvas.update();
        }
        assertEquals(5, wanderer.targetX);
        assertEquals(2, wanderer.targetY);
    }

    @Test
    public void pickTargetChoosesAmongTheCandidatesAtRandom() throws Exception {
        this.canvas = startPlaying();
        stopLoop(this.canvas);
        // Each tunnel cell of row 2 can be reached; (2, 2) comes first in both lists.
        final String[] rows = {"333333333", "333303333", "332222233", "333333333", "333333333"};
        boolean walkerElsewhere = false;
        boolean wandererElsewhere = false;
        // Thirty fresh starts make it unlikely that a random choice lands on (2, 2) every time.
        for (int trial = 0; trial < 30; ++trial) {
            this.setMap(8, 4, rows);
            final Walker walker = (Walker)this.add(new Walker(this.canvas, pixel(4), pixel(2), 1600, 1600, 0));
            final Wanderer wanderer = (Wanderer)this.add(new Wanderer(this.canvas, pixel(4), pixel(2), 1600, 1600, 0));
            for (int i = 0; i < 30 && (walker.targetX == -1 || wanderer.targetX == -1); ++i) {
                this.canvas.update();
            }
            walkerElsewhere |= walker.targetX != 2;
            wandererElsewhere |= wanderer.targetX != 2;
        }
        assertTrue(walkerElsewhere);
        assertTrue(wandererElsewhere);
    }

    @Test
    public void enemiesNextToThePlayerAttackThenPause() throws Exception {
        this.canvas = startPlaying();
        stopLoop(this.canvas);
        // The Wanderer's first step up takes it onto the player's tile.
        this.setMap(2, 3, "33333", "30003", "30003", "30003", "33033", "33333");
        // The Walker at (1, 3) is already beside the player at (2, 3).
        final Mover walker = this.add(new Walker(this.canvas, pixel(1), pixel(3), 1600, 1600, 0));
        final Mover wanderer = this.add(new Wanderer(this.canvas, pixel(2), pixel(4), 1600, 1600, 0));
        this.canvas.update();
        assertEquals(8, walker.state);
        assertEquals(8, wanderer.state);
        // Up to 40 updates for both attacks to run and set triggered.
        for (int i = 0; i < 40 && !(walker.triggered && wanderer.triggered); ++i) {
            this.canvas.update();
        }
        assertTrue(walker.triggered);
        assertTrue(wanderer.triggered);
        assertTrue(walker.state != 8);
        assertTrue(wanderer.state != 8);
    }

    @Test
    public void enemiesDieAtZeroLifeAndPlayTheirDeathRows() throws Exception {
        this.canvas = startGame("memory");
        stopLoop(this.canvas);
        // The player at (1, 1) is too far from both enemies for an attack to start.
        this.setMap(1, 1, "3333333", "3000003", "3000003", "3333333");
        final Mover walker = this.add(new Walker(this.canvas, pixel(4), pixel(2), 1600, 1600, 0));
        final Mover wanderer = this.add(new Wanderer(this.canvas, pixel(5), pixel(2), 1600, 1600, 0));
        walker.life = 0;
        wanderer.life = 0;
        for (int i = 0; i < 30; ++i) {
            this.canvas.update();
            assertEquals(10, walker.state);
            assertEquals(10, wanderer.state);
            // Row 11 of walkerAnims and row 14 of wandererAnims, held on every update.
            assertEquals(11, walker.animState);
            assertEquals(14, wanderer.animState);
        }
    }

    @Test
    public void enemiesDrawOneFrameMirroredOrNot() throws Exception {
        this.canvas = startGame("memory");
        stopLoop(this.canvas);
        // Sky over a floor of rock, with the player in the top-right corner.
        this.setMap(6, 0, "0000000", "0000000", "0000000", "0000000", "0000000", "0000000", "0000000", "3333333");
        // An attack while stepping left plays a mirrored row; falling does not.
        final Mover attacking = this.add(new Walker(this.canvas, pixel(3), pixel(0), 1600, 1600, 0));
        final Mover falling = this.add(new Walker(this.canvas, pixel(5), pixel(0), 1600, 1600, 0));
        // A Wanderer stepping left plays a mirrored row too.
        final Mover wanderer = this.add(new Wanderer(this.canvas, pixel(4), pixel(4), 1600, 1600, 0));
        attacking.stepX = -1;
        attacking.state = 8;
        attacking.updateState();
        wanderer.stepX = -1;
        wanderer.stepY = 0;
        wanderer.updateState();
        this.canvas.update();
        // 8192 is DirectGraphics.FLIP_HORIZONTAL.
        assertEquals(8192, attacking.flip);
        assertEquals(0, falling.flip);
        assertEquals(8192, wanderer.flip);
        final Image screen = Image.createImage(128, 160);
        this.canvas.paint(screen.getGraphics());
        final int y = attacking.screenY - GameCanvas.cameraY + 8;
        // 8 pixels into the 16-pixel frame hits the placeholder's white.
        assertEquals(0xffffff, rgb(screen, attacking.screenX - GameCanvas.cameraX + 8, y));
        // The strip is clipped to one frame.
        assertEquals(0x80c0ff, rgb(screen, attacking.screenX - GameCanvas.cameraX + 20, y));
        assertEquals(0xffffff, rgb(screen, falling.screenX - GameCanvas.cameraX + 8, falling.screenY - GameCanvas.cameraY + 8));
        // Shifted down by offsetY, mirrored frames are still drawn; both points lie clear of the
        // name entry box.
        GameCanvas.offsetY = 20;
        this.canvas.paint(screen.getGraphics());
        GameCanvas.offsetY = 0;
        assertEquals(0xffffff, rgb(screen, attacking.screenX - GameCanvas.cameraX + 8, y + 20));
        assertEquals(0xffffff, rgb(screen, wanderer.screenX - GameCanvas.cameraX + 8, wanderer.screenY - GameCanvas.cameraY + 8 + 20));
    }

    @Test
    public void autoScrollDropsTheEnemiesLeftAboveTheView() throws Exception {
        this.canvas = startGame("memory");
        stopLoop(this.canvas);
        final int count = this.canvas.enemies.size();
        // Without autoScroll, the update puts the camera back on the player and no enemy is
        // dropped.
        GameCanvas.cameraY = 300;
        this.canvas.update();
        assertEquals(count, this.canvas.enemies.size());
        GameCanvas.autoScroll = true;
        GameCanvas.cameraY = 300;
        this.canvas.update();
        assertEquals(301, GameCanvas.cameraY);
        for (int i = 0; i < this.canvas.enemies.size(); ++i) {
            final Mover enemy = (Mover)this.canvas.enemies.elementAt(i);
            // Every enemy left has its bottom no more than a tile above the view's new top.
            assertTrue((enemy.pixelY + enemy.height) / 100 >= 301 - 22);
        }
        assertTrue(this.canvas.enemies.size() < count);
    }

    @Test
    public void wandererStartsWithAStepUpThatDigs() throws Exception {
        this.canvas = startGame("memory");
        stopLoop(this.canvas);
        this.canvas.update();
        // The level's first Wanderer starts at (2, 5), under the earth at (2, 4).
        assertEquals(2, GameCanvas.level[2][4]);
    }

    @Test
    public void playerMovesDigsStrikesAndTogglesAutoScroll() throws Exception {
        this.canvas = startPlaying();
        stopLoop(this.canvas);
        // On this device, -4 is right, -1 up, -3 left and -5 fire.
        press(-4);
        assertEquals(7, this.canvas.playerX);
        // (7, 3) above the player is still earth until the step up digs it.
        assertEquals(1, GameCanvas.level[7][3]);
        press(-1);
        assertEquals(3, this.canvas.playerY);
        assertEquals(2, GameCanvas.level[7][3]);
        // After six steps the player reaches x 1, and the rest of the presses meet rock.
        for (int i = 0; i < 8; ++i) {
            press(-3);
        }
        // Rock at x 0 stops the player; the view follows it to the map's left edge.
        assertEquals(1, this.canvas.playerX);
        this.canvas.update();
        assertEquals(0, GameCanvas.cameraX);
        final Mover wanderer = (Mover)this.canvas.enemies.elementAt(2);
        // Moves the level's first Wanderer, third in spawn order, beside the player at (1, 3).
        wanderer.pixelX = pixel(2);
        wanderer.pixelY = pixel(3);
        for (int i = 0; i < 5; ++i) {
            // Five strikes take its life to zero.
            press(-5);
        }
        assertEquals(0, wanderer.life);
        this.canvas.update();
        assertEquals(10, wanderer.state);
        press(Canvas.KEY_POUND);
        assertTrue(GameCanvas.autoScroll);
        final int cameraY = GameCanvas.cameraY;
        this.canvas.update();
        assertEquals(cameraY + 1, GameCanvas.cameraY);
        press(Canvas.KEY_POUND);
        assertFalse(GameCanvas.autoScroll);
    }

    @Test
    public void firstStartAsksForANameThatTheNextStartReadsBack() throws Exception {
        // Clears the emulator's file store so the first start finds no saved name.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        this.canvas = startGame("file");
        assertFalse(this.canvas.aiEnabled);
        final Image screen = Image.createImage(128, 160);
        this.canvas.paint(screen.getGraphics());
        // (6, 42) lies inside the black name box.
        assertEquals(0, rgb(screen, 6, 42));
        // Confirming while the name is still empty leaves entry open.
        hold(-7);
        Thread.sleep(100);
        assertFalse(this.canvas.aiEnabled);
        // These keys type "BD", and # then confirms it.
        hold(Canvas.KEY_NUM2);
        hold(Canvas.KEY_NUM2);
        hold(Canvas.KEY_NUM3);
        hold(Canvas.KEY_POUND);
        for (int i = 0; i < 100 && !this.canvas.aiEnabled; ++i) {
            Thread.sleep(10);
        }
        assertTrue(this.canvas.aiEnabled);
        final RecordBuffer save = new RecordBuffer("save");
        save.loadRecord(1);
        assertEquals("BD", save.readString());
        stopLoop(this.canvas);
        // The second start reads record 1 and skips name entry.
        this.canvas = startGame("file");
        assertTrue(this.canvas.aiEnabled);
        // The name's two blank 5-pixel glyphs are drawn white, centred at the top.
        this.canvas.paint(screen.getGraphics());
        // 60 and 68 lie either side of the centre, 64.
        assertEquals(0xffffff, rgb(screen, 60, 4));
        assertEquals(0xffffff, rgb(screen, 68, 4));
    }

    private static int rgb(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static void deleteTree(final File file) {
        final File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; ++i) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
