package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

/** Job 10: Exit from the game menu, then from the MobileRated menu. */
public class ExitTest
{
    @Test
    public void exitClosesTheScoresThenTheMobileRatedExitEndsTheMidlet() throws Exception
    {
        launch( false );
        choose( 4, () -> current() instanceof List );
        assertEquals( "MobileRated.com", list( "Exit" ).getTitle() );
        try
        {
            ((RecordStore) get( ScoreStore.getInstance(), "store" )).getNumRecords();
            fail( "the score store is still open" );
        }
        catch( final RecordStoreNotOpenException e ) { /* closed */ }

        select( "Exit" );
        assertTrue( "the MIDlet ended", ended );
        assertTrue( "saved as ended through Exit", record( "MRRS3" ).readBoolean() );

        // So the next run opens the game menu at once.
        launch( true );
        waitForState( MENU );
    }
}
