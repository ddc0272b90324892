package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * SINGLETON: GameBoard
 *
 * Manages the game board graphics.
 * - Has tiled floor with randomly placed
 * - blocking tiles on top.
 */

public final class GameBoard extends GameCanvas
{
    /* Members. */

    private static GameBoard      instance = null;

    /**
     * Tile size in pixels. createLevel() divides by these and returns null if either is zero.
     */
    public  int                   tileWidth  = 16;
    public  int                   tileHeight = 16;

    public  int                   columns = 0;
    public  int                   rows    = 0;

    public  LayerManager          layers    = null;
    private TiledLayer            tileLayer = null;
    private TiledLayer            wallLayer = null;

    private Image                 tiles     = null;

    /**
     * Indexed [column][row]: -1 occupied, 0 free. It stays null until createLevel() runs, so the
     * occupancy methods need a level first.
     */
    private int [] [] cellState = null; // Per-cell occupancy marks.

    public boolean                extraWalls = false;


    /**
     * getInstance()
     * - Lazy initialize singleton
     *
     * @return Reference to singleton instance.
     */

    public static final GameBoard getInstance()
    {
        // Created on first call and shared after that.
        if (instance == null)
            instance = new GameBoard();
        return instance;
    }


    /**
     * Constructor
     */

    public GameBoard()
    {
        // true suppresses key events for game keys; the canvas is meant to be polled.
        super(true);
        init();
    }


    /**
     * init()
     * - Load the tile image.
     *
     * @return Nothing.
     */

    private final void init()
    {
        extraWalls = false;
        
        // On failure tiles stays null, so every createLevel() call returns null.
        if (loadTiles() == false) return;
    }


    /**
     * loadTiles()
     * - Attempt to load tiles image.
     *
     * @return true if success.
     */

    private final boolean loadTiles()
    {
        try
        {
            tiles = Image.createImage("/tiles.png");
        }
        catch (IOException e)
        {
            System.err.println("I can't load tiles");
            return false;
        }
        return true;
    }

    public final LayerManager createLevel(int levelWidth, int levelHeight, boolean fixedGrid, boolean wallsRandom)
    {
        // With no floaters or spirits, populate() returns at once.
        return createLevel(levelWidth, levelHeight, fixedGrid, wallsRandom, 0, 0);
    }


    /**
     * createLevel()
     * - Set the rectangular size of the play area in tiles. Draw layer,
     *   add walls, place the player and enemies and return the finished
     *   set of layers.
     * 
     * - The perimeter and every cell with two even coordinates is a solid wall.
     * - When fixedGrid is false the board is limited to 13x13 tiles.
     * - When wallsRandom is set the remaining cells get random blocks.
     *
     * @param levelWidth  Playing area width in pixels.
     * @param levelHeight Playing area height in pixels.
     *
     * @return The layers of the level, or null on failure.
     */

    public final LayerManager createLevel(int levelWidth, int levelHeight, boolean fixedGrid, boolean wallsRandom, int floaters, int spirits)
    {
        if ( (tiles == null) || (tileWidth  == 0)
                             || (tileHeight == 0) ) return null;

        layers   = null;

        // Split screen sizes up into number of tiles:-

        columns = levelWidth  / tileWidth;
        // For example, a 176x208 area with 16-pixel tiles gives 11 columns and 13 rows.
        rows    = levelHeight / tileHeight;

        if (fixedGrid == false)
        {
           // Capped at 13 tiles in each direction unless fixedGrid is set.
           columns = (columns > 13) ? 13 : columns;
           rows    = (rows    > 13) ? 13 : rows;
        }

        // Allocate memory for invisible obstructions.

        cellState = new int[columns] [rows];

        int tile;

        // Seeded from the clock, so each level gets a different layout.
        Random r = new Random(System.currentTimeMillis());

        layers   = new LayerManager();

        tileLayer = new TiledLayer(columns, rows, tiles, tileWidth, tileHeight);
        wallLayer = new TiledLayer(columns, rows, tiles, tileWidth, tileHeight);

        if ( (layers    == null) || (tileLayer == null)
                                 || (wallLayer == null) ) return null;

        // Lay out the play area with random blocking cells.

        for (int j = 0; j < columns; j++)
        {
            for (int i = 0; i < rows; i++)
            {
                // 0 is an empty cell, 1 is a solid wall, 2 is a breakable block.
                tile = 0;

                // Walls on the perimeter and the checkerboard of solid cells.

                if (  (j == 0)
                   || (i == 0)
                   || (j == columns - 1)
                   || (i == rows - 1)
                   || ((j % 2 == 0) && (i % 2 == 0) ))
                {
                    tile = 1;
                }

                // Random arbitrary cells.

                else if (wallsRandom == true)
                {
                    // nextInt()%3 ranges from -2 to 2, and abs() maps that to 0..2. Turning 1 into
                    // 0 means random cells are empty about 3 times in 5 and breakable otherwise.
                    // They are never solid.
                    tile = Math.abs(r.nextInt()%3);
                    if (tile == 1) tile = 0;
                }

                // Place blocking tile.

                wallLayer.setCell(j, i, tile);

                // Grass or floor tile alternative.

                int floorTile = Math.abs(r.nextInt()%3)+3;

                // Carpet the whole screen with the floor tile.

                tileLayer.setCell(j, i, floorTile);
            }
        }

        // Appended first, so the walls are drawn above the floor layer.
        layers.append(wallLayer);
        layers.append(tileLayer);

        // Must follow the appends, because populate() inserts sprites by index into these layers.
        populate(floaters, spirits);

        return layers;
    }


