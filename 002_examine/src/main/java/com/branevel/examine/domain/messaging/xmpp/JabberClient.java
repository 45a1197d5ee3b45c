/*
 * Sends one instant message through a shared connection manager, reconnecting first when the
 * manager has no live connection.
 */
package com.branevel.examine.domain.messaging.xmpp;

import com.branevel.examine.domain.i18n.I18nHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the sending of an IM using a JabberConnectionManager.
 * 
 */
public class JabberClient {
	public static final Logger log = LoggerFactory.getLogger(JabberClient.class);
	
	JabberConnectionManager connMgr;
	
	public void sendMessage(String to,  String subject, String body) throws XMPPException {
		// With no manager set, the call does nothing and sends no message, without any error.
		if (connMgr != null) {
			XMPPConnection conn = connMgr.getConnection();
			
			// connect() replaces the manager's connection and throws XMPPException when no server
			// config can be found, so in that case no message is sent.
			if (conn == null || !conn.isConnected()) {
				connMgr.connect();
				conn = connMgr.getConnection();
			}
			
			Message msg = new Message(to, Message.Type.normal);
			msg.setBody(body);
			msg.setSubject(subject);
			conn.sendPacket(msg);
			
			log.info(I18nHelper.str("succesfully.sent.im.to"), to);
		}
	}

	public JabberConnectionManager getConnMgr() {
		return connMgr;
	}

	public void setConnMgr(JabberConnectionManager connMgr) {
		this.connMgr = connMgr;
	}
}
