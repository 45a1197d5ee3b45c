package com.branevel.examine.domain.soap.security.sts.client;

import org.apache.cxf.Bus;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.ws.security.SecurityConstants;
import org.apache.cxf.ws.security.tokenstore.SecurityToken;
import org.apache.cxf.ws.security.trust.AbstractSTSClient;
import org.apache.ws.security.components.crypto.Crypto;
import org.w3c.dom.Element;

/**
 * Makes one WS-Trust issue request over a given client stub. The request is built and the response
 * read by CXF's STS client support.
 */
public class TokenRequester extends AbstractSTSClient {

	public TokenRequester(Client client, Bus bus) {
		super(bus);
		this.client = client;
	}

	/**
	 * The WS-Trust namespace of the request; it follows the trust version set with setTrust.
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * The crypto holding the public key sent with a PublicKey key type.
	 */
	public void setCrypto(Crypto crypto) {
		getRequestContext().put(SecurityConstants.STS_TOKEN_CRYPTO, crypto);
	}

	/**
	 * Sends the issue request and returns the issued token, the content of the response's
	 * RequestedSecurityToken.
	 */
	public Element requestSecurityToken(String appliesTo) throws Exception {
		STSResponse response = issue(appliesTo, null, "/Issue", null);
		SecurityToken token = createSecurityToken(getDocumentElement(response.getResponse()), response.getEntropy());
		return token.getToken();
	}

}
