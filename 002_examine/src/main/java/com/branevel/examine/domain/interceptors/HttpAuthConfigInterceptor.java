package com.branevel.examine.domain.interceptors;

import com.branevel.examine.domain.http.HttpAuthConfigurer;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.i18n.I18nHelper;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures HTTP auth on the CXF defined HTTP Conduit (transport) object.
 * This interceptor places the setting up of the info in the 'setup' phase.
 */
public class HttpAuthConfigInterceptor extends AbstractPhaseInterceptor<Message> {
	public static final Logger log = LoggerFactory.getLogger(HttpAuthConfigInterceptor.class);
	
	/**
	 * Basic Http auth set up information from service configuration.
	 */
	private HttpAuthInfo authInfo;
	
	/**
	 * Constructor requires {@link #authInfo} for configuration.
	 */
	public HttpAuthConfigInterceptor(HttpAuthInfo authInfo) {
		super(Phase.SETUP);
		// The same authInfo is applied to the conduit of every message this instance handles.
		this.authInfo = authInfo;
	}

	@Override
	public void handleMessage(Message message) throws Fault {
		// The conduit is fetched per message; conduits other than HTTPConduit are left untouched.
		Conduit conduit = message.getExchange().getConduit(message);
		
		if (conduit instanceof HTTPConduit) {
			log.debug(I18nHelper.str("setting.up.http.auth.configuration.for.httpconduit"));
			// ProxyAuthConfigInterceptor is ordered after this one, so proxy auth is configured
			// once this setup is done.
			new HttpAuthConfigurer().configure((HTTPConduit)conduit, authInfo);
		}
	}
}
