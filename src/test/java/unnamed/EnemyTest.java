/*
 * Checks the enemies: touching one kills the bomber in a running level, one updates without error
 * once pool 1 is empty, and a spirit leaves a cell boxed in by breakable blocks while a floater
 * stays inside. The first test runs the live game loop; the others call update directly on a board
 * from Phone.emptyBoard.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Job 5: the enemies. */
public class EnemyTest
{
    @Test
    public void anEnemyTouchingTheBomberKillsIt() throws Exception
    {
        launch( false );
        play();
        final Monster2 bomber = SpriteManager.getInstance().bomber;
        SpriteManager.getInstance().getFloaterAt( 0 ).placeAt( 2, 1 );
        // 2,1 is next to the bomber's start at 1,1; state 6 is the dying bomber.
        waitFor( "the bomber dying", () -> bomber.state == 6 );
    }

    @Test
    public void enemiesWanderOnWhenNoBomberIsLeft() throws Exception
    {
        emptyBoard( 1, 0 );
        SpriteManager.getInstance().clearPool( 1 );
        SpriteManager.getInstance().getFloaterAt( 0 ).update();
    }

    @Test
    public void spiritsCrossBreakableBlocksAndFloatersDoNot() throws Exception
    {
        final GameBoard board = emptyBoard( 1, 1 );
        final Floater floater = SpriteManager.getInstance().getFloaterAt( 0 );
        final Floater spirit = SpriteManager.getInstance().getFloaterAt( 1 );
        // The four neighbours of a cell; each gets cell value 2 around 3,3 and around 7,7.
        final int[][] around = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
        for( final int[] d : around )
        {
            board.setCell( 3 + d[ 0 ], 3 + d[ 1 ], 2 );
            board.setCell( 7 + d[ 0 ], 7 + d[ 1 ], 2 );
        }
        floater.placeAt( 3, 3 );
        spirit.placeAt( 7, 7 );

        for( int i = 0; i < 40; i++ )
        {
            floater.update();
            spirit.update();
        }
        // After 40 updates the floater is still on the centre pixel of 3,3, 3*16+8 = 56, so it
        // never left its box.
        assertEquals( 3 * 16 + 8, floater.getRefPixelX() );
        assertEquals( 3 * 16 + 8, floater.getRefPixelY() );
        assertTrue( "the spirit moved", spirit.getRefPixelX() != 7 * 16 + 8 || spirit.getRefPixelY() != 7 * 16 + 8 );
    }
}
