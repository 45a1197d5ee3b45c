/*
 * Applies an HTTPClientPolicy, taken from an optional HttpConfigurer, to the HTTP conduit of each
 * outgoing message during the SETUP phase. handleMessage delegates to setHttpClientPolicy, which
 * gets the policy from getHttpClientPolicy. When no configurer is set or it returns no policy, the
 * conduit keeps its own settings and a warning is logged.
 */
package com.branevel.examine.domain.interceptors;

import com.branevel.examine.domain.http.HttpConfigurer;
import com.branevel.examine.domain.i18n.I18nHelper;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Applies the configured HTTP client policy to the request conduit.
 */
public class HttpClientPolicyInterceptor extends AbstractPhaseInterceptor<Message> {
	public static final Logger logger = LoggerFactory.getLogger(HttpClientPolicyInterceptor.class);
	
	/**
	 * Optional, so the interceptor can be created with no HttpConfigurer bean; it can also be
	 * supplied through setHttpConfigurer.
	 */
	@Autowired(required=false)
	HttpConfigurer httpConfigurer;
	
	public HttpClientPolicyInterceptor() {
		super(Phase.SETUP);
	}
	
	@Override
	public void handleMessage(Message message) throws Fault {
		setHttpClientPolicy(message);
	}
	
	/**
	 * Overrides the http settings in {@link HTTPConduit} with custom ones.
	 */
	public void setHttpClientPolicy(Message message) {
		Conduit conduit = message.getExchange().getConduit(message);
		
		// Conduits other than HTTPConduit are left untouched and nothing is logged.
		if (conduit instanceof HTTPConduit) {
			final HTTPClientPolicy clientPol = getHttpClientPolicy();
			
			if (clientPol!=null) {
				logger.debug(I18nHelper.str("adding.http.client.policy.to.request.conduit"));
				((HTTPConduit) conduit).setClient(clientPol);
			
			} else {
				logger.warn(I18nHelper.str("not.setting.http.client.policy.explicity.for.this.request.conduit"));
			}
		}
	}
	
	/**
	 * Returns the configured client policy, or null when no configurer is set.
	 */
	protected HTTPClientPolicy getHttpClientPolicy() {
		// Protected, so a subclass can supply the policy some other way.
		return httpConfigurer!=null ? httpConfigurer.getHttpSettings():null;
	}
	
	public void setHttpConfigurer(HttpConfigurer httpConfigurer) {
		this.httpConfigurer = httpConfigurer;
	}
}
