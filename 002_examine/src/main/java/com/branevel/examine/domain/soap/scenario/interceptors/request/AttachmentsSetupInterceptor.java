package com.branevel.examine.domain.soap.scenario.interceptors.request;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.utils.AttachmentUtils;
import com.branevel.examine.domain.utils.MessageUtils;

import java.text.MessageFormat;
import java.util.Set;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interceptor is responsible for setting up attachments for a soap
 * scenario
 * 
 */
public class AttachmentsSetupInterceptor extends
        AbstractPhaseInterceptor<Message> {

    /** The logger. */
    private static final Logger log = LoggerFactory
            .getLogger(AttachmentsSetupInterceptor.class);

    /**
     * Instantiates a new attachments setup interceptor.
     */
    public AttachmentsSetupInterceptor() {
        // Runs in SETUP so the parts are on the SAAJ message before any later outbound phase sends
        // it.
        super(Phase.SETUP);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cxf.interceptor.Interceptor#handleMessage(org.apache.cxf.message
     * .Message)
     */
    public void handleMessage(Message message) throws Fault {
        // obtain the soapscenario
        Object obj = message.get(SoapScenario.class.getName());
        // The scenario is looked up with its class name as the key. If nothing is stored there, or
        // an object of another type is, attachments are skipped with only a warning.
        if (obj != null && obj instanceof SoapScenario) {
            SoapScenario scenario = (SoapScenario) obj;
            setupAttachments(message, scenario);
        } else {
            log.warn(str("could.not.get.soapscenario.from.message.not.setting.up.attachments.for.this.scenario"));
        }
    }

    /**
     * Setup the attachments on the scenario in the message
     * 
     * @param msg
     * @param scenario
     */
    private void setupAttachments(Message msg, SoapScenario scenario) {
        // get the info about attachments to add from the scenario
        AttachmentsInfo attInfo = scenario.getRequest().getAttachments();
        // With no attachments info the message is left as it is, and the MTOM flag is not touched
        // either.
        if (attInfo != null) {
            // get the SOAP message
            SOAPMessage message = MessageUtils.getSoapMessage(msg);
            // Without a SAAJ message there is nothing to attach to, so this step is skipped
            // without logging.
            if (message != null) {
                // convert attachments to SOAP Attachments
                Set<AttachmentPart> parts = AttachmentUtils
                        .getSoapAttachmentParts(attInfo, message);
                // MTOM is only switched on when at least one part was produced. A null or empty
                // set leaves MTOM as the message already had it.
                if (parts != null && parts.size() > 0) {
                    log.debug(str(
                            "scenario.0.contains.1.2",
                            scenario.getName(),
                            Integer.valueOf(parts.size()),
                            str("attachments")));
                    // add them to the message
                    for (AttachmentPart part : parts) {
                        // The content id may be null. It is only used for logging, where a
                        // localized placeholder stands in for it.
                        String cid = part.getContentId();
                        log.debug(MessageFormat
                                .format(str("adding.attachment.with.content.id.0.to.message"),
                                        cid == null ? str("unknown") : cid));
                        // add through SOAP API
                        message.addAttachmentPart(part);
                    }
                    // if MTOM is enabled for the attachments - set flag to
                    // enable MTOM on the message
                    boolean mtomEnabled = attInfo.isMTOMEnabled();
                    // The flag goes on the CXF message, not the SAAJ message, so the CXF chain is
                    // the one that reads it.
                    if (mtomEnabled) {
                        log.debug(str("enabling.mtom.for.scenario.0",
                                scenario.getName()));
                        // enable MTOM Support
                        msg.put(Message.MTOM_ENABLED, Boolean.valueOf(true));
                    } else {
                        log.debug(str(
                                "mtom.not.enabled.for.scenario.0", scenario.getName())); //$NON-NLS-1$
                    }

                }
            }
        }
    }
}
