/*
 * Checks the MobileRated menu as it opens on a later run: before each test the game is launched
 * once to save its state, then again with the stores kept, and the user id is read from the MRRS3
 * record. Each link's URL is caught by Phone's Device in place of a real platform request, and
 * exitFirst, refusal and a captured System.out are set to check the exit path, the error form and
 * the SMS text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Jobs 11 to 14 and 16: the MobileRated menu, as it opens on a run after the first. */
public class MobileRatedTest
{
    private static final String SITE = "http://www.mobilerated.com";

    private String userId;

    @Before
    public void secondRun() throws Exception
    {
        // The first launch saves MRRS3; only the relaunch with stores kept opens the MobileRated
        // list.
        launch( false );
        waitForState( MENU );
        launch( true );
        list( "Play Game" );
        // MRRS3 holds a boolean for ending through Exit, then the user id, then the saved From
        // address.
        final java.io.DataInputStream state = record( "MRRS3" );
        state.readBoolean();
        userId = state.readUTF();
    }

    private static String alert()
    {
        waitFor( "an alert", () -> current() instanceof Alert );
        return ((Alert) current()).getString();
    }

    @Test
    public void linksHandTheirUrlsWithTheIdsToThePhone()
    {
        // Every link carries ids of 0, and all but Rate This Game also carry kuid, the user id
        // read in secondRun.
        assertEquals( SITE + "/wap/review_edit.html?product_id=0&instance_id=0", requestAfter( () -> select( "Rate This Game" ) ) );
        assertEquals( SITE + "/wap/other.html?referrer_inst_id=0&kuid=" + userId, requestAfter( () -> select( "Other Cool Stuff" ) ) );
        assertEquals( SITE + "/wapdir/Application/0/?src=check_latest&referrer_inst_id=0&kuid=" + userId,
                      requestAfter( () -> select( "Check For" ) ) );

        select( "More Games" );
        // The MORE GAMES list has 8 entries.
        assertEquals( 8, ((List) screen( "MORE GAMES" )).size() );
        assertEquals( SITE + "/wapdir/Applications/Games/?sort=Rating&referrer_inst_id=0&kuid=" + userId,
                      requestAfter( () -> select( "Top Rated Games" ) ) );
        // Back returns to the list that starts with Play Game.
        select( "Back" );
        list( "Play Game" );
    }

    @Test
    public void whereThePhoneMustExitFirstTheStateIsSavedAndTheMidletEnds() throws Exception
    {
        // The phone now answers a request with true, so the MIDlet saves MRRS3 with the ended flag
        // set and ends.
        exitFirst = true;
        select( "Rate This Game" );
        assertTrue( ended );
        assertTrue( record( "MRRS3" ).readBoolean() );
    }

    @Test
    public void smsSendsTheGameLinkAndTellsWhetherItWent() throws Exception
    {
        final PrintStream out = System.out;
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The sent SMS shows up only as a line on System.out, so output is captured here and
        // restored in finally.
        System.setOut( new PrintStream( sent, true ) );
        try
        {
            // A number typed with its international '+' is sent as it is.
            for( final String number : new String[] { "5551234", "+5551234" } )
            {
                select( "Tell-A-Friend by SMS" );
                ((TextBox) screen( "PHONE #" )).setString( number );
                command( MobileRatedMenu.OK_COMMAND );
                assertEquals( "SMS sent!", alert() );
                command( Alert.DISMISS_COMMAND );
            }
        }
        finally { System.setOut( out ); }
        final String lines = sent.toString();
        assertTrue( lines, lines.contains( "SMS to sms://+5551234: " + SITE + "/wapdir/Application/0/?src=sms_friend&referrer_inst_id=0&kuid=" + userId ) );
        assertFalse( lines, lines.contains( "++" ) );

        select( "Tell-A-Friend by SMS" );
        screen( "PHONE #" );
        // An empty number fails, and the alert carries the error text after its fixed opening.
        command( MobileRatedMenu.OK_COMMAND );
        assertTrue( alert().startsWith( "SMS not sent.\nError: " ) );
    }

    @Test
    public void emailNeedsToAndKeepsFrom() throws Exception
    {
        select( "Tell-A-Friend by Email" );
        final Form form = (Form) screen( "SEND EMAIL:" );
        // With To empty, OK makes no request and the form stays on screen.
        assertNull( "an empty To does nothing", requestAfter( () -> command( MobileRatedMenu.OK_COMMAND ) ) );
        assertSame( form, current() );

        ((TextField) form.get( 0 )).setString( "friend@example.com" );
        ((TextField) form.get( 1 )).setString( "me@example.com" );
        assertEquals( SITE + "/wap/email.html?to=friend@example.com&from=me@example.com&referrer_inst_id=0&kuid=" + userId,
                      requestAfter( () -> command( MobileRatedMenu.OK_COMMAND ) ) );
        assertEquals( "Sending email!", alert() );
        // The From address is saved as the third field of MRRS3.
        final java.io.DataInputStream state = record( "MRRS3" );
        state.readBoolean();
        state.readUTF();
        assertEquals( "me@example.com", state.readUTF() );
    }

    @Test
    public void anErrorShowsTheErrorFormWhoseOkDestroysTheMidlet()
    {
        // The phone throws on every request, which leads to the ERROR form; its OK destroys the
        // MIDlet and clears its game field.
        refusal = new SecurityException( "refused" );
        select( "Rate This Game" );
        screen( "ERROR" );
        command( MobileRatedMenu.OK_COMMAND );
        assertNull( "the game is released", get( midlet, "game" ) );
    }

    @Test
    public void publicCallsShowTheMenuWithExitFirst()
    {
        // Not a trial, so showRestrictedMenu returns true and puts up the menu with Exit as its
        // first entry.
        assertFalse( MobileRatedMenu.isTrial() );
        assertTrue( MobileRatedMenu.showRestrictedMenu() );
        list( "Exit" );
        // checkAndContinue(true) returns false while that menu shows; from MORE GAMES,
        // checkAndContinue(false) returns true and brings the Exit-first list back.
        assertFalse( MobileRatedMenu.checkAndContinue( true ) );
        select( "More Games" );
        screen( "MORE GAMES" );
        assertTrue( MobileRatedMenu.checkAndContinue( false ) );
        list( "Exit" );
    }
}