    /**
     * populate()
     * - Places the player and loads up the play area with some enemies.
     * - Cells 1,1, 2,1 and 1,2 are cleared for the player start.
     *
     * @return nothing
     */

    private final void populate(int floaters, int spirits)
    {
       // With no enemies, the player is also not placed and the start cells are not cleared.
       if ( (floaters == 0) && (spirits == 0) ) return;

       if ( (SpriteManager.getInstance().bomber == null)
            && (SpriteManager.getInstance().getBomber() == null) ) return;

       int x, y;
       x = y = 0;

       Random r  = new Random();
       Floater floater = null;

       // Clears the player's start cell and its two open neighbours; (2,2) is always a solid wall.
       setCell(1, 1, 0);
       setCell(2, 1, 0);
       setCell(1, 2, 0);

       // Clear corridors along the top row and the left column.

       if (extraWalls == true)
       {
          for (int j = 3; j < columns - 2; j++) setCell(j,1, 0);
          for (int j = 3; j < rows    - 2; j++) setCell(1,j, 0);
       }

       SpriteManager.getInstance().bomber.setTilePosition(1,1);
       // Index 0 draws the player above every other layer.
       layers.insert(SpriteManager.getInstance().bomber, 0);

       for (int j = 0; j < floaters; j++)
       {
           floater = SpriteManager.getInstance().getFloater();

           if (floater != null)
           {
              // The result lies in 2..columns-3, then is bumped to odd so enemies avoid the
              // even/even wall grid. For example, 13 columns gives 3..11. Columns and rows must be
              // above 4, or the modulo divides by zero.
              x = Math.abs(r.nextInt()%(columns - 4))+2;
              y = Math.abs(r.nextInt()%(rows    - 4))+2;

              if (x % 2 == 0) x += 1;
              if (y % 2 == 0) y += 1;

              // Floaters get their cell cleared. Spirits, placed below, do not, so they can sit on
              // blocks.
              setCell(x, y, 0);

              floater.placeAt(x, y);
              // Index 1 keeps enemies just under the player.
              layers.insert(floater, 1);
           }
       }

       for (int j = 0; j < spirits; j++)
       {
           floater = SpriteManager.getInstance().getSpirit();

           if (floater != null)
           {
              x = Math.abs(r.nextInt()%(columns - 4))+2;
              y = Math.abs(r.nextInt()%(rows    - 4))+2;

              if (x % 2 == 0) x += 1;
              if (y % 2 == 0) y += 1;

              floater.placeAt(x, y);
              layers.insert(floater, 1);
           }
       }

    }


    /**
     * setCell()
     * - Sets a single tile onto the board.
     *
     * @return nothing
     */

    public final void setCell(int x, int y, int tile)
    {
        wallLayer.setCell(x, y, tile);
    }


    /**
     * getCell()
     * - Gets the cell number at a particular coordinate.
     * 
     * @return cell number
     */

    public final int getCell(int x, int y)
    {
         return wallLayer.getCell(x, y);
    }


    /**
     * isFree()
     * - Returns the obstruction tile at x,y, else 0 if tile is
     *   free.
     * - On a free tile also checks for explosions if checkOccupied is set.
     * 
     * @return tile number, 0 free, -2 if there is a blast
     */

    public final int isFree(int x, int y, boolean checkOccupied)
    {
        int tile = getCell(x, y);

        // Explosions are checked only on empty cells; a blocked cell returns its tile number.
        if ( (tile == 0) && (checkOccupied == true) )
        {
           for (int l = 0; l < SpriteManager.getInstance().countSprites(4); l++)
           {
              if (  (x == SpriteManager.getInstance().getExplosionAt(l).getCellX())
                 && (y == SpriteManager.getInstance().getExplosionAt(l).getCellY()) )
              {
                 // -2 can't be a tile number, which is never negative, so callers can tell a blast
                 // from a tile.
                 tile = -2;
                 break;
              }
           }
        }

        return tile;
    }


    /**
     * Auxilliary methods for crude collision-detection of sprites.
     */

    public final void markOccupied(int x, int y)
    {
        cellState[x][y] = -1;
    }

    public final void clearOccupied(int x, int y)
    {
        cellState[x][y] = 0;
    }

    public final int isOccupied(int x, int y)
    {
        return cellState[x][y];
    }


}
