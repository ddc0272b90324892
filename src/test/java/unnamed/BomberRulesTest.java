package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

/** The bomber's rules that job 3 rests on: walls, corners and bombs a wave. The game waits in its menu. */
public class BomberRulesTest
{
    private GameBoard board;
    private Monster2 bomber;

    @Before
    public void start() throws Exception
    {
        board = emptyBoard( 1, 0 );
        bomber = SpriteManager.getInstance().bomber;
    }

    @Test
    public void wallsBlockAndCornersAreSlidRound()
    {
        bomber.moveInDirection( 1 );
        assertEquals( "the wall above stops it", 1 * 16 + 8, bomber.getRefPixelY() );
        board.setCell( 2, 1, 2 );
        bomber.moveInDirection( 4 );
        assertEquals( "a breakable block stops it too", 1 * 16 + 8, bomber.getRefPixelX() );

        // Half a cell down, row 2 is walled to the right, so RIGHT first slides it back up round the corner.
        board.setCell( 2, 1, 0 );
        bomber.moveInDirection( 2 );
        assertEquals( 1 * 16 + 8 + 8, bomber.getRefPixelY() );
        bomber.moveInDirection( 4 );
        assertEquals( 1 * 16 + 8, bomber.getRefPixelX() );
        assertEquals( 1 * 16 + 8, bomber.getRefPixelY() );
        bomber.moveInDirection( 4 );
        assertEquals( 1 * 16 + 8 + 8, bomber.getRefPixelX() );
    }

    @Test
    public void aWaveHoldsFourBombsAndTwoOnAutoBombLevels()
    {
        final int[][] cells = { { 1, 1 }, { 3, 1 }, { 5, 1 }, { 7, 1 }, { 9, 1 } };
        for( int i = 0; i < cells.length; i++ )
        {
            bomber.setTilePosition( cells[ i ][ 0 ], cells[ i ][ 1 ] );
            bomber.autoDropBomb();
        }
        assertEquals( 4, SpriteManager.getInstance().countSprites( 2 ) );

        // A new wave starts only when no bomb and no blast is left.
        SpriteManager.getInstance().clearPool( 2 );
        bomber.maxBombs = 2;
        for( int i = 0; i < cells.length; i++ )
        {
            bomber.setTilePosition( cells[ i ][ 0 ], cells[ i ][ 1 ] + 2 );
            bomber.autoDropBomb();
        }
        assertEquals( 2, SpriteManager.getInstance().countSprites( 2 ) );
    }
}
