package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

import talmerio.mobil.games.bomber.Bomber;

/**
 * The phone for the tests: MicroEmulator headless in this JVM, running the Bomber MIDlet from the
 * system class loader, with keys pressed through the emulator's display as a player presses them.
 */
final class Phone
{
    static final int MENU = 1, PLAY = 3, GAME_OVER = 5, NEXT_LEVEL = 6, SHOW_SCORES = 8, EDITING_NAME = 10,
                     ABOUT = 12, GOTO_MENU = 13;

    /** The last URL that the MIDlet handed to the phone (MIDlet.platformRequest). */
    private static volatile String request;

    /** The phone's answer to a platform request: true when the MIDlet must exit first. */
    static volatile boolean exitFirst;

    /** Thrown by the phone on a platform request, as when the user refuses it. */
    static volatile RuntimeException refusal;

    /** Set when the MIDlet tells the phone that it has ended. */
    static volatile boolean ended;

    private static Common emulator;

    static Bomber midlet;

    private Phone() {}

    /**
     * Starts the MIDlet as after switching the phone on: the game's singletons are gone, as in a
     * new VM. The record stores are kept or wiped.
     */
    static void launch( final boolean keepStores ) throws Exception
    {
        stopGameThreads();
        exitFirst = false;
        refusal = null;
        ended = false;

        if( emulator == null )
        {
            System.setProperty( "java.awt.headless", "true" );
            Headless.main( new String[] { "--appclassloader", "system", Bomber.class.getName() } );
            emulator = (Common) MIDletBridge.getMicroEmulator();
            MIDletBridge.setMicroEmulator( new Device() );
        }
        else
        {
            for( final Class<?> c : new Class<?>[] { SpriteManager.class, GameBoard.class, ScoreStore.class, MobileRatedMenu.class } )
            {
                final Field instance = c.getDeclaredField( "instance" );
                instance.setAccessible( true );
                instance.set( null, null );
            }
            if( !keepStores ) ((MemoryRecordStoreManager) emulator.getRecordStoreManager()).deleteStores();
            emulator.initMIDlet( true );
        }
        midlet = (Bomber) MIDletBridge.getCurrentMIDlet();
    }

    /** Ends the game loops of earlier launches, which a phone ends with their VM. */
    static void stopGameThreads() throws InterruptedException
    {
        for( final Thread t : Thread.getAllStackTraces().keySet() )
            for( final StackTraceElement e : t.getStackTrace() )
                if( e.getClassName().equals( BomberCanvas.class.getName() ) && e.getMethodName().equals( "run" ) )
                {
                    t.stop();
                    t.join( 2000 );
                    break;
                }
    }

    static Displayable current()
    {
        return Display.getDisplay( midlet ).getCurrent();
    }

    static BomberCanvas canvas()
    {
        waitFor( "the game canvas", () -> current() instanceof BomberCanvas );
        return (BomberCanvas) current();
    }

    static int state()
    {
        return (Integer) get( canvas(), "state" );
    }

    static void waitForState( final int state )
    {
        waitFor( "game state " + state, () -> state() == state );
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
    }

    /**
     * Taps a game key as a player does, until the game shows that it has seen it. The game drops
     * keys pressed while it pauses after the last one, so a tap that shows nothing is made again,
     * after longer than any screen takes to answer FIRE.
     */
    static void press( final int gameAction, final Condition seen )
    {
        final int code = canvas().getKeyCode( gameAction );
        final long again = gameAction == Canvas.FIRE ? 2000 : 700;
        for( int tap = 0; tap < 8; tap++ )
        {
            display().keyPressed( code );
            display().keyReleased( code );
            final long end = System.currentTimeMillis() + again;
            while( System.currentTimeMillis() < end )
            {
                try { if( seen.holds() ) return; }
                catch( final Exception e ) { /* not there yet */ }
                sleep();
            }
        }
        throw new AssertionError( "The game did not see key " + gameAction );
    }

    static void press( final int gameAction, final int thenState )
    {
        press( gameAction, () -> state() == thenState );
    }

    /**
     * A 13x13 board with no blocks, built with the game's own GameBoard calls while the game waits
     * in its menu; the bomber stands at 1,1 and the first enemy in the far corner.
     */
    static GameBoard emptyBoard( final int floaters, final int spirits ) throws Exception
    {
        launch( false );
        waitForState( MENU );
        GameBoard.getInstance().createLevel( 208, 208, false, false, floaters, spirits );
        SpriteManager.getInstance().getFloaterAt( 0 ).placeAt( 11, 11 );
        return GameBoard.getInstance();
    }

