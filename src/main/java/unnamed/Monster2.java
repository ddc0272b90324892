package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The monster sprite.
 *
 */
public final class Monster2 extends Sprite {

    // Sequence of frames shown for direction 1
    private  int upFrames[] = null;

    // Sequence of frames shown for direction 2
    private  int downFrames[] = null;

    // Sequence of frames shown for direction 3
    private  int leftFrames[] = null;

    // Sequence of frames shown for direction 4
    private  int rightFrames[] = null;

    // Sequence of frames for the dying animation
    private  int deathFrames[] = null;

    /**
     * Step size in pixels, set in initFrames to half the frame width. Each move shifts the
     * reference pixel by this much, so two moves cover one frame width. For example, a 16-pixel
     * frame gives 8-pixel steps.
     */
    private int halfTile = 0;

    // The sprite's direction
    // current movedirection
    private int direction = 0;

    /**
     * autoDropBomb compares this with the count of kind-2 sprites. When they are equal, the monster
     * stops placing bombs. initFrames sets it to 4.
     */
    public int maxBombs = 0;

    /**
     * 5 after creation, 6 while the death animation runs, 7 once the last death frame is reached
     * and the sprite is removed.
     */
    public int state = 5;
    /**
     * Gate for bomb placement. It becomes true only when there are no kind-2 and no kind-4
     * sprites, and false when the kind-2 count equals maxBombs.
     */
    public boolean autoDrop = false;

    /**
     * Creates an Monster 2 sprite from the given image,
     * using the image as the sprite's frames and the given
     * fixed frame width and height.
     *
     * @param image
     */
    public Monster2(Image image, int width, int height) {

        super(image,width,height);

        // Called after super so that getWidth and getHeight already reflect the frame size.
        initFrames();
    }

    /**
     * Frame indices go up to 20, so the image must hold at least 21 frames of the given size.
     * Otherwise Sprite.setFrameSequence throws ArrayIndexOutOfBoundsException.
     */
    private void initFrames()
    {
        // Set up various animation sequences for the sprite
        upFrames = new int[] { 1, 2, 1, 0 };
        downFrames = new int[] { 4, 5, 4,3 };
        leftFrames = new int[] { 7, 8, 7,6};
        rightFrames = new int[] { 10, 11, 10,9 };
        // Nine entries. nextFrame detects the end of dying by a sequence length of 9 at index 8,
        // so keep those numbers in step with this array.
        deathFrames = new int[] { 12, 13,14,15,16,17,18,19,20 };
        // Sprite starts facing direction 3
        autoDrop = false;
        maxBombs =4;
        // Cleared before setDirection(3) because setDirection returns early when the direction is
        // unchanged. Resetting it makes the sequence actually get applied.
        direction =0;
        state = 5;
        setDirection(3);
        // Calculate and set the "reference pixel", this
        // is a point in the sprite that is used when setting
        // the sprite's absolute position or when getting the
        // sprite's relative position
        this.defineReferencePixel(this.getWidth()/2,this.getHeight()/2);
        // Half the width is used for every step, so pre-calculate it now
        halfTile = this.getWidth()/2;

    }

    public final void die()
    {
        // A repeated call while already dying does not restart the animation.
        if(state != 6)
        {
            // Set the death frame sequence
            this.setFrameSequence(deathFrames);
            // Set the first frame
            this.setFrame(0);

            // Set the dying state, but don't go past this state
            state = 6;
        }
    }

    public final void nextFrame() {

        // Advance first so the check below sees the new frame. Sprite.nextFrame wraps back to 0
        // after the last entry.
        super.nextFrame();

        // If the sprite is dead and has reached the end of
        // the death sequence, we can set the sprite to be removed completely
        if (state == 6 && this.getFrameSequenceLength() == 9
                && this.getFrame() == 8) {

            // The length of 9 tells the death sequence apart from the four-frame walking
            // sequences. Leaving state 6 here makes the removal run only once.
            state = 7;

            removeAndNotify(); // 移除
        }

    }

    private void removeAndNotify() {
        // Removes the layer held in SpriteManager's bomber field from the board, then unregisters
        // this sprite under kind 1.
        GameBoard.getInstance().layers.remove(SpriteManager
                .getInstance().bomber);
        SpriteManager.getInstance().removeSprite(1, this);
    }

