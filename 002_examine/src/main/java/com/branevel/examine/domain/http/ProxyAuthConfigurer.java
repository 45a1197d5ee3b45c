package com.branevel.examine.domain.http;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.users.UserUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Configurer class to apply the proxy authorization policy based upon the current user.
 * The class checks for a ProxyAuthInfo setup for the current user and, if found, configures the specified 
 * conduit with the corresponding ProxyAuthorizationPolicy.
 * 
 */
public class ProxyAuthConfigurer {

	public static final Logger logger = LoggerFactory.getLogger(ProxyAuthConfigurer.class);

	/**
	 * Optional. When absent, no per-user info is looked up and the conduit's proxy credentials are
	 * replaced with an empty policy.
	 */
	ProxyAuthInfoService authInfoService;

	private ProxyAuthInfo getProxyAuthInfoForCurrentUser() {
		ProxyAuthInfo proxyAuthInfo = null;
		if ( authInfoService != null ) {
			// Looked up on every call, so the credentials follow whoever is the current user.
			String user = UserUtils.getCurrentUser();
			proxyAuthInfo = authInfoService.getForUser( user, ProxyAuthInfo.class );
		}
		return proxyAuthInfo;
	}

	/**
	 * Method to configure the conduit with the corresponding proxy auth file based on the current logged on user.
	 * This overrides any pre-configured proxy settings set for the conduit.
	 * 
	 * @param conduit
	 */
	public void configure( HTTPConduit conduit ) {
		if ( conduit != null ) {
			ProxyAuthorizationPolicy policy = null;
			ProxyAuthInfo authInfo = getProxyAuthInfoForCurrentUser();
			if ( authInfo != null ) {
				logger.debug(str("setting.proxyauthorizationpolicy.on.http.conduit.for.user"), authInfo.getUsername());
				
				String proxyUser = authInfo.getProxyUser();
				// Without a proxy user no policy is built, so the conduit ends up with an empty
				// one.
				if ( StringUtils.isNotEmpty( proxyUser ) ) {
					policy = new ProxyAuthorizationPolicy();
					policy.setUserName( proxyUser );
					policy.setPassword( authInfo.getProxyPassword() );
					// Proxy credentials are always sent as Basic here.
					policy.setAuthorizationType( HTTPAuthType.BASIC.value() );					
				}
			}
			if ( policy == null ) {
				// this will remove any pre-configured settings in the conduit
				policy = new ProxyAuthorizationPolicy();
			}
			// Always set, even without info, so proxy credentials configured earlier on this
			// conduit are replaced.
			conduit.setProxyAuthorization( policy );
		}
	}
	

	/**
	 * @param authInfoService the authInfoService to set
	 */
	@Autowired( required = false )
	public void setAuthInfoService( ProxyAuthInfoService authInfoService ) {
		this.authInfoService = authInfoService;
	}

	
}
