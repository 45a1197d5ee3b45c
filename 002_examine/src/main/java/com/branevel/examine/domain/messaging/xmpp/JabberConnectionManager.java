/*
 * Owns one XMPP connection built from the first stored JabberConfig, loading that config lazily
 * from the optional DAO whenever none is held. Lifecycle events drive it: on startup, if the
 * config asks for it, connect runs as a background task. connect drops any existing connection
 * before building a new one, logs in and announces availability; disconnect only closes a live
 * connection and keeps the object for reuse.
 */
package com.branevel.examine.domain.messaging.xmpp;

import com.branevel.examine.domain.dao.JabberConfigDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;
import com.branevel.examine.domain.utils.ThreadUtil;

import java.util.List;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages an XMPP connection.
 * 
 */
public class JabberConnectionManager implements ILifecycleListener {
	XMPPConnection connection;
	
	JabberConfig config;
	
	public static final Logger log = LoggerFactory.getLogger(JabberConnectionManager.class);
	
	/**
	 * Not required, so the manager also works without a DAO, as when a config is set directly;
	 * initConfig then does nothing.
	 */
	@Autowired(required=false)
	JabberConfigDao dao;
	
	/**
	 * Initializes the config if set in the database.
	 */
	private void initConfig() {
		if (dao != null) {
			List<JabberConfig> configs = dao.getConfig();
			
			if (configs != null && configs.size() > 0) {
				config = configs.get(0);
				log.debug(I18nHelper.str("using.xmpp.server.config"), config);
			}
		}
	}
	
	public void handleEvent(LifecycleEvent event) {
		// See if config exists - it can come and go
		if (config == null) {
			initConfig();
		}
		
		if (config != null) {
			// Only a startup event with connect-on-startup set triggers a connection; every other
			// event is ignored.
			LifecycleEventType type = event.getEventType();
			if (type == LifecycleEventType.STARTUP_EVENT && config.isConnectOnStartup()) {
				// Connecting runs off the event thread, so a failure is only logged here and never
				// reaches the caller.
				new ThreadUtil().runTask(new Runnable() {
					public void run() {
						try { 
							connect();
						} catch (XMPPException e) {
							log.error(I18nHelper.str("error.establishing.xmpp.connection.using.config"), config, e);
						}
					}
				});
			}
		} else {
			log.warn(I18nHelper.str("jabber.connection.manager.is.missing.server.configuration.xmpp.connection.will.not.succeed"));
		}
	}

	public void connect() throws XMPPException {
		if (config == null) {
			initConfig();
		}
		if (config == null) {
			throw new XMPPException(I18nHelper.str("jabber.connection.manager.is.missing.server.configuration.xmpp.connection.will.not.succeed"));
		}

		log.info(I18nHelper.str("initializing.connection.to.xmpp.server"));
		
		disconnect();
		connection = new XMPPConnection(config.getConnectionConfig());
		// Puts PLAIN first among the SASL mechanisms Smack will try, before login takes place.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		try {
			connection.connect();
			connection.login(config.getUsername(), config.getPassword());
		} catch (XMPPException e) {
			// On a failed connect or login, the half-open connection is closed and cleared, so
			// getConnection returns null and JabberClient will reconnect on its next send.
			disconnect();
			connection = null;
			throw e;
		}
		// Sends available presence so the account shows as online after login.
		Presence presence = new Presence(Presence.Type.available);
		connection.sendPacket(presence);
		log.info(I18nHelper.str("successfully.logged.into.xmpp.server"));
	}
	
	public void disconnect() {
		if (connection != null && connection.isConnected()) {
			log.info(I18nHelper.str("disconnecting.existing.xmpp.connection"));
			connection.disconnect();
		}		
	}
	
	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public JabberConfig getConfig() {
		return config;
	}

	public void setConfig(JabberConfig config) {
		this.config = config;
	}
}
