/*
 * Builds CXF JAX-RS clients for one stored request. It adds out interceptors for HTTP
 * authentication and SSL when the request's HTTP config turns them on. Both checks run in
 * initClient before the superclass sets up the client, so the interceptors are already in the
 * factory's out list at that point.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.interceptors.HttpAuthConfigInterceptor;
import com.branevel.examine.domain.interceptors.SSLConfigInterceptor;

import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.jaxrs.client.AbstractClient;
import org.apache.cxf.jaxrs.client.JAXRSClientFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom web client factory, which knows how to apply ssl,
 * http auth configurations
 * 
 */
public class WebClientFactory extends JAXRSClientFactoryBean {

    public static final Logger log = LoggerFactory.getLogger(WebClientFactory.class);
    RestRequest request;

    public WebClientFactory(RestRequest request) {
    	this.request = request;
    }

	@Override
	protected void initClient(AbstractClient client, Endpoint ep, boolean addHeaders) {
		configureHttpAuth();
		configureSSL();
	     
		super.initClient(client, ep, addHeaders);
	}

	protected void configureHttpAuth() {
		HttpConfig httpCfg = request.getHttpConfig();
  		// Needs a non-null config with auth enabled. If auth is enabled but there is no auth info,
  		// nothing is added and nothing is logged.
  		if (httpCfg != null && httpCfg.isAuthEnabled()) {
  			HttpAuthInfo authInfo = httpCfg.getAuthInfo();
  			if (authInfo != null) {
  				log.debug(I18nHelper.str("adding.httpauthconfiginterceptor.as.out.interceptor.for.webclient"));
  				getOutInterceptors().add(new HttpAuthConfigInterceptor(authInfo));				
  			}
  		} else {
  			log.trace(I18nHelper.str("http.authentication.not.enabled.for.this.resource.request"));
  		}
	}

	protected void configureSSL() {
		HttpConfig httpConfig = request.getHttpConfig();
  		// Follows the same rule as configureHttpAuth, checked against the SSL flag and the SSL
  		// info.
  		if (httpConfig != null && httpConfig.isSslEnabled()) {
  			SSLInfo sslInfo = httpConfig.getSslInfo();
  			if (sslInfo != null) {
  				log.debug(I18nHelper.str("adding.sslconfiginterceptor.as.out.interceptor.for.webclient"));
				getOutInterceptors().add(new SSLConfigInterceptor(sslInfo));
			} 
  		} else {
  			log.trace(I18nHelper.str("ssl.not.configured.for.this.resource.request"));
  		}
	}
}
