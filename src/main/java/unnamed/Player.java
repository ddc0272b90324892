package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * <b>PLAYER BEHAVIOR</b><br><br>
 * This class contains player behavior.<br>
 * It extends Sprite LCDUI class.<br>
 * @see javax.microedition.lcdui.game.Sprite
 */
public final class Player extends Sprite {
	/** All frame sequences needed for the player object. */
	private int[] upFrames = null, downFrames = null, leftFrames = null, 
	rightFrames = null, deathFrames = null;
	
	/** Speed player moves in pixels. */
	private int moveStep = 0;
	
	/** Current facing direction (1 north, 2 south, 3 west, 4 east). */
	private int direction = 0;
	
	/** Maximum number of bombs player can drop. */
	public int maxBombs = 0;
	
	/** Current player state (5 initial, 6 dying, 7 released). */
	public int state = 5;
	
	/** Flags enabling auto-drop method. */
	public boolean autoDrop = false;
	
	/**
	 * Constructor.
	 * @param (Image) Image object
	 * @param (int) width 
	 * @param (int) height 
	 */
	public Player(Image img, int w, int h) {
		super(img, w, h); initialize();
	}

	/**
	 * Player object initialization.
	 */
	private void initialize() {
		// Each walk cycle has four frames, with the middle one repeated: stride, other stride,
		// stride, stand.
		int[] up = { 1, 2, 1, 0 }; upFrames = up; up = null;
		int[] down = { 4, 5, 4, 3 }; downFrames = down; down = null;
		int[] left = { 7, 8, 7, 6 }; leftFrames = left; left = null;
		int[] right = { 10, 11, 10, 9 }; rightFrames = right; right = null;
		// Nine death frames, indexes 0 to 8; nextFrame releases the player on index 8.
		int[] death = { 12, 13, 14, 15, 16, 17, 18, 19, 20 }; 
		deathFrames = death; death = null;
		
		autoDrop = false;
		maxBombs = 4;
		// The direction is reset first because setDirection returns early for an unchanged
		// direction; otherwise the left sequence would not be applied.
		direction = 0;
		state = 5;
		setDirection(3);
		// The reference pixel is the centre, so tile positions map to sprite centres.
		defineReferencePixel(getWidth()/2,getHeight()/2); 
   		// With the 16-pixel frames from SpriteManager, one step is 8 pixels.
   		moveStep = getWidth()/2;
	}
	
	/**
	 * Set player object state to death if not previously set.
	 */
	public final void die() {
		// A second call would restart the death animation, so it returns early.
		if(state == 6) return;
		setFrameSequence(deathFrames); setFrame(0);
		state = 6;
	}
	
	/**
	 * Advance frame; when the death animation ends, release the player.
	 */
	public final void nextFrame() {
		super.nextFrame();
		// The length test stops a four-frame walk sequence from matching; only the nine-frame
		// death sequence can reach index 8.
		if(state == 6
			&& getFrameSequenceLength() == deathFrames.length 
			&& getFrame() == (deathFrames.length-1))  {
			state = 7; 
			release();
		}
	}
	
	/**
	 * Remove all object references. 
	 * Object will be reduced by the GarbageCollector
	 */
	private void release() {
		// After this the player is out of the layers and out of the pool.
		Maze.getInstance().layers.remove(SpriteManager.getInstance().player);
		SpriteManager.getInstance().remove(1,this);
	}
	
	/**
	 * Set player internal direction.
	 * @param (int) new direction wanted
	 */
	private void setDirection(int dir) {
		// Continuing in the same direction keeps the current frame instead of restarting the
		// cycle.
		if(direction == dir) return;
		// Values other than 1 to 4 leave the direction and frames unchanged.
		if(dir != 1 && dir != 2 
			&& dir != 3 && dir != 4) 
			return;
		direction = dir;
		switch(dir) {
			case 1:
				setFrameSequence(upFrames); break;
			case 2:
				setFrameSequence(downFrames); break;
			case 3:
				setFrameSequence(leftFrames); break;
			case 4:
				setFrameSequence(rightFrames); break;
		}
		setFrame(0);
	}

