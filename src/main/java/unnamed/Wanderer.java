/*
 * A creature without gravity that steps one 22-pixel tile at a time in four directions. Each
 * update is skipped away from the camera. Otherwise, when idle with AI enabled, planMove chooses a
 * step through a target from pickTarget and findPath, or at random. moveVertical and
 * moveHorizontal then spread the step over pause updates and snap to the tile centre. updateState
 * maps state, step and facing to a wandererAnims row, which updateAnimation plays and turns into
 * sprite, frame and screen position for paint. findPath temporarily marks GameCanvas.tiles and the
 * shared path arrays and restores them before returning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Wanderer extends Mover
{
    public int speed;
    public int slowSpeed;
    /**
     * Updates left in the current step: |2200 / 110| = 20, and 20 moves of 110 hundredths cross
     * one 22-pixel tile.
     */
    public int pause;
    public int tileX;
    public int tileY;
    public int targetX;
    public int targetY;
    /**
     * 0 up, 1 right, 2 down, 3 left, 4 none; reset each update and set only for a step into a tile
     * where isGround is false.
     */
    public int facing;
    /**
     * 49 rows fit the 7 by 7 window of pickTarget; -1 marks an empty or rejected entry.
     */
    public short[][] candidates;
    private final GameCanvas world;
    
    /**
     * Starts with gravity 0, stepY -1 and state 1, so updateState picks the upward walking row 2
     * for the first frame. The tile coordinates come from the box centre, for example (4400 +
     * 1000) / 22 / 100 = 2.
     */
    public Wanderer(final GameCanvas world, final int pixelX, final int pixelY, final int width, final int height, final int stage) {
        super(world, pixelX, pixelY, width, height, stage);
        this.world = world;
        this.candidates = new short[49][2];
        super.gravity = 0;
        super.life = (super.maxLife = 5);
        super.spawnDelay = 12;
        this.speed = 110;
        // Works out equal to speed: 10 * 110 / 10 = 110.
        this.slowSpeed = 10 * this.speed / 10;
        this.pause = 0;
        this.tileX = (pixelX + width / 2) / 22 / 100;
        this.tileY = (pixelY + height / 2) / 22 / 100;
        this.clearCandidates();
        this.targetY = (this.targetX = -1);
        this.facing = 4;
        super.triggered = false;
        super.timer = 0;
        super.timerLimit = 32;
        super.stepY = -1;
        super.state = 1;
        this.updateState();
        this.updateAnimation();
    }
    
    /**
     * Skips all work while the box is more than 44 pixels outside the 128 by 160 camera view.
     * Without gravity, speedY is nonzero only during a vertical step, so planning happens between
     * steps. Vertical movement advances before horizontal.
     */
    public final void update() {
        // Only active while near the visible screen area
        if (super.pixelX + super.width <= GameCanvas.cameraX * 100 - 4400 || super.pixelX >= GameCanvas.cameraX * 100 + 12800 + 4400 || super.pixelY + super.height <= GameCanvas.cameraY * 100 - 4400 || super.pixelY >= GameCanvas.cameraY * 100 + 16000 + 4400) {
            return;
        }
        this.facing = 4;
        if (!this.isInactive() && this.world.aiEnabled && super.speedY == 0) {
            // Drops a remembered target whose tile no longer holds 2.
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
        // triggered, set when a state-8 animation ends, holds for timerLimit (32) updates and then
        // clears.
        if (super.triggered && ++super.timer >= super.timerLimit) {
            super.timer = 0;
            super.triggered = false;
        }
    }
    
    /**
     * A wandererAnims row is a loop flag followed by triples of sprite id, frame number and
     * duration. A frame stays until frameTimer, which restarts at -1, reaches its duration, so
     * duration 2 lasts 3 updates.
     */
    private void updateAnimation() {
        if (super.frameTimer >= GameCanvas.wandererAnims[super.animState][super.frameIndex * 3 + 1 + 2]) {
            ++super.frameIndex;
            super.frameTimer = -1;
        }
        // A row flagged 1 loops; any other row ends by returning to state 1, or to state 4 if a
        // facing is set, marking triggered when state 8 finishes.
        if (super.frameIndex >= (GameCanvas.wandererAnims[super.animState].length - 1) / 3) {
            if (GameCanvas.wandererAnims[super.animState][0] == 1) {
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
        super.spriteId = GameCanvas.wandererAnims[super.animState][super.frameIndex * 3 + 1 + 0];
        super.frameNo = GameCanvas.wandererAnims[super.animState][super.frameIndex * 3 + 1 + 1];
        // spriteIndex uses the id before the remap, while the image and its size use the remapped
        // id.
        GameCanvas.spriteKey = super.spriteId;
        GameCanvas.spriteIndex = GameCanvas.findSpriteIndex(super.stage, GameCanvas.spriteKey);
        // Ids 153, 155, 157 and 159 draw with the image one id lower; only a case that sets 2
        // becomes flip code 8192, and every other case draws with 0.
        switch (super.spriteId) {
            case 153: {
                super.spriteId = 152;
                super.flip = 2;
                break;
            }
            case 155: {
                super.spriteId = 154;
                super.flip = 1;
                break;
            }
            case 157: {
                super.spriteId = 156;
                super.flip = 2;
                break;
            }
            case 159: {
                super.spriteId = 158;
                super.flip = 1;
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
        // drawWidth is one frame of a horizontal strip. frameOffsets give anchor percentages of
        // the frame width and height, measured from the box centre and bottom.
        super.drawWidth = GameCanvas.spriteWidths[super.spriteId] / GameCanvas.scaleTable[super.stage][GameCanvas.spriteIndex];
        super.screenX = (super.pixelX + super.width / 2) / 100 - super.drawWidth * GameCanvas.frameOffsets[super.stage][GameCanvas.spriteIndex][2 * super.frameNo + 0] / 100;
        super.screenY = (super.pixelY + super.height) / 100 - GameCanvas.spriteHeights[super.spriteId] * GameCanvas.frameOffsets[super.stage][GameCanvas.spriteIndex][2 * super.frameNo + 1] / 100;
        ++super.frameTimer;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // Mirrored frames are clipped to the frame rectangle while spriteRenderer draws the whole
        // strip shifted by drawWidth * frameNo; the clip then returns to the full 128 by 160
        // screen.
        if (super.flip == 0) {
            graphics.drawRegion(this.world.spriteImages[super.spriteId], super.drawWidth * super.frameNo, 0, super.drawWidth, GameCanvas.spriteHeights[super.spriteId], super.flip, super.screenX - GameCanvas.cameraX, super.screenY - GameCanvas.cameraY + GameCanvas.offsetY, 0);
        }
        else {
            graphics.setClip(super.screenX - GameCanvas.cameraX, super.screenY - GameCanvas.cameraY + GameCanvas.offsetY, super.drawWidth, GameCanvas.spriteHeights[super.spriteId]);
            this.world.spriteRenderer.drawImage(this.world.spriteImages[super.spriteId], super.screenX - super.drawWidth * super.frameNo - GameCanvas.cameraX, super.screenY - GameCanvas.cameraY + GameCanvas.offsetY, 0, super.flip);
            graphics.setClip(0, 0, 128, 160);
        }
        // Refilled by updateAnimation on the next update that is not skipped.
        super.frameNo = 0;
    }
    
    /**
     * Pixel overlap test against the view, widened by 2 pixels on each side.
     */
    @Override
    public final boolean isVisible() {
        return super.screenX + super.drawWidth > GameCanvas.cameraX - 2 && super.screenY + GameCanvas.spriteHeights[super.spriteId] > GameCanvas.cameraY - 2 && super.screenX < GameCanvas.cameraX + 128 + 2 && super.screenY < GameCanvas.cameraY + 160 + 2;
    }
    
    /**
     * Acts only between steps. Without a target step, randomInt(100) below 50 chooses a horizontal
     * step and anything else a vertical one; a second draw picks the direction, which is turned
     * back at the map edge. A step into a tile where isSolid is true is cancelled before
     * updateState runs.
     */
    private void planMove() {
        if (super.stepX == 0 && super.stepY == 0) {
            if (!this.pickTarget()) {
                if (GameCanvas.randomInt(100) < 50) {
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
                    if (GameCanvas.randomInt(100) < 50) {
                        super.stepY = -1;
                        if (this.tileY + super.stepY < 0) {
                            super.stepY = 1;
                        }
                    }
                    else {
                        super.stepY = 1;
                        if (this.tileY + super.stepY > GameCanvas.mapHeight - 1) {
                            super.stepY = -1;
                        }
                    }
                    super.stepX = 0;
                }
            }
            if (super.stepX != 0 && this.tileX + super.stepX >= 0 && this.tileX + super.stepX <= GameCanvas.mapWidth - 1) {
                final int nextX = this.tileX + super.stepX;
                if (GameCanvas.isSolid(nextX, this.tileY)) {
                    super.stepX = 0;
                    super.speedX = 0;
                    this.pause = 0;
                    return;
                }
                // Where isGround holds, the move runs at speed in state 1; otherwise it runs at
                // slowSpeed in state 4 with a facing, and state 8 is kept.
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
                this.pause = GameCanvas.absValue(2200 / super.speedX);
            }
            // Unlike the walker, steps go up as well as down.
            if (super.stepY != 0 && this.tileY + super.stepY >= 0 && this.tileY + super.stepY <= GameCanvas.mapHeight - 1) {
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
                    // A vertical step faces up (0) or down (2) by the sign of speedY.
                    this.facing = ((super.speedY < 0) ? 0 : 2);
                }
                this.pause = GameCanvas.absValue(2200 / super.speedY);
            }
            this.updateState();
        }
    }
    
    /**
     * While pause lasts, pixelY moves by speedY. At 0 the step commits: onTileEntered runs for a
     * tile where isGround is false, tileY advances and the box centres on the row. For example,
     * tileY 3 and height 2000 give 6700. Reaching the target clears it.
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
     * Same countdown and snap along x, ending at (tileX * 22 + 11) * 100 - width / 2.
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
     * Best-first route search, shared in form with the walker's. Nodes live in the GameCanvas path
     * arrays, with cost as the squared distance to the goal and distance at 10 per step, and their
     * tiles are marked 10 + index. Open border tiles are sealed as 110. Every mark is undone
     * before returning. A failed search leaves stepX and stepY at their entry values, which
     * planMove guarantees are 0, so it returns false.
     */
    private boolean findPath(final int goalX, final int goalY) {
        int destX = goalX;
        int destY = goalY;
        // Border goals move inwards by one tile, because the border is sealed during the search.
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
        // Start cost 15000 sits above any node within about 122 tiles of the goal, so such nodes
        // are preferred.
        GameCanvas.pathCost[0] = 15000;
        GameCanvas.pathDist[0] = 0;
        GameCanvas.markPath((byte)10, startX, startY);
        int cost = 30000;
        int best = 100;
        // Best-first search, always expanding the node closest to the goal
    search:
        while (true) {
            // Lowest non-negative cost wins; 100 means no open node is left.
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
            // All four directions are tried, starting upward, so routes may climb.
            int dir = 0;
        expand:
            while (true) {
                while (dir <= 3) {
                    final int stepDx = stepDx(dir);
                    final int stepDy = stepDy(dir);
                    int nx;
                    int ny;
                    // Node marks 10 to 109 stay below the border mark 110, so the two never
                    // collide.
                    if ((nx = GameCanvas.pathX[current] + stepDx) < 0 || nx > GameCanvas.mapWidth - 1 || (ny = GameCanvas.pathY[current] + stepDy) < 0 || ny > GameCanvas.mapHeight - 1 || GameCanvas.isBlocked(nx, ny) || GameCanvas.tiles[nx][ny] >= 110) {
                        ++dir;
                    }
                    else if (GameCanvas.tiles[nx][ny] >= 10) {
                        // A revisited node only has its step distance lowered.
                        best = GameCanvas.tiles[nx][ny] - 10;
                        if (GameCanvas.pathDist[current] + 10 < GameCanvas.pathDist[best]) {
                            GameCanvas.pathDist[best] = (short)(GameCanvas.pathDist[current] + 10);
                        }
                        ++dir;
                    }
                    else {
                        // Cost 0 or 1, the goal or a cell next to it, or a cell accepted by
                        // world.isGoal, ends the search.
                        cost = (nx - destX) * (nx - destX) + (ny - destY) * (ny - destY);
                        if (this.world.isGoal(nx, ny)) {
                            cost = 1;
                            destX = nx;
                            destY = ny;
                        }
                        // Stores up to 99 nodes after the start.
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
                // A node is closed by negating its cost only after a pass that adds no neighbour.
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
            // Walks from the goal through neighbours with the least pathDist until next to the
            // start. For example, cell (4, 3) from start (5, 3) gives stepX -1 and stepY 0.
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
        // Undoes every mark through resetTile.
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
            default: {
                return -1;
            }
            case 0:
            case 2: {
                return 0;
            }
            case 1: {
                return 1;
            }
        }
    }
    
    /**
     * Directions 1 and 3 give 0, direction 2 gives 1, and any other value gives -1, which is up.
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
     * Maps state to a wandererAnims row. State 1 walks left, right, up or down (rows 0 to 3) by
     * step. State 4 uses facing 3, 1, 0 or 2 for rows 4 to 7. State 8 uses the step for rows 8 to
     * 11. Dead state 10 uses the step, or the facing when one is set, for rows 12 to 15. The frame
     * restarts only when the row changes.
     */
    @Override
    public final void updateState() {
        final int animState = super.animState;
        switch (super.state) {
            case 1: {
                if (super.stepX != 0) {
                    if (super.stepX == -1) {
                        super.animState = 0;
                        break;
                    }
                    super.animState = 1;
                    break;
                }
                else {
                    if (super.stepY == -1) {
                        super.animState = 2;
                        break;
                    }
                    super.animState = 3;
                    break;
                }
            }
            case 4: {
                if (this.facing == 3) {
                    super.animState = 4;
                    break;
                }
                if (this.facing == 1) {
                    super.animState = 5;
                    break;
                }
                if (this.facing == 0) {
                    super.animState = 6;
                    break;
                }
                if (this.facing == 2) {
                    super.animState = 7;
                    break;
                }
                break;
            }
            case 8: {
                if (super.stepX != 0) {
                    if (super.stepX == -1) {
                        super.animState = 8;
                        break;
                    }
                    if (super.stepX == 1) {
                        super.animState = 9;
                        break;
                    }
                    break;
                }
                else {
                    if (super.stepY == -1) {
                        super.animState = 10;
                        break;
                    }
                    if (super.stepY == 1) {
                        super.animState = 11;
                        break;
                    }
                    break;
                }
            }
            case 10: {
                if (this.facing == 4) {
                    if (super.stepX != 0) {
                        if (super.stepX == -1) {
                            super.animState = 12;
                            break;
                        }
                        if (super.stepX == 1) {
                            super.animState = 13;
                            break;
                        }
                        break;
                    }
                    else {
                        if (super.stepY == -1) {
                            super.animState = 14;
                            break;
                        }
                        if (super.stepY == 1) {
                            super.animState = 15;
                            break;
                        }
                        break;
                    }
                }
                else {
                    if (this.facing == 3) {
                        super.animState = 12;
                        break;
                    }
                    if (this.facing == 1) {
                        super.animState = 13;
                        break;
                    }
                    if (this.facing == 0) {
                        super.animState = 14;
                        break;
                    }
                    if (this.facing == 2) {
                        super.animState = 15;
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
     * Keeps a reachable remembered target. Otherwise it collects free interior cells within 3
     * tiles in every direction, at most 7 * 7 = 49 of them, and draws them one at a time until
     * findPath succeeds. Each failure is struck out with -1, and false is returned once none
     * remain.
     */
    private boolean pickTarget() {
        if (this.targetX != -1 && this.findPath(this.targetX, this.targetY)) {
            return true;
        }
        this.clearCandidates();
        int count = 0;
        // Collect free cells around the current tile
        for (int i = this.tileX - 3; i <= this.tileX + 3; ++i) {
            if (i >= 1 && i <= GameCanvas.mapWidth - 2) {
                for (int j = this.tileY - 3; j <= this.tileY + 3; ++j) {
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
            // Counts down over live entries; a draw that overshoots just leads to another draw.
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
     * Once life has run out, every call sets dead state 10, stops all motion, sets the tile
     * coordinates to 0 and clears the target before returning true.
     */
    @Override
    public final boolean isDead() {
        if (super.life <= 0) {
            super.life = 0;
            super.state = 10;
            this.updateState();
            super.speedX = 0;
            super.speedY = 0;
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
     * True under autoScroll once the bottom edge is more than 22 pixels above cameraY.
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
