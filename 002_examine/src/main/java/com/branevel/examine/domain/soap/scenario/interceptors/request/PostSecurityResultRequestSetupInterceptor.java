/*
 * Captures the outgoing request as text and stores it in the scenario's execution result. The
 * result object travels on the exchange under the ExecutionResult class name. Only a
 * SoapScenarioExecutionResult is updated; a missing value or any other type leaves the result as
 * it was.
 */
package com.branevel.examine.domain.soap.scenario.interceptors.request;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.soap.scenario.interceptors.response.AbstractResultSetupInterceptor;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.utils.MessageUtils;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor responsible for updating the execution results with the raw
 * request post security processing
 * 
 */
public class PostSecurityResultRequestSetupInterceptor extends
        AbstractResultSetupInterceptor {

    /** The logger. */
    public static final Logger logger = LoggerFactory
            .getLogger(PostSecurityResultRequestSetupInterceptor.class);

    /**
     * Instantiates a new post security result setup interceptor.
     */
    public PostSecurityResultRequestSetupInterceptor() {
        // The phase is passed to the abstract result-setup base, which hands it to its own
        // superclass.
        super(Phase.USER_STREAM);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor#handleMessage
     * (org.apache.cxf.binding.soap.SoapMessage)
     */
    @Override
    public void handleMessage(SoapMessage message) throws Fault {

        // Looked up on the exchange rather than the message, because the HTTP and JMS response
        // interceptors read the same result object there.
        Object obj = message.getExchange().get(ExecutionResult.class.getName());
        if (obj instanceof SoapScenarioExecutionResult) {
            logger.debug(str("updating.soapscenario.execution.result.request.with.post.security.processing.contents"));
            SoapScenarioExecutionResult result = (SoapScenarioExecutionResult) obj;
            // update SOAP Request
            String reqMsg = MessageUtils.toString(message);
            // Stores the message as it stands when this interceptor runs, serialized by
            // MessageUtils, as the result's request.
            result.setRequest(reqMsg);
        }
    }
}
