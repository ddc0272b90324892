/*
 * Runs a menu shown around a game MIDlet: a list of actions that open pages on the rating site
 * through platformRequest, send a tell-a-friend SMS on a worker thread, or hand control back to
 * the game. startMenu creates a single static instance, and the other static entry points use it
 * and assume it exists. Each screen sets screenState before it is displayed, and commandAction,
 * the listener for every screen shown through showScreen, dispatches on that state. A record store
 * holds one record with a flag, a generated user id and the last sender email address; it is
 * loaded on construction and rewritten by saveState, including on every exit path.
 */
package unnamed;

import talmerio.mobil.games.bomber.Bomber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MobileRatedMenu implements CommandListener
{
    private static final String TITLE = "MobileRated.com";
    /**
     * Name of the record store holding the single state record; changing it makes existing
     * installs start with a fresh record and a new user id.
     */
    private static final String RECORD_STORE_NAME = "MRRS3";

    /**
     * Base of every URL built here; each path appended to it starts with a slash.
     */
    private static final String SITE_URL = "http://www.mobilerated.com";

    /**
     * OK_COMMAND is matched by reference in commandAction, so screens must add this shared
     * instance; Cancel is handled as any command that is not OK.
     */
    public static final Command OK_COMMAND = new Command( "OK", Command.OK, 0 );
    public static final Command CANCEL_COMMAND = new Command( "Cancel", Command.CANCEL, 1 );

    private static final String MENU_RATE = "Rate This Game [link]";
    private static final String MENU_SMS_FRIEND = "Tell-A-Friend by SMS";
    private static final String MENU_EMAIL_FRIEND = "Tell-A-Friend by Email";
    private static final String MENU_MORE_GAMES = "More Games";
    private static final String MENU_OTHER_STUFF = "Other Cool Stuff [link]";
    private static final String MENU_CHECK_UPDATE = "Check For Lastest Version [link]";
    private static final String MENU_PLAY = "Play Game";
    private static final String MENU_EXIT = "Exit";

    /**
     * A selection is turned into an item by index and then compared by reference against the MENU_
     * constants, so the order may change but the entries must be these constant objects.
     */
    private static final String[] mainMenuItems = { MENU_PLAY, MENU_RATE, MENU_SMS_FRIEND, MENU_EMAIL_FRIEND, MENU_MORE_GAMES,
                                                    MENU_OTHER_STUFF, MENU_CHECK_UPDATE, MENU_EXIT };

    /**
     * Shown when useAltMenu is set; it starts with Exit and has no Play entry, so the game cannot
     * be started from it.
     */
    private static final String[] altMenuItems = { MENU_EXIT, MENU_RATE, MENU_SMS_FRIEND, MENU_EMAIL_FRIEND, MENU_MORE_GAMES,
                                                   MENU_OTHER_STUFF, MENU_CHECK_UPDATE };

    private static final String EMAIL_PAGE_PATH = "/wap/email.html";

    private static final String MENU_FEATURED = "Featured Games [link]";
    private static final String MENU_NEW = "New Games [link]";
    private static final String MENU_TOP_RATED = "Top Rated Games [link]";
    private static final String MENU_POPULAR = "Popular Games [link]";
    private static final String MENU_CATEGORIES = "Categories/Features [link]";
    private static final String MENU_SEARCH = "Search [link]";
    private static final String MENU_ONLINE = "Online Games [link]";
    private static final String MENU_BACK = "Back";

    /**
     * The first seven entries pair by index with moreGamesUrls; Back must stay last since it has
     * no URL.
     */
    private static final String[] moreGamesItems = { MENU_FEATURED, MENU_NEW, MENU_TOP_RATED, MENU_POPULAR, MENU_CATEGORIES,
                                               MENU_SEARCH, MENU_ONLINE, MENU_BACK };

    /**
     * Each path already carries a query string, so commandAction appends its parameters with an
     * ampersand. Example: picking the second item gives SITE_URL plus the New path, followed by
     * the referrer_inst_id and kuid parameters.
     */
    private static final String[] moreGamesUrls = { "/wapdir/Applications/Games/?sort=Featured",
                                                    "/wapdir/Applications/Games/?sort=New",
                                                    "/wapdir/Applications/Games/?sort=Rating",
                                                    "/wapdir/Applications/Games/?sort=Popularity",
                                                    "/wap/filters.html?ptype=Application&rcat=Games",
                                                    "/wap/index.html?gnor=",
                                                    "/wap/online.html?gnor=" };

    /**
     * Set before each screen is shown so commandAction knows how to read the Displayable it
     * receives.
     */
    private int screenState;

    private static final int STATE_MAIN = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_LIST = 2;
    private static final int STATE_SENDING = 3;
    private static final int STATE_PHONE_INPUT = 4;
    private static final int STATE_EMAIL_INPUT = 5;
    private static final int STATE_MORE_GAMES = 6;

    //--------------------------

    private MIDlet midlet;

    /**
     * Id of the single state record, or -1 until one has been found or added; saveState uses it to
     * choose between adding and overwriting.
     */
    private int recordId = -1;
    /**
     * Generated once when no record exists, then sent as the kuid parameter in site URLs and in
     * the SMS text.
     */
    private String userId = "";

    /**
     * Last non-empty From address entered; it is prefilled in the email form and persisted.
     */
    private String fromAddress = "";
    /**
     * Starts true and stays so when no record exists. Otherwise loadState replaces it with the
     * stored flag, which saveState writes from exiting, so it is true after a run that ended
     * through exitApp and false after one that did not.
     */
    private boolean firstRun = true;
    /**
     * Written as the record's flag; exitApp sets it before saving.
     */
    private boolean exiting = false;

    private SmsSender smsSender;

    /**
     * One-shot message: showScreen shows it in an alert before the next screen and then clears it.
     */
    private String alertText;
    private Image alertImage;

    //--------------------------

    private static MobileRatedMenu instance = null;

    private static final boolean DEBUG_MODE = false;
    private static final boolean TEST_MODE = false;
    private static final boolean ACTIVATED = true;

    //--------------------------

    private boolean useAltMenu = false;

    // Product and referrer instance ids at the rating site
    public int productId = 0;
    public int instanceId = 0;

    /**
     * Creates the single instance on the first call only. It shows the main menu and returns true
     * only when the loaded flag was false; a call while an instance exists, or a run whose flag
     * was true, returns false and shows nothing.
     */
    public static boolean startMenu( final MIDlet midlet )
    {
        if( instance == null )
        {
            instance = new MobileRatedMenu( midlet );

            if( !instance.firstRun )
            {
                instance.useAltMenu = false;
                instance.showMainMenu();

                return true;
            }
        }

        return false;
    }

    public static boolean isTrial()
    {
        return false;
    }

    /**
     * Needs startMenu to have run first, since instance is used without a null check. An
     * unrestricted call shows the alternate menu and returns true; a restricted one returns false
     * with no screen change.
     */
    public static boolean checkAndContinue( final boolean restricted )
    {
        if( !restricted )
        {
            instance.useAltMenu = true;
            instance.showMainMenu();

            return true;
        }

        if( !(DEBUG_MODE && ACTIVATED) )
        {
            if( !restricted ) instance.exitApp();
        }

        return false;
    }

    /**
     * Same instance precondition as checkAndContinue; always returns true.
     */
    public static boolean showRestrictedMenu()
    {
        instance.useAltMenu = true;
        instance.showMainMenu();

        return true;
    }

    public void onPause() {}

    public void setVisible( final boolean visible ) {}

    //--------------------------

    public MobileRatedMenu( final MIDlet midlet )
    {
        screenState = STATE_MAIN;

        this.midlet = midlet;

        // Store failures are printed and otherwise ignored, so construction always completes.
        try
        {
            loadState();

            // On a fresh record, or after a run that ended through exitApp, the flag is saved back
            // as false at once, so the next launch sees firstRun false unless exitApp runs again.
            if( firstRun )
            {
                exiting = false;

                saveState();
            }
        }
        catch( final Exception e )
        {
            e.printStackTrace();
        }
    }

    //--------------------------

    public final void showMainMenu()
    {
        // commandAction reads selections against the array chosen by useAltMenu, so the flag must
        // not change while this list is displayed.
        screenState = STATE_LIST;

        List list;

        if( useAltMenu ) list = new List( TITLE, List.IMPLICIT, altMenuItems, null );
            else list = new List( TITLE, List.IMPLICIT, mainMenuItems, null );

        showScreen( list );
    }

    //--------------------------

    private final void exitApp()
    {
        // Saved as the record's flag, which the next launch reads into firstRun.
        exiting = true;

        try
        {
            saveState();
        }
        catch( final Exception e )
        {
            e.printStackTrace();
        }

        // Dropping the instance lets a later startMenu build a fresh one; the other static entry
        // points then need startMenu again before use.
        instance = null;
    }

    public final void saveState() throws Exception
    {
        RecordStore store = null;

        DataOutputStream dos = null;
        ByteArrayOutputStream baos = null;
        byte[] data = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream( baos );

            // Record layout is flag, userId, fromAddress in this order; loadState reads the same
            // order, so both must change together.
            dos.writeBoolean( exiting );

            dos.writeUTF( userId );
            dos.writeUTF( fromAddress );

            data = baos.toByteArray();

            baos.close();
            dos.close();

            // The store is opened and closed on every save and is created if missing.
            store = RecordStore.openRecordStore( RECORD_STORE_NAME, true );

            // The first save adds the record and keeps its id; later saves overwrite it in place.
            if( recordId == -1 ) recordId = store.addRecord( data, 0, data.length );
                else store.setRecord( recordId, data, 0, data.length );
        }
        finally
        {
            try
            {
                if( store != null ) store.closeRecordStore();
            }
            catch( final RecordStoreException ec ) {}
        }
    }

    public final void loadState() throws Exception
    {
        RecordStore store = null;

        DataInputStream dis = null;
        ByteArrayInputStream bais = null;

        try
        {
            store = RecordStore.openRecordStore( RECORD_STORE_NAME, false );

            // Only the first record is read, since saveState keeps a single record.
            final RecordEnumeration recordEnumeration = store.enumerateRecords( null, null, false );

            if( recordEnumeration.numRecords() > 0 )
            {
                recordId = recordEnumeration.nextRecordId();

                bais = new ByteArrayInputStream( store.getRecord( recordId ) );
                dis = new DataInputStream( bais );

                firstRun = dis.readBoolean();

                userId = dis.readUTF();
                fromAddress = dis.readUTF();

                bais.close();
                dis.close();
            }
            // A store left empty, as by an earlier failed add, is set up like a missing one.
            else throw new RecordStoreNotFoundException( RECORD_STORE_NAME );
        }
        catch( final RecordStoreNotFoundException e )
        {
            // The remainder is negative when nextInt is. Example: time 1000 and nextInt -12345
            // give -2346, so the id is 1000--2346.
            userId = "" + System.currentTimeMillis() + "-" + (new Random().nextInt() % 9999);

            // recordId is still -1 here, so this creates the single record, and the store if missing.
            saveState();
        }
        finally
        {
            try
            {
                // Runs on every path, including after the nested saveState in the handler.
                if( store != null ) store.closeRecordStore();
            }
            catch( final RecordStoreException ec ) {}
        }
    }

    /**
     * Dispatches on screenState. Any exception ends on the error screen, whose OK goes to
     * resumeGame. It holds the menu's lock, as the SMS sender does to show its result.
     */
    public final synchronized void commandAction( final Command c, final Displayable d )
    {
        try
        {
            String url;

            if( screenState == STATE_MAIN )
            {
                showMainMenu();
            }
            else if( screenState == STATE_ERROR )
            {
                resumeGame( true );
            }
            else if( screenState == STATE_LIST )
            {
                // Only the implicit select action is handled; any other command on the list does
                // nothing.
                if ( c == List.SELECT_COMMAND )
                {
                    String item;

                    if( useAltMenu ) item = altMenuItems[ ((List) d).getSelectedIndex() ];
                        else item = mainMenuItems[ ((List) d).getSelectedIndex() ];

                    // Reference comparison works because item always comes from the arrays holding
                    // these same constants.
                    if( item == MENU_SMS_FRIEND ) showPhoneInput();
                        else if( item == MENU_EMAIL_FRIEND ) showEmailForm();
                        else if( item == MENU_CHECK_UPDATE )
                        {
                            // Built as the product page plus the check_latest source, referrer and
                            // kuid; productId and instanceId are whatever the caller set, 0 by
                            // default.
                            url = SITE_URL;
                            url += "/wapdir/Application/" + productId + "/";
                            url += "?src=check_latest&referrer_inst_id=" + instanceId;
                            url += "&kuid=" + userId;

                            // platformRequest returns true when the platform requires the MIDlet
                            // to exit before handling the request, so state is saved and the
                            // MIDlet destroyed; on false the menu simply stays.
                            if( midlet.platformRequest( url ) )
                            {
                                exitApp();

                                midlet.notifyDestroyed();
                            }
                        }
                        else if( item == MENU_MORE_GAMES )
                        {
                            // Set before the list is shown so the next selection is read against
                            // moreGamesItems.
                            screenState = STATE_MORE_GAMES;

                            showScreen( new List( "MORE GAMES", List.IMPLICIT, moreGamesItems, null ) );
                        }
                        else if( item == MENU_RATE )
                        {
                            url = SITE_URL;
                            // Unlike the other links, this one carries no kuid.
                            url += "/wap/review_edit.html?product_id=" + productId + "&instance_id=" + instanceId;

                            if( midlet.platformRequest( url ) )
                            {
                                exitApp();

                                midlet.notifyDestroyed();
                            }
                        }
                        else if( item == MENU_OTHER_STUFF )
                        {
                            url = SITE_URL;
                            url+= "/wap/other.html?referrer_inst_id=" + instanceId;
                            url+= "&kuid=" + userId;

                            if( midlet.platformRequest( url ) )
                            {
                                exitApp();

                                midlet.notifyDestroyed();
                            }
                        }
                        else if( item == MENU_PLAY )
                        {
                            startGame();
                        }
                        else if( item == MENU_EXIT )
                        {
                            exitApp();

                            midlet.notifyDestroyed();
                        }
                }
            }
            else if( screenState == STATE_MORE_GAMES )
            {
                if( c == List.SELECT_COMMAND )
                {
                    // Back is found by reference to its constant; its index has no entry in
                    // moreGamesUrls.
                    if( moreGamesItems[ ((List) d).getSelectedIndex() ] == MENU_BACK )
                    {
                        showMainMenu();
                    }
                    else
                    {
                        // The same selected index picks the path, which is valid for the first
                        // seven items.
                        url = SITE_URL + moreGamesUrls[ ((List) d).getSelectedIndex() ];
                        url += "&referrer_inst_id=" + instanceId;
                        url += "&kuid=" + userId;

                        if( midlet.platformRequest( url ) )
                        {
                            exitApp();

                            midlet.notifyDestroyed();
                        }
                    }
                }
            }
            else if( screenState == STATE_PHONE_INPUT )
            {
                if( c == OK_COMMAND )
                {
                    // The number is passed on as typed, with no check here.
                    final String number = ((TextBox) d).getString();
                    // Set before the thread starts so a Cancel pressed on the wait form reaches
                    // the sending branch.
                    screenState = STATE_SENDING;

                    final Form form = new Form( "PLEASE WAIT" );
                    form.append( "Sending SMS to " + number + "..." );
                    form.addCommand( CANCEL_COMMAND );

                    showScreen( form );

                    // Kept so Cancel can clear its active flag; the send itself is not
                    // interrupted.
                    smsSender = new SmsSender( number );
                    new Thread( smsSender ).start();
                }
                else
                {
                    showMainMenu();
                }
            }
            else if( screenState == STATE_EMAIL_INPUT )
            {
                if( c == OK_COMMAND )
                {
                    final Form form = (Form) d;

                    final TextField toField = ( (TextField) form.get( 0 ) );
                    final TextField fromField = ( (TextField) form.get( 1 ) );

                    // An empty To field leaves the form up with no message, since screenState is
                    // unchanged.
                    if( toField.getString().trim().length() > 0 )
                    {
                        url = SITE_URL + EMAIL_PAGE_PATH;
                        url += "?to=" + toField.getString().trim();

                        if( fromField.getString().trim().length() > 0 )
                        {
                            // Only a non-empty From replaces the stored address, so clearing the
                            // field keeps the previous one.
                            fromAddress = fromField.getString().trim();

                            url += "&from=" + fromAddress;
                        }

                        url += "&referrer_inst_id=" + instanceId;
                        url += "&kuid=" + userId;

                        if( midlet.platformRequest( url ) )
                        {
                            exitApp();
                            midlet.notifyDestroyed();
                            return;
                        }

                        // Reached only when the browser request did not need an exit; this saves
                        // the new From address and shows the confirmation alert over the main
                        // menu.
                        saveState();
                        alertText = "Sending email!";

                        showMainMenu();
                    }
                }
                else
                {
                    showMainMenu();
                }
            }
            else if( screenState == STATE_SENDING )
            {
                // Any command here is taken as Cancel. Clearing active under this lock means a
                // sender that has not yet reached its result block shows nothing, while the SMS
                // may still go out.
                smsSender.active = false;

                showMainMenu();
            }
            else
            {
                showMainMenu();
            }
        }
        catch( final Exception e )
        {
            e.printStackTrace();

            // Exceptions from any branch, including store failures in saveState, end on the error
            // screen.
            showError( e );
        }
    }

    private final void showPhoneInput()
    {
        screenState = STATE_PHONE_INPUT;

        // Input is limited to 20 characters with the phone-number constraint.
        final TextBox t = new TextBox( "PHONE #", "", 20, TextField.PHONENUMBER );
        t.addCommand( OK_COMMAND );
        t.addCommand( CANCEL_COMMAND );

        this.showScreen( t );
    }

    private final void showEmailForm()
    {
        screenState = STATE_EMAIL_INPUT;

        final Form form = new Form( "SEND EMAIL:" );
        form.append( new TextField( "To", "", 50, TextField.EMAILADDR ) );
        // Prefilled with the saved From address, so repeat sends need only a recipient.
        form.append( new TextField( "From (optional)", fromAddress, 50, TextField.EMAILADDR ) );
        form.addCommand( OK_COMMAND );
        form.addCommand( CANCEL_COMMAND );

        this.showScreen( form );
    }

    //--------------------------

    private final void showError( final Exception e )
    {
        // Any command on the error screen goes to the STATE_ERROR branch, which calls
        // resumeGame(true).
        screenState = STATE_ERROR;
        e.printStackTrace();

        final Form f = new Form( "ERROR" );
        f.append( "Sorry, an error has occurred. Please try again later." );
        f.addCommand( OK_COMMAND );

        this.showScreen( f );
    }

    private final void showScreen( final Displayable display )
    {
        // Every screen routes its commands to this object, so commandAction must handle every
        // state.
        display.setCommandListener( this );

        if( alertText == null )
        {
            Display.getDisplay( midlet ).setCurrent( display );
        }
        else
        {
            final Alert alert = new Alert( TITLE, alertText, alertImage, null );
            // The alert stays until dismissed, then yields to the given screen.
            alert.setTimeout( Alert.FOREVER );

            Display.getDisplay( midlet ).setCurrent( alert, display );

            // Cleared after use so the message is shown once.
            alertText = null;
            alertImage = null;
        }
    }

    //--------------------------

    public final void startGame()
    {
        ((Bomber) midlet).startApp();
    }

    /**
     * Passes complete through to the game MIDlet's destroyQuietly; the error screen passes true.
     */
    public final void resumeGame( final boolean complete )
    {
        ((Bomber) midlet).destroyQuietly( complete );
    }

    //--------------------------

    class SmsSender implements Runnable
    {
        /**
         * Set once at construction and read on the worker thread.
         */
        public String phoneNumber;
        /**
         * Read by the sender thread after sending, under the menu's lock. Cancel sets it to false so
         * no result is shown.
         */
        public boolean active = true;

        public SmsSender( final String number )
        {
            phoneNumber = number;
        }

        public void run()
        {
            try
            {
                final MessageConnection connection = (MessageConnection) Connector.open( "sms://" + ( phoneNumber.startsWith( "+" ) ? "" : "+" ) + phoneNumber );

                try
                {
                    final TextMessage message = (TextMessage) connection.newMessage( MessageConnection.TEXT_MESSAGE );
                    // The text links to the product page with the sms_friend source, referrer and
                    // kuid, read from the menu when the thread runs.
                    message.setPayloadText( SITE_URL + "/wapdir/Application/" + productId + "/"+ "?src=sms_friend&referrer_inst_id=" + instanceId + "&kuid=" + userId );
                    connection.send( message );
                }
                finally
                {
                    // Closed whether or not send throws; an exception from send still reaches the
                    // outer handler.
                    connection.close();
                }

                // Locking the menu keeps this in step with commandAction, so a Cancel handled
                // earlier is seen and no screen change runs alongside a command.
                synchronized( MobileRatedMenu.this )
                {
                    if( active )
                    {
                        alertText = "SMS sent!";
                        showMainMenu();
                    }
                }
            }
            catch( final Exception e )
            {
                synchronized( MobileRatedMenu.this )
                {
                    if( active )
                    {
                        // The exception message is shown in the alert; a null message makes the
                        // text end with null.
                        alertText = "SMS not sent.\nError: " + e.getMessage();
                        showMainMenu();
                    }
                }
            }
        }
    }
}
