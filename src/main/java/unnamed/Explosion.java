package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Object: Explosion
 *
 * Explosion segment sprite:
 *
 * - Placed on a GameBoard cell
 * - Detonates bombs and hits the player
 * - Destroys blocks and spreads further
 * - Removes itself when its animation ends
 */

public final class Explosion extends Sprite
{
    /* Members */

    private int               pixelX, pixelY;
    /**
     * Starts at 1, so spreading happens on the second frame. It then drops to -1 and stays there,
     * so each segment spreads only once.
     */
    private int               delay;

    public  int               range;
    public  int               direction; // 0 all, 1 up, 2 down, 3 left, 4 right

    // One generator for all segments, so blocks broken in the same millisecond draw apart.
    private static final Random random = new Random();


    /**
     * Constructor
     */

    public Explosion(Image image, int width, int height, int spriteType)
    {
        super(image, width, height);
        reset();
    }


    /** 
     * reset()
     * - Reset dynamics. 
     */

    private void reset()
    {
       defineReferencePixel(this.getWidth() / 2, this.getHeight() / 2);
       pixelX = pixelY = 0;
       delay = 1;
       range = 1;
       direction = 0;
    }

    /**
     * Kept in step with pixelX and pixelY so getCellX() and getCellY() follow every move.
     */
    public final void setRefPixelPosition(int x, int y)
    {
        super.setRefPixelPosition(x, y);
        pixelX = x;
        pixelY = y;
    }

    /**
     * setCellPosition()
     * - Places the explosion in the centre of a grid square.
     *
     * @return nothing
     */

    public final void setCellPosition(int cellX, int cellY)
    {
        int tileWidth  = GameBoard.getInstance().tileWidth;
        int tileHeight = GameBoard.getInstance().tileHeight;

        // For example, cell (3,2) with 16-pixel tiles gives the centre (56,40).
        pixelX = cellX * tileWidth    + (tileWidth / 2);
        pixelY = cellY * tileHeight   + (tileHeight / 2);

        setRefPixelPosition(pixelX, pixelY);
    }

    /**
     * getCellX()
     * - Return cell x from pixel position.
     *
     * @return cell x.
     */

    public final int getCellX()
    {
        // Valid because the stored position is the cell centre; 56/16 gives column 3.
        return pixelX / GameBoard.getInstance().tileWidth;
    }


    /**
     * getCellY()
     * - Return cell y from pixel position.
     *
     * @return cell y.
     */

    public final int getCellY()
    {
        return pixelY / GameBoard.getInstance().tileHeight;
    }


    /**
     * nextFrame()
     * - Animate one tick and increment counters.
     *   Checks explosion collision versus killable sprites.
     * - Acts on destructible blocks:
     *   - Destroys them.
     *   - Spawns bonus items.
     *
     * @return nothing
     */

    public final void nextFrame()
    {
        super.nextFrame();

        // Runs every frame, so bombs and the player are hit for the whole animation, not just on
        // spawn.
        checkCollisions();

        if (delay == 0)
        {
           spreadBlast();
        }

        // Stops at -1, which keeps spreadBlast() from firing again.
        if (delay >= 0) delay--;

        // The frame wraps to 0 at the end of the sequence, which ends this segment.
        if (this.getFrame() == 0)
        {
           remove();
        }
    }


    /**
     * checkCollisions()
     * - Checks this explosion versus all bombs and the player.
     * - Bombs touched by the explosion get their fuse set to 0.
     * - Destroys a breakable block under the explosion.
     *
     * @return nothing
     */

    public final void checkCollisions()
    {
        int bombs;

        Treasure treasure = null;
        Blast blast = null;

        // Set off any bombs caught in the explosion.

        for (bombs = SpriteManager.getInstance().countSprites(2) - 1; bombs >= 0; bombs--)
        {
           if (this.collidesWith(SpriteManager.getInstance().getBombAt(bombs), false) == true)
           {
              SpriteManager.getInstance().getBombAt(bombs).fuse = 0;
           }
        }

        if (SpriteManager.getInstance().bomber != null && this.collidesWith(SpriteManager.getInstance().bomber, false))
        {
            // A player touched by the explosion dies.
            SpriteManager.getInstance().bomber.die();
        }

        // Is this explosion on a breakable block?

        if (GameBoard.getInstance() != null)
        {
           int cellX = getCellX();
           int cellY = getCellY();

           // Only tile 2 breaks. It is cleared at once, so later frames of this segment find an
           // empty cell.
           if (GameBoard.getInstance().getCell(cellX, cellY) == 2)
           {
              GameBoard.getInstance().setCell(cellX, cellY, 0);

              // nextInt()%10 ranges from -9 to 9, so a treasure drops about once in 19 blocks.
              if (random.nextInt()%10 == 2)
              {
                 treasure = SpriteManager.getInstance().getTreasure();

                 if (treasure != null)
                 {
                     treasure.cooldown = 6;
                     treasure.setTilePosition(cellX, cellY);
                     GameBoard.getInstance().layers.insert(treasure, 2);
                 }
              }

              blast = SpriteManager.getInstance().getBigExplosion();

              blast.board = GameBoard.getInstance();
              blast.setRefPixelPosition(this.getRefPixelX(),this.getRefPixelY() - 2);

              GameBoard.getInstance().layers.insert(blast, 1);
           }
        }
    }


