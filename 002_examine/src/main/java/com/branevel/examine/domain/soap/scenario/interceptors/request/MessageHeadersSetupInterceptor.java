package com.branevel.examine.domain.soap.scenario.interceptors.request;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor used to setup outbound message protocol headers
 * 
 */
public class MessageHeadersSetupInterceptor extends
        AbstractPhaseInterceptor<Message> {

    /** Logger for this class */
    private static final Logger log = LoggerFactory
            .getLogger(MessageHeadersSetupInterceptor.class);

    /**
     * Instantiates a new message headers setup interceptor.
     */
    public MessageHeadersSetupInterceptor() {
        // Registered in SETUP so the headers map is in place before later phases read it.
        super(Phase.SETUP);
    }

    /**
     * Intercept message
     */
    public void handleMessage(Message message) throws Fault {

        // obtain the soapscenario
        Object obj = message.get(SoapScenario.class.getName());
        // Only a SoapScenario stored under its class name triggers header setup. Otherwise the
        // message is left alone and nothing is logged.
        if (obj != null && obj instanceof SoapScenario) {
            SoapScenario scenario = (SoapScenario) obj;

            // setup the protocol headers into the message
            setupHeaders(message, scenario);
        }
    }

    /**
     * Setup the protocol headers from the scenario into the message
     * 
     * @param msg
     * @param scenario
     */
    private void setupHeaders(Message msg, SoapScenario scenario) {

        if (scenario != null) {
            SoapRequest request = scenario.getRequest();
            // obtain the protocol headers from the request

            Set<ProtocolHeader> headers = request.getProtocolHeaders();
            // A null or empty header set leaves any PROTOCOL_HEADERS already on the message
            // unchanged.
            if (headers != null && headers.isEmpty() == false) {
                // put them onto the message
                HashMap<String, List<String>> hdrs = new HashMap<String, List<String>>();
                // iterate and convert them into a map of name / value list
                for (ProtocolHeader header : headers) {
                    // The map is keyed by name, so when two headers share a name only the last one
                    // iterated is kept. Set iteration order decides which one that is.
                    hdrs.put(header.getName(), header.getValue().getValues());
                }

                log.debug(str("setting.protocol.headers.map.with.values"),
                        Integer.valueOf(hdrs.size()));
                // This replaces the whole PROTOCOL_HEADERS entry rather than merging with a map
                // already on the message.
                msg.put(Message.PROTOCOL_HEADERS, hdrs);
            } else {
                log.debug(str("no.request.protocol.headers.to.set.in.message"));
            }
        }
    }
}
