/*
 * Custom WSS4J action that puts the SAML assertion XML stored by SAMLAssertion into the
 * wsse:Security header. It reads the XML from the CXF message under ASSERTION_XML and parses it as
 * a separate namespace-aware document. It then imports the root element into the message document
 * and inserts it as the header's first child. Parse or insert failures become a
 * WSSecurityException.
 */
package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.message.Message;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.action.Action;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandler;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.util.WSSecurityUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * a custom soap handler action to add the SAML assertion to the soap header in the 'wsse:Security' header block.
 */
public class SAMLUnsignedAction implements Action {
    public static final Logger log = LoggerFactory.getLogger(SAMLUnsignedAction.class);

    @Override
    public void execute(final WSHandler handler, final int actionToDo, final Document doc, final RequestData reqData)
            throws WSSecurityException {

        // The message context must be a CXF Message; this cast sits outside the try, so a wrong
        // type is not wrapped.
        Message msg = (Message) reqData.getMsgContext();
        String assertionXml = (String) msg.get(SAMLAssertion.ASSERTION_XML);

        if (StringUtils.isNotEmpty(assertionXml)) {
            try {
                // parse without doctype declarations so external entities are never resolved
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                // Any DOCTYPE in the assertion makes parsing fail, which ends up as a
                // WSSecurityException below.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // The string is read as characters, so no charset conversion takes place.
                Document samlDoc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(assertionXml)));

                Element samlEl = samlDoc.getDocumentElement();
                WSSecHeader secHeader = reqData.getSecHeader();
                Element parentEl = secHeader.getSecurityHeader();
                Document msgDoc = parentEl.getOwnerDocument();
                // A node from another document cannot be inserted directly; importNode copies it,
                // with all descendants, into the message document.
                samlEl = (Element) msgDoc.importNode(samlEl, true);
                // Prepending puts the assertion before anything already in the header.
                WSSecurityUtil.prependChildElement(parentEl, samlEl);
            } catch (Exception e) {
                // Parser and DOM errors alike stop the handler and abort processing of the
                // outgoing message.
                throw new WSSecurityException(e.getMessage(), e);
            }
        } else {
            // An empty or missing assertion only logs a warning, and the header is left unchanged.
            log.warn(I18nHelper.str("saml.assertion.xml.is.empty.cannot.add.assertion.to.soap.security.header"));
        }
    }
}
