package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 1: the launch, on a first run and after a session that did not end through a MobileRated Exit. */
public class LaunchTest
{
    @Test
    public void firstRunOpensTheGameMenuAtOnce() throws Exception
    {
        launch( false );
        waitForState( MENU );
        // The state is saved at once, marked as not ended through a MobileRated Exit.
        assertFalse( record( "MRRS3" ).readBoolean() );
    }

    @Test
    public void nextRunOpensTheMobileRatedMenuAndPlayGameStartsTheGame() throws Exception
    {
        launch( false );
        waitForState( MENU );
        final String userId = (String) get( get( MobileRatedMenu.class, "instance" ), "userId" );

        launch( true );
        waitFor( "the MobileRated menu", () -> current() instanceof List );
        final List menu = (List) current();
        assertEquals( "MobileRated.com", menu.getTitle() );
        assertEquals( "Play Game", menu.getString( 0 ) );
        assertEquals( "Exit", menu.getString( menu.size() - 1 ) );
        // The user id is kept from the saved state.
        assertEquals( userId, get( get( MobileRatedMenu.class, "instance" ), "userId" ) );

        select( "Play Game" );
        waitForState( MENU );
    }
}
