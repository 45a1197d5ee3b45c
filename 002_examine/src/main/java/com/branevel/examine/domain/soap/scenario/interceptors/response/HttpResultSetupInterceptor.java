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
 * Responsible for setting up the Response on the scenario for the sent message
 * via HTTP. Setup is based on the inbound message.
 * 
 */
public class HttpResultSetupInterceptor extends AbstractResultSetupInterceptor {

    /**
     * Placed in PRE_PROTOCOL, after SAAJInInterceptor so the SAAJ message exists, and before
     * WSS4JInInterceptor so the response is captured before WS-Security processing.
     */
    public HttpResultSetupInterceptor() {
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
        // The scenario comes from the exchange. The protocol check below decides whether this
        // interceptor or the JMS one builds the response.
        SoapScenario scenario = (SoapScenario) message.getExchange().get(
                SoapScenario.class.getName());
        // setup only when HTTP protocol used
        if (scenario.getRequest().getProtocol() == Protocol.HTTP) {
            // obtain the execution result
            Object obj = message.getExchange().get(
                    ExecutionResult.class.getName());
            // set the response and return
            if (obj instanceof SoapScenarioExecutionResult) {
                // Only a SoapScenarioExecutionResult triggers setup; otherwise the scenario's
                // response is not replaced.
                SoapResponse response = setupResponse(scenario, message);
                // set the response
                if (response != null) {
                    // put onto response message - to be picked up
                    message.put(SoapResponse.class.getName(), response);
                    // The full response goes on the message under its class name, while only the
                    // envelope string goes into the execution result.
                    SoapScenarioExecutionResult result = (SoapScenarioExecutionResult) obj;
                    result.setResponse(response.getResponseEnv());
                }
            }
        }
    }
}