    /** Starts level 1 from the game menu, with its enemy sent to the far corner to leave the bomber alone. */
    static void play()
    {
        choose( 0, PLAY );
        SpriteManager.getInstance().getFloaterAt( 0 ).placeAt( GameBoard.getInstance().columns - 2, GameBoard.getInstance().rows - 2 );
    }

    /** Loses the bomber the given number of times, as a blast or an enemy would. */
    static void loseBomber( final int times )
    {
        for( int i = 0; i < times; i++ )
        {
            waitFor( "a live bomber", () -> state() == PLAY && SpriteManager.getInstance().bomber != null );
            final Monster2 bomber = SpriteManager.getInstance().bomber;
            bomber.die();
            waitFor( "the bomber lost", () -> SpriteManager.getInstance().bomber != bomber );
        }
    }

    /** Blows up every enemy on the board, as blasts would. */
    static void clearLevel()
    {
        for( int i = 0; i < SpriteManager.getInstance().countSprites( 12 ); i++ )
            SpriteManager.getInstance().getFloaterAt( i ).explode();
    }

    /** Chooses a game menu item as a player does: UP or DOWN to it, then FIRE. */
    static void choose( final int item, final int thenState )
    {
        choose( item, () -> state() == thenState );
    }

    static void choose( final int item, final Condition then )
    {
        waitForState( MENU );
        while( canvas().menuIndex != item )
        {
            final int before = canvas().menuIndex;
            press( Canvas.DOWN, () -> canvas().menuIndex != before );
        }
        press( Canvas.FIRE, then );
    }

    /** Selects an entry of the List on screen by its text. */
    static void select( final String item )
    {
        waitFor( "a list with " + item, () -> current() instanceof List && indexOf( (List) current(), item ) >= 0 );
        final List list = (List) current();
        list.setSelectedIndex( indexOf( list, item ), true );
        command( List.SELECT_COMMAND );
    }

    private static int indexOf( final List list, final String item )
    {
        for( int i = 0; i < list.size(); i++ ) if( list.getString( i ).startsWith( item ) ) return i;
        return -1;
    }

    /** Waits for a screen by its title. */
    static Displayable screen( final String title )
    {
        waitFor( "the screen " + title, () -> title.equals( current().getTitle() ) );
        return current();
    }

    /** Waits for a List whose first entry is the one given. */
    static List list( final String first )
    {
        waitFor( "a list starting with " + first, () -> ((List) current()).getString( 0 ).equals( first ) );
        return (List) current();
    }

    static void command( final Command c )
    {
        display().commandAction( c, current() );
    }

    /** The URL that an action hands to the phone, or null. */
    static String requestAfter( final Runnable action )
    {
        request = null;
        action.run();
        return request;
    }

    /** The first record of a record store, opened as the game opens it. */
    static DataInputStream record( final String store ) throws Exception
    {
        final RecordStore rs = RecordStore.openRecordStore( store, false );
        return new DataInputStream( new ByteArrayInputStream( rs.getRecord( rs.enumerateRecords( null, null, false ).nextRecordId() ) ) );
    }

    /** The emulator, seen by the MIDlet through MIDletBridge, with the platform requests noted. */
    private static final class Device implements MicroEmulator
    {
        public RecordStoreManager getRecordStoreManager() { return emulator.getRecordStoreManager(); }
        public Launcher getLauncher() { return emulator.getLauncher(); }
        public String getAppProperty( final String key ) { return emulator.getAppProperty( key ); }
        public InputStream getResourceAsStream( final String name ) { return emulator.getResourceAsStream( name ); }
        public void notifyDestroyed( final MIDletContext c ) { ended = true; emulator.notifyDestroyed( c ); }
        public void destroyMIDletContext( final MIDletContext c ) { emulator.destroyMIDletContext( c ); }
        public int checkPermission( final String permission ) { return emulator.checkPermission( permission ); }

        public boolean platformRequest( final String url )
        {
            if( refusal != null ) throw refusal;
            request = url;
            return exitFirst;
        }
    }

    interface Condition { boolean holds() throws Exception; }

    static void waitFor( final String what, final Condition condition )
    {
        final long end = System.currentTimeMillis() + 15000;
        while( true )
        {
            try { if( condition.holds() ) return; }
            catch( final Exception e ) { /* not there yet */ }
            if( System.currentTimeMillis() > end ) throw new AssertionError( "Timed out waiting for " + what );
            sleep();
        }
    }

    private static void sleep()
    {
        try { Thread.sleep( 20 ); } catch( final InterruptedException e ) { throw new AssertionError( e ); }
    }

    static Object get( final Object target, final String field )
    {
        try
        {
            final Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField( field );
            f.setAccessible( true );
            return f.get( target instanceof Class ? null : target );
        }
        catch( final ReflectiveOperationException e ) { throw new AssertionError( e ); }
    }
}
