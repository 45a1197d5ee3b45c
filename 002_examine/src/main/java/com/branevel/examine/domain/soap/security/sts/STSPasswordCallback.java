/*
 * Supplies passwords to WS-Security processing. Decryption and signature requests get the fixed
 * alias passwords set through the setters. Username token requests are looked up in the users map,
 * keyed by user identifier.
 */
package com.branevel.examine.domain.soap.security.sts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

public class STSPasswordCallback implements CallbackHandler {

	private Map<String, String> users;

	private String decryptAliasPwd;
	private String signAliasPwd;

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

		// Only the first callback in the array is read, and it is cast directly to
		// WSPasswordCallback.
		WSPasswordCallback pc = (WSPasswordCallback) callbacks[0];

		if (pc.getUsage() == WSPasswordCallback.DECRYPT) {
			pc.setPassword(decryptAliasPwd);
		}
		else if (pc.getUsage() == WSPasswordCallback.SIGNATURE) {
			pc.setPassword(signAliasPwd);
		}
		// WSS username token
		else if (pc.getUsage() == WSPasswordCallback.USERNAME_TOKEN || pc.getUsage() == WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) {

			// Get username
			String user = pc.getIdentifier();

			// verify that the username is known
			if (!getUsers().containsKey(user)) {
				// An identifier missing from the map stops processing with this exception, so no
				// password is set for unknown users.
				throw new UnsupportedCallbackException(pc, "Unknown user!");
			}

			// set the password
			String pwd = users.get(user);
			pc.setPassword(pwd);
		}
	}

	public void setDecryptAliasPwd(String decryptAliasPwd) {
		this.decryptAliasPwd = decryptAliasPwd;
	}

	public void setSignAliasPwd(String signAliasPwd) {
		this.signAliasPwd = signAliasPwd;
	}

	/**
	 * Creates an empty map on first access, so callers can add name and password pairs, and the
	 * lookup in handle never sees a null map.
	 */
	public Map<String, String> getUsers() {
		if (users == null) {
			users = new HashMap<String, String>();
		}
		return users;
	}

}