    /**
     * Only changes the sequence on an actual turn, so repeated steps in one direction keep
     * animating instead of restarting at frame 0. Values outside 1 to 4 are ignored.
     */
    private void setDirection(int dir) {
        if (direction == dir) {
            return;
        }

        if (dir != 1 && dir != 2
                && dir != 3 && dir != 4) {
            return;
        }

        direction = dir;

        switch (dir) {
        case 1:
            this.setFrameSequence(upFrames);
            break;

        case 2:
            this.setFrameSequence(downFrames);
            break;

        case 3:
            this.setFrameSequence(leftFrames);
            break;

        case 4:
            this.setFrameSequence(rightFrames);
            break;
        }

        // Start the new sequence from its first entry.
        this.setFrame(0);
    }

    /**
     * Moves the sprite in the given direction
     * move四个方向移动
     */

    public final void moveInDirection(int dir) {
        // A dying monster does not move. Each call only advances the death animation, so callers
        // must keep calling this until removal.
        if (state == 6) {
            nextFrame();
            return;
        }

        // May return a perpendicular direction, or 0 when nothing is open. 0 matches no case, so
        // the monster stays put this tick.
        dir = chooseFreeDirection(dir);

        // Movement codes: 1 decreases y, 2 increases y, 3 decreases x, 4 increases x.
        switch (dir) {
        case 1:

            // Checked again because an alternative direction was chosen from a single corner,
            // while isBlocked tests both corners of the leading edge.
            if (!isBlocked(1)) {
                moveUp();
            }
            break;

        case 2:

            if (!isBlocked(2)) {
                moveDown();
            }
            break;

        case 3:

            if (!isBlocked(3)) {
                moveLeft();
            }
            break;

        case 4:

            if (!isBlocked(4)) {
                moveRight();
            }
            break;
        }

    }
    /**
     * 四个方向move
     */
    public final void moveUp() {

        // Set the direction used so other methods can determine the
        // direction of the sprite
        setDirection(1);

        // Move the sprite (forward) one frame in the animation
        this.nextFrame();

        // Adjust the sprite absolute position by moving
        // the reference pixel up half a cell.
        this.setRefPixelPosition(this.getRefPixelX(), this.getRefPixelY()
                - halfTile);

    }
    public final void moveDown() {

        setDirection(2);

        this.nextFrame();
        // 往下移动
        this.setRefPixelPosition(this.getRefPixelX(), this.getRefPixelY()
                + halfTile);

    }

