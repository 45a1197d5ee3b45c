/*
 * Persisted WS-Addressing settings for one request, turned into CXF AddressingProperties by
 * getAddressingProperties. Simple header values are plain columns, while the From, ReplyTo and
 * FaultTo endpoint references are kept as XML text in LOB columns and mirrored by transient
 * EndpointReferenceType fields that EPRUtils converts. Each EPR setter updates both forms, and
 * each EPR getter parses the XML only while its transient field is null, so after a load from the
 * database the objects are rebuilt on first access.
 */
package com.branevel.examine.domain.soap.addressing;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.ws.addressing.AddressingBuilder;
import org.apache.cxf.ws.addressing.AddressingProperties;
import org.apache.cxf.ws.addressing.AttributedURIType;
import org.apache.cxf.ws.addressing.EndpointReferenceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * AddressingInfo is a helper class to hold values specified in WS-Addressing
 */
@Entity
public class AddressingInfo extends AbstractPersistable<Long>
{
    private static final Logger logger = LoggerFactory.getLogger(AddressingInfo.class);
    private String toAddr;
    private String action;
    private String messageId;
    private String relatesTo;
    /**
     * XML forms of the three endpoint references, written by the EPR setters and set to an empty
     * string when a setter receives null.
     */
    @Lob
    protected String fromAddr;
    @Lob
    protected String replyTo;
    @Lob
    protected String faultTo;
    /**
     * Caches of the parsed references; they are not persisted, so they start null after a load and
     * the getters fill them.
     */
    @Transient
    private EndpointReferenceType fromEpr;
    @Transient
    private EndpointReferenceType replyToEpr;
    @Transient
    private EndpointReferenceType faultToEpr;
    /**
     * When isGenerateMsgId is true, messageId is left out of the built properties; when
     * isDefaultAction is true, action is left out.
     */
    private boolean isGenerateMsgId;
    private boolean isDefaultAction;

    public AddressingProperties getAddressingProperties()
    {
        AttributedURIType actionType;

        // A new AddressingProperties object is built on every call from the current field values.
        AddressingProperties props = AddressingBuilder.getAddressingBuilder().newAddressingProperties();
        if (isDefaultAction == false)
        {
            actionType = new AttributedURIType();
            actionType.setValue(action);
            props.setAction(actionType);
        }

        AttributedURIType toType = new AttributedURIType();
        // A null or empty To falls back to the WS-Addressing anonymous address, and the fallback
        // is written into toAddr, so getToAddr returns it afterwards and a later save stores it.
        if (StringUtils.isEmpty(toAddr))
        {
            toAddr = "http://www.w3.org/2005/08/addressing/anonymous";
        }
        toType.setValue(toAddr);
        props.setTo(toType);

        AttributedURIType msgType;
        if (isGenerateMsgId == false)
        {
            msgType = new AttributedURIType();
            msgType.setValue(messageId);
            props.setMessageID(msgType);
        }

        // The three references come from the getters, so stored XML that has not been parsed yet
        // is parsed here.
        props.setFrom(getFromEpr());
        props.setReplyTo(getReplyToEpr());
        props.setFaultTo(getFaultToEpr());

        return props;
    }

    /**
     * Returns the cached reference, parsing replyTo through EPRUtils on first use; once cached,
     * later changes to the replyTo string are not seen until the setter replaces the cache.
     */
    public EndpointReferenceType getReplyToEpr()
    {
        if (replyToEpr == null)
        {
            replyToEpr = EPRUtils.getEPRFromXml(replyTo);
        }
        return replyToEpr;
    }

    /**
     * Keeps the object and its XML form in step; null clears the cache and stores an empty string,
     * so the next getter call parses that empty string.
     */
    public void setReplyToEpr(EndpointReferenceType replyToEpr)
    {
        this.replyToEpr = replyToEpr;
        if (replyToEpr != null)
        {
            replyTo = EPRUtils.getEprAsXml(replyToEpr);
            logger.trace(str("serialized.replytoepr.to"), replyTo);
        }
        else
        {
            replyTo = "";
        }
    }

    /**
     * Same caching as getReplyToEpr, applied to faultTo.
     */
    public EndpointReferenceType getFaultToEpr()
    {
        if (faultToEpr == null)
        {
            faultToEpr = EPRUtils.getEPRFromXml(faultTo);
        }
        return faultToEpr;
    }

    /**
     * Same as setReplyToEpr, keeping faultToEpr and faultTo in step.
     */
    public void setFaultToEpr(EndpointReferenceType faultToEpr)
    {
        this.faultToEpr = faultToEpr;
        if (faultToEpr != null)
        {
            faultTo = EPRUtils.getEprAsXml(faultToEpr);
            logger.trace(str("serialized.faultoepr.to"));
        }
        else
        {
            faultTo = "";
        }
    }

    public String getToAddr()
    {
        return toAddr;
    }

    public void setToAddr(String toAddr)
    {
        this.toAddr = toAddr;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getRelatesTo()
    {
        return relatesTo;
    }

    public void setRelatesTo(String relatesTo)
    {
        this.relatesTo = relatesTo;
    }

    /**
     * Same caching as getReplyToEpr, applied to fromAddr.
     */
    public EndpointReferenceType getFromEpr()
    {
        if (fromEpr == null)
        {
            fromEpr = EPRUtils.getEPRFromXml(fromAddr);
        }
        return fromEpr;
    }

    /**
     * Same as setReplyToEpr, keeping fromEpr and fromAddr in step.
     */
    public void setFromEpr(EndpointReferenceType fromEpr)
    {
        this.fromEpr = fromEpr;
        if (fromEpr != null)
        {
            fromAddr = EPRUtils.getEprAsXml(fromEpr);
            logger.trace(str("serialized.fromepr.to"), fromAddr);
        }
        else
        {
            fromAddr = "";
        }
    }

    public boolean isGenerateMsgId()
    {
        return isGenerateMsgId;
    }

    public void setGenerateMsgId(boolean generateMsgId)
    {
        isGenerateMsgId = generateMsgId;
    }

    public boolean isDefaultAction()
    {
        return isDefaultAction;
    }

    public void setDefaultAction(boolean defaultAction)
    {
        isDefaultAction = defaultAction;
    }
}
