/*
 * Checks how a bomb's blast spreads, stops, breaks blocks, sets off another bomb and kills, on the
 * empty board that Phone.emptyBoard builds before each test. Bombs are put straight into the
 * board's layer 2, and tick drives them: it steps each sprite counted under 2 and 4 one frame and
 * notes every cell an explosion stands on. tickUntil and blast repeat tick until a condition
 * holds, and the assertions compare the whole set of cells reached.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * The blast's rules that job 3 rests on, on a 13x13 board with no blocks but those set here. The
 * game waits in its menu; each tick advances bombs and blasts as the game loop does.
 */
public class BlastRulesTest
{
    private GameBoard board;
    /**
     * Cells touched by explosions, as "column,row" strings; kept across ticks so a blast that has
     * ended still counts, and new for each test since JUnit makes a new instance per test.
     */
    private final Set<String> reached = new HashSet<String>();

    @Before
    public void start() throws Exception
    {
        board = emptyBoard( 1, 0 );
    }

    /**
     * Places a bomb on the given cell and inserts it into layer 2 of the board's layers, so tick
     * steps it like a dropped bomb without the bomber dropping it.
     */
    private static Bomb bomb( final int column, final int row )
    {
        final Bomb b = SpriteManager.getInstance().getBomb();
        b.setTilePosition( column, row );
        GameBoard.getInstance().layers.insert( b, 2 );
        return b;
    }

    private void tick()
    {
        final SpriteManager m = SpriteManager.getInstance();
        // countSprites is read again on each pass, so sprites added or removed while stepping
        // change the bound as the loop goes.
        for( int i = 0; i < m.countSprites( 2 ); i++ ) m.getBombAt( i ).nextFrame();
        for( int i = 0; i < m.countSprites( 4 ); i++ ) m.getExplosionAt( i ).nextFrame();
        // Cells are noted after stepping, so a cell counts only if an explosion stands on it after
        // a frame.
        for( int i = 0; i < m.countSprites( 4 ); i++ )
            reached.add( m.getExplosionAt( i ).getCellX() + "," + m.getExplosionAt( i ).getCellY() );
    }

    private void tickUntil( final String what, final Condition condition ) throws Exception
    {
        // At most 60 ticks; the condition is checked before each tick, so one that already holds
        // costs none.
        for( int i = 0; i < 60; i++ )
        {
            if( condition.holds() ) return;
            tick();
        }
        fail( "no " + what );
    }

    private void blast() throws Exception
    {
        // The blast is over only when no bomb and no explosion is left, so a chain of bombs keeps
        // it going.
        tickUntil( "end of the blast", () -> SpriteManager.getInstance().countSprites( 2 ) == 0
                                             && SpriteManager.getInstance().countSprites( 4 ) == 0 );
    }

    @Test
    public void theBlastSpreadsTwoCellsAndStopsAtSolidWalls() throws Exception
    {
        bomb( 4, 3 );
        blast();
        // From 4,3 the blast reaches 2,3 to 6,3, two cells each way along row 3, and no cell above
        // or below the bomb.
        assertEquals( set( "4,3", "3,3", "2,3", "5,3", "6,3" ), reached );
    }

    @Test
    public void aBreakableBlockTakesOneSegmentAndBreaks() throws Exception
    {
        // Cell value 2 at 5,3, right next to the bomb: the blast covers that cell but not 6,3
        // beyond it, and leaves it 0.
        board.setCell( 5, 3, 2 );
        bomb( 4, 3 );
        blast();
        assertEquals( set( "4,3", "3,3", "2,3", "5,3" ), reached );
        assertEquals( 0, board.getCell( 5, 3 ) );
    }

    @Test
    public void aBlastSetsOffAnotherBomb() throws Exception
    {
        bomb( 4, 3 );
        // The first bomb's fuse runs nine frames before the second goes on 2,3, two cells left and
        // inside the first blast's reach.
        for( int i = 0; i < 9; i++ ) tick();
        bomb( 2, 3 );
        // The second bomb's own fuse would last ten more ticks.
        for( int i = 0; i < 6; i++ ) tick();
        assertEquals( "the second bomb went off", 0, SpriteManager.getInstance().countSprites( 2 ) );
        blast();
        // 1,3 is three cells from the first bomb, so only the second bomb's blast can cover it.
        assertTrue( "the second blast reaches beyond the first", reached.contains( "1,3" ) );
    }

    @Test
    public void aBlastRunsItsCourseWhenNoBomberIsLeft() throws Exception
    {
        // With pool 1 cleared, the test passes if the blast ends within the 60-tick cap without an
        // exception.
        SpriteManager.getInstance().clearPool( 1 );
        bomb( 4, 3 );
        blast();
    }

    @Test
    public void theBlastKillsTheBomberAndAnEnemy() throws Exception
    {
        final Monster2 bomber = SpriteManager.getInstance().bomber;
        final Floater enemy = SpriteManager.getInstance().getFloaterAt( 0 );
        // The bomb at 1,3 has both the bomber at 1,1 and cell 3,3 two cells away.
        bomb( 1, 3 );
        tickUntil( "blast at 3,3", () -> reached.contains( "3,3" ) );
        // The enemy is moved onto a cell the blast already covers and updated once there.
        enemy.placeAt( 3, 3 );
        enemy.update();
        // State 6 is the dying bomber.
        tickUntil( "dying bomber", () -> bomber.state == 6 );

        // Up to 20 more updates, since the enemy may take several before it leaves pool 12.
        for( int i = 0; i < 20 && SpriteManager.getInstance().countSprites( 12 ) > 0; i++ ) enemy.update();
        assertEquals( "the enemy is gone", 0, SpriteManager.getInstance().countSprites( 12 ) );
    }

    private static Set<String> set( final String... cells )
    {
        final Set<String> s = new HashSet<String>();
        for( final String c : cells ) s.add( c );
        return s;
    }
}
