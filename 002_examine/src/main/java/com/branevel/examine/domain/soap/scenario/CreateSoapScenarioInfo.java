package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.soap.Protocol;

import org.apache.cxf.service.model.BindingOperationInfo;

/**
 * Carries the protocol, scenario name and binding operation together as one value. The fields are
 * assigned only in the constructor and are read back only through getters.
 */
public class CreateSoapScenarioInfo {

    private String scenarioName;

    private BindingOperationInfo opInfo;

    private Protocol protocol;

    public CreateSoapScenarioInfo(Protocol protocol, String scenarioName, BindingOperationInfo opInfo) {
        this.protocol = protocol;
        this.scenarioName = scenarioName;
        this.opInfo = opInfo;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public BindingOperationInfo getOpInfo() {
        return opInfo;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
