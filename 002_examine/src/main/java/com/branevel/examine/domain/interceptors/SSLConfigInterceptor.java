/*
 * Applies the SSL/TLS settings given at construction to the HTTP conduit of each outgoing message
 * during the SETUP phase. The work is delegated to a new SSLConfigurer for each message.
 */
package com.branevel.examine.domain.interceptors;

import com.branevel.examine.domain.http.SSLConfigurer;
import com.branevel.examine.domain.http.SSLInfo;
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
 * Configures SSL/TLS settings on the request conduit.
 */
public class SSLConfigInterceptor extends AbstractPhaseInterceptor<Message>
{
	public static final Logger log = LoggerFactory.getLogger(SSLConfigInterceptor.class);
	
	/**
	 * Passed unchanged to SSLConfigurer for every message this instance handles.
	 */
	SSLInfo sslInfo;
	
	/**
	 Constructor.
	 */
	public SSLConfigInterceptor(final SSLInfo sslInfo) {
		super(Phase.SETUP);
		this.sslInfo = sslInfo;
	}
	
	
	@Override
	public void handleMessage(Message message) throws Fault {
		Conduit conduit = message.getExchange().getConduit(message);
		
		// Non-HTTP conduits get no SSL setup, and the message continues unchanged.
		if (conduit instanceof HTTPConduit) {
			log.debug(I18nHelper.str("setting.up.ssl.tls.configuration.for.httpconduit"));
			new SSLConfigurer().configure((HTTPConduit)conduit, sslInfo);
		}
	}
}