	/**
	 * Player moves method.
	 * @param (int) move wanted request
	 */	
	public final void move(int dir) {
		// While dying, input only advances the death animation and never moves the sprite.
		if(state == 6) { nextFrame(); return; }
		// The result may be a sideways direction to slide round a corner, or 0 for no move.
		int d = findFreeDirection(dir);
		switch(d) {
			case 1:
				if(!isBlocked(1)) { moveUp(); } 
			break;
			case 3:
				if(!isBlocked(3)) { moveLeft(); }
			break;
			case 2:
				if(!isBlocked(2)) { moveDown(); }
			break;
			case 4:
				if(!isBlocked(4)) { moveRight(); }
			break;
		}
	}
		
	/**
	 * Move player 1 step UP.
	 */
	public final void moveUp() {
		setDirection(1);
		nextFrame();
		setRefPixelPosition(getRefPixelX(),
			getRefPixelY() - moveStep);
	}
	
	/**
	 * Move player 1 step DOWN.
	 */
	public final void moveDown() {
		setDirection(2);
		nextFrame();
		setRefPixelPosition(getRefPixelX(),
			getRefPixelY() + moveStep);
	}
	
	/**
	 * Move player 1 step LEFT.
	 */
	public final void moveLeft() {
		setDirection(3);
		nextFrame();
		setRefPixelPosition(getRefPixelX() - moveStep,
			getRefPixelY());
	}
	
	/**
	 * Move player 1 step RIGHT.
	 */
	public final void moveRight() {
		setDirection(4);
		nextFrame();
		setRefPixelPosition(getRefPixelX() + moveStep,
			getRefPixelY());
	}

	/**
	 * Check if the wanted direction is blocked for the player.
	 * @param (int) player wanted direction
	 * @return (boolean) true if the way is blocked
	 */
	private boolean isBlocked(int dir) {
		// Without a maze nothing blocks.
		if(Maze.getInstance() == null) return false;
		int direction = 0, x = 0, y = 0;
		// Each case checks the cell beyond the sprite at both of its edges; up checks the row
		// above the one holding the bottom edge, down the row below the top edge, and left and
		// right do the same with columns.
		switch(dir) {
			case 1:
				x = getX() / Maze.getInstance().tileWidth;
				y = (getY()+getHeight()-1) / Maze.getInstance().tileHeight;
				direction = Maze.getInstance().getCell(x, y-1);
				if(direction == 0) {
					x = (getX()+getWidth()-1) / Maze.getInstance().tileWidth;
					direction = Maze.getInstance().getCell(x, y-1);
				}
			break;
			case 2:
				x = getX() / Maze.getInstance().tileWidth;
				y = getY() / Maze.getInstance().tileHeight;
				direction = Maze.getInstance().getCell(x, y+1);
				if(direction == 0) {
					x = (getX()+getWidth()-1) / Maze.getInstance().tileWidth;
					direction = Maze.getInstance().getCell(x, y+1);
				}
			break;
			case 3:
				x = (getX()+getWidth()-1) / Maze.getInstance().tileWidth;
				y = getY() / Maze.getInstance().tileHeight;
				direction = Maze.getInstance().getCell(x-1, y);
				if(direction == 0) {
					y = (getY()+getHeight()-1) / Maze.getInstance().tileHeight;
					direction = Maze.getInstance().getCell(x-1, y);
				}
			break;
			case 4:
				x = getX() / Maze.getInstance().tileWidth;
				y = getY() / Maze.getInstance().tileHeight;
				direction = Maze.getInstance().getCell(x+1, y);
				if(direction == 0) {
					y = (getY()+getHeight()-1) / Maze.getInstance().tileHeight;
					direction = Maze.getInstance().getCell(x+1, y);
				}
			break;
		} // switch
		// Any nonzero cell counts as blocked.
		return (direction == 0) ? false : true;
	}
	
