package com.branevel.examine.domain.messaging.xmpp;

import com.branevel.examine.domain.messaging.providers.MessageProvider;

import org.jivesoftware.smack.XMPPException;

/**
 * Encapsulates the sending of a test IM using a JabberConnectionManager. Used when testing Jabber
 * configuration on a short lived connection to make sure that the configuration is correct.
 * 
 * @see JabberClient
 */
public class TestJabberClient {
	public TestJabberClient() {}
	
	public void sendTestMessage(String toAddr, MessageProvider msgProv, JabberConfig config) throws XMPPException {
		if (config != null) {
			// Create a connection manager
			JabberConnectionManager testConnMgr = new JabberConnectionManager();
			testConnMgr.setConfig(config);
			testConnMgr.connect();
			
			// Create a client
			JabberClient testClient = new JabberClient();
			testClient.setConnMgr(testConnMgr);
			testClient.sendMessage(toAddr, msgProv.getSubject(), msgProv.getBody());
			testConnMgr.disconnect();
		}
	}
}
