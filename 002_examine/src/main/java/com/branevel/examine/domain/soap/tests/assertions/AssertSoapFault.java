/*
 * Asserts that a response message carries a SOAP fault; when a FaultDetail is attached, the fault
 * must also meet that detail's criteria. The detail is saved and removed along with the assertion
 * through the cascade.
 */
package com.branevel.examine.domain.soap.tests.assertions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tests.TestAssertion;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.message.Message;

@Entity
public class AssertSoapFault extends TestAssertion {

    @OneToOne(cascade = CascadeType.ALL)
    private FaultDetail detail ;

    @Override
    public boolean evaluate(Message msg) {
        boolean result = false;
        SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
        // Any exception is logged, and the result keeps the value it held when the exception was
        // thrown: false if the fault lookup failed, true if only the detail step failed.
        try {
            result = soapMsg.getSOAPBody().getFault() != null;
            if(result && detail!=null) {
                log.debug(str("evaluating.soap.fault.details"));
                result = detail.evaluate((SoapMessage) msg);
            }
        } catch (Exception ex) {
            log.error(str("error.evaluating.assertsoapfault.assertion"), ex);
        }
        return result;
    }

    public FaultDetail getDetail() {
        return detail;
    }

    public void setDetail(FaultDetail detail) {
        this.detail = detail;
    }
}