	/**
	 * If requested move is not possible, check for free directions.
	 * @param (int) wanted direction
	 * @return (int) direction to slide to, or 0 if none
	 */
	private int findFreeDirection(int dir) {
		// isBlocked reports false without a maze, so the maze lookups below only run when a maze
		// exists.
		if(!isBlocked(dir)) return dir;
		int d, x = 0, y = 0;
		// Up or down: if the cell past the left edge is free, slide left (3); else if the one past
		// the right edge is free, slide right (4). Left or right: top free gives up (1), bottom
		// free gives down (2). Otherwise 0.
		switch(dir) {
			case 1:
				x = getX() / Maze.getInstance().tileWidth;
				y = getY() / Maze.getInstance().tileHeight;
				d = Maze.getInstance().getCell(x, y-1);
				if(d != 0) {
					x = (getX()+getWidth()-1) / Maze.getInstance().tileWidth;
					d = Maze.getInstance().getCell(x, y-1);
					if(d == 0) return 4;
					break;
				} else return 3;
			case 2:
				x = getX() / Maze.getInstance().tileWidth;
				y = (getY()+getHeight()-1) / Maze.getInstance().tileHeight;
				d = Maze.getInstance().getCell(x,y+1);
				if(d != 0) {
					x = (getX()+getWidth()-1) / Maze.getInstance().tileWidth;
					d = Maze.getInstance().getCell(x, y +1);
					if(d == 0) return 4;
					break;
				} else return 3;
			case 3:
				x = getX() / Maze.getInstance().tileWidth;
				y = getY() / Maze.getInstance().tileHeight;
				d = Maze.getInstance().getCell(x-1, y);
				if(d != 0) {
					y = (getY()+getHeight()-1) / Maze.getInstance().tileHeight;
					d = Maze.getInstance().getCell(x-1, y);
					if(d == 0) return 2;
					break;
				} else return 1;
			case 4:
				x = (getX()+getWidth()-1) / Maze.getInstance().tileWidth;
				y = getY() / Maze.getInstance().tileHeight;
				d = Maze.getInstance().getCell(x+1, y);
				if(d != 0) {
					y = (getY()+getHeight()-1) / Maze.getInstance().tileHeight;
					d = Maze.getInstance().getCell(x+1, y);
					if(d == 0) return 2;
					break;
				} else return 1;
		} // switch
		return 0;  
	}
	
	/**
	 * Auto-drop mode.
	 */
	public final void autoDropBomb() {
		// A dying player never drops bombs.
		if(Maze.getInstance() == null || state == 6) return;
		// Reaching maxBombs switches auto-drop off.
		if(SpriteManager.getInstance().count(2) == maxBombs) {
			autoDrop = false; return;
		}
		// Auto-drop is switched back on only when no bombs and no explosions are left, so bombs
		// come in waves of up to maxBombs.
		if(SpriteManager.getInstance().count(2) == 0 && SpriteManager.getInstance().count(4) == 0) autoDrop = true;
		if(!autoDrop) return;
		Bomb b = null; int i = 0, j = 0;
		// When facing south or east, the pixel before the centre picks the tile the player is
		// leaving. With 16-pixel tiles, a centre at y 32 gives row 1, not 2.
		if(direction == 2) j = (getRefPixelY()-1) / Maze.getInstance().tileHeight;
		else j = getTileY();
		if(direction == 4) i = (getRefPixelX()-1) / Maze.getInstance().tileWidth;
		else i = getTileX();
		// no bomb can be dropped where the maze reports a block
		if(Maze.getInstance().getBlock(i, j) != 0) return;
		// no bomb can be dropped on a FLOATER current cell
		for(int c=0; c<SpriteManager.getInstance().count(12); c++)
			if(i == SpriteManager.getInstance().getFloater(c).getTileX()
				&& j == SpriteManager.getInstance().getFloater(c).getTileY()) return;
		// When the bomb image cannot be loaded no bomb is dropped.
		if((b = SpriteManager.getInstance().newBomb()) != null) {
			b.placeAtTile(i, j);
			// LayerManager draws lower indexes on top, so the bomb sits above every layer from
			// index 2 down.
			Maze.getInstance().layers.insert(b,2);
			b = null;
		}
	}
	
	/**
	 * Set player position.
	 * @param (int) column tile	
	 * @param (int) row tile
	 */
	public final void setTilePosition(int x, int y) {
		int w = Maze.getInstance().tileWidth;
		int h = Maze.getInstance().tileHeight;
		// Tile to centre pixel: with 16-pixel tiles, tile (3,2) becomes (56,40).
		x = (x * w) + w/2; y = (y * h) + h/2;
		setRefPixelPosition(x,y);
	}
	
	/**
	 * Return player current TileX.
	 * @return (int) TileX
	 */
	public final int getTileX() { return getRefPixelX() / Maze.getInstance().tileWidth;	}
	
	/**
	 * Return player current TileY.
	 * @return (int) TileY
	 */
	public final int getTileY() { return getRefPixelY() / Maze.getInstance().tileHeight; }

} //class
