/*
 * Turns on gzip compression of outgoing requests when the message's protocol headers already ask
 * for it. During the SETUP phase it looks for a Content-Encoding value equal to gzip, ignoring
 * case. When it finds one, it adds a GZIPOutInterceptor to the current interceptor chain and
 * removes the header from the protocol headers.
 */
package com.branevel.examine.domain.interceptors;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.List;
import java.util.Map;

import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.common.gzip.GZIPOutInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor that enables the {@link GZIPOutInterceptor} that zips requests.
 */
public class GzipOutEnablingInterceptor extends AbstractPhaseInterceptor<Message> {
	public static final Logger log = LoggerFactory.getLogger(GzipOutEnablingInterceptor.class);
	public static final String HDR_CONTENT_ENCODING = "Content-Encoding";
	
	public GzipOutEnablingInterceptor() {
		super(Phase.SETUP);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message) throws Fault {
		Map<String, List<String>> protocolHeaders = CastUtils.cast((Map<?, ?>)message.get(Message.PROTOCOL_HEADERS));
		
		// With no protocol headers or no Content-Encoding entry, the message passes through
		// unchanged.
		if (protocolHeaders != null) {
			List<String> header = CastUtils.cast((List<?>)protocolHeaders.get(HDR_CONTENT_ENCODING));
			/* Content-Encoding has gzip */
			if (header != null) {
				for (String value : header) {
					if (value.equalsIgnoreCase("gzip")) {
						log.debug(I18nHelper.str("engaging.gzipoutinterceptor.to.gzip.request.contents"));
						// The 256 is the GZIPOutInterceptor size threshold in bytes.
						message.getInterceptorChain().add(new GZIPOutInterceptor(256));
						protocolHeaders.remove("Content-Encoding");
					}
				}
			}
		}
	}
}
