/*
 * Runs on an incoming SOAP response after WS-Security processing. When WSS4J marks the message as
 * processed, it copies the envelope into the scenario's execution result. Both the scenario and
 * the result are read from the message exchange, keyed by their class names, so they must be
 * stored there before the response arrives.
 */
package com.branevel.examine.domain.soap.scenario.interceptors.response;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.tests.ExecutionResult;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor which runs after the WS-Security processing of the response
 * and updates the execution result with the processed response envelope.
 *
 */
public class PostSecurityResultResponseSetupInterceptor extends
        AbstractResultSetupInterceptor {

    public static final Logger logger = LoggerFactory.getLogger(PostSecurityResultResponseSetupInterceptor.class);

    public PostSecurityResultResponseSetupInterceptor() {
        // POST_PROTOCOL comes after the phases in which the WSS4J in-interceptor runs, so its
        // SECURITY_PROCESSED flag is already set when this handler is reached.
        super(Phase.POST_PROTOCOL);
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {

        // The exchange must carry the scenario under this key, because scn is dereferenced without
        // a null check.
        SoapScenario scn = (SoapScenario) message.getExchange().get(SoapScenario.class.getName());
        SoapResponse resp = scn.getResponse();

        // Boolean.TRUE.equals treats an absent flag as false, so responses that WSS4J did not
        // process leave the execution result untouched.
        if(Boolean.TRUE.equals(message.get(WSS4JInInterceptor.SECURITY_PROCESSED))) {
            Object result = message.getExchange().get(ExecutionResult.class.getName());

            // instanceof also rejects null, so nothing is updated when no result is registered or
            // when it is some other ExecutionResult type.
            if(result instanceof SoapScenarioExecutionResult) {

                logger.debug(I18nHelper.str("updating.soap.response.with.post.security.processing.contents"));

                SoapScenarioExecutionResult scrExRes = (SoapScenarioExecutionResult) result;

                // setupEnvelope is given the response and this message before getResponseEnv is
                // read, so the order of these two lines must be kept.
                setupEnvelope(resp, message);
                scrExRes.setResponse(resp.getResponseEnv());
            }
        }
    }
}