    public final void moveLeft() {

        setDirection(3);

        this.nextFrame();

        this.setRefPixelPosition(this.getRefPixelX() - halfTile, this
                .getRefPixelY());

    }
    public final void moveRight() {

        setDirection(4);

        this.nextFrame();

        this.setRefPixelPosition(this.getRefPixelX() + halfTile, this
                .getRefPixelY());

    }
    /**
     * 移动:检查是否有障碍物
     * @param dir
     * @return
     */
    private boolean isBlocked(int dir) {

        // Without a board nothing counts as blocked. Any nonzero getCell value is an obstacle.
        if (GameBoard.getInstance() == null) {
            return false;
        }

        int cellX = 0;
        int cellY = 0;
        int cell = 0;

        // Right
        if (dir == 4) {
            // Probes the column right of the left edge's column, at the rows of the top and bottom
            // edges. For example, with 16-pixel tiles, x=40, y=32 and height 16, cellX=2 and both
            // rows are 2, so cell (3,2) is probed.
            cellX = (this.getX()) / (GameBoard.getInstance().tileWidth);
            cellY = ((this.getY()) / (GameBoard.getInstance().tileHeight));

            cell = GameBoard.getInstance().getCell(cellX + 1, cellY);

            // Check the lower point if current is free
            if (cell == 0) {
                cellY = (this.getY() + this.getHeight() - 1)
                        / (GameBoard.getInstance().tileHeight);

                cell = GameBoard.getInstance().getCell(cellX + 1, cellY);

                return cell != 0;
            } else {
                return true;
            }
        }

        // Down
        if (dir == 2) {
            cellX = (this.getX()) / (GameBoard.getInstance().tileWidth);

            int tmpY = (this.getY())
                    / (GameBoard.getInstance().tileHeight);

            cell = GameBoard.getInstance().getCell(cellX, tmpY + 1);

            // Check the right point if current is free
            if (cell == 0) {
                cellX = (this.getX() + this.getWidth() - 1)
                        / (GameBoard.getInstance().tileWidth);

                cell = GameBoard.getInstance().getCell(cellX, tmpY + 1);

                return cell != 0;
            } else {
                return true;
            }
        }

        // Left
        if (dir == 3) {
            // Starts from the right edge's column. For example, x=40 and width 16 give pixel 55,
            // column 3, so column 2 is probed.
            cellX = (this.getX() + this.getWidth() - 1) / (GameBoard.getInstance().tileWidth);
            cellY = ((this.getY()) / (GameBoard.getInstance().tileHeight));

            cell = GameBoard.getInstance().getCell(cellX - 1, cellY);

            // Check the lower point if current is free
            if (cell == 0) {
                cellY = (this.getY() + this.getHeight() - 1)
                        / (GameBoard.getInstance().tileHeight);

                cell = GameBoard.getInstance().getCell(cellX - 1, cellY);

                return cell != 0;
            } else {
                return true;
            }
        }

        // Up
        if (dir == 1) {
            cellX = (this.getX()) / (GameBoard.getInstance().tileWidth);

            // Starts from the bottom edge's row and probes the row above it.
            cellY = ((this.getY() + this.getHeight() - 1) / (GameBoard.getInstance().tileHeight));

            cell = GameBoard.getInstance().getCell(cellX, cellY - 1);

            // Check the right point if current is free
            if (cell == 0) {
                cellX = (this.getX() + this.getWidth() - 1)
                        / (GameBoard.getInstance().tileWidth);

                cell = GameBoard.getInstance().getCell(cellX, cellY - 1);

                return cell != 0;
            } else {
                return true;
            }
        }
        // 不在监控的方向，没有阻挡
        if (cell == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * When dir is blocked, looks at the two corners beside the blocked edge and returns a
     * perpendicular direction whose side is open. For 1 and 2 it returns 3 if the left corner is
     * open, else 4. For 3 and 4 it returns 1 if the top corner is open, else 2. It returns 0 if
     * neither is open.
     */
    private int chooseFreeDirection(int dir) {

        // isBlocked returns false when there is no board, so the code below only runs with a board
        // present. A dir outside 1 to 4 is also returned unchanged here.
        if (!isBlocked(dir)) {
            return dir;
        }

        int cellX = 0;
        int cellY = 0;
        int cell = 0;

        // The direction is blocked. 被阻塞
        // Check which possible direction is free.

        switch (dir) {
        case 1:

            // Check above the left and right edges

            cellX = (this.getX()) / (GameBoard.getInstance().tileWidth);
            cellY = ((this.getY()) / (GameBoard.getInstance().tileHeight));

            cell = GameBoard.getInstance().getCell(cellX, cellY - 1);

            if (cell != 0) {
                cellX = (this.getX() + this.getWidth() - 1)
                        / (GameBoard.getInstance().tileWidth);

                cell = GameBoard.getInstance().getCell(cellX, cellY - 1);

                if (cell == 0) {
                    return 4;
                }
            } else {
                return 3;
            }
            break;

        case 4:
            cellX = (this.getX() + this.getWidth() - 1)
                    / (GameBoard.getInstance().tileWidth);
            cellY = ((this.getY()) / (GameBoard.getInstance().tileHeight) );

            cell = GameBoard.getInstance().getCell(cellX + 1, cellY);

            if (cell != 0) {
                cellY = ((this.getY() + this.getHeight() - 1)
                        / (GameBoard.getInstance().tileHeight));

                cell = GameBoard.getInstance().getCell(cellX + 1, cellY);

                if (cell == 0) {
                    return 2;
                }
            } else {
                return 1;
            }
            break;

        case 3:

            // Check left of the upper and lower edges
            cellX = (this.getX()) / (GameBoard.getInstance().tileWidth);
            cellY = ((this.getY()) / (GameBoard.getInstance().tileHeight));

            cell = GameBoard.getInstance().getCell(cellX - 1, cellY);

            if (cell != 0) {
                cellY = (this.getY() + this.getHeight() - 1)
                        / (GameBoard.getInstance().tileHeight);

                cell = GameBoard.getInstance().getCell(cellX - 1, cellY);

                if (cell == 0) {
                    return 2;
                }
            } else {
                return 1;
            }
            break;

        case 2:

            // Check below the left and right edges
            cellX = (this.getX()) / (GameBoard.getInstance().tileWidth);
            cellY = ((this.getY() + this.getHeight() - 1)
                    / (GameBoard.getInstance().tileHeight));

            cell = GameBoard.getInstance().getCell(cellX, cellY + 1);

            if (cell != 0) {
                cellX = (this.getX() + this.getWidth() - 1)
                        / (GameBoard.getInstance().tileWidth);

                cell = GameBoard.getInstance().getCell(cellX, cellY + 1);

                if (cell == 0) {
                    return 4;
                }
            } else {
                return 3;
            }
            break;
        }

        // Both corners are blocked, so the monster does not move.
        return 0;
    }


    /**
     * Places a bomb on the monster's tile when allowed.
     *
     */
    public final void autoDropBomb() {
        // Nothing happens without a board or while dying. Once autoDrop is set, it stays set until
        // the kind-2 count equals maxBombs again.
        if (GameBoard.getInstance() == null || state == 6)

        {
            return;
        }

        if (SpriteManager.getInstance().countSprites(2) == maxBombs) {
            autoDrop = false;
            return;
        }
        if(SpriteManager.getInstance().countSprites(2) == 0&&
                SpriteManager.getInstance().countSprites(4) == 0)
        {
            autoDrop = true;
        }
        if (!autoDrop){
            return;
        }
        Bomb bomb = null;
        int x = 0;
        int y = 0;

        // Facing 2, the row comes from the pixel just above the reference. For example, with
        // 16-pixel tiles, a reference y of 48 gives row 47/16=2 instead of 3.
        if (direction == 2)

        {
            // When moving in direction 2, use the pixel just above
            // the reference point.
            y = (this.getRefPixelY() - 1)
                    / GameBoard.getInstance().tileHeight;
        } else {
            y = getTileY();
        }

        if (direction == 4)

        {
            // When moving in direction 4, use the pixel just left of
            // the reference point.
            x = (this.getRefPixelX() - 1)
                    / GameBoard.getInstance().tileWidth;
        } else {
            x = getTileX();
        }

        // Stop if space is occupied.
        if (GameBoard.getInstance().isOccupied(x, y) != 0) {
            return;
        }

        // No bomb goes on a tile already holding a kind-12 sprite. The count is read again on
        // every pass.
        for (int i = 0; i < SpriteManager.getInstance().countSprites(
                12); i++) {
            if (x == SpriteManager.getInstance().getFloaterAt(i)
                    .column()
                    && y == SpriteManager.getInstance().getFloaterAt(i).row()) {
                return;
            }
        }
        //先实例化出来，再放置地点
        bomb = SpriteManager.getInstance().getBomb();
        // getBomb may return null; then nothing is placed this tick.
        if (bomb == null) {
            return;
        } else {
            // The position is set before the bomb is inserted at layer index 2.
            bomb.setTilePosition(x, y);
            // Add the bomb to the gameboard
            GameBoard.getInstance().layers.insert(bomb, 2);
        }
    }

    /**
     * Sets the position of the sprite in terms of the given x- and
     * y-position.
     *
     * @param tileX The x-coordinate in number of tiles.
     * @param tileY The y-coordinate in number of tiles.
     */
    public final void setTilePosition(int tileX, int tileY) {

        // Retrieve the width and height of the tile map.
        int tileWidth = GameBoard.getInstance().tileWidth;
        // Centres the reference pixel in the tile. For example, with 16-pixel tiles, tile (2,3)
        // becomes pixel (40,56).
        int tileHeight = GameBoard.getInstance().tileHeight;

        // The x- and y-position are given in terms of number of tiles
        // in both dimensions. We need to transform them to an absolute
        // pixel representation.
        setRefPixelPosition(tileX * tileWidth + (tileWidth / 2), tileY
                * tileHeight + (tileHeight / 2));
    }

    /**
     * Returns the sprite's x position in terms of tile column
     *
     * @return int - tile column
     */
    public final int getTileX() {

        // Column of the reference pixel, which is the sprite's centre.
        return this.getRefPixelX() / GameBoard.getInstance().tileWidth;
    }

    /**
     * Returns the sprite's y position in terms of tile row
     *
     * @return int - tile row
     */
    public final int getTileY() {
        return this.getRefPixelY() / GameBoard.getInstance().tileHeight;
    }


}
