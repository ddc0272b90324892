/*
 * Drives the game menu with keys through the emulator: UP and DOWN move menuIndex round items 0 to
 * 4 with wrapping, and FIRE on items 1, 2 or 3 opens the scores, Help or About, each of which FIRE
 * leaves again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 8 and 9: the game menu, Help and About. */
public class GameMenuTest
{
    @Before
    public void start() throws Exception
    {
        launch( false );
        waitForState( MENU );
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrapAndFireSelects()
    {
        assertEquals( 0, canvas().menuIndex );
        // UP from item 0 wraps to item 4, the last.
        press( Canvas.UP, () -> canvas().menuIndex != 0 );
        assertEquals( "UP from Start wraps to Exit", 4, canvas().menuIndex );
        press( Canvas.DOWN, () -> canvas().menuIndex != 4 );
        assertEquals( "DOWN from Exit wraps to Start", 0, canvas().menuIndex );
        press( Canvas.DOWN, () -> canvas().menuIndex != 0 );
        assertEquals( 1, canvas().menuIndex );

        // Either state passes, since the scores screen may already have moved on to GOTO_MENU.
        press( Canvas.FIRE, () -> state() == SHOW_SCORES || state() == GOTO_MENU );
        waitForState( GOTO_MENU );
    }

    @Test
    public void helpShowsUntilFireGoesBackToTheMenu()
    {
        choose( 2, GOTO_MENU );
        press( Canvas.FIRE, MENU );
    }

    @Test
    public void aboutScrollsUntilFireStopsItThenFireGoesBackToTheMenu()
    {
        choose( 3, ABOUT );
        // The first FIRE stops the scrolling, a second goes back to the menu.
        press( Canvas.FIRE, GOTO_MENU );
        press( Canvas.FIRE, MENU );
    }
}
