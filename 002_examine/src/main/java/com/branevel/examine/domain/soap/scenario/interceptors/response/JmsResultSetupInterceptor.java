package com.branevel.examine.domain.soap.scenario.interceptors.response;

import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.tests.ExecutionResult;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.saaj.SAAJInInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;

/**
 * Responsible for setting up the Response on the scenario for the received
 * message via JMS. Setup is based on the inbound message
 * 
 */
public class JmsResultSetupInterceptor extends AbstractResultSetupInterceptor {

    /**
     * Same placement as the HTTP variant: after SAAJInInterceptor so the SAAJ message exists, and
     * before WSS4JInInterceptor.
     */
    public JmsResultSetupInterceptor() {
        super(Phase.PRE_PROTOCOL);

        addBefore(WSS4JInInterceptor.class.getName());
        addAfter(SAAJInInterceptor.class.getName());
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
        // The scenario comes from the exchange. Setup only proceeds for JMS, leaving HTTP
        // responses to the HTTP interceptor.
        SoapScenario scenario = (SoapScenario) message.getExchange().get(
                SoapScenario.class.getName());
        // setup only when JMS protocol used
        if (scenario.getRequest().getProtocol() == Protocol.JMS) {

            // obtain the execution result
            Object obj = message.getExchange().get(
                    ExecutionResult.class.getName());
            // set the response and return
            if (obj instanceof SoapScenarioExecutionResult) {
                SoapScenarioExecutionResult result = (SoapScenarioExecutionResult) obj;
                SoapResponse response = setupResponse(scenario, message);
                // Stored on the message under the SoapResponse class name, before the envelope
                // string is copied into the execution result.
                message.put(SoapResponse.class.getName(), response);

                if (response != null) {
                    result.setResponse(response.getResponseEnv());
                }
            }
        }
    }
}
