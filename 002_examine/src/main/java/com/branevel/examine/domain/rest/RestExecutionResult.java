package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.tests.ExecutionResult;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * Outcome of one call of a REST resource: the resource and method called, and copies of the
 * request sent and the response received.
 */
@Entity
public class RestExecutionResult extends ExecutionResult {

    /**
     * The result owns its copies of the request and response; they are saved and deleted with it.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private RestRequest request;

    @OneToOne(cascade = CascadeType.ALL)
    private RestResponse response;

    private String resourceName;

    /** The HTTP method, e.g. GET. */
    private String method;

    /** Path of the resource, without the base URI. */
    private String resourceUri;

    private String baseUri;

    public RestRequest getRequest() {
        return request;
    }

    public void setRequest(RestRequest request) {
        this.request = request;
    }

    public RestResponse getResponse() {
        return response;
    }

    public void setResponse(RestResponse response) {
        this.response = response;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }
}
