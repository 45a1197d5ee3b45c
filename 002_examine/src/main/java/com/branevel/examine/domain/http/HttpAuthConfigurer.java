/*
 * Applies a stored HttpAuthInfo to a CXF HTTPConduit. configure sets an AuthorizationPolicy with
 * the user name, password and scheme, then picks an auth supplier by scheme. SPNEGO and Digest use
 * CXF's own suppliers. Basic uses the inner BasicAuthSupplier, which reads the same HttpAuthInfo
 * to decide whether credentials go out before any challenge.
 */
package com.branevel.examine.domain.http;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.auth.DefaultBasicAuthSupplier;
import org.apache.cxf.transport.http.auth.DigestAuthSupplier;
import org.apache.cxf.transport.http.auth.HttpAuthSupplier;
import org.apache.cxf.transport.http.auth.SpnegoAuthSupplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that handles configuration of the http conduit with transport http authentication information.
 * 
 */
public class HttpAuthConfigurer {

	public static final Logger logger = LoggerFactory.getLogger(HttpAuthConfigurer.class);

	/**
	 * Method to configure the http conduit with the auth info
	 * 
	 * @param conduit
	 * @param authInfo
	 */
	public void configure( HTTPConduit conduit, HttpAuthInfo authInfo ) {
		// A null conduit or auth info leaves the conduit untouched; the auth type must be
		// non-null, since value() is called on it.
		if ( conduit != null && authInfo != null ) {
			AuthorizationPolicy policy = new AuthorizationPolicy();
			policy.setUserName( authInfo.getUserName() );
			policy.setPassword( authInfo.getPassword() );
			policy.setAuthorizationType( authInfo.getAuthType().value() );
			conduit.setAuthorization( policy );
			conduit.setAuthSupplier( createAuthSupplier( authInfo ) );
		}
	}

	/**
	 * SPNEGO gives SpnegoAuthSupplier and DIGEST gives DigestAuthSupplier; any other value, in
	 * practice BASIC, falls through to BasicAuthSupplier.
	 */
	private HttpAuthSupplier createAuthSupplier( HttpAuthInfo authInfo ) {
		String authType = authInfo.getAuthType().value();
		if ( HTTPAuthType.SPNEGO.value().equals( authType ) ) {
			return new SpnegoAuthSupplier();
		}
		if ( HTTPAuthType.DIGEST.value().equals( authType ) ) {
			return new DigestAuthSupplier();
		} else {
			return new BasicAuthSupplier( authInfo );
		}
	}

	class BasicAuthSupplier implements HttpAuthSupplier {

		HttpAuthInfo authInfo;

		BasicAuthSupplier( HttpAuthInfo authInfo ) {
			this.authInfo = authInfo;
		}

		public boolean requiresRequestCaching() {
			return false;
		}

		/**
		 * CXF passes the challenge header from a response in fullHeader. A proxy policy gets a
		 * Basic header only when its user is non-empty. Otherwise credentials are sent at once
		 * when preemptive and no challenge has come yet. With preemptive off, the first call
		 * returns null, so the request goes out bare until a non-empty challenge arrives.
		 */
		public String getAuthorization( AuthorizationPolicy authPolicy, URL url,
				Message message, String fullHeader ) {

			String authz = null;
			if ( authPolicy instanceof ProxyAuthorizationPolicy ) {
				String proxyUser = authPolicy.getUserName();
				String proxyPwd = authPolicy.getPassword();
				if ( StringUtils.isNotEmpty(proxyUser) ) {
					authz = DefaultBasicAuthSupplier.getBasicAuthHeader( proxyUser, proxyPwd );
				}
			} else if ( (authInfo.isPreemptiveAuth() && fullHeader == null)
					|| StringUtils.isNotEmpty(fullHeader) ) {
				authz = DefaultBasicAuthSupplier.getBasicAuthHeader( authPolicy.getUserName(), authPolicy.getPassword() );
				// the header value carries the credentials, so it is masked in the log
				logger.debug( str("setting.authorization.header.for.url.0",
						( authInfo.isPreemptiveAuth() ? str("pre.emptively") : str("for.auth.retransmit") ) ), 
						"****", url );
			}

			return authz;
		}
	}
	
}
