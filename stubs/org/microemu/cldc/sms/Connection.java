/*
 * STAND-IN for the phone's SMS service (a device, not rebuilt here).
 *
 * MicroEmulator's Connector opens "sms://" addresses through the class of this name; the one in
 * microemu-jsr-120 opens nothing. This one is on the emulator's classpath ahead of that jar, for
 * the tests and the start only, never in the game's jar. It does what the game calls: open keeps
 * the address (one with no number is refused), newMessage("text") gives a text message, send
 * delivers it by printing one line with the address and the payload to standard output, close
 * does nothing more.
 *
 * The emulator queues each screen a MIDlet sets, while an alert with its next screen shows at once.
 * A phone takes seconds to open, so the game's PLEASE WAIT form is up before the result alert;
 * open therefore returns, or refuses, only after the emulator has shown every screen set before it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection
{
    private String address;

    public javax.microedition.io.Connection open( final String name ) throws IOException
    {
        waitForQueuedScreens();

        // A client address names a number after "sms://" and an optional '+'.
        if( name.length() <= "sms://+".length() ) throw new IllegalArgumentException( "No phone number in " + name );
        address = name;
        return this;
    }

    /** Returns once the emulator's event thread has run what was queued before this call. */
    private static void waitForQueuedScreens() throws IOException
    {
        final boolean[] shown = new boolean[1];
        synchronized( shown )
        {
            Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).callSerially( () ->
            {
                synchronized( shown ) { shown[0] = true; shown.notify(); }
            } );
            try { while( !shown[0] ) shown.wait(); }
            catch( final InterruptedException e ) { throw new InterruptedIOException( "Interrupted" ); }
        }
    }

    public Message newMessage( final String type )
    {
        return new Text( address );
    }

    public void send( final Message message ) throws IOException
    {
        System.out.println( "SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText() );
    }

    public void close() {}

    // Not called by the game; they only satisfy the interface.

    public Message newMessage( final String type, final String to ) { return null; }

    public int numberOfSegments( final Message message ) { return 1; }

    public Message receive() throws IOException { throw new IOException( "Receiving is not supported" ); }

    public void setMessageListener( final MessageListener listener ) {}

    static final class Text implements TextMessage
    {
        private String address;
        private String payload;

        Text( final String address ) { this.address = address; }

        public String getAddress() { return address; }

        public void setAddress( final String address ) { this.address = address; }

        public Date getTimestamp() { return null; }

        public String getPayloadText() { return payload; }

        public void setPayloadText( final String text ) { payload = text; }
    }
}
