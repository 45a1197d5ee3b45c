/*
 * Sets up a WS-Security UsernameToken for an outgoing SOAP message. configureMessage gives the
 * WSS4JOutInterceptor the username and the password type named by the PasswordType enum. It adds a
 * callback handler that returns the stored password, and optionally Nonce and Created elements. It
 * then registers the "UsernameToken" action through the base class. When the message has no
 * interceptor it only logs a warning.
 */
package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSPasswordCallback;

@Entity
@Table(name = "USERNAME_TOKEN_ASSERT")
public class UsernameTokenAssertion extends BaseSecurityAssertion {
  private String username;
  /**
   * Kept as a field and handed out by the callback when WSS4J asks, not written to the interceptor
   * directly.
   */
  private String password;
  private PasswordType pwdType;
  private boolean isAddNonce;
  private boolean isAddCreated;

  public UsernameTokenAssertion(String username, String password, PasswordType pwdType,
                                boolean isAddNonce, boolean isAddCreated) {
    this.username = username;
    this.password = password;
    this.pwdType = pwdType;
    this.isAddNonce = isAddNonce;
    this.isAddCreated = isAddCreated;
  }

  protected UsernameTokenAssertion() {
  }

  @Override
  public void configureMessage(Message msg, SoapScenario scenario) {
    WSS4JOutInterceptor interceptor = msg.get(WSS4JOutInterceptor.class);
    if (interceptor != null) {
      interceptor.setProperty("user", username);
      // Each enum value has a case, so this initial value only matters if a constant is added
      // without a case.
      String type = "PasswordText";
      switch (pwdType) {
        case Text:
          type = "PasswordText";
          break;
        case Digest:
          type = "PasswordDigest";
          break;
        case None:
          type = "PasswordNone";
          break;
      }
      interceptor.setProperty("passwordType", type);
      // Registered through the message-aware overload, so the handler goes with this message
      // rather than on the shared interceptor settings.
      interceptor.setProperty(msg, "passwordCallbackRef", getCallbackHandler());
      // Order is fixed: Nonce before Created, so both flags give "Nonce Created" and neither gives
      // an empty string.
      List<String> actions = new ArrayList<String>(2);
      if (isAddNonce()) {
        actions.add("Nonce");
      }
      if (isAddCreated()) {
        actions.add("Created");
      }
      String value = new StrBuilder().appendWithSeparators(actions, " ").toString();
      // When both flags are off, addUTElements is not set at all, so no empty value reaches the
      // interceptor.
      if (StringUtils.isNotEmpty(value)) {
        logger.trace(I18nHelper.str("adding.additional.ut.elements.0", value));
        interceptor.setProperty("addUTElements", value);
      }
      // The key's text supplies the format for the three trailing values: username, type and the
      // possibly empty element list.
      logger.debug(I18nHelper.str("setting.username.token.with.username.and.password.type.additional.ut.elements"), username, type, value);
      updateAction(msg, "UsernameToken");
    } else {
      logger.warn(I18nHelper.str("could.not.configure.username.token.assertion.because.wss4j.outinterceptor.is.null"));
    }
  }

  private CallbackHandler getCallbackHandler() {
    return new CallbackHandler() {
      // Every WSPasswordCallback gets the same password whatever user it names; the field is read
      // when the callback runs, so a later setPassword is seen.
      public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback cb : callbacks) {
          if (cb instanceof WSPasswordCallback) {
            WSPasswordCallback callback = (WSPasswordCallback) cb;
            callback.setPassword(password);
          }
        }
      }
    };
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public PasswordType getPwdType() {
    return pwdType;
  }

  public boolean isAddNonce() {
    return isAddNonce;
  }

  public boolean isAddCreated() {
    return isAddCreated;
  }

  /**
   * Mapped in configureMessage to the interceptor names PasswordDigest, PasswordText and
   * PasswordNone.
   */
  public static enum PasswordType {Digest, Text, None}

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPwdType(PasswordType pwdType) {
    this.pwdType = pwdType;
  }

  public void setAddNonce(boolean addNonce) {
    isAddNonce = addNonce;
  }

  public void setAddCreated(boolean addCreated) {
    isAddCreated = addCreated;
  }
}
