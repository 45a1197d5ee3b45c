/*
 * Strips selected standard CXF inbound interceptors from a message's processing chain. In the
 * receive phase, the chain is walked and any CheckFault, WrapperClassIn, HolderIn or URIMapping
 * interceptor found is removed, so later phases never run it. handleMessage just delegates to the
 * protected updateInInterceptors, which a subclass can override.
 */
package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Iterator;

import org.apache.cxf.binding.soap.interceptor.CheckFaultInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.interceptor.URIMappingInterceptor;
import org.apache.cxf.jaxws.interceptors.HolderInInterceptor;
import org.apache.cxf.jaxws.interceptors.WrapperClassInInterceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the CheckFault, WrapperClassIn, HolderIn and URIMapping interceptors from the Message interceptor chain.
 */
public class InInterceptorsUpdater extends AbstractPhaseInterceptor<Message> {

	public static final Logger log = LoggerFactory.getLogger(InInterceptorsUpdater.class);

	/** Runs in the Phase.RECEIVE phase **/
	public InInterceptorsUpdater() {
		// RECEIVE is CXF's first inbound phase, so the removals happen before the phases where
		// those interceptors would run.
		super(Phase.RECEIVE);
	}

	@Override
	public void handleMessage(Message message) throws Fault {
		updateInInterceptors(message);
	}

	protected void updateInInterceptors(Message message) {

		log.debug(I18nHelper.str("updating.in.interceptors"));
		Iterator<Interceptor<? extends Message>> iter = message.getInterceptorChain().iterator();
		while (iter.hasNext()) {
			Interceptor<? extends Message> interceptor = iter.next();
			// The instanceof tests also match subclasses of these four interceptor types, so those
			// are removed as well.
			if ((interceptor instanceof CheckFaultInterceptor) || (interceptor instanceof WrapperClassInInterceptor)
					|| (interceptor instanceof HolderInInterceptor) || (interceptor instanceof URIMappingInterceptor)) {
				log.debug(I18nHelper.str("removing.in.interceptor"), interceptor);
				message.getInterceptorChain().remove(interceptor);
			}

		}

	}

}
