/*
 * Custom WSS4J action that adds only a BinarySecurityToken carrying a certificate to the
 * wsse:Security header. It reads the alias that BinarySecurityTokenAssertion stored as an
 * interceptor property, gets the password through the registered callback, loads the signature
 * crypto and prepares a WSSecSignature just far enough to build the token.
 */
package com.branevel.examine.domain.soap.security.assertions;

import java.util.Vector;

import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.action.Action;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandler;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.w3c.dom.Document;

/**
 * wss4j custom action, responsible for adding BinarySecurityToken to soap header.
 */
public class BinarySecurityTokenAction implements Action {

    @Override
    public void execute(WSHandler handler, int actionToDo, Document doc, RequestData reqData)
        throws WSSecurityException {

        CallbackHandler cbHandler = handler.getPasswordCallbackHandler(reqData);

        // Calls the callback handler that BinarySecurityTokenAssertion registers under
        // PW_CALLBACK_REF, which fills in the keystore password.
        WSPasswordCallback pwcb = handler.getPasswordCB(reqData.getSignatureUser(),
                actionToDo, cbHandler, reqData);

        WSSecSignature wsSign = new WSSecSignature();
        wsSign.setWsConfig(reqData.getWssConfig());
        String alias = (String) handler.getProperty(reqData.getMsgContext(),
                BinarySecurityTokenAssertion.CERT_ALIAS);
        wsSign.setUserInfo(alias, pwcb.getPassword());
        wsSign.setUseSingleCertificate(reqData.isUseSingleCert());
        // Direct reference makes prepare build a BinarySecurityToken element for the alias's
        // certificate.
        wsSign.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);

        Crypto crypto = handler.loadSignatureCrypto(reqData);

        WSSecHeader secHeader = reqData.getSecHeader();
        wsSign.prepare(doc, crypto, secHeader);

        // No parts are listed and no signature is computed here; the next step only inserts the
        // token.
        wsSign.setParts(new Vector<WSEncryptionPart>());

        wsSign.prependBSTElementToHeader(secHeader);
    }
}
