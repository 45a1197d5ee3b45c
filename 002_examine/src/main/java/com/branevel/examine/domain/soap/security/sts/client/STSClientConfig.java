package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Holds configuration for the STSClient.
 */
public class STSClientConfig {	

	/**
	 * SOAP version to use with the STS Endpoint
	 */
	SoapVersion soapVersion = SoapVersion.SOAP11;
	
	//
	// WS-Trust Parameters
	//
	public static final int DEFAULT_TTL = 300;
	
	/**
	 * The lifetime of the response security token
	 */
	int tokenTtl = DEFAULT_TTL;
	
	/**
	 * The trust version making the token request
	 */
	TrustVersion trustVersion = TrustVersion.Trust13;
	
	/**
	 * The endpoint URL for the Security Token Service (STS)
	 */
	String stsEndpoint;
	
	/**
	 * Add an appliesTo parameter to the token RST
	 */
	boolean addAppliesTo;
	
	/**
	 * Parameter appliesTo string for this particular token request
	 */
	String appliesTo;
	
	/**
	 * Token type for the token request
	 */
	String tokenType;
	
	/**
	 * Add a lifetime parameter to the token request RST
	 */
	boolean addLifetime;
	
	/**
	 * Set the on-behalf-of element on the token request RST
	 */
	Element onBehalfOfElement; 
	
	/**
	 * Set the act-as element on the token request RST
	 */
	Element actAsElement;

	//
	// WS-Trust Keys
	//
	KeyTypeConfig keyTypeConfig;
	
	//
	// HTTP Parameters
	//
	HttpConfig httpConfig;
	
	/**
	 * Configuration for enforcing WS Policy at the endpoint.
	 */
	PolicySecurityConfig policyConfig;
	
	public static final Logger logger = LoggerFactory.getLogger(STSClientConfig.class);
	
	/**
	 * Defaults are SOAP 1.1, Trust 1.3 and a token TTL of 300, with addAppliesTo and addLifetime
	 * both false.
	 */
	public STSClientConfig() {}
	
	/**
	 * Returns the requestor token xml with $name replaced by the given name.
	 *
	 * @param name
	 * @return String
	 */
	public static String generateUsernameRequestorToken(String name) {
		
		String xml = "";
		// The name is XML-escaped before substitution, for example a&b becomes a&amp;b. A null or
		// empty name becomes an empty string.
		String str = StringUtils.isEmpty(name) ? "" : StringEscapeUtils.escapeXml(name);

		// Fetched from the application context on every call. The template resource is read again
		// each time.
		RequestorTokenConfig tokenCfg = ConfigUtil.get().getBean(RequestorTokenConfig.class);
		if (tokenCfg != null) {
			xml = tokenCfg.getResourceString();
			// A missing or unreadable resource gives an empty string, so this method never returns
			// null.
			if (xml == null) {
				xml = "";
			}
		
		} else {
			logger.warn(I18nHelper.str("could.not.generate.usernametoken.element.because.unable.get.requestortokenconfig.bean.instance"));
		}
		// Replaces every occurrence of $name literally, not as a regex. For example, <u>$name</u>
		// with bob gives <u>bob</u>.
		xml = xml.replace("$name", str);
		
		return xml;
	}
	
	
	/**
	 * Understands SOAP 1.1 and 1.2.
	 */
	public SoapVersion getSoapVersion() {
		return soapVersion;
	}

	/**
	 * Understands SOAP 1.1 and 1.2.
	 */
	public void setSoapVersion(SoapVersion soapVersion) {
		this.soapVersion = soapVersion;
	}

	public PolicySecurityConfig getPolicyConfig() {
		return policyConfig;
	}

	public void setPolicyConfig(PolicySecurityConfig policyConfig) {
		this.policyConfig = policyConfig;
	}

	public HttpConfig getHttpConfig() {
		// Created lazily and kept, so this getter never returns null and later calls return the
		// same instance.
		if (httpConfig == null) {
			httpConfig = new HttpConfig();
		}
		return httpConfig;
	}

	public void setHttpConfig(HttpConfig httpConfig) {
		this.httpConfig = httpConfig;
	}

	public TrustVersion getTrustVersion() {
		return trustVersion;
	}

	public void setTrustVersion(TrustVersion trustVersion) {
		this.trustVersion = trustVersion;
	}

	public String getStsEndpoint() {
		return stsEndpoint;
	}

	public void setStsEndpoint(String stsEndpoint) {
		this.stsEndpoint = stsEndpoint;
	}

	public boolean isAddAppliesTo() {
		return addAppliesTo;
	}

	public void setAddAppliesTo(boolean addAppliesTo) {
		this.addAppliesTo = addAppliesTo;
	}

	public String getAppliesTo() {
		return appliesTo;
	}

	public void setAppliesTo(String appliesTo) {
		this.appliesTo = appliesTo;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public boolean isAddLifetime() {
		return addLifetime;
	}

	public void setAddLifetime(boolean addLifetime) {
		this.addLifetime = addLifetime;
	}

	public Element getOnBehalfOfElement() {
		return onBehalfOfElement;
	}

	public void setOnBehalfOfElement(Element onBehalfOfElement) {
		this.onBehalfOfElement = onBehalfOfElement;
	}

	public Element getActAsElement() {
		return actAsElement;
	}

	public void setActAsElement(Element actAsElement) {
		this.actAsElement = actAsElement;
	}

	public KeyTypeConfig getKeyTypeConfig() {
		return keyTypeConfig;
	}

	public void setKeyTypeConfig(KeyTypeConfig keyTypeConfig) {
		this.keyTypeConfig = keyTypeConfig;
	}

	public int getTokenTtl() {
		return tokenTtl;
	}

	public void setTokenTtl(int tokenTtl) {
		// No range check. The value is passed straight to the token requester.
		this.tokenTtl = tokenTtl;
	}

}
