/*
 * Sends plain or attachment-bearing mail through Spring's JavaMailSenderImpl. send checks its
 * inputs, loads and caches the server configuration from MailConfigManager on first use, and lets
 * that configuration set up this sender. It then hands Spring a preparator that fills the message
 * from a MimeMessageProvider. When Spring opens a transport, the getTransport override attaches
 * the configured transport and connection listeners, plus a logging listener when debug is on.
 */
package com.branevel.examine.domain.messaging.mail;

import static com.branevel.examine.domain.i18n.I18nHelper.str;
import com.branevel.examine.domain.messaging.providers.MimeMessageProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportListener;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamSource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.stereotype.Component;

@Component
public class EmailSender extends JavaMailSenderImpl
{
    public static final Logger log = LoggerFactory.getLogger( EmailSender.class );

    @Autowired
    MailConfigManager mailConfigManager;
    /**
     * Null until set or first loaded by send; after that, every send reuses it without asking
     * MailConfigManager again.
     */
    MailServerConfig  serverConfig;
    /**
     * Drives both JavaMail session debugging and the extra logging listener.
     */
    boolean           debug;
    List<TransportListener>         transportListeners;
    List<ConnectionListener>        connectionListeners;

    public void send( final String[] recipients, final MimeMessageProvider messageProvider )
    {
        // The configuration check comes first, so with no configuration stored, a call with no
        // recipients still fails with the RuntimeException rather than IllegalArgumentException.
        if( serverConfig == null )
        {
            serverConfig = mailConfigManager.getConfig();
        }
        if( serverConfig == null )
        {
            throw new RuntimeException( "Required server configuration information is missing!");
        }
        if( recipients == null || recipients.length == 0 )
        {
            throw new IllegalArgumentException( "At least one email message recipient must be specified");
        }
        if( messageProvider == null )
        {
            throw new IllegalArgumentException( "Unable to send email message because MimeMessageProvider argument is missing!");
        }
        // Applies the debug flag to the sender's JavaMail session before any message is built.
        Session session = getSession();
        session.setDebug( debug );

        MimeMessagePreparator msgPreparator = new MimeMessagePreparator()
        {
            // Runs when Spring builds the message inside send(msgPreparator), so provider methods
            // are called only then, not when the preparator is created.
            public void prepare( MimeMessage mimeMessage ) throws Exception
            {
                Collection<DataSource> attachments = messageProvider.getAttachments();
                MimeMessageHelper helper;   // If we have attachments we need a multipart message
                if( attachments != null && !attachments.isEmpty() )
                {
                    // Multipart mode with the provider's charset; the plain branch below uses the
                    // helper's default encoding instead.
                    helper = new MimeMessageHelper( mimeMessage, true,
                            messageProvider.getCharSet() );
                    configureAttachments( helper, attachments );
                }
                else
                {
                    helper = new MimeMessageHelper( mimeMessage );
                }
                // The sender address comes from the cached server configuration, and all
                // recipients go on the To line together.
                helper.setFrom( serverConfig.getFromAddress() );
                helper.setTo( recipients );
                helper.setSubject( messageProvider.getSubject() );
                helper.setText( messageProvider.getBody() );
            }
        };
        // Called on every send, after the preparator is built and before Spring sends, so the
        // settings it applies take effect for this message.
        serverConfig.configureSender( this );
        send( msgPreparator );
        // Reached only if Spring's send returned without throwing; a MailException propagates past
        // this log.
        log.info( str( "mail.sent.successfully.to.recipients" ), ArrayUtils.toString( recipients ) );
    }

    protected void configureAttachments( MimeMessageHelper helper, Collection<DataSource> attachments )
            throws MessagingException
    {
        // Each DataSource becomes one attachment named after it, and its stream is fetched only
        // when the InputStreamSource is asked for it, not here.
        for( final DataSource attachment : attachments )
        {
            String name = attachment.getName();
            log.debug( str( "adding.attachment.to.message"), name );
            helper.addAttachment( name, new InputStreamSource()
            {
                public InputStream getInputStream() throws IOException
                {
                    return attachment.getInputStream();
                }
            }, attachment.getContentType() );
        }
    }

    @Override
    protected Transport getTransport( Session session ) throws NoSuchProviderException
    {
        // Spring obtains the transport through this method when sending, so each new transport
        // gets its listeners attached before use.
        Transport transport = super.getTransport( session );
        configureListeners( transport );
        return transport;
    }

    protected void configureListeners( Transport transport )
    {
        // The listener lists are created empty on first access, so with none configured both loops
        // do nothing.
        log.trace( str("adding"), getTransportListeners().size() + str("transport.listeners") );
        for( TransportListener transportListener : getTransportListeners() )
        {
            transport.addTransportListener( transportListener );
        }
        log.trace( str("adding"), getConnectionListeners().size() + str("connection.listeners") );
        for( ConnectionListener connectionListener : getConnectionListeners() )
        {
            transport.addConnectionListener( connectionListener );
        }
        if( debug ) // If debug configured, add special logging listener
        {
            log.trace( str("adding.the.logging.transport.and.connection.listener") );
            LoggingTransportConnectionListener listener = new LoggingTransportConnectionListener();
            transport.addTransportListener( listener );
            transport.addConnectionListener( listener );
        }
    }

    public MailConfigManager getMailConfigManager()
    {
        return mailConfigManager;
    }

    public void setMailConfigManager( MailConfigManager mailConfigManager )
    {
        this.mailConfigManager = mailConfigManager;
    }

    public MailServerConfig getServerConfig()
    {
        return serverConfig;
    }

    public void setServerConfig( MailServerConfig serverConfig )
    {
        this.serverConfig = serverConfig;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebug( boolean debug )
    {
        this.debug = debug;
    }

    public List<TransportListener> getTransportListeners()
    {
        // Created lazily and handed out directly, so callers add listeners by changing the
        // returned list.
        if( transportListeners == null )
        {
            transportListeners = new ArrayList<TransportListener>();
        }
        return transportListeners;
    }

    public List<ConnectionListener> getConnectionListeners()
    {
        if( connectionListeners == null )
        {
            connectionListeners = new ArrayList<ConnectionListener>();
        }
        return connectionListeners;
    }
}
