package com.branevel.examine.domain.soap.security.assertions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.text.StrBuilder;
import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * base class of all security assertion classes, implements basics of {@code SecurityAssertion}.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "SECURITY_ASSERTION")
public abstract class BaseSecurityAssertion extends AbstractPersistable<Long>
        implements SecurityAssertion, Comparable<SecurityAssertion> {

    final static Logger logger = LoggerFactory.getLogger(BaseSecurityAssertion.class);

    /**
     * Ordering key read by compareTo. It is 0 until setIndex is called.
     */
    int indexPosition;

    /**
     * update the {@code action} property of the message with the given text
     *
     * @param msg - apache CXF soap message
     * @param action - message action to add to the {@code action} property
     */
    protected void updateAction(final Message msg, final String action) {
        // A null message is ignored and nothing is updated.
        if (msg != null) {
            String actions = (String) msg.get("action");
            logger.trace(I18nHelper.str("original.ws.security.actions.list.0", actions));
            // A missing action list is treated as blank, so the first action comes out with a
            // leading space.
            StrBuilder builder = new StrBuilder(actions);
            // The match is by substring. An action already present anywhere in the list is not
            // appended again.
            if (!builder.contains(action)) {
                builder.append(" ");
                // With a single element no separator is written, so the space appended above is
                // the only separator, e.g. "Timestamp" becomes "Timestamp Encrypt".
                actions = builder.appendWithSeparators(new Object[]{action}, " ").toString();
                logger.trace(I18nHelper.str("updated.ws.security.actions.list.0", actions));
                msg.put("action", actions);
            }
        }
    }

    /**
     * get the body part. to be used in signature or encryption
     * @param msg - apache CXF soap message
     * @return the body part, or null if it could not be constructed
     */
    protected ElementPart getBodyPart(final Message msg) {
        ElementPart part = null;
        SOAPMessage soapMsg = MessageUtils.getSoapMessage(msg);
        if (soapMsg != null) {
            try {
                SOAPBody body = soapMsg.getSOAPBody();
                // This is the QName of the SOAP Body element itself, so the part names the Body
                // tag.
                QName qn = body.getElementQName();

                part = new ElementPart();
                part.setElementName(qn.getLocalPart());
                part.setNs(qn.getNamespaceURI());
                part.setMode(ElementPart.EncryptionModifier.Element);
                logger.trace(I18nHelper.str("constructed.body.part.0", part));
            } catch (SOAPException e) {
                logger.error(I18nHelper.str("error.getting.soap.body.part"), e);
            }
        } else {
            logger.error(I18nHelper.str("soapmessage.is.null.could.not.create.body.part"));
        }
        // Returns null when there is no SOAP message or the body cannot be read. Errors are
        // logged, not thrown.
        return part;
    }

    /**
     * construct a element part for Timestamp, parts to be signed or encrypted
     * @param msg - apache CXF soap message
     * @return the timestamp part
     */
    protected ElementPart getTimestampPart(final Message msg) {

        ElementPart part = new ElementPart();
        // The WS-Security utility namespace that the Timestamp element belongs to. This method
        // never returns null.
        part.setNs("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        part.setElementName("Timestamp");
        part.setMode(ElementPart.EncryptionModifier.Element);
        logger.trace(I18nHelper.str("constructed.timestamp.part.0", part));

        return part;
    }

    /**
     * get the map of custom wss4j actions (action type => action class) stored in the message's
     * {@code wss4j.action.map} property, creating it when missing.
     *
     * @param msg - apache CXF soap message
     * @return the action map, or null if the message is null
     */
    protected Map<Integer, Object> getWss4jActionMap(Message msg) {
        Map<Integer, Object> actionMap = null;
        if (msg != null) {
            // The map lives on the message, so every assertion configuring the same message adds
            // to one shared map.
            actionMap = CastUtils.cast((Map<?, ?>) msg.getContextualProperty("wss4j.action.map"));
            if (actionMap == null) {
                actionMap = new HashMap<Integer, Object>();
                msg.setContextualProperty("wss4j.action.map", actionMap);
            }
        }
        // Null only for a null message. Callers dereference the result directly.
        return actionMap;
    }

    /**
     * get the current user
     * @return the current user
     */
    protected String getUser() {
        return ExamineApp.currentUser();
    }

    @Override
    public int compareTo(SecurityAssertion assertion) {

        // Ascending by index. Comparing rather than subtracting keeps extreme index values from
        // overflowing.
        return getIndex() == assertion.getIndex() ? 0 : getIndex() > assertion.getIndex() ? 1 : -1;
    }


    /**
     * set the index of this assertion in ws sec. header relative to other assertions. this
     * value will be used to order the assertions inside the ws-sec header.
     *
     * @param order - the index of this assertion
     */
    public void setIndex(int order) {
        this.indexPosition =  order;
    }

    /**
     * get the index of this assertion which was set previously with call to {@code setIndex(int)}
     * @return the index of this assertion.
     */
    @Override
    public int getIndex() {
        return this.indexPosition;
    }

    /**
     * Made public so cloners can clear the id of a copy.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }
}
