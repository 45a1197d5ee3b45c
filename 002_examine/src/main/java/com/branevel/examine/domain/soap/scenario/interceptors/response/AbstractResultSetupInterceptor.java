package com.branevel.examine.domain.soap.scenario.interceptors.response;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.HeaderValue;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.AttachmentAdapter;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract support for result setup interceptors
 */
public abstract class AbstractResultSetupInterceptor extends
        AbstractSoapInterceptor {

    /** The logger. */
    static final Logger log = LoggerFactory
            .getLogger(JmsResultSetupInterceptor.class);

    /**
     * Instantiates a new abstract result setup interceptor.
     * 
     * @param phase
     *            the phase
     */
    protected AbstractResultSetupInterceptor(String phase) {
        // Each subclass picks its phase; the shared steps below do not depend on it.
        super(phase);
    }

    /**
     * Setup response
     * 
     * @param scenario
     * @param message
     * @return the response set on the scenario
     */
    protected SoapResponse setupResponse(SoapScenario scenario,
            SoapMessage message) {
        // The localized "response" text is appended directly to the scenario name, with no
        // separator.
        String name = scenario.getName() + str("response");
        // The response is set on the scenario before it is filled, so the scenario holds it even
        // if a later step throws.
        SoapResponse response = new SoapResponse(name);
        // update scenario
        scenario.setResponse(response);
        // create envelope
        setupEnvelope(response, message);
        // setup headers
        setupProtocolHeaders(response, message);
        // setup attachments
        setupAttachments(response, message);

        // Never null, since a new response is always created.
        return response;
    }

    /**
     * Obtain the soap envelope from the exchange and set it into the soap
     * response
     * 
     * @param response
     * @param message
     */
    protected void setupEnvelope(SoapResponse response, SoapMessage message) {
        // When no SAAJ message is present the envelope is not set, and no error is recorded.
        SOAPMessage msg = message.getContent(SOAPMessage.class);
        if (msg != null) {
            SOAPPart soapPart = msg.getSOAPPart();
            try {
                SOAPEnvelope soapEnv = soapPart.getEnvelope();
                // convert envelope to string
                String envStr = XmlUtils.getDocumentAsString(soapEnv
                        .getOwnerDocument());
                // put it onto response
                response.setResponseEnv(envStr);
            } catch (SOAPException e) {
                // The failure is logged and stored on the response rather than thrown, so headers
                // and attachments are still set up afterwards.
                log.error(str("error.processing.soap.response"), e);
                response.setError(e);
            }
        }
    }

    /**
     * Examine message for attachments and set them on response
     * 
     * @param response
     * @param message
     */
    @SuppressWarnings("unchecked")
    protected void setupAttachments(SoapResponse response, SoapMessage message) {
        // obtain attachments
        SOAPMessage msg = message.getContent(SOAPMessage.class);
        Iterator attIter = msg.getAttachments();
        // Attachments are appended to the response's existing list; nothing is cleared first.
        AttachmentsInfo attachmentsInfo = response.getAttachments();
        // iterate thru attachments
        while (attIter.hasNext()) {
            Object obj = attIter.next();
            // Entries that are not AttachmentPart are skipped without logging.
            if (obj instanceof AttachmentPart) {
                AttachmentPart part = (AttachmentPart) obj;
                // convert to domain attachment
                Attachment att = new AttachmentAdapter().toAttachment(part);
                // A part that cannot be converted is logged by content id and dropped, while the
                // remaining parts are still added.
                if (att != null) {
                    // set on response
                    attachmentsInfo.getAttachments().add(att);
                } else {
                    log.warn(str("could.not.convert.soap.attachmentpart"),
                            part.getContentId());
                }
            }
        }
    }

    /**
     * Setup protocol headers for the response
     * 
     * @param response
     * @param message
     */
    @SuppressWarnings("unchecked")
    protected void setupProtocolHeaders(SoapResponse response,
            SoapMessage message) {
        // The CXF headers entry maps each header name to a list of values. It is read through a
        // raw cast.
        Map<String, List<String>> hdrs = CastUtils.cast((Map) message
                .get(Message.PROTOCOL_HEADERS));

        // A null or empty map adds no headers to the response.
        if (hdrs != null && hdrs.isEmpty() == false) {
            // iterate
            Set<String> names = hdrs.keySet();
            for (String name : names) {
                // Values are copied one by one into a new HeaderValue instead of keeping the
                // message's list.
                List<String> values = hdrs.get(name);
                // create adapter
                HeaderValue hdrVal = new HeaderValue();
                // populate values
                for (String value : values) {
                    hdrVal.getValues().add(value);
                }
                // set on response
                response.getProtocolHeaders().add(
                        new ProtocolHeader(name, hdrVal));
            }
        }
    }
}
