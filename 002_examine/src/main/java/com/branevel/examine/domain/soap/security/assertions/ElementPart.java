package com.branevel.examine.domain.soap.security.assertions;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.xml.soap.SOAPConstants;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.ws.security.WSConstants;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * An element of the SOAP message to be signed or encrypted. Two parts are equal when they name the
 * same element in the same mode, whatever their ids.
 */
@Entity
@Table(name = "ELEMENT_PART")
public class ElementPart extends AbstractPersistable<Long> {

    /**
     * Whether the whole element or only its content is encrypted. Signing ignores it.
     */
    public enum EncryptionModifier {
        Element, Content
    }

    private String elementId;

    private String elementName;

    private String ns;

    private EncryptionModifier mode = EncryptionModifier.Content;

    /**
     * @return true when the part names the Body element of a SOAP 1.1 or 1.2 envelope
     */
    public static boolean isSoapBodyPart(ElementPart part) {
        return part != null && "Body".equals(part.getElementName())
                && (SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(part.getNs())
                        || SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(part.getNs()));
    }

    /**
     * @return true when the part names the WS-Security Timestamp element
     */
    public static boolean isTimestampPart(ElementPart part) {
        return part != null && WSConstants.TIMESTAMP_TOKEN_LN.equals(part.getElementName())
                && WSConstants.WSU_NS.equals(part.getNs());
    }

    /**
     * Made public so cloners can clear the id of a copy.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public EncryptionModifier getMode() {
        return mode;
    }

    public void setMode(EncryptionModifier mode) {
        this.mode = mode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ElementPart)) {
            return false;
        }
        ElementPart other = (ElementPart) obj;
        return new EqualsBuilder().append(elementId, other.getElementId())
                .append(elementName, other.getElementName()).append(ns, other.getNs())
                .append(mode, other.getMode()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(elementId).append(elementName).append(ns)
                .append(mode).toHashCode();
    }

    /**
     * @return the part in the WSS4J parts syntax, {Mode}{namespace}name, e.g.
     *         {Content}{http://schemas.xmlsoap.org/soap/envelope/}Body; an empty namespace
     *         stands for the SOAP envelope namespace
     */
    @Override
    public String toString() {
        return "{" + mode + "}{" + (ns != null ? ns : "") + "}" + elementName;
    }
}
