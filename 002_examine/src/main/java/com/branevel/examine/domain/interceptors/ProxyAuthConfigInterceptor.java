package com.branevel.examine.domain.interceptors;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.ProxyAuthConfigurer;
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
 * Configures HTTP proxy auth on the request conduit, after the HTTP auth setup.
 */
public class ProxyAuthConfigInterceptor extends AbstractPhaseInterceptor<Message> {
	public static final Logger log = LoggerFactory.getLogger(HttpAuthConfigInterceptor.class);
	
	/**
	 * Constructor.
	 */
	public ProxyAuthConfigInterceptor() {
		super(Phase.SETUP);
		// Within SETUP this runs after HttpAuthConfigInterceptor, whose default id is its class
		// name; the ordering only matters when both are in the chain.
		addAfter(HttpAuthConfigInterceptor.class.getName());
	}
	
	@Override
	public void handleMessage(Message message) throws Fault {
		Conduit conduit = message.getExchange().getConduit(message);
		
		if (conduit instanceof HTTPConduit) {
			log.debug(I18nHelper.str("setting.up.http.proxy.auth.configuration.for.httpconduit"));
			// The configurer bean (with the user's proxy credentials service) is used per message;
			// conduits other than HTTPConduit are skipped.
			ConfigUtil.get().getBean(ProxyAuthConfigurer.class).configure((HTTPConduit)conduit);
		}
	}
}
