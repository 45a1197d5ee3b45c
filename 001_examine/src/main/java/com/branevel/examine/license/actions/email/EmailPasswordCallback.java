package com.branevel.examine.license.actions.email;

import javax.security.auth.callback.PasswordCallback;

/**
 * Asks a password callback handler for the password of the mailbox that sends the licence
 * e-mails.
 */
public class EmailPasswordCallback extends PasswordCallback {
    private static final long serialVersionUID = 1L;

    public EmailPasswordCallback(String fromAddr) {
        super("Password of " + fromAddr, false);
    }
}
