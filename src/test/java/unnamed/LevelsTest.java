/*
 * Checks lives and levels in the live game: losing the bomber restarts level 1 with a new bomber
 * at 1,1 until the third loss ends the game, and clearing each level leads to the next until
 * GAME_OVER after level 8. Phone.clearLevel explodes the enemies directly instead of bombing them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

/** Job 6: lives and levels. */
public class LevelsTest
{
    @Before
    public void start() throws Exception
    {
        launch( false );
        play();
    }

    @Test
    public void losingTheBomberRestartsTheLevelUntilNoLivesAreLeft()
    {
        final Monster2 first = SpriteManager.getInstance().bomber;
        loseBomber( 1 );
        // A new Monster2 back on the start cell shows the level was rebuilt, not just resumed.
        waitFor( "the level restarted", () -> state() == PLAY && SpriteManager.getInstance().bomber != null );
        final Monster2 next = SpriteManager.getInstance().bomber;
        assertNotSame( first, next );
        assertEquals( 1, next.getTileX() );
        assertEquals( 1, next.getTileY() );
        assertEquals( "level 1 again", 1, SpriteManager.getInstance().countSprites( 12 ) );

        // Two more losses, three in all, use up the lives.
        loseBomber( 2 );
        waitForState( GAME_OVER );
    }

    @Test
    public void clearingALevelGoesOnToTheNextUntilLevelEightThenGameOver()
    {
        // The enemies counted under pool 12 on levels 1 to 8.
        final int[] enemies = { 1, 2, 3, 3, 2, 4, 6, 6 };
        for( int level = 1; level <= 8; level++ )
        {
            waitForState( PLAY );
            assertEquals( "enemies on level " + level, enemies[ level - 1 ], SpriteManager.getInstance().countSprites( 12 ) );
            // Levels 4 and 8 are the AUTO-BOMB levels: extraWalls is set and a wave holds 2 bombs
            // instead of 4.
            final boolean autoBomb = level == 4 || level == 8;
            assertEquals( "AUTO-BOMB on level " + level, autoBomb, GameBoard.getInstance().extraWalls );
            assertEquals( "bombs a wave on level " + level, autoBomb ? 2 : 4, SpriteManager.getInstance().bomber.maxBombs );
            clearLevel();
            if( autoBomb )
            {
                // Corridors cleared along the top row and the left column, and the bomb drops by itself.
                assertEquals( 0, GameBoard.getInstance().getCell( 3, 1 ) );
                assertEquals( 0, GameBoard.getInstance().getCell( 1, 3 ) );
                waitFor( "a bomb dropped by itself", () -> SpriteManager.getInstance().countSprites( 2 ) > 0 );
            }
            waitForState( level < 8 ? NEXT_LEVEL : GAME_OVER );
        }
    }
}
