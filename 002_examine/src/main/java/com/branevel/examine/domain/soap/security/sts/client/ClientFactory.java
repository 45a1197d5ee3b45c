package com.branevel.examine.domain.soap.security.sts.client;

import org.apache.cxf.Bus;
import org.apache.cxf.BusException;
import org.apache.cxf.binding.soap.SoapBindingConstants;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.ClientImpl;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.endpoint.EndpointException;
import org.apache.cxf.ws.security.trust.STSUtils;
import org.apache.neethi.Policy;

/**
 * Creates the client stub through which security tokens are requested from an STS endpoint. The stub
 * is a WSDL-less WS-Trust endpoint built by CXF's STSUtils, carrying the SOAP version and the WS
 * Policy set on this factory.
 */
public class ClientFactory {

	Bus bus;

	String soapVersion = SoapBindingConstants.SOAP11_BINDING_ID;

	Policy policy;

	public ClientFactory(Bus bus) {
		this.bus = bus;
	}

	public void setSoap11() {
		soapVersion = SoapBindingConstants.SOAP11_BINDING_ID;
	}

	public void setSoap12() {
		soapVersion = SoapBindingConstants.SOAP12_BINDING_ID;
	}

	/**
	 * The policy applied to the communication with the STS endpoint, or null for none.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	/**
	 * Creates a new client for the STS at the given address. The security setup interceptors read
	 * the STSClientConfig that STSClient puts in the request context.
	 */
	public Client getClient(String address) throws BusException, EndpointException {
		Endpoint endpoint = STSUtils.createSTSEndpoint(bus, STSUtils.WST_NS_05_12, null, address, soapVersion, policy, null);
		// The stub does not know the trust version of the requests, so a response element of any
		// version (RSTR or RSTR collection) is let through.
		endpoint.put("soap.no.validate.parts", Boolean.TRUE);
		Client client = new ClientImpl(bus, endpoint);
		client.getOutInterceptors().add(new PolicyOutSecuritySetupInterceptor());
		client.getInInterceptors().add(new PolicyInSecuritySetupInterceptor());
		return client;
	}

}
