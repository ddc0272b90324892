/*
 * Checks the high-score table end to end and insertScore on its own. The first test scores a level
 * bonus, loses all three lives, edits the name with the arrow keys, and reads the entry back from
 * the BomberScore store and after a restart. The second calls the private loadScores and
 * insertScore by reflection on a table it fills itself.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: the high-score table, its name entry and its record store. */
public class HighScoreTest
{
    private static String name()
    {
        return ScoreStore.getInstance().names[ 0 ];
    }

    private static int column()
    {
        // charColumn is the canvas's private cursor over the three letters of the name.
        return (Integer) get( canvas(), "charColumn" );
    }

    @Test
    public void aTopScoreIsNamedSavedShownAndKeptOverARestart() throws Exception
    {
        launch( false );
        play();
        clearLevel();
        waitForState( NEXT_LEVEL );
        loseBomber( 3 );
        waitForState( EDITING_NAME );
        final int score = ScoreStore.getInstance().scores[ 0 ];
        // The cleared level's bonus lifts the new score above 100, the score now just below it.
        assertTrue( "the level's bonus", score > 100 );
        assertEquals( 100, ScoreStore.getInstance().scores[ 1 ] );

        // UP on A gives Z, LEFT from column 0 wraps to column 2, DOWN turns A to B, RIGHT wraps
        // back to 0 and DOWN turns Z to A: AAA becomes ZAA, ZAB, then AAB.
        press( Canvas.UP, () -> name().equals( "ZAA" ) );
        press( Canvas.LEFT, () -> column() == 2 );
        press( Canvas.DOWN, () -> name().equals( "ZAB" ) );
        press( Canvas.RIGHT, () -> column() == 0 );
        press( Canvas.DOWN, () -> name().equals( "AAB" ) );
        press( Canvas.FIRE, MENU );

        final RecordStore store = RecordStore.openRecordStore( "BomberScore", false );
        // Record 1 holds the top entry as a UTF name followed by an int score.
        final DataInputStream first = new DataInputStream( new java.io.ByteArrayInputStream( store.getRecord( 1 ) ) );
        assertEquals( "AAB", first.readUTF() );
        assertEquals( score, first.readInt() );

        // Kept stores make this a later run, which opens the MobileRated list first, so Play Game
        // is needed to reach the game menu.
        launch( true );
        select( "Play Game" );
        choose( 1, GOTO_MENU );
        assertEquals( "AAB", name() );
        assertEquals( score, ScoreStore.getInstance().scores[ 0 ] );
    }

    @Test
    public void aScoreGoesInAboveTheFirstLowerEntryAndNoHigherScoreGivesMinusOne() throws Exception
    {
        launch( false );
        waitForState( MENU );
        final BomberCanvas canvas = canvas();
        final Method load = BomberCanvas.class.getDeclaredMethod( "loadScores" );
        final Method insert = BomberCanvas.class.getDeclaredMethod( "insertScore", int.class );
        load.setAccessible( true );
        insert.setAccessible( true );
        load.invoke( canvas );
        final int[] scores = ScoreStore.getInstance().scores;
        final String[] names = ScoreStore.getInstance().names;
        scores[ 0 ] = 300; scores[ 1 ] = 200; scores[ 2 ] = 100;
        names[ 0 ] = "ONE"; names[ 1 ] = "TWO"; names[ 2 ] = "SIX";

        // 250 is below 300 and above 200, so it goes in at index 1 with the name AAA, and 100
        // drops off the end.
        assertEquals( 1, insert.invoke( canvas, 250 ) );
        assertArrayEquals( new int[] { 300, 250, 200 }, scores );
        assertArrayEquals( new String[] { "ONE", "AAA", "TWO" }, names );
        // 200 only equals an entry and is above none below it, so -1 comes back and the table
        // stays as it was.
        assertEquals( "an equal score stays out", -1, insert.invoke( canvas, 200 ) );
        assertArrayEquals( new int[] { 300, 250, 200 }, scores );
    }
}
