/*
 * Logs JavaMail connection and delivery events at debug level, one localized message per event.
 * For a partial delivery it also logs which addresses were sent, which were invalid and which were
 * left unsent. EmailSender attaches one instance as both transport and connection listener when
 * debug is on.
 */
package com.branevel.examine.domain.messaging.mail;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import javax.mail.Address;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingTransportConnectionListener implements TransportListener, ConnectionListener
{
    public static final Logger log = LoggerFactory.getLogger( LoggingTransportConnectionListener.class );

    public void opened( ConnectionEvent event )
    {
        log.debug( str("connection.opened") );
    }

    public void disconnected( ConnectionEvent event )
    {
        log.debug( str("connection.disconnected") );
    }

    public void closed( ConnectionEvent event )
    {
        log.debug( str("connection.closed") );
    }

    public void messageDelivered( TransportEvent event )
    {
        log.debug( str("email.delivered.successfully.to.all.recipients") );
    }

    public void messageNotDelivered( TransportEvent event )
    {
        log.debug( str("email.not.delivered.to.any.recipient") );
    }

    /**
     * Logs the summary first, then the address breakdown built by getDetails.
     */
    public void messagePartiallyDelivered( TransportEvent event )
    {
        log.debug( str("email.delivered.partially.to.some.recipients") );
        StringBuilder sb = getDetails( event );
        log.debug( sb.toString() );
    }

    /**
     * Builds three lines, one per address group: a label, then each address followed by ", ". So
     * two sent addresses a and b give the label, "a, b, ", then a newline. A null array yields the
     * "none" text instead of a list, and the last line has no trailing newline.
     */
    protected StringBuilder getDetails( TransportEvent event )
    {
        StringBuilder sb = new StringBuilder( str("valid.sent" ) );
        Address[] validSentAddresses = event.getValidSentAddresses();
        if( validSentAddresses != null )
        {
            for( Address validSentAddress : validSentAddresses )
            {
                sb.append( validSentAddress.toString() ).append( ", " );
            }
        }
        else
        {
            sb.append( str("none") );
        }
        sb.append( "\n" );
        sb.append( str("invalid.recipients") );
        Address[] invalidAddresses = event.getInvalidAddresses();
        if( invalidAddresses != null )
        {
            for( Address invalidAddress : invalidAddresses )
            {
                sb.append( invalidAddress.toString() ).append( ", " );
            }
        }
        else
        {
            sb.append( str("none") );
        }
        sb.append( "\n" );
        sb.append( str("valid.unsent") );
        Address[] validUnsentAddresses = event.getValidUnsentAddresses();
        if( validUnsentAddresses != null )
        {
            for( Address validUnsentAddress : validUnsentAddresses )
            {
                sb.append( validUnsentAddress.toString() ).append( ", " );
            }
        }
        else
        {
            sb.append( str("none") );
        }
        return sb;
    }
}
