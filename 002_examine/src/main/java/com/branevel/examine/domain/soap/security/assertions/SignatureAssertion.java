/*
 * Builds the XML-signature settings for an outgoing SOAP message from a persisted assertion.
 * configureMessage reads the WSS4JOutInterceptor stored on the message, passes it the alias,
 * optional key-identifier and algorithm names, and a password callback backed by the linked
 * keystore, and stores crypto properties on the message. It then joins the configured parts, plus
 * body and timestamp parts if enabled, into a ';'-separated list. The persisted partsToSign set is
 * changed only for the length of that call.
 */
package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.lang.text.StrBuilder;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSPasswordCallback;

@Entity
@Table(name = "SIGNATURE_ASSERT")
public class SignatureAssertion extends BaseSecurityAssertion {
  private String alias;
  private boolean signCertificate;
  private boolean signTimeStamp;
  private boolean signBody;
  /**
   * Many-to-one, so several assertions can point at the same keystore; its password answers the
   * signing callback.
   */
  @ManyToOne
  private UserKeyStore userKeyStore;
  private String sigKeyId;
  private String sigAlg;
  private String sigDigestAlg;
  /**
   * Eagerly loaded with the assertion; ALL cascade plus orphan removal means a part dropped from
   * this set is deleted when the assertion is saved, which is why configureMessage must undo its
   * temporary additions.
   */
  @OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER, orphanRemoval = true)
  private Set<ElementPart> partsToSign = new HashSet<ElementPart>();
  /**
   * One key used twice: as the value of the interceptor's signaturePropRefId property and as the
   * message entry holding the crypto Properties.
   */
  public static final String SIG_REF_ID = "signature.crypto";

  @Override
  public void configureMessage(Message msg, SoapScenario scenario) {
    // With no interceptor on the message the whole method does nothing, and it gives no warning.
    WSS4JOutInterceptor interceptor = msg.get(WSS4JOutInterceptor.class);
    if (interceptor != null) {
      logger.trace(I18nHelper.str("using.alias.0", alias));
      // The same alias is given as both the signature user and the general user.
      interceptor.setProperty("signatureUser", alias);
      interceptor.setProperty("user", alias);
      // Each of these three settings is passed only when non-null, so a null field leaves the
      // interceptor's own value in place.
      if (sigKeyId != null) {
        logger.trace(I18nHelper.str("using.signature.key.id.0", sigKeyId));
        interceptor.setProperty("signatureKeyIdentifier", sigKeyId);
      }
      if (sigAlg != null) {
        logger.trace(I18nHelper.str("using.signature.algorithm.0", sigAlg));
        interceptor.setProperty("signatureAlgorithm", sigAlg);
      }
      if (sigDigestAlg != null) {
        logger.trace(I18nHelper.str("using.signature.digest.algorithm.0", sigDigestAlg));
        interceptor.setProperty("signatureDigestAlgorithm", sigDigestAlg);
      }
      // Unlike UsernameTokenAssertion, the handler goes straight onto the message map, not through
      // the interceptor.
      msg.put("passwordCallbackRef", getCallbackHandler());
      interceptor.setProperty("signaturePropRefId", SIG_REF_ID);
      // The properties are stored only when non-null; signaturePropRefId is set either way.
      Properties props = CryptoUtil.getCryptoProperties(alias, userKeyStore, getUser());
      if (props != null) {
        msg.put(SIG_REF_ID, props);
      }
      // Body and timestamp parts are added to partsToSign only for this call. They must be added
      // before the set is joined below, and they are taken out of it again afterwards.
      Set<ElementPart> storedParts = new HashSet<ElementPart>(partsToSign);
      if (signBody) {
        logger.trace(I18nHelper.str("sign.body.is.0", signBody));
        addBodyToSign(msg);
      }
      if (signTimeStamp) {
        logger.trace(I18nHelper.str("sign.timestamp.is.0", signTimeStamp));
        addTimestampToSign(msg);
      }
      // Joined in HashSet iteration order, so parts A and B may give "A;B" or "B;A". An empty set
      // gives an empty string.
      String partsStr = new StrBuilder().appendWithSeparators(partsToSign, ";").toString(); 
      logger.trace(I18nHelper.str("sig.parts.0", partsStr));
      partsToSign.retainAll(storedParts);
      msg.put("signatureParts", partsStr);
      updateAction(msg, "Signature");
    }
  }

  private void addTimestampToSign(Message msg) {
    ElementPart timestampPart = getTimestampPart(msg);
    // Membership uses ElementPart equality, so a timestamp part already configured is not added
    // twice. It is then kept by the retainAll in configureMessage.
    if (timestampPart != null && !partsToSign.contains(timestampPart)) {
      logger.debug(I18nHelper.str("adding.timestamp.part.to.sign"));
      partsToSign.add(timestampPart);
    } else {
      logger.warn(I18nHelper.str("timestamp.part.is.either.null.or.already.present.in.parts.to.sign"));
    }
  }

  private void addBodyToSign(Message msg) {
    ElementPart bodyPart = getBodyPart(msg);
    // Same rule as for the timestamp: a null part or one already in the set is skipped, logged
    // only at trace level.
    if (bodyPart != null && !partsToSign.contains(bodyPart)) {
      logger.debug(I18nHelper.str("adding.body.part.to.sign"));
      partsToSign.add(bodyPart);
    } else {
      logger.trace(I18nHelper.str("body.part.is.either.null.or.already.present.in.parts.to.sign"));
    }
  }

  private CallbackHandler getCallbackHandler() {
    // Every WSPasswordCallback gets the keystore password whatever identifier it asks for; other
    // callback types are ignored without error. The password is read when handle runs, not when
    // the handler is made.
    return new CallbackHandler() {
      public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback cb : callbacks) {
          if (cb instanceof WSPasswordCallback) {
            WSPasswordCallback callback = (WSPasswordCallback) cb;
            callback.setPassword(userKeyStore.getPassword());
          }
        }
      }
    };
  }

  public String getSigAlg() {
    return sigAlg;
  }

  public void setSigAlg(String sigAlg) {
    this.sigAlg = sigAlg;
  }

  public String getSigDigestAlg() {
    return sigDigestAlg;
  }

  public void setSigDigestAlg(String sigDigestAlg) {
    this.sigDigestAlg = sigDigestAlg;
  }

  public String getSigKeyId() {
    return sigKeyId;
  }

  public void setSigKeyId(String sigKeyId) {
    this.sigKeyId = sigKeyId;
  }

  public UserKeyStore getUserKeyStore() {
    return userKeyStore;
  }

  public void setUserKeyStore(UserKeyStore userKeyStore) {
    this.userKeyStore = userKeyStore;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public boolean isSignCertificate() {
    return signCertificate;
  }

  public void setSignCertificate(boolean signCertificate) {
    this.signCertificate = signCertificate;
  }

  public boolean isSignTimeStamp() {
    return signTimeStamp;
  }

  public void setSignTimeStamp(boolean signTimeStamp) {
    this.signTimeStamp = signTimeStamp;
  }

  public boolean isSignBody() {
    return signBody;
  }

  public void setSignBody(boolean signBody) {
    this.signBody = signBody;
  }

  public Set<ElementPart> getPartsToSign() {
    return partsToSign;
  }

  /**
   * Replaces the reference itself, so the caller's set becomes the one that configureMessage
   * changes for each call.
   */
  public void setPartsToSign(Set<ElementPart> partsToSign) {
    this.partsToSign = partsToSign;
  }
}
