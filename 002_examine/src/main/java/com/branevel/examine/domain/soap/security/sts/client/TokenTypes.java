package com.branevel.examine.domain.soap.security.sts.client;

/**
 * The pre-defined WS-Trust token types that can be requested from an STS.
 */
public enum TokenTypes {

	SAML11("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV1.1"),

	SAML20("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0"),

	USERNAME_TOKEN("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#UsernameToken"),

	X509V3("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3"),

	KERBEROS("http://docs.oasis-open.org/wss/oasis-wss-kerberos-token-profile-1.1#GSS_Kerberosv5_AP_REQ"),

	SCT_200512("http://docs.oasis-open.org/ws-sx/ws-secureconversation/200512/sct"),

	SCT_200502("http://schemas.xmlsoap.org/ws/2005/02/sc/sct");

	/** The token type URI **/
	String uri;

	TokenTypes(String uri) {
		this.uri = uri;
	}

	/** The URI sent as the wst:TokenType of the request **/
	public String getUri() {
		return uri;
	}
}
