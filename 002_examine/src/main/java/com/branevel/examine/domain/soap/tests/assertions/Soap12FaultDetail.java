/*
 * Matches the fault in a SOAP 1.2 response against optional stored criteria: code, subcode, reason
 * text, node, role and serialized detail. evaluate starts from true once a fault is found and ANDs
 * in each criterion that is set, skipping null ones. Code and subcode are held as transient QNames
 * beside persisted strings. Their getters parse the strings on first use and the setters rewrite
 * them, so evaluate must go through the getters before reading the fields.
 */
package com.branevel.examine.domain.soap.tests.assertions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.Iterator;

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
@DiscriminatorValue(value ="SOAP12")
public class Soap12FaultDetail extends FaultDetail {

    /**
     * Not persisted; getFaultCode rebuilds it from faultCodeString after an entity is loaded, and
     * getFaultSubCode does the same for the subcode below.
     */
    @Transient
    private QName faultCode;
    @Column(name = "FAULT_CODE")
    private String faultCodeString;
    @Transient
    private QName faultSubCode;
    @Column(name = "FAULT_SUB_CODE")
    private String faultSubCodeString;
    @Column(name = "FAULT_REASON")
    private String faultReason;
    @Column(name = "FAULT_NODE")
    private String faultNode;
    @Column(name = "FAULT_ROLE")
    private String faultRole;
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
                        // With no criteria set, any fault in the body makes the assertion pass.
                        result = true;
                        QName codeName = fault.getFaultCodeAsQName();
                        // Both the code and subcode checks sit inside this branch, so a fault
                        // without a code skips them and they count as met.
                        if(codeName != null) {
                            if (getFaultCode() != null) {
                                // Direct assignment is fine because this is the first criterion;
                                // the getter call just above has filled faultCode from its string.
                                result = codeName.equals(faultCode);
                                log.debug(MessageFormat.format(str("fault.code.in.msg.0.code.to.check.1.result.21"), codeName, faultCode, result));
                            }
                            // Passes when any subcode in the fault equals the expected one; with
                            // no subcodes, or with a code mismatch already recorded, the result
                            // ends false.
                            if(getFaultSubCode()!=null) {
                                boolean isSubCodeMatch = false;
                                Iterator subCodes = fault.getFaultSubcodes();
                                if(subCodes != null && subCodes.hasNext()) {
                                    // The loop does not stop at a match, so every subcode is
                                    // traced, and a later non-match cannot undo an earlier hit.
                                    while(subCodes.hasNext()) {
                                        QName code = (QName) subCodes.next();
                                        log.trace(str("checking.subcode") + code);
                                        if(code.equals(faultSubCode)) {
                                            isSubCodeMatch = true;
                                            log.debug(MessageFormat.format(str("matching.fault.subcode.in.msg.0.subcode.to.check.1"), code, faultSubCode));
                                        }
                                    }
                                    if(!isSubCodeMatch) {
                                        log.debug(str("no.matching.subcode.found"));
                                    }
                                } else {
                                    log.debug(str("no.subcodes.present.in.fault"));
                                }
                                result = result && isSubCodeMatch;
                            }

                        } else {
                            log.debug(str("fault.code.is.absent.in.soap.fault"));
                        }
                        // One reason text containing the expected value is enough; the loop stops
                        // at the first such text, and a fault with no texts fails this criterion.
                        // For example, expected "timeout" against texts "Bad input" and "Request
                        // timeout" matches on the second.
                        if(faultReason != null) {
                            boolean isReasonMatch = false;
                            Iterator texts = fault.getFaultReasonTexts();
                            if(texts != null && texts.hasNext()) {
                                String val;
                                while (texts.hasNext()) {
                                    val = (String) texts.next();
                                    isReasonMatch = val.contains(faultReason);
                                    if(isReasonMatch) {
                                        log.debug(MessageFormat.format(str("fault.reason.in.msg.0.node.val.to.check.1.result.2"), val, faultReason, isReasonMatch));
                                        break;
                                    }
                                }
                            }
                            result = result && isReasonMatch;
                        }
                        // A node missing from the message fails the check rather than skipping it;
                        // a present node is tested by substring.
                        if(faultNode != null) {
                            boolean isNodeMatch = false;
                            String node = fault.getFaultNode();
                            if(node != null) {
                                isNodeMatch = node.contains(faultNode);
                                log.debug(MessageFormat.format(str("fault.node.in.msg.0.node.val.to.check.1.result.2"), node, faultNode, isNodeMatch));
                            } else {
                                log.debug(str("fault.node.not.present.in.message"));
                            }
                            result=result && isNodeMatch;
                        }
                        // Role follows the same rule: a role absent from the message means a
                        // mismatch.
                        if(faultRole != null ) {
                            String role = fault.getFaultRole();
                            boolean isroleMatch = false;
                            if(role != null) {
                                isroleMatch = role.contains(faultRole);
                                log.debug(MessageFormat.format(str("fault.role.in.msg.0.role.val.to.check.1.result.2"), role, faultRole, isroleMatch));
                            } else {
                                log.debug(str("fault.role.not.present.in.message"));
                            }
                            result = result && isroleMatch;
                        }
                        // A non-empty expected detail fails outright when the fault has no detail
                        // element; an empty string bypasses this and reaches the serialization
                        // branch.
                        if(StringUtils.isNotEmpty(faultDetails) && !fault.hasDetail()) {
                            result = false;
                        } else if(faultDetails !=null) {
                            Detail detail = fault.getDetail();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                // Serializes the detail element as UTF-8 XML and does a substring
                                // search, so the expected text is compared against markup, not
                                // just element values.
                                DOMUtils.writeXml(detail, baos);
                                String details = baos.toString("UTF-8");
                                boolean isDetailsMatch = details.contains(faultDetails);
                                log.debug(MessageFormat.format(str("fault.detail.in.msg.0.detail.val.to.check.1.result.21"), details, faultDetails, isDetailsMatch));
                                result = result && isDetailsMatch;
                            } catch (Exception ex) {
                                log.error(str("error.occurred.while.serializing.fault.detail.element"), ex);
                            }
                        }
                    }
                }
            } catch (SOAPException ex) {
                // If reading the body or fault throws, the result keeps the value it had reached,
                // which is false when the body itself could not be read.
                log.error(str("error.occurred.when.evaluating.soap.1.2.fault.detail"), ex);
            }
        }
        log.debug(str("result.of.evaluating.soap.1.2.fault.detail.is")+ result);
        return result;
    }

    /**
     * Parses the stored "{namespace}local" string once and caches it; "{urn:x}Receiver" yields
     * namespace urn:x and local part Receiver.
     */
    public QName getFaultCode() {
        if(faultCode == null && faultCodeString!=null) {
            faultCode = QName.valueOf(faultCodeString);
        }
        return faultCode;
    }

    /**
     * Updates both forms; null clears the stored string too.
     */
    public void setFaultCode(QName faultCode) {
        this.faultCode = faultCode;
        this.faultCodeString = faultCode != null ? faultCode.toString() : null;
    }

    /**
     * Same lazy parse for the subcode, so a loaded entity compares against a real QName instead of
     * null.
     */
    public QName getFaultSubCode() {
        if(faultSubCode == null && faultSubCodeString!=null){
            faultSubCode = QName.valueOf(faultSubCodeString);
        }
        return faultSubCode;
    }

    /**
     * Keeps the persisted subcode string in step with the transient QName.
     */
    public void setFaultSubCode(QName faultSubCode) {
        this.faultSubCode = faultSubCode;
        this.faultSubCodeString = faultSubCode.toString();
    }

    public String getFaultReason() {
        return faultReason;
    }

    public void setFaultReason(String faultReason) {
        this.faultReason = faultReason;
    }

    public String getFaultDetails() {
        return faultDetails;
    }

    public void setFaultDetails(String faultDetails) {
        this.faultDetails = faultDetails;
    }

    public String getFaultNode() {
        return faultNode;
    }

    public void setFaultNode(String faultNode) {
        this.faultNode = faultNode;
    }

    public String getFaultRole() {
        return faultRole;
    }

    public void setFaultRole(String faultRole) {
        this.faultRole = faultRole;
    }

}