    /**
     * remove()
     * - removes / recycles itself on completion.
     *
     * @return nothing
     */

    private void remove()
    {
        if (GameBoard.getInstance() == null) return;

        GameBoard.getInstance().layers.remove(this);
        // Type 4 is the same list that GameBoard.isFree() scans for blasts.
        SpriteManager.getInstance().removeSprite(4, this);
    }


    /**
     * spreadBlast()
     * - Spawns up to 4 more sprites that extend blast radius.
     * - Availability of spawning the sprite is dependent
     *   on its spreading value and the stopping power of the
     *   vertices - destroyable squares or solid walls.
     *
     * @return nothing
     */

    private void spreadBlast()
    {
        if (GameBoard.getInstance() == null) return;

        int col, row;
        int tileType;

        col = row = 0;
        tileType = 0;

        // Segments with range 0 end the blast and spawn nothing.
        if (range > 0)
        {
           col = getCellX();
           row = getCellY();

           // The cases fall through on purpose. Direction 0 runs all four cases; any other
           // direction breaks after its own case.
           switch(direction)
           {
               case 0:
               case 1:
               {
                  tileType = GameBoard.getInstance().getCell(col, row - 1);

                  // A solid wall stops the blast with no segment. A breakable block gets one final
                  // segment with range 0.
                  if (tileType != 1)
                  {
                     int r = 0;

                     if (tileType == 2)
                     {
                         r = 0;
                     }
                     else
                     {
                         r = range - 1;
                     }

                     // One sprite type is used while the blast continues and another for the last
                     // segment.
                     if (r > 0)
                     {
                        spawnSegment(col, row - 1, 7, 1, r);
                     }
                     else
                     {
                        spawnSegment(col, row - 1, 10, 1, r);
                     }
                  }

                  if (direction == 1) break;
               }

               case 2:
               {
                  tileType = GameBoard.getInstance().getCell(col, row + 1);

                  if (tileType != 1)
                  {
                     int r = 0;

                     if (tileType == 2)
                     {
                         r = 0;
                     }
                     else
                     {
                         r = range - 1;
                     }

                     if (r > 0)
                     {
                        spawnSegment(col, row + 1, 7, 2, r);
                     }
                     else
                     {
                        spawnSegment(col, row + 1, 11, 2, r);
                     }
                  }

                  if (direction == 2) break;
               }

               case 3:
               {
                  tileType = GameBoard.getInstance().getCell(col - 1, row);

                  if (tileType != 1)
                  {
                     int r = 0;

                     if (tileType == 2)
                     {
                         r = 0;
                     }
                     else
                     {
                         r = range - 1;
                     }

                     if (r > 0)
                     {
                        spawnSegment(col - 1, row, 6,  3, r);
                     }
                     else
                     {
                        spawnSegment(col - 1, row, 8,  3, r);
                     }
                  }

                  if (direction == 3) break;
               }

               case 4:
                  tileType = GameBoard.getInstance().getCell(col + 1, row);

                  if (tileType != 1)
                  {
                     int r = 0;

                     if (tileType == 2)
                     {
                        r = 0;
                     }
                     else
                     {
                         r = range - 1;
                     }

                     if (r > 0)
                     {
                        spawnSegment(col + 1, row, 6,  4, r);
                     }
                     else
                     {
                        spawnSegment(col + 1, row, 9,  4, r);
                     }
                  }
                  break;
           }
        }
    }


    /**
     * spawnSegment()
     * - Eruptions continue to spread while range is > 0.
     *
     * @return nothing
     */

    private void spawnSegment(int col, int row, int spriteType, int direction, int r)
    {
        if (GameBoard.getInstance() == null) return;

        Explosion e = null;

        // Checks this segment's range, not r, so a final segment with r of 0 is still spawned.
        if (range > 0 )
        {
           e = SpriteManager.getInstance().getExplosion(spriteType);

           if (e != null)
           {
              // Each step passes range-1 on. For example, range 3 reaches three cells in each open
              // direction.
              e.range     = r;
              e.direction = direction;
              e.setCellPosition(col, row);
              // Index 2 places segments below the player and enemies.
              GameBoard.getInstance().layers.insert(e, 2);
           }
        }
    }

}
