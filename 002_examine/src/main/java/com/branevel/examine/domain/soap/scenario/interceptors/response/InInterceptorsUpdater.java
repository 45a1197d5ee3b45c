package com.branevel.examine.domain.soap.scenario.interceptors.response;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.util.Iterator;

import org.apache.cxf.binding.soap.interceptor.CheckFaultInterceptor;
import org.apache.cxf.interceptor.DocLiteralInInterceptor;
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
 * This interceptor is responsible for removing in interceptors to allow access
 * to the raw SOAP message without the overhead of additional on-the-fly
 * unwanted transforms
 * 
 */
public class InInterceptorsUpdater extends AbstractPhaseInterceptor<Message> {

    /** The logger. */
    public static final Logger log = LoggerFactory
            .getLogger(InInterceptorsUpdater.class);

    /**
     * Instantiates a new in interceptors updater.
     */
    public InInterceptorsUpdater() {
        // RECEIVE is the first inbound phase, so the removal takes place before any of these
        // interceptors can run.
        super(Phase.RECEIVE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cxf.interceptor.Interceptor#handleMessage(org.apache.cxf.message
     * .Message)
     */
    public void handleMessage(Message message) throws Fault {
        updateInInterceptors(message);
    }

    /**
     * Examine the interceptor chain and remove certain in interceptors
     * 
     * @param message
     */
    protected void updateInInterceptors(Message message) {
        log.debug(str("updating.in.interceptors"));
        Iterator<Interceptor<? extends Message>> iter = message
                .getInterceptorChain().iterator();
        // iterate thru chain
        while (iter.hasNext()) {
            // These interceptors check for faults, unwrap the body or map it onto Java holders and
            // parameters. Removing them leaves the raw SOAP response for capture.
            Interceptor<? extends Message> interceptor = iter.next();
            // remove interceptors that modify the soap object model
            if (interceptor instanceof CheckFaultInterceptor
                    || interceptor instanceof WrapperClassInInterceptor
                    || interceptor instanceof HolderInInterceptor ||

                    interceptor instanceof URIMappingInterceptor ||
                    interceptor instanceof DocLiteralInInterceptor) {
                log.debug(str("removing.in.interceptor"), interceptor);
                // There is no break, so every matching instance is removed.
                message.getInterceptorChain().remove(interceptor);
            }
        }
    }
}
