package com.branevel.examine.domain.soap.security.sts.client;

/**
 * SOAP version to use with the STS Endpoint.
 */
public enum SoapVersion {
	
	SOAP11("http://schemas.xmlsoap.org/wsdl/soap/"), 
	
	SOAP12("http://schemas.xmlsoap.org/wsdl/soap12/");
	
	/** The SOAP Namespace **/
    String namespace;
    
    SoapVersion(String namespace) {
        this.namespace = namespace;
    }
    /** Namespace for element **/
    public String getNS() {
        // STSClient switches on the constant itself, not on this namespace, when choosing the SOAP
        // version.
        return namespace;
    }
}
