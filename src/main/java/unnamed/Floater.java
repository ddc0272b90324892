/*
 * Runs one board enemy as a Sprite. Each tick, update() picks a direction from the enemy's state:
 * 5 chases the bomber, 6 wanders and 7 backs away from nearby explosions or bombs. It then
 * advances the animation, turns a blocked direction into a sidestep through resolveDirection and
 * moves one step only if isBlocked allows it. After moving it checks for explosions and for
 * contact with the bomber. Explosion contact switches the enemy to state 8, which only plays
 * explodeFrames; when that sequence wraps back to frame 0, die() removes the enemy from the
 * GameBoard layers and from SpriteManager. All board and sprite lookups go through the GameBoard
 * and SpriteManager singletons.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Floater extends Sprite {
	/**
	 * Ticks left in the chase state: state 5 decrements it once per update and drops back to
	 * wandering once it reaches zero or below.
	 */
	public int timer=0;
    /**
     * Last direction moved (1 up, 2 down, 3 left, 4 right, 0 none); it is fed back into
     * pickDirection and decideDirection as the starting choice.
     */
    private int direction = 0;
    /**
     * Drives update(): 5 chases, 6 wanders, 7 backs away from threats, 8 plays the explosion and
     * blocks all movement; init starts every enemy at 6.
     */
    public int state = 0;
    
    private int[] walkFrames = null;
    private int[] explodeFrames = null;
    
    /**
     * While positive, collidesWithExplosion spends one unit per call and reports no hit, so it
     * buys that many ticks of immunity to explosions.
     */
    public int pause = 0;
    
    /**
     * Selects the frame sets; only type 12 ever switches into chasing, and only type 13 may enter
     * cells for which isFree returns 2.
     */
    private int type = 0; // type = id 
    /**
     * Pixels moved per update, a quarter of the frame width; a 16-pixel frame gives 4, so four
     * unblocked moves cross a 16-pixel tile.
     */
    private int step = 0;
    
    // One generator for all enemies, so enemies made in the same millisecond still differ.
    private static final Random random = new Random();

    /**
     * Creates a new instance of Enemy initialized to the basic enemy specifications.
     */
    public Floater ( Image image, int width, int height,int type ) {
        super( image, width, height );
        this.type = type;
        // init reads getWidth and sets the frame sequence, so it has to run after the Sprite
        // constructor has set up the frames.
        init();
    }
     
    private void init() {
        switch( type ) {
            case 12:
                walkFrames = new int[] { 0, 1, 2, 1 };
                explodeFrames = new int[] { 3,4,5,6,7,8 };
                timer = 5;
                break;
            
            // No timer is set here because type 13 never reaches the chase state.
            case 13:
                walkFrames = new int[] { 0, 1, 2 };
                explodeFrames = new int[] { 3,4,5,6 };
              
                break;
            
        }
        
        pause = 0;
        // randomDirection yields 1 to 4, so every enemy starts moving in a real direction.
        direction = randomDirection();
        
        state = 6;
        
        // Jumlah piksel tiap langkah 
        step = this.getWidth()/4;
        
        // Referensinya di tengan tile 
        this.defineReferencePixel( this.getWidth()/2, this.getHeight()/2 );
        this.setFrameSequence( walkFrames );
    }
       
        
    /**
     * Set the position on the specified row and column.
     */
    public final void placeAt( int column, int row ) {
        // With no board there is no tile size to position against, so the call does nothing.
        if ( GameBoard.getInstance() == null ) {
            return;
        }
        
        final int tw = GameBoard.getInstance().tileWidth;
        final int th = GameBoard.getInstance().tileHeight;
        // Places the sprite's centre on the tile centre; with 16-pixel tiles, column 3 and row 2
        // give the point (56, 40).
        this.setRefPixelPosition( ( column * tw ) + ( tw / 2 ), ( row * th ) + ( th / 2 ) );
    }
   
  
    /**
     * Displays the next animation frame 
     */
    public final void nextFrame() {
          // explode sets frame 0 and state 8, and this call then moves past frame 0; frame 0
          // appears again only after the whole explosion sequence wraps, six calls later for type
          // 12 or four for type 13, and that is when die runs.
          super.nextFrame();        
        
        // delete enemy if it is dying and captured by the explosion
        if ( state == 8 && this.getFrame() == 0 ) {
            die();
        }
    }
 
    /**
     * Check if enemy collided with an explosion; returns true if it did,
     *              false otherwise.
     */
    private boolean collidesWithExplosion() {
        if ( pause > 0 ) {
            pause--;
            return false;
        } else {
            // The count asked for with 4 is the range that getExplosionAt is indexed by; each
            // entry is tested with rectangle rather than pixel collision.
            int total = 0;
            
            // Check if it is near the explosion
            if ( ( total = SpriteManager.getInstance().countSprites( 4 ) ) > 0 ) {
                for ( int i = 0; i < total; i++ ) {
                    if ( this.collidesWith( SpriteManager.getInstance().getExplosionAt( i ), false ) ) {
                        return true;
                    }
                }
                return false;
            }
        }
        
        // Reached only when no explosions exist.
        return false;
    }
    
    /**
     * 
     * Updates the status of the enemy.
     */
    public final void update() {
        // 0 means stay put: move ignores it, and isBlocked(0) reports free, so resolveDirection
        // passes it through unchanged.
        int newdir = 0;
        
        // Process the current action
        switch (state) {
          
            case 5:
            	 
            	// Chasing recomputes the heading toward the bomber every tick until the timer runs
            	// out.
            	newdir = chaseDirection();
            	timer--;
            	if (timer<=0) {
                	state=6;
                	
                }
            	break;
            	
            case 6:
                newdir = pickDirection(direction);
                
                // Jumlah aksi buat kejar Bomber
                
                if (type==12){
                	
                	// Java's % keeps the sign, so rnd falls between -3 and 3 and equals 1 on
                	// roughly one tick in eight.
                	int rnd =random.nextInt()%4;
                	if (rnd==1){
                		// This yields a length from -9 to 29; any value of zero or less still
                		// gives one chase tick, because state 5 decrements before it tests.
                		timer = random.nextInt()%20+10;
                		state=5;
                	}
                	
                	// A bomber within one tile on both axes forces a 10-tick chase, overriding the
                	// random roll above.
                	if (SpriteManager.getInstance().bomber != null && this.isNear(SpriteManager.getInstance().bomber.getTileX(),SpriteManager.getInstance().bomber.getTileY(),1)){
                		timer = 10;
                		state=5;
                	}
                	
                	
                        
                }
                
                break;
                
            case 7:
                newdir = decideDirection(direction);
                break;
                
            case 8:
                // While exploding, only the animation advances; the early return skips movement,
                // collision and the second nextFrame below.
                this.nextFrame();
                
                // explode frame skip the others
                return;
                
             
        }

        this.nextFrame();

        if ( state != 8 ) {
            // Blocked directions are swapped for a sidestep here, after the state logic has chosen
            // them, so every state shares the same sliding around corners.
            newdir = resolveDirection(newdir);
            this.move(newdir);
            // Stored even when move did not shift the sprite, so the next pickDirection starts
            // from the attempted direction.
            direction = newdir;
            
            // Collision is tested after the move, so stepping into an explosion detonates the
            // enemy on the same tick.
            if ( this.collidesWithExplosion() ) {
                this.explode();
            }
            
            // Bumped Bomber!
            if ( SpriteManager.getInstance().bomber != null && this.collidesWith( SpriteManager.getInstance().bomber, false ) ) {
            	// Contact uses bounding rectangles, not pixels.
            	SpriteManager.getInstance().bomber.die();
            }
        }
    }
    
    
    
    /**
     * 
     * Move one step in the direction specified.;
     *                 1 = up
     *                 2 = down
     *                 3 = left
     *                 4 = right.
     */
    private void move( int moveDir ) {
        if ( state == 8 ) {
            return;
        }
        
        // The step is applied to the centre reference pixel, and each direction is re-checked with
        // isBlocked, so a blocked direction leaves the position unchanged.
        final int pixelX = this.getRefPixelX();
        final int pixelY = this.getRefPixelY();
        
        switch ( moveDir ) {
       
            case 1:
                if ( !isBlocked( 1 ) ) {
                    this.setRefPixelPosition( pixelX, pixelY - step );
                }
                break;
            case 2:
                if ( !isBlocked( 2 ) ) {
                    this.setRefPixelPosition( pixelX, pixelY + step );
                }
                break;
            case 3:
                if ( !isBlocked( 3 ) ) {
                    this.setRefPixelPosition( pixelX - step, pixelY );
                }
                break;
            case 4:
                if ( !isBlocked( 4 ) ) {
                    this.setRefPixelPosition( pixelX + step, pixelY );
                }
                break;
        }
    }
    
    /**
     * 
     * Check if the specified direction is blocked;
     *                 1 = up
     *                 2 = down
     *                 3 = left
     *                 4 = right.
     */
    private boolean isBlocked( int direction ) {
        // Without a board nothing counts as blocked.
        if ( GameBoard.getInstance() == null ) {
            return false;
        }
        
        // Each case reads the neighbouring tile from one corner and reads the other corner only if
        // the first is passable (0, or 2 for type 13). Rows and columns are taken from the
        // trailing edge: moving up with 16-pixel tiles and top y 28, the bottom edge 43 lies in
        // row 2, so row 1 is the tile checked, the one the sprite is entering.
        int x = 0, y = 0;
        int cell = 0;
        
        switch ( direction ) {
            case 1:
                x = this.getX() / GameBoard.getInstance().tileWidth;
                y = ( this.getY() + this.getHeight() - 1 ) / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().isFree( x, y - 1, true );
                
                if ( cell == 0 || ( type == 13 && cell == 2 ) ) {
                    x = ( this.getX() + this.getWidth() - 1 ) / GameBoard.getInstance().tileWidth;
                    cell = GameBoard.getInstance().isFree( x, y - 1, true );
                }
                break;
                
            case 2:
                x = this.getX() / GameBoard.getInstance().tileWidth;
                y = this.getY() / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().isFree( x, y + 1, true );
                
                if ( cell == 0 || ( type == 13 && cell == 2 ) ) {
                    x = ( this.getX() + this.getWidth() - 1 ) / GameBoard.getInstance().tileWidth;
                    cell = GameBoard.getInstance().isFree( x, y + 1, true );
                }
                break;
                
            case 3:
                x = ( this.getX() + this.getWidth() - 1 ) / GameBoard.getInstance().tileWidth;
                y = this.getY() / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().isFree( x - 1, y, true );
                
                if ( cell == 0 || ( type == 13 && cell == 2 ) ) {
                    y = ( this.getY() + this.getHeight() - 1 ) / GameBoard.getInstance().tileHeight;
                    cell = GameBoard.getInstance().isFree( x - 1, y, true );
                }
                break;
                
            case 4:
                x = this.getX() / GameBoard.getInstance().tileWidth;
                y = this.getY() / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().isFree( x + 1, y, true );
                
                if ( cell == 0 || ( type == 13 && cell == 2 ) ) {
                    y = ( this.getY() + this.getHeight() - 1 ) / GameBoard.getInstance().tileHeight;
                    cell = GameBoard.getInstance().isFree( x + 1, y, true );
                }
                break;
        }

        // Any non-zero cell blocks, except that type 13 passes through cells of value 2.
        if ( cell != 0 && ( type != 13 || cell != 2 ) ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Pick a new direction for the enemy; Returns the direction to take.
     */
    private int pickDirection( int dir ) {
        // Each case keeps the current direction unless it is blocked, then tries a clockwise turn
        // (up to right, right to down, down to left, left to up). If the turn is free it is taken
        // on rolls 0 or 1 of three, and a random direction is drawn on 2. That random pick may
        // itself be blocked; update's resolveDirection deals with it.
        int nextint = 0;
        
        switch ( dir ) {
            case 1: //move up
                if ( isBlocked( 1 ) ) {
                    dir = randomDirection(); //pick another direction at random
                }
                if ( !isBlocked( 4 ) ) {
                    nextint = Math.abs( random.nextInt() % 3 );
                    if ( nextint == 2 ) {
                        dir = randomDirection();
                    } else {
                        dir = 4;
                    }
                }
                break;
            case 2:
                if ( isBlocked( 2 ) ) {
                    dir = randomDirection();
                }
                if ( !isBlocked( 3 ) ) {
                    nextint = Math.abs( random.nextInt() % 3 );
                    if ( nextint == 2 ) {
                        dir = randomDirection();
                    } else {
                        dir = 3;
                    }
                }
                break;
            case 3:
                if ( isBlocked( 3 ) ) {
                    dir = randomDirection();
                }
                if ( !isBlocked( 1 ) ) {
                    nextint = Math.abs( random.nextInt() % 3 );
                    if ( nextint == 2 ) {
                        dir = randomDirection();
                    } else {
                        dir = 1;
                    }
                }
                break;
            case 4:
                if ( isBlocked( 4 ) ) {
                    dir = randomDirection();
                }
                if ( !isBlocked( 2 ) ) {
                    nextint = Math.abs( random.nextInt() % 3 );
                    if ( nextint == 2 ) {
                        dir = randomDirection();
                    } else {
                        dir = 2;
                    }
                }
                break;
        }
        return dir;
    }
    
    /**
     * Picks a direction at random.
     */
    private int randomDirection() {
        // The remainder runs from -3 to 3 before abs, so the result is always 1 to 4, and taking
        // abs after % cannot overflow.
        return Math.abs( random.nextInt() % 4 ) + 1;
    }
    
    /**
     * Checks if there's an explosion or bomb near the enemy; changes
     * the enemy's direction if needed.
     */
    private int decideDirection( int dir ) {
        int explosionColumn = 0;
 
  
        //is there an explosion near?
        for ( int i = 0; i < SpriteManager.getInstance().countSprites( 4 ); i++ ) {
            explosionColumn = SpriteManager.getInstance().getExplosionAt( i ).getCellX();
            if ( isNear( explosionColumn, 0, 3 ) ) {
              
                if ( state == 7 ) {
                    return dir;
                }
                state = 7;
                switch ( dir ) {
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 4;
                    case 4:
                        return 3;
                }
            }
        }

    
            //isn't an explosion near, then is there any bomb?
            if ( state != 5 ) {
                int bombColumn = 0, toRow = 0;
             
          
                //here we will get every bomb present in the sprite manager
                for ( int i = 0; i < SpriteManager.getInstance().countSprites( 2 ); i++ ) {
                    bombColumn = SpriteManager.getInstance().getBombAt( i ).getTileColumn();
                    if ( isNear( bombColumn, 0, 3 ) ) {
                       
                        //the bomb is in the enemy's column
                        if ( bombColumn == column() ) {
                            if ( isBlocked( 1 ) ) {
                                state = 7;
                                return 1;
                            } else if ( isBlocked( 2 ) ) {
                                state = 7;
                                return 2;
                            }
                        }
                        
                        if ( toRow == row() ) {
                            if ( isBlocked( 3 ) ) {
                                state = 7;
                                return 3;
                            } else if ( isBlocked( 4 ) ) {
                                state = 7;
                                return 4;
                            }
                        }
                        
                        // If neither axis check returned, the bomb is handled like an explosion:
                        // reverse once, then hold.
                        if ( state == 7 ) {
                            return dir;
                        }
                        state = 7;
                        switch ( dir ) {
                            case 1:
                                return 2;
                            case 2:
                                return 1;
                            case 3:
                                return 4;
                            case 4:
                                return 3;
                        }
                    }
                }
            }
        
        
        // No threat was found, so a fleeing enemy goes back to wandering, while a chasing one
        // keeps its state.
        if ( state != 5 ) {
            state = 6;
        }
        
        return dir;
    }

    /**
    *
    * Returns a direction to follow toward the target.
    */
   private int chaseDirection() {
       // With no bomber there is nothing to chase, and 0 leaves the enemy standing still.
       if (SpriteManager.getInstance().bomber==null) {
         return 0;
       }
   	int bomberColumn = SpriteManager.getInstance().bomber.getTileX();
   	int bomberRow = SpriteManager.getInstance().bomber.getTileY();
   	
       // Vertical moves win over horizontal ones, and an open direction that closes the distance
       // is tried first.
       if ( bomberRow < this.row() && !isBlocked( 1) ) {
           return 1;
       } else if ( bomberRow > this.row() && !isBlocked( 2 ) ) {
           return 2;
       } else if ( bomberColumn < this.column() && !isBlocked( 3) ) {
           return 3;
       } else if ( bomberColumn > this.column() && !isBlocked( 4 ) ) {
           return 4;
       }
       
       // Every closing direction is blocked, so it returns the first one anyway and relies on
       // resolveDirection to sidestep; on the bomber's own tile it defaults to right.
       if ( bomberRow < this.row() ) {
           return 1;
       } else if ( bomberRow > this.row() ) {
           return 2;
       } else if ( bomberColumn < this.column() ) {
           return 3;
       } else if ( bomberColumn > this.column() ) {
           return 4;
       }
       
       return 4;
   }
   
    /**
     * Check if there's an object in the specified column and row in a range
     * of the specified number of tiles; returns true if it is near,
     *                  false otherwise.
     */
    private boolean isNear( int column, int row, int range ) {
        // Both axis differences must be within range, so range 1 covers the 3x3 block of tiles
        // centred on this enemy.
        if ( Math.abs( this.column() - column ) > range ) {
            return false;
        }
        if ( Math.abs( this.row() - row ) > range ) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the enemy's current column on the game board.
     */
    public final int column() {
        // Uses the centre reference pixel: x 56 with 16-pixel tiles gives column 3. Needs a board,
        // as no null check is made here.
        return this.getRefPixelX() / GameBoard.getInstance().tileWidth;
    }
    
    /**
     * Returns the enemy's current row on the game board.
     */
    public final int row() {
        return this.getRefPixelY() / GameBoard.getInstance().tileHeight;
    }
    
    /**
     * 
     * Returns the direction to take when the specified one is blocked,
     * sidestepping around the blocking cell if possible.
     */
    private int resolveDirection( int direction ) {
        // Unlike isBlocked, the checks below use getCell and give type 13 no exception for cells
        // of value 2.
        if ( !isBlocked( direction ) ) {
            return direction;
        }
        
        int cell = 0, x = 0, y = 0;
        
        switch (direction) {
            case 1:
                // Moving up, an empty tile above the left corner sends the enemy left, and
                // otherwise an empty tile above the right corner sends it right; a sprite
                // straddling columns 2 and 3 under a wall at 3 slides toward column 2.
                x = this.getX() / GameBoard.getInstance().tileWidth;
                y = this.getY() / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().getCell(x, y - 1);
                
                if ( cell != 0 ) {
                    x = ( this.getX() + this.getWidth() - 1 ) / GameBoard.getInstance().tileWidth;
                    cell = GameBoard.getInstance().getCell(x, y - 1);
                    if ( cell == 0 ) {
                        return 4;
                    }
                } else {
                    return 3;
                }
                break;
            case 2:
                x = this.getX() / GameBoard.getInstance().tileWidth;
                y = ( this.getY() + this.getHeight() - 1 ) / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().getCell(x, y + 1);
                
                if ( cell != 0 ) {
                    x = ( this.getX() + this.getWidth() - 1 ) / GameBoard.getInstance().tileWidth;
                    cell = GameBoard.getInstance().getCell(x, y + 1);
                    if ( cell == 0 ) {
                        return 4;
                    }
                } else {
                    return 3;
                }
                break;
            case 3:
                // Horizontal moves slide in the same way: an empty tile beside the top edge turns
                // the enemy up, and otherwise an empty tile beside the bottom edge turns it down.
                x = this.getX() / GameBoard.getInstance().tileWidth;
                y = this.getY() / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().getCell(x - 1, y);
                
                if ( cell != 0 ) {
                    y = ( this.getY() + this.getHeight() - 1 ) / GameBoard.getInstance().tileHeight;
                    cell = GameBoard.getInstance().getCell(x - 1, y);
                    if ( cell == 0 ) {
                        return 2;
                    }
                } else {
                    return 1;
                }
                break;
            case 4:
                x = ( this.getX() + this.getWidth() - 1 ) / GameBoard.getInstance().tileWidth;
                y = this.getY() / GameBoard.getInstance().tileHeight;
                cell = GameBoard.getInstance().getCell(x + 1, y);
                
                if ( cell != 0 ) {
                    y = ( this.getY() + this.getHeight() - 1 ) / GameBoard.getInstance().tileHeight;
                    cell = GameBoard.getInstance().getCell(x + 1, y);
                    if ( cell == 0 ) {
                        return 2;
                    }
                } else {
                    return 1;
                }
                break;
        }
        // Nothing to slide toward, so the blocked direction is returned and move will leave the
        // sprite in place.
        return direction;
    }

    /**
     * Removes the enemy when its explosion finishes.
     */
    private void die() {
        GameBoard.getInstance().layers.remove(this);
        // Removed under group 12 whatever this enemy's type is.
        SpriteManager.getInstance().removeSprite(12, this);
    }

    /**
     * Causes the enemy to explode unless it is already dying.
     */
    public final void explode() {
        // Without this guard, a second explosion hit would restart the sequence and put off the
        // wrap to frame 0 that triggers die.
        if ( state == 8 ) {
            return; //it's dying already
        }
        
        
        this.setFrameSequence( explodeFrames );
        // Starting at frame 0 lets nextFrame's check fire only after the whole explosion has
        // played.
        this.setFrame(0);
        state = 8;
    }
}
