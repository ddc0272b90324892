package talmerio.mobil.games.bomber;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BomberCanvas;
import unnamed.MobileRatedMenu;

/**
 * CLASS: Bomber
 *
 * Wrapper class for J2ME game loader launcher.
 *
 * Provides:
 * - Generic control flow methods used by J2ME.
 * - Calling-back main game object.
 * - Setup of main game object visibility.
 * - Out of memory handling.
 *
 */

public class Bomber extends MIDlet
                    implements CommandListener
{
    /* Members. */

    private Display       display = null;
    /**
     * Stays null when memory is short or no Display is available, so later calls must allow for a
     * null game.
     */
    private BomberCanvas  game    = null; // The main game object.
    /**
     * Guards startGame() so it runs once even though startApp() is called again on every resume.
     */
    private boolean       started = false;


    /**
     * Constructor
     * - Main entry point for the application.
     */
     
    public Bomber()
    {
        /* First thing is to check we've got enough memory. */

        if (Runtime.getRuntime().freeMemory() < 73360L) 
        {
            try 
            {
                // Runs before the alert is shown because destroyApp() clears the current screen;
                // done the other way round, the alert would vanish.
                this.destroyApp(true);
                showOutOfMemory();
            }
            catch (MIDletStateChangeException e)
            {
                e.printStackTrace();
            }
            // Leaves display and game null, so startGame() does nothing and only the alert
            // appears.
            return;
        }

        display = Display.getDisplay(this);

        if (display != null)
        {
            game = new BomberCanvas(this);
        }
    }


    /**
     * startGame()
     * - Starts the game running.
     * - Invoked from startApp().
     */
    
    public final void startGame()
    {
      if (started == false)
      {
         if (game != null) game.startGame();
         started = true;
      }
    }


    /**
     * onPause()
     * - Called when the parent application pauses.
     *
     * @return nothing
     */

    public final void onPause()
    {

    }


    /**
     * destroyApp()
     * - Called when the parent application is quitting,
     *   releases all used resources. 
     *
     * @return nothing
     */

    public final void destroyApp(boolean forced)
                      throws MIDletStateChangeException
    {
        game    = null;
        display = null;
        // Requested only after the references are dropped, so the game object can be collected.
        System.gc();
        Display.getDisplay(this).setCurrent(null);
    }

    
    /**
     * showOutOfMemory()
     * - Display an out of memory alert.
     *
     * @return nothing
     */
    
    private final void showOutOfMemory()
    {
        Alert alert = new Alert("Out of memory.");
        alert.setType(AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        alert.setString("Out of memory.\n"
                      + "This app need 73 kB of memory to run.\n"
                      + "Available memory: " + (Runtime.getRuntime().freeMemory() / 1024L) + " kB");
        // The alert's OK-type command comes back to commandAction(), which exits.
        alert.setCommandListener(this);
        
        if (Display.getDisplay(this) != null) 
        {
            Display.getDisplay(this).setCurrent(alert);
        }
    }


    /**
     * commandAction()
     * - Respond to any command actions.
     * - Generated here by the out of memory button.
     *
     * @param command Command that generated the event.
     * @param target  Displayable object that generated the event.
     *
     * @return nothing
     */

    public final void commandAction(Command command, Displayable target)
    {
        if (command.getCommandType() == Command.OK) this.exitApp();
    }


    /**
     * The following set of methods are generic J2ME control
     * flow methods, used by the launcher.
     */

    public final void startApp()
    {
        // The game starts only when startMenu() returns false.
        if (MobileRatedMenu.startMenu(this) == false)
        {
           startGame();
        }
    }

    public final void pauseApp()
    {
        // onPause() is skipped in trial mode.
        if (MobileRatedMenu.isTrial() == false)
        {
           onPause();
        }       
    }

    public final void destroyQuietly(boolean unconditional)
    {
        // Swallows the checked exception so callers need no try block.
        try { destroyApp(unconditional); } catch (MIDletStateChangeException e) { }
    }

    public final void exitApp()
    {
        // notifyDestroyed() is called only when showRestrictedMenu() returns false.
        if (MobileRatedMenu.showRestrictedMenu() == false)
        {
           this.notifyDestroyed();
        }
    }

    
}
