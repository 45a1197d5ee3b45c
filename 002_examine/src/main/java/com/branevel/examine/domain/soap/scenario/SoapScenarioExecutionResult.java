/*
 * Persisted record of one SOAP scenario run. To ExecutionResult it adds the endpoint, the service,
 * binding, port and operation names, the protocol, the SOAP version and the raw request and
 * response envelopes. All of these are filled through setters and carry no logic of their own.
 */
package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.tests.ExecutionResult;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Outcome of one execution of a SOAP scenario: what was called, over which protocol, and the
 * request and response envelopes as they were sent and received.
 */
@Entity
public class SoapScenarioExecutionResult extends ExecutionResult {

    /**
     * Address the request was sent to.
     */
    private String endpoint;

    private String scenarioName;

    private String serviceName;

    private String bindingName;

    private String operationName;

    private String portName;

    private Protocol protocol;

    /**
     * SOAP version kept as text, for example 1.1 or 1.2.
     */
    private String soapVer;

    @Lob
    private String request;

    @Lob
    private String response;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getBindingName() {
        return bindingName;
    }

    public void setBindingName(String bindingName) {
        this.bindingName = bindingName;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setSoapVer(String soapVer) {
        this.soapVer = soapVer;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
