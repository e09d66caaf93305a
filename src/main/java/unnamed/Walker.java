/*
 * A tile-stepping creature that falls under gravity and walks one 22-pixel tile at a time. Each
 * update is skipped away from the camera. Otherwise it applies gravity and landing while no step
 * is in progress, and once resting with AI enabled, planMove chooses a step from a target found
 * through pickTarget and findPath, or at random. moveVertical and moveHorizontal spread that step
 * over pause updates and snap to the tile centre. updateState maps state, step and facing to an
 * animation row, which updateAnimation plays and turns into sprite, frame and screen position for
 * paint. findPath borrows GameCanvas.tiles and the shared path arrays and restores them before
 * returning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker extends Mover
{
    /**
     * Speeds are hundredths of a pixel per update; at 110, a pause of 20 covers 2200, which is one
     * tile.
     */
    public int speed;
    public int maxSpeed;
    public int slowSpeed;
    /**
     * Updates left in the current step, set to |2200 / speed| by planMove and counted down by the
     * move methods.
     */
    public int pause;
    public int tileX;
    public int tileY;
    /**
     * Candidate targets for pickTarget; 28 rows fit its window of 7 columns by 4 rows, and -1
     * marks an empty or rejected entry.
     */
    public short[][] candidates;
    public int targetX;
    public int targetY;
    /**
     * 1 right, 2 down, 3 left, 4 none; reset to 4 each update and set only for a step into a tile
     * where isGround is false.
     */
    public int facing;
    private final GameCanvas world;
    
    /**
     * Tile coordinates come from the box centre: pixelX 4400 with width 2000 gives (4400 + 1000) /
     * 22 / 100 = 2. Falling state 7 and the closing updateState and updateAnimation calls fill in
     * sprite and screen position, so the walker can be painted before its first update.
     */
    public Walker(final GameCanvas world, final int pixelX, final int pixelY, final int width, final int height, final int stage) {
        super(world, pixelX, pixelY, width, height, stage);
        this.world = world;
        this.candidates = new short[28][2];
        this.gravity = 137;
        this.life = (this.maxLife = 5);
        this.spawnDelay = 10;
        this.speed = 110;
        // Fall speed is capped at 1100; slowSpeed works out equal to speed, 10 * 110 / 10 = 110.
        this.maxSpeed = this.speed * 10;
        this.slowSpeed = 10 * this.speed / 10;
        this.pause = 0;
        this.tileX = (pixelX + width / 2) / 22 / 100;
        this.tileY = (pixelY + height / 2) / 22 / 100;
        this.clearCandidates();
        this.targetY = (this.targetX = -1);
        this.facing = 4;
        super.triggered = false;
        super.state = 7;
        super.timer = 0;
        super.timerLimit = 32;
        this.updateState();
        this.updateAnimation();
    }
    
    /**
     * The early return skips all work, animation included, while the box lies more than 44 pixels
     * (4400 hundredths) outside the 128 by 160 view at cameraX/cameraY, which are in pixels.
     * Gravity runs only between steps. Planning runs only while speedY is 0, which after
     * applyGravity means the walker has just landed. The vertical step advances before the
     * horizontal one.
     */
    public final void update() {
        // Only active while near the visible screen area
        if (super.pixelX + super.width <= GameCanvas.cameraX * 100 - 4400 || super.pixelX >= GameCanvas.cameraX * 100 + 12800 + 4400 || super.pixelY + super.height <= GameCanvas.cameraY * 100 - 4400 || super.pixelY >= GameCanvas.cameraY * 100 + 16000 + 4400) {
            return;
        }
        this.facing = 4;
        if (super.stepX == 0 && super.stepY == 0) {
            this.applyGravity();
        }
        if (!this.isInactive() && this.world.aiEnabled && super.speedY == 0) {
            // A remembered target is dropped once its tile no longer holds 2.
            if (this.targetX != -1 && this.targetY != -1 && GameCanvas.tiles[this.targetX][this.targetY] != 2) {
                this.targetX = -1;
                this.targetY = -1;
            }
            this.planMove();
        }
        if (!this.isInactive() && super.stepY != 0) {
            this.moveVertical();
        }
        if (!this.isInactive() && super.stepX != 0) {
            this.moveHorizontal();
        }
        this.updateAnimation();
        // triggered is set when a state-8 animation ends; it holds for timerLimit (32) updates,
        // then clears with timer back at 0.
        if (super.triggered && ++super.timer >= super.timerLimit) {
            super.timer = 0;
            super.triggered = false;
        }
    }
    
    /**
     * A walkerAnims row holds a loop flag at index 0, then triples of sprite id, frame number and
     * duration, so a row of length 10 has (10 - 1) / 3 = 3 frames. Because frameTimer restarts at
     * -1 and rises at the end, a frame of duration 2 shows for 3 updates.
     */
    private void updateAnimation() {
        if (super.frameTimer >= GameCanvas.walkerAnims[super.animState][super.frameIndex * 3 + 1 + 2]) {
            ++super.frameIndex;
            super.frameTimer = -1;
        }
        // Past the last frame, a row flagged 1 loops. Any other row ends and returns to state 1,
        // or to state 4 if a facing is set, first marking triggered if state 8 was playing.
        if (super.frameIndex >= (GameCanvas.walkerAnims[super.animState].length - 1) / 3) {
            if (GameCanvas.walkerAnims[super.animState][0] == 1) {
                super.frameIndex = 0;
                super.frameTimer = -1;
            }
            else {
                if (super.state == 8) {
                    super.triggered = true;
                }
                if (this.facing == 4) {
                    super.state = 1;
                }
                else {
                    super.state = 4;
                }
                this.updateState();
            }
        }
        super.spriteId = GameCanvas.walkerAnims[super.animState][super.frameIndex * 3 + 1 + 0];
        super.frameNo = GameCanvas.walkerAnims[super.animState][super.frameIndex * 3 + 1 + 1];
        // spriteIndex is looked up for the id before the remap below, while the image and its size
        // use the remapped id.
        GameCanvas.spriteKey = super.spriteId;
        GameCanvas.spriteIndex = GameCanvas.findSpriteIndex(super.stage, GameCanvas.spriteKey);
        // Ids 142, 145, 148 and 151 reuse the image one id lower, mirrored; flip code 2 becomes
        // 8192 for paint, and every other id gets 0.
        switch (super.spriteId) {
            case 142: {
                super.spriteId = 141;
                super.flip = 2;
                break;
            }
            case 145: {
                super.spriteId = 144;
                super.flip = 2;
                break;
            }
            case 148: {
                super.spriteId = 147;
                super.flip = 2;
                break;
            }
            case 151: {
                super.spriteId = 150;
                super.flip = 2;
                break;
            }
            default: {
                super.flip = 0;
                break;
            }
        }
        if (super.flip == 2) {
            super.flip = 8192;
        }
        else {
            super.flip = 0;
        }
        // Frames sit side by side in the image, each drawWidth wide. frameOffsets hold anchor
        // percentages: screenX is the centre pixel less that share of drawWidth, and screenY is
        // the bottom pixel less that share of the height. For example, centre 54, drawWidth 20 and
        // offset 50 give 44.
        super.drawWidth = GameCanvas.spriteWidths[super.spriteId] / GameCanvas.scaleTable[super.stage][GameCanvas.spriteIndex];
        super.screenX = (super.pixelX + super.width / 2) / 100 - super.drawWidth * GameCanvas.frameOffsets[super.stage][GameCanvas.spriteIndex][2 * super.frameNo + 0] / 100;
        super.screenY = (super.pixelY + super.height) / 100 - GameCanvas.spriteHeights[super.spriteId] * GameCanvas.frameOffsets[super.stage][GameCanvas.spriteIndex][2 * super.frameNo + 1] / 100;
        ++super.frameTimer;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // Plain frames are cut out with drawRegion. Mirrored frames clip to the frame rectangle
        // and draw the whole strip through spriteRenderer, shifted left by drawWidth * frameNo, so
        // only the current frame falls inside the clip. The clip is then reset to the full 128 by
        // 160 screen.
        if (super.flip == 0) {
            graphics.drawRegion(this.world.spriteImages[super.spriteId], super.drawWidth * super.frameNo, 0, super.drawWidth, GameCanvas.spriteHeights[super.spriteId], super.flip, super.screenX - GameCanvas.cameraX, super.screenY - GameCanvas.cameraY + GameCanvas.offsetY, 0);
        }
        else {
            graphics.setClip(super.screenX - GameCanvas.cameraX, super.screenY - GameCanvas.cameraY + GameCanvas.offsetY, super.drawWidth, GameCanvas.spriteHeights[super.spriteId]);
            this.world.spriteRenderer.drawImage(this.world.spriteImages[super.spriteId], super.screenX - super.drawWidth * super.frameNo - GameCanvas.cameraX, super.screenY - GameCanvas.cameraY + GameCanvas.offsetY, 0, super.flip);
            graphics.setClip(0, 0, 128, 160);
        }
        // updateAnimation refills frameNo on each update that is not skipped.
        super.frameNo = 0;
    }
    
    /**
     * Pixel test: the sprite rectangle must overlap the 128 by 160 view, widened by 2 pixels on
     * each side.
     */
    @Override
    public final boolean isVisible() {
        return super.screenX + super.drawWidth > GameCanvas.cameraX - 2 && super.screenY + GameCanvas.spriteHeights[super.spriteId] > GameCanvas.cameraY - 2 && super.screenX < GameCanvas.cameraX + 128 + 2 && super.screenY < GameCanvas.cameraY + 160 + 2;
    }
    
    /**
     * Acts only between steps. When pickTarget gives no step, a randomInt(100) below 66 picks left
     * or right, and anything else picks down. A step that would leave the map is turned back, and
     * a step down off the bottom row becomes sideways. The step is then checked and given a speed,
     * state and pause.
     */
    private void planMove() {
        if (super.stepX == 0 && super.stepY == 0) {
            if (!this.pickTarget()) {
                if (GameCanvas.randomInt(100) < 66) {
                    if (GameCanvas.randomInt(100) < 50) {
                        super.stepX = -1;
                        if (this.tileX + super.stepX < 0) {
                            super.stepX = 1;
                        }
                    }
                    else {
                        super.stepX = 1;
                        if (this.tileX + super.stepX > GameCanvas.mapWidth - 1) {
                            super.stepX = -1;
                        }
                    }
                    super.stepY = 0;
                }
                else {
                    super.stepY = 1;
                    super.stepX = 0;
                    if (this.tileY + super.stepY > GameCanvas.mapHeight - 1) {
                        if (GameCanvas.randomInt(100) < 50) {
                            super.stepX = -1;
                            if (this.tileX + super.stepX < 0) {
                                super.stepX = 1;
                            }
                        }
                        else {
                            super.stepX = 1;
                            if (this.tileX + super.stepX > GameCanvas.mapWidth - 1) {
                                super.stepX = -1;
                            }
                        }
                        super.stepY = 0;
                    }
                }
            }
            // A step into a tile where isSolid is true is cancelled and returns before
            // updateState. Where isGround holds, the walker moves at speed in state 1; otherwise
            // it moves at slowSpeed in state 4 with a facing. State 8 is never overwritten.
            if (super.stepX != 0 && this.tileX + super.stepX >= 0 && this.tileX + super.stepX <= GameCanvas.mapWidth - 1) {
                final int nextX = this.tileX + super.stepX;
                if (GameCanvas.isSolid(nextX, this.tileY)) {
                    super.stepX = 0;
                    super.speedX = 0;
                    this.pause = 0;
                    return;
                }
                if (GameCanvas.isGround(nextX, this.tileY)) {
                    super.speedX = super.stepX * this.speed;
                    if (super.state != 8) {
                        super.state = 1;
                    }
                }
                else {
                    super.speedX = super.stepX * this.slowSpeed;
                    if (super.state != 8) {
                        super.state = 4;
                    }
                    this.facing = ((super.speedX < 0) ? 3 : 1);
                }
                // Updates needed to cross one tile: |2200 / 110| = 20, and 20 * 110 = 2200
                // hundredths, or 22 pixels. stepX is ±1 here, so speedX is never 0.
                this.pause = GameCanvas.absValue(2200 / super.speedX);
            }
            // Only downward steps occur: random moves never go up, and findPath never searches
            // direction 0.
            if (super.stepY == 1 && this.tileY + super.stepY >= 0 && this.tileY + super.stepY <= GameCanvas.mapHeight - 1) {
                final int nextY = this.tileY + super.stepY;
                if (GameCanvas.isSolid(this.tileX, nextY)) {
                    super.stepY = 0;
                    super.speedY = 0;
                    this.pause = 0;
                    return;
                }
                if (GameCanvas.isGround(this.tileX, nextY)) {
                    super.speedY = super.stepY * this.speed;
                    if (super.state != 8) {
                        super.state = 1;
                    }
                }
                else {
                    super.speedY = super.stepY * this.slowSpeed;
                    if (super.state != 8) {
                        super.state = 4;
                    }
                    this.facing = 2;
                }
                this.pause = GameCanvas.absValue(2200 / super.speedY);
            }
            this.updateState();
        }
    }
    
    /**
     * While pause lasts, pixelY moves by speedY. On the update that finds pause at 0, the step
     * commits: onTileEntered runs for a tile where isGround is false, tileY advances and the box
     * centres on the tile. For example, tileY 3 and height 2000 give (66 + 11) * 100 - 1000 =
     * 6700. Arriving at the target clears it.
     */
    private void moveVertical() {
        if (this.pause >= 1) {
            super.pixelY += super.speedY;
            --this.pause;
        }
        else {
            if (!GameCanvas.isGround(this.tileX, this.tileY + super.stepY)) {
                GameCanvas.onTileEntered(this.tileX, this.tileY + super.stepY);
            }
            this.tileY += super.stepY;
            super.pixelY = (this.tileY * 22 + 11) * 100 - super.height / 2;
            super.stepY = 0;
            super.speedY = 0;
            if (this.targetY != -1 && this.tileY == this.targetY && this.tileX == this.targetX) {
                this.targetX = -1;
                this.targetY = -1;
            }
        }
    }
    
    /**
     * Horizontal twin of moveVertical, ending with the box centred on column tileX.
     */
    private void moveHorizontal() {
        if (this.pause >= 1) {
            super.pixelX += super.speedX;
            --this.pause;
        }
        else {
            if (!GameCanvas.isGround(this.tileX + super.stepX, this.tileY)) {
                GameCanvas.onTileEntered(this.tileX + super.stepX, this.tileY);
            }
            this.tileX += super.stepX;
            super.pixelX = (this.tileX * 22 + 11) * 100 - super.width / 2;
            super.stepX = 0;
            super.speedX = 0;
            if (this.targetX != -1 && this.tileX == this.targetX && this.tileY == this.targetY) {
                this.targetX = -1;
                this.targetY = -1;
            }
        }
    }
    
    /**
     * Adds gravity (137) to speedY, capped at 1100 either way, and moves pixelY: from rest the
     * speeds run 137, 274, 411 and on. A walker on a stopping tile re-lands on every call, because
     * even 137 takes its bottom edge into the next row. That landing zeroes speedY and lets update
     * plan.
     */
    private void applyGravity() {
        // Dead state 10 and state 8 keep their animation; every other state shows falling state 7.
        if (super.state != 8 && super.state != 10) {
            super.state = 7;
            this.updateState();
        }
        super.speedY += super.gravity;
        if (GameCanvas.absValue(super.speedY) > this.maxSpeed) {
            super.speedY = ((super.speedY < 0) ? (-this.maxSpeed) : this.maxSpeed);
        }
        super.pixelY += super.speedY;
        // Leaving the map vertically clamps the box 1 unit inside the edge, sets tileY to the edge
        // row and stops the fall.
        if (super.pixelY < 0 || super.pixelY + super.height > GameCanvas.mapHeight * 22 * 100) {
            if (super.pixelY < 0) {
                super.pixelY = 1;
                this.tileY = 0;
            }
            else if (super.pixelY + super.height > GameCanvas.mapHeight * 22 * 100) {
                super.pixelY = GameCanvas.mapHeight * 22 * 100 - super.height - 1;
                this.tileY = GameCanvas.mapHeight - 1;
            }
            super.speedY = 0;
        }
        else {
            final int pixelX = super.pixelX;
            final int right = super.pixelX + super.width;
            final int leftTile = pixelX / 22 / 100;
            final int rightTile = right / 22 / 100;
            if (super.speedY > 0) {
                int leftBlocked = 0;
                int rightBlocked = 0;
                final int bottom = super.pixelY + super.height;
                final int bottomTile = bottom / 22 / 100;
                // Row of the bottom edge before this move. For example, bottom 6650 after speedY
                // 137 came from 6513 in row 2 and is now in row 3, so the columns below are
                // tested.
                final int previousTile = (bottom - super.speedY) / 22 / 100;
                // Check for landing only when the feet entered a new tile row
                if (previousTile != bottomTile) {
                    this.tileY = bottomTile;
                    // The columns under the left and right edges are tested; a tile where isGround
                    // is false stops that side.
                    if (leftTile != rightTile) {
                        if (!GameCanvas.isGround(leftTile, bottomTile)) {
                            leftBlocked = 1;
                        }
                        if (!GameCanvas.isGround(rightTile, bottomTile)) {
                            rightBlocked = 1;
                        }
                    }
                    else if (!GameCanvas.isGround(leftTile, bottomTile)) {
                        leftBlocked = (rightBlocked = 1);
                    }
                    // With only the left column stopping, the walker slides to 1 unit past that
                    // column's right boundary when the speed and step test passes and the overlap
                    // is within world.maxStepSize. For example, pixelX 6500 over leftTile 2
                    // overlaps by 6600 - 6500 = 100 and moves to 6601. Otherwise it lands 1 unit
                    // above the row, with tileY on the row above.
                    if (leftBlocked != 0 && rightBlocked == 0) {
                        // Slide off the edge if only slightly overlapping it
                        if ((super.speedY > super.gravity || (super.speedY <= super.gravity && super.stepX > 0)) && (leftTile + 1) * 22 * 100 - pixelX <= this.world.maxStepSize) {
                            super.pixelX = (leftTile + 1) * 22 * 100 + 1;
                        }
                        else {
                            super.speedY = 0;
                            super.pixelY = bottomTile * 22 * 100 - super.height - 1;
                            this.tileY = previousTile;
                        }
                    }
                    else if (leftBlocked == 0 && rightBlocked != 0) {
                        // Mirror case: the overlap is how far the right edge reaches into
                        // rightTile, and a slide puts the right edge 1 unit left of it.
                        if ((super.speedY > super.gravity || (super.speedY <= super.gravity && super.stepX < 0)) && right - rightTile * 22 * 100 <= this.world.maxStepSize) {
                            super.pixelX = rightTile * 22 * 100 - super.width - 1;
                        }
                        else {
                            super.speedY = 0;
                            super.pixelY = bottomTile * 22 * 100 - super.height - 1;
                            this.tileY = previousTile;
                        }
                    }
                    else if (leftBlocked != 0 && rightBlocked != 0) {
                        // Both columns stop the fall, so there is no slide.
                        super.speedY = 0;
                        super.pixelY = bottomTile * 22 * 100 - super.height - 1;
                        this.tileY = previousTile;
                    }
                }
            }
        }
        // A target above the current row is dropped, since no move goes up.
        if (this.targetY != -1 && this.tileY > this.targetY) {
            this.targetX = -1;
            this.targetY = -1;
        }
    }
    
    /**
     * Searches for a route to (goalX, goalY) and on success stores the first step in stepX/stepY.
     * Node i sits at pathX/pathY[i] with pathCost (squared distance to the goal, negated once
     * closed) and pathDist (10 per step from the start), and its tile is overwritten with 10 + i.
     * Border tiles holding 0, 1 or 2 become 110. All marks are undone before returning, so nothing
     * else may read tiles meanwhile. A failed search leaves stepX and stepY unchanged, so the
     * result relies on both being 0 on entry, as planMove ensures.
     */
    private boolean findPath(final int goalX, final int goalY) {
        int destX = goalX;
        int destY = goalY;
        // Goals on the outer ring move one tile inwards, because border tiles are closed during
        // the search.
        if (destX == 0) {
            destX = 1;
        }
        if (destY == 0) {
            destY = 1;
        }
        if (destX == GameCanvas.mapWidth - 1) {
            destX = GameCanvas.mapWidth - 2;
        }
        if (destY == GameCanvas.mapHeight - 1) {
            destY = GameCanvas.mapHeight - 2;
        }
        final short startX = (short)this.tileX;
        final short startY = (short)this.tileY;
        int count = 0;
        // Temporarily close the open tiles on the map border
        for (int i = 0; i < GameCanvas.mapWidth; ++i) {
            if (GameCanvas.tiles[i][0] == 0 || GameCanvas.tiles[i][0] == 1 || GameCanvas.tiles[i][0] == 2) {
                GameCanvas.tiles[i][0] = 110;
            }
            if (GameCanvas.tiles[i][GameCanvas.mapHeight - 1] == 0 || GameCanvas.tiles[i][GameCanvas.mapHeight - 1] == 1 || GameCanvas.tiles[i][GameCanvas.mapHeight - 1] == 2) {
                GameCanvas.tiles[i][GameCanvas.mapHeight - 1] = 110;
            }
        }
        for (int j = 0; j < GameCanvas.mapHeight; ++j) {
            if (GameCanvas.tiles[0][j] == 0 || GameCanvas.tiles[0][j] == 1 || GameCanvas.tiles[0][j] == 2) {
                GameCanvas.tiles[0][j] = 110;
            }
            if (GameCanvas.tiles[GameCanvas.mapWidth - 1][j] == 0 || GameCanvas.tiles[GameCanvas.mapWidth - 1][j] == 1 || GameCanvas.tiles[GameCanvas.mapWidth - 1][j] == 2) {
                GameCanvas.tiles[GameCanvas.mapWidth - 1][j] = 110;
            }
        }
        GameCanvas.pathX[0] = startX;
        GameCanvas.pathY[0] = startY;
        // Start cost 15000 exceeds the squared distance of any node within about 122 tiles of the
        // goal, so such nodes are expanded first.
        GameCanvas.pathCost[0] = 15000;
        GameCanvas.pathDist[0] = 0;
        GameCanvas.markPath((byte)10, startX, startY);
        int cost = 30000;
        int best = 100;
        // Best-first search, always expanding the node closest to the goal
    search:
        while (true) {
            // Picks the open node with the lowest non-negative cost; 100 means none is left and
            // the search fails.
            short bestCost = 30000;
            best = 100;
            cost = 30000;
            for (int k = 0; k <= count; ++k) {
                if (GameCanvas.pathCost[k] >= 0 && GameCanvas.pathCost[k] < bestCost) {
                    bestCost = GameCanvas.pathCost[k];
                    best = k;
                }
            }
            if (best == 100) {
                break;
            }
            final int current = best;
            boolean added = false;
            // Tries directions 1 to 3 only: right, down and left.
            int dir = 1;
        expand:
            while (true) {
                while (dir <= 3) {
                    final int stepDx = stepDx(dir);
                    final int stepDy = stepDy(dir);
                    int nx;
                    int ny;
                    // Skips cells off the map, cells where isBlocked is true and cells marked 110
                    // or more; node marks run from 10 to 109, below the 110 border mark.
                    if ((nx = GameCanvas.pathX[current] + stepDx) < 0 || nx > GameCanvas.mapWidth - 1 || (ny = GameCanvas.pathY[current] + stepDy) < 0 || ny > GameCanvas.mapHeight - 1 || GameCanvas.isBlocked(nx, ny) || GameCanvas.tiles[nx][ny] >= 110) {
                        ++dir;
                    }
                    else if (GameCanvas.tiles[nx][ny] >= 10) {
                        // A known node can only have its step distance lowered; the backtrack
                        // follows these distances.
                        best = GameCanvas.tiles[nx][ny] - 10;
                        if (GameCanvas.pathDist[current] + 10 < GameCanvas.pathDist[best]) {
                            GameCanvas.pathDist[best] = (short)(GameCanvas.pathDist[current] + 10);
                        }
                        ++dir;
                    }
                    else {
                        // Cost is the squared distance to the goal; a cell accepted by
                        // world.isGoal scores 1 and becomes the goal. Cost 0 or 1, meaning the
                        // goal or a neighbour of it, ends the search.
                        cost = (nx - destX) * (nx - destX) + (ny - destY) * (ny - destY);
                        if (this.world.isGoal(nx, ny)) {
                            cost = 1;
                            destX = nx;
                            destY = ny;
                        }
                        // At most 99 nodes beyond the start are stored.
                        if (++count < 100) {
                            GameCanvas.pathX[count] = (short)(GameCanvas.pathX[current] + stepDx);
                            GameCanvas.pathY[count] = (short)(GameCanvas.pathY[current] + stepDy);
                            GameCanvas.pathCost[count] = (short)cost;
                            GameCanvas.pathDist[count] = (short)(GameCanvas.pathDist[current] + 10);
                            GameCanvas.tiles[GameCanvas.pathX[count]][GameCanvas.pathY[count]] = (byte)(10 + count);
                            added = true;
                            if (cost > 1) {
                                ++dir;
                                continue;
                            }
                        }
                        break;
                    }
                }
                // A node is closed by negating its cost only on a pass that adds nothing, so a
                // node that did add one may be chosen again.
                if (!added) {
                    GameCanvas.pathCost[current] = (short)(-GameCanvas.absValue(GameCanvas.pathCost[current]));
                    break expand;
                }
                if (cost <= 1) {
                    break search;
                }
                break expand;
            }
            if (count >= 100) {
                break;
            }
        }
        if (cost <= 1) {
            // Walk back from the goal to the tile next to the start
            int cx;
            int cy;
            // From the goal, each step moves to the neighbouring node with the least pathDist,
            // until the cell is the start or next to it. For example, cell (5, 4) from start (5,
            // 3) gives stepX 0 and stepY 1.
            for (cx = destX, cy = destY; (cx - startX) * (cx - startX) + (cy - startY) * (cy - startY) > 1; cx = GameCanvas.pathX[best], cy = GameCanvas.pathY[best]) {
                short bestDist = 30000;
                for (int l = 0; l <= 3; ++l) {
                    final int stepDx2 = stepDx(l);
                    final int stepDy2 = stepDy(l);
                    if (GameCanvas.tiles[cx + stepDx2][cy + stepDy2] < 110 && GameCanvas.tiles[cx + stepDx2][cy + stepDy2] >= 10) {
                        final int index = GameCanvas.tiles[cx + stepDx2][cy + stepDy2] - 10;
                        if (GameCanvas.pathDist[index] < bestDist) {
                            best = index;
                            bestDist = GameCanvas.pathDist[index];
                        }
                    }
                }
            }
            super.stepX = cx - startX;
            super.stepY = cy - startY;
        }
        // Undoes every mark: border tiles holding 110 and all node tiles go back through
        // resetTile.
        for (int i = 0; i < GameCanvas.mapWidth; ++i) {
            if (GameCanvas.tiles[i][0] == 110) {
                GameCanvas.resetTile(i, 0);
            }
            if (GameCanvas.tiles[i][GameCanvas.mapHeight - 1] == 110) {
                GameCanvas.resetTile(i, GameCanvas.mapHeight - 1);
            }
        }
        for (int j = 0; j < GameCanvas.mapHeight; ++j) {
            if (GameCanvas.tiles[0][j] == 110) {
                GameCanvas.resetTile(0, j);
            }
            if (GameCanvas.tiles[GameCanvas.mapWidth - 1][j] == 110) {
                GameCanvas.resetTile(GameCanvas.mapWidth - 1, j);
            }
        }
        for (int k = 0; k <= count; ++k) {
            GameCanvas.resetTile(GameCanvas.pathX[k], GameCanvas.pathY[k]);
        }
        return super.stepX != 0 || super.stepY != 0;
    }
    
    /**
     * Directions 0 and 2 give 0, direction 1 gives 1, and any other value gives -1.
     */
    private static int stepDx(final int dir) {
        switch (dir) {
            case 0:
            case 2: {
                return 0;
            }
            case 1: {
                return 1;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Directions 1 and 3 give 0, direction 2 gives 1, and any other value, 0 included, gives -1.
     */
    private static int stepDy(final int dir) {
        switch (dir) {
            default: {
                return -1;
            }
            case 1:
            case 3: {
                return 0;
            }
            case 2: {
                return 1;
            }
        }
    }
    
    /**
     * Maps state to a walkerAnims row. State 1 walks left (row 0) or right (row 1) by stepX. State
     * 4 uses facing 3, 1 or 2 for rows 2 to 4, and state 7 falls (row 8). State 8 picks row 5, 6
     * or 7 by stepX. Dead state 10 picks row 9, 10 or 11 by stepX or, when a facing is set, by
     * facing. Any other case keeps the current row. The frame restarts only when the row changes,
     * so calling this each update keeps a running animation going.
     */
    @Override
    public final void updateState() {
        final int animState = super.animState;
        switch (super.state) {
            case 1: {
                if (super.stepX == -1) {
                    super.animState = 0;
                    break;
                }
                super.animState = 1;
                break;
            }
            case 4: {
                if (this.facing == 3) {
                    super.animState = 2;
                    break;
                }
                if (this.facing == 1) {
                    super.animState = 3;
                    break;
                }
                if (this.facing == 2) {
                    super.animState = 4;
                    break;
                }
                break;
            }
            case 7: {
                super.animState = 8;
                break;
            }
            case 8: {
                if (super.stepX != 0) {
                    if (super.stepX == -1) {
                        super.animState = 5;
                        break;
                    }
                    if (super.stepX == 1) {
                        super.animState = 6;
                        break;
                    }
                    break;
                }
                else {
                    super.animState = 7;
                    break;
                }
            }
            case 10: {
                if (this.facing == 4) {
                    if (super.stepX != 0) {
                        if (super.stepX == -1) {
                            super.animState = 9;
                            break;
                        }
                        if (super.stepX == 1) {
                            super.animState = 10;
                            break;
                        }
                        break;
                    }
                    else {
                        super.animState = 11;
                        break;
                    }
                }
                else {
                    if (this.facing == 3) {
                        super.animState = 9;
                        break;
                    }
                    if (this.facing == 1) {
                        super.animState = 10;
                        break;
                    }
                    if (this.facing == 2) {
                        super.animState = 11;
                        break;
                    }
                    break;
                }
            }
        }
        if (super.animState != animState) {
            super.frameIndex = 0;
            super.frameTimer = -1;
        }
    }
    
    /**
     * Keeps the remembered target while a path to it exists. Otherwise it gathers free interior
     * cells from 3 columns either side, between the current row and 3 rows below, at most 7 * 4 =
     * 28 of them. It then keeps drawing a remaining cell and trying findPath, striking out each
     * failure with -1, and returns false once none remain.
     */
    private boolean pickTarget() {
        if (this.targetX != -1 && this.findPath(this.targetX, this.targetY)) {
            return true;
        }
        this.clearCandidates();
        int count = 0;
        // Collect free cells around and below the current tile
        for (int i = this.tileX - 3; i <= this.tileX + 3; ++i) {
            if (i >= 1 && i <= GameCanvas.mapWidth - 2) {
                for (int j = this.tileY; j <= this.tileY + 3; ++j) {
                    if (j >= 1 && j <= GameCanvas.mapHeight - 2 && GameCanvas.isFreeCell(i, j)) {
                        this.candidates[count][0] = (short)i;
                        this.candidates[count][1] = (short)j;
                        ++count;
                    }
                }
            }
        }
        final int last = count - 1;
        if (count <= 0) {
            return false;
        }
        while (true) {
            // The drawn value counts down over entries not yet struck out; if it runs past them,
            // the loop simply draws again.
            int randomInt = GameCanvas.randomInt(count);
            for (int k = 0; k <= last; ++k) {
                if (this.candidates[k][0] != -1 && randomInt-- == 0) {
                    if (this.findPath(this.candidates[k][0], this.candidates[k][1])) {
                        this.targetX = this.candidates[k][0];
                        this.targetY = this.candidates[k][1];
                        return true;
                    }
                    this.candidates[k][0] = -1;
                    this.candidates[k][1] = -1;
                    if (--count == 0) {
                        return false;
                    }
                    break;
                }
            }
        }
    }
    
    private void clearCandidates() {
        for (int i = 0; i < this.candidates.length; ++i) {
            this.candidates[i][1] = (this.candidates[i][0] = -1);
        }
    }
    
    /**
     * Not a pure query: once life has run out, every call clamps life to 0 and switches to dead
     * state 10 with its animation. It also stops horizontal and step motion, sets the tile
     * coordinates to 0 and clears the target. Through isInactive, update calls it several times
     * per update.
     */
    @Override
    public final boolean isDead() {
        if (super.life <= 0) {
            super.life = 0;
            super.state = 10;
            this.updateState();
            super.speedX = 0;
            super.stepX = 0;
            super.stepY = 0;
            this.tileX = 0;
            this.tileY = 0;
            this.targetY = (this.targetX = -1);
            return true;
        }
        return false;
    }
    
    /**
     * Only under autoScroll: true when the bottom edge is more than 22 pixels above cameraY. For
     * example, bottom 170 with cameraY 200 is below 178, so it returns true.
     */
    @Override
    public final boolean isFallenOut() {
        if (GameCanvas.autoScroll && (super.pixelY + super.height) / 100 < GameCanvas.cameraY - 22) {
            return true;
        }
        return false;
    }
    
    /**
     * Calling this also runs the side effects of isDead.
     */
    private boolean isInactive() {
        if (this.isDead() || this.isFallenOut()) {
            return true;
        }
        return false;
    }
}
