package com.branevel.examine.domain.soap.projects;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the inputs for creating a SOAP project: its name, the WSDL it is built from and the
 * options chosen for it. The options map is never null.
 */
public class CreateProjectInfo {

    private String name;

    private String wsdlUrl;

    private Map<String, Object> properties = new HashMap<String, Object>();

    public CreateProjectInfo(String name, String wsdlUrl) {
        this.name = name;
        this.wsdlUrl = wsdlUrl;
    }

    public String getName() {
        return name;
    }

    public String getWsdlUrl() {
        return wsdlUrl;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * A null map leaves no options set.
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = (properties != null ? properties : new HashMap<String, Object>());
    }
}
