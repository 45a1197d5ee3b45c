/*
 * Stores the result of one SOAP call as a JPA entity: the response code, the response envelope,
 * and the error text. The Throwable itself is not persisted. Setting it also fills in the
 * persisted error text.
 */
package com.branevel.examine.domain.soap.response;

import com.branevel.examine.domain.soap.SoapMessage;
import com.branevel.examine.domain.utils.ExceptionUtil;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "SOAP_RESPONSE")
public class SoapResponse extends SoapMessage {
    int responseCode;

    @Lob
    @Column(name="RESPONSE_ENV")
    String responseEnv;

    @Lob
    @Column(name = "ERROR_RESPONSE")
    String errorResponse;

    /**
     * Transient, so after loading from the database only errorResponse keeps the error
     * information.
     */
    @Transient
    Throwable error;

    protected SoapResponse() {

    }

    public SoapResponse(String name) {
        super(name);
    }

    public String getResponseEnv() {
        return responseEnv;
    }

    public void setResponseEnv(String responseEnv) {
        this.responseEnv = responseEnv;
    }

    public String getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(String errorResponse) {
        this.errorResponse = errorResponse;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
        // Keeps the persisted text in step with the exception. A later call to setErrorResponse
        // overwrites the text without changing the error field.
        errorResponse = ExceptionUtil.getChainOfCauses(error);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
