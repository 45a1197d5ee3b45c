package com.branevel.examine.domain.soap.tests.assertions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tests.TestAssertion;

import java.text.MessageFormat;

import javax.persistence.Entity;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.message.Message;

/**
 * Represents a test assertion that evaluates to true only when the response is a
 * Valid SOAP Response (determined by the presence of a Body element with no
 * contained fault).
 */
@Entity
public class AssertValidSoapResponse extends TestAssertion {

    @Override
    public boolean evaluate(Message msg) {
        boolean isValid = false;
        SOAPMessage soapMsg = msg.getContent(SOAPMessage.class);
        if (soapMsg != null) {
            try {
                SOAPBody body = soapMsg.getSOAPBody();
                if (body != null) {
                    isValid = body.getFault()==null;
                    log.debug(MessageFormat.format(str("soap.response.is.0"), isValid ? str("valid") : str("invalid.has.fault")));
                }
            } catch (SOAPException ex) {
                log.error(str("error.occurred.when.processing.soap.response"), ex);
            }
        }
        return isValid;
    }

}
