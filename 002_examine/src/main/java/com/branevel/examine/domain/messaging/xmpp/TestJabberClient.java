package com.branevel.examine.domain.messaging.xmpp;

import com.branevel.examine.domain.messaging.providers.MessageProvider;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.RosterPacket;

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
			try {
				// Create a client
				JabberClient testClient = new JabberClient();
				testClient.setConnMgr(testConnMgr);
				testClient.sendMessage(toAddr, msgProv.getSubject(), msgProv.getBody());
				// Smack closes the socket without reading what the server still sends, which can lose
				// the message on the way; a round trip first makes sure the server has taken it.
				XMPPConnection conn = testConnMgr.getConnection();
				RosterPacket roundTrip = new RosterPacket();
				PacketCollector reply = conn.createPacketCollector(new PacketIDFilter(roundTrip.getPacketID()));
				try {
					conn.sendPacket(roundTrip);
					reply.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					reply.cancel();
				}
			} finally {
				testConnMgr.disconnect();
			}
		}
	}
}
