package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Job 4: treasure left by a broken block, placed here as a blast places it. */
public class TreasureTest
{
    private Treasure treasure;

    @Before
    public void treasureBesideTheBomber() throws Exception
    {
        launch( false );
        waitForState( MENU );
        // A table that any score tops, so that the score shows in it at Game Over.
        for( int i = 1; i <= 3; i++ ) ScoreStore.getInstance().updateEntry( i, "AAA", 0 );
        play();
        // Where a blast has broken the block.
        GameBoard.getInstance().setCell( 3, 1, 0 );
        treasure = SpriteManager.getInstance().getTreasure();
        treasure.setTilePosition( 3, 1 );
        GameBoard.getInstance().layers.insert( treasure, 2 );
    }

    @Test
    public void walkingOntoItAddsFiftyToNinetyNinePoints()
    {
        final int value = treasure.lifetime;
        assertTrue( value >= 50 && value <= 99 );
        press( Canvas.RIGHT, () -> SpriteManager.getInstance().countSprites( 14 ) == 0 );

        loseBomber( 3 );
        waitForState( EDITING_NAME );
        assertEquals( value, ScoreStore.getInstance().scores[ 0 ] );
    }

    @Test
    public void aBlastOnItSetsFreeOneToThreeSpirits()
    {
        final Explosion blast = SpriteManager.getInstance().getExplosion( 5 );
        blast.range = 0;
        blast.setRefPixelPosition( treasure.getRefPixelX(), treasure.getRefPixelY() );
        GameBoard.getInstance().layers.insert( blast, 2 );

        waitFor( "the treasure gone", () -> SpriteManager.getInstance().countSprites( 14 ) == 0 );
        final int spirits = SpriteManager.getInstance().countSprites( 13 ) - 1;
        assertTrue( spirits + " spirits", spirits >= 1 && spirits <= 3 );
        assertEquals( 13, get( SpriteManager.getInstance().getFloaterAt( 1 ), "type" ) );
    }
}
