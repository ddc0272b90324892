package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: playing a level through the game loop. */
public class PlayTest
{
    @Test
    public void theBomberWalksDropsABombAndTheBombExplodes() throws Exception
    {
        launch( false );
        choose( 0, PLAY );
        final GameBoard board = GameBoard.getInstance();
        final Monster2 bomber = SpriteManager.getInstance().bomber;

        // The board fills the screen: solid walls round it and on the even grid.
        assertEquals( canvas().getWidth() / 16, board.columns );
        assertEquals( 1, board.getCell( 0, 0 ) );
        assertEquals( 1, board.getCell( board.columns - 1, 5 ) );
        assertEquals( 1, board.getCell( 2, 2 ) );
        assertEquals( 0, board.getCell( 2, 1 ) );
        assertEquals( 1, bomber.getTileX() );
        assertEquals( 1, bomber.getTileY() );
        assertEquals( "level 1 has one enemy", 1, SpriteManager.getInstance().countSprites( 12 ) );
        // The enemy is sent to the far corner so that it leaves the bomber alone here.
        SpriteManager.getInstance().getFloaterAt( 0 ).placeAt( board.columns - 2, board.rows - 2 );

        final int x = bomber.getRefPixelX();
        press( Canvas.RIGHT, () -> bomber.getRefPixelX() > x );

        press( Canvas.FIRE, () -> SpriteManager.getInstance().countSprites( 2 ) == 1 );
        waitFor( "the blast", () -> SpriteManager.getInstance().countSprites( 4 ) > 0 );
        assertEquals( 0, SpriteManager.getInstance().countSprites( 2 ) );
    }
}
