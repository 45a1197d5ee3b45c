/*
 * Matches the fault in a SOAP 1.1 response against optional stored criteria: fault code, fault
 * string, fault actor and serialized detail. Each criterion left null is skipped, and every one
 * that is set must hold for evaluate to return true. The code is kept as a transient QName beside
 * its persisted string form, which getFaultCode parses on first use and setFaultCode rewrites, so
 * the two stay in step.
 */
package com.branevel.examine.domain.soap.tests.assertions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;
import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.helpers.DOMUtils;

@Entity
@DiscriminatorValue(value ="SOAP11")
public class Soap11FaultDetail extends FaultDetail {

    /**
     * Not persisted, so it is null after loading until getFaultCode rebuilds it from
     * faultCodeString.
     */
    @Transient
    private QName faultCode;
    @Column(name = "FAULT_CODE")
    private String faultCodeString;
    @Column(name = "FAULT_STRING")
    private String faultString;
    @Column(name = "FAULT_ACTOR")
    private String faultActor;
    @Column(name = "FAULT_DETAILS")
    private String faultDetails;

    @Override
    public boolean evaluate(SoapMessage msg) {
        boolean result = false;
        SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
        if (soapMsg != null) {
            try {
                SOAPBody body = soapMsg.getSOAPBody();
                if (body != null) {
                    SOAPFault fault = body.getFault();
                    if (fault != null) {
                        // Once a fault exists the result starts true and each criterion that is
                        // set can only clear it; with no criteria set, any fault passes.
                        result = true;
                        // Calling the getter fills the transient field from the stored string, so
                        // the comparison below uses a parsed faultCode rather than a null left
                        // over from loading.
                        if (getFaultCode() != null) {
                            QName codeName = fault.getFaultCodeAsQName();
                            // A fault without a code leaves the result untouched, so the code
                            // criterion then counts as met.
                            if (codeName != null) {
                                result = codeName.equals(faultCode);
                                log.debug(MessageFormat.format(str("fault.code.in.msg.0.code.to.check.1.result.2"), codeName, faultCode, result));
                            } else {
                                log.debug(str("fault.code.not.present.in.soap.fault"));
                            }
                        }
                        if (faultString != null) {
                            // Case-sensitive substring match: a stored "invalid" matches a fault
                            // string of "Bad request: invalid id".
                            boolean isStringMatch = fault.getFaultString().contains(faultString);
                            log.debug(MessageFormat.format(str("fault.string.in.msg.0.string.to.check.1.result.2"), fault.getFaultString(), faultString, isStringMatch));
                            result = result && isStringMatch;
                        }
                        if (faultActor != null) {
                            // A missing actor in the message counts as a mismatch.
                            boolean isActorMatch = fault.getFaultActor() != null && fault.getFaultActor().contains(faultActor);
                            log.debug(MessageFormat.format(str("fault.actor.in.msg.0.actor.val.to.check.1.result.2"), fault.getFaultActor(), faultActor, isActorMatch));
                            result = result && isActorMatch;
                        }
                        // A non-empty expected detail fails outright when the fault has no detail
                        // element; an empty string skips this check and goes to the serialization
                        // branch.
                        if (StringUtils.isNotEmpty(faultDetails) && !fault.hasDetail()) {
                            result = false;
                        } else if (faultDetails != null) {
                            Detail detail = fault.getDetail();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                // The detail element is written out as UTF-8 XML and searched as
                                // text, so the expected value is compared against markup, not just
                                // element values.
                                DOMUtils.writeXml(detail, baos);
                                String details = baos.toString("UTF-8");
                                boolean isDetailsMatch = details.contains(faultDetails);
                                log.debug(MessageFormat.format(str("fault.detail.in.msg.0.detail.val.to.check.1.result.2"), details, faultDetails, isDetailsMatch));
                                result = result && isDetailsMatch;
                            } catch (Exception ex) {
                                log.error(str("error.occurred.while.serializing.fault.detail.element"), ex);
                            }
                        }

                    }
                }
            } catch (SOAPException ex) {
                log.error(str("error.occurred.when.evaluating.soap.1.1.fault.detail"), ex);
            }
        }
        log.debug(str("result.of.evaluating.soap.1.1.fault.detail.is.0", result));
        return result;
    }

    /**
     * Lazily parses the stored string with QName.valueOf, which reads the "{namespace}local" form
     * that QName.toString writes; "{urn:x}Client" yields namespace urn:x and local part Client.
     */
    public QName getFaultCode() {
        if(faultCode == null && faultCodeString != null){
            faultCode = QName.valueOf(faultCodeString);
        }
        return faultCode;
    }

    /**
     * Keeps the persisted string in step with the QName; null clears both.
     */
    public void setFaultCode(QName faultCode) {
        this.faultCode = faultCode;
        this.faultCodeString = faultCode != null ? faultCode.toString() : null;
    }

    public String getFaultString() {
        return faultString;
    }

    public void setFaultString(String faultString) {
        this.faultString = faultString;
    }

    public String getFaultActor() {
        return faultActor;
    }

    public void setFaultActor(String faultActor) {
        this.faultActor = faultActor;
    }

    public String getFaultDetails() {
        return faultDetails;
    }

    public void setFaultDetails(String faultDetails) {
        this.faultDetails = faultDetails;
    }

}
