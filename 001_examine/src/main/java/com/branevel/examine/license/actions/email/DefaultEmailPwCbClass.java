package com.branevel.examine.license.actions.email;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

/**
 * Default password callback handler of {@link EmailSender}: the mailbox password comes from the
 * system property <code>mail.password</code> (empty when not set).
 */
public class DefaultEmailPwCbClass implements CallbackHandler {
    public static final String PASSWORD_PROPERTY = "mail.password";

    public void handle(Callback[] callbacks) {
        for (Callback cb : callbacks) {
            if (cb instanceof EmailPasswordCallback) {
                ((EmailPasswordCallback) cb).setPassword(System.getProperty(PASSWORD_PROPERTY, "").toCharArray());
            }
        }
    }
}
