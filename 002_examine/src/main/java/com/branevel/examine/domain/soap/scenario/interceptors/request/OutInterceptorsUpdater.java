package com.branevel.examine.domain.soap.scenario.interceptors.request;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.util.Iterator;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.jaxws.interceptors.HolderOutInterceptor;
import org.apache.cxf.jaxws.interceptors.WrapperClassOutInterceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interceptor is responsible for removing out interceptors to allow access
 * to the raw SOAP message without the overhead of additional on-the-fly
 * unwanted transforms
 * 
 */
public class OutInterceptorsUpdater extends AbstractPhaseInterceptor<Message> {

    /** Logger for this class */
    public static final Logger log = LoggerFactory
            .getLogger(OutInterceptorsUpdater.class);

    /**
     * Instantiates a new out interceptors updater.
     */
    public OutInterceptorsUpdater() {
        // Runs in SETUP, ahead of the later phases in which the removed interceptors would
        // otherwise act.
        super(Phase.SETUP);
    }

    /**
     * Remove out interceptors that prevent access to the raw pre-constructed
     * SOAP messages
     */
    public void handleMessage(Message message) throws Fault {

        updateOutInterceptors(message);
    }

    /**
     * Examine the interceptor chain and remove certain out interceptors
     * 
     * @param message
     */
    protected void updateOutInterceptors(Message message) {

        log.debug(str("updating.out.interceptors"));
        Iterator<Interceptor<? extends Message>> iter = message
                .getInterceptorChain().iterator();
        // iterate thru chain
        while (iter.hasNext()) {
            // The holder and wrapper-class interceptors reshape the outbound body from Java
            // objects. Taking them out keeps the pre-built SOAP message as it is.
            Interceptor<? extends Message> interceptor = iter.next();
            // remove interceptors that modify the soap object model
            if (interceptor instanceof HolderOutInterceptor
                    || interceptor instanceof WrapperClassOutInterceptor) {
                log.debug(str("removing.out.interceptor"), interceptor);
                // The loop does not break, so every matching instance in the chain is removed, not
                // just the first.
                message.getInterceptorChain().remove(interceptor);
            }
        }
    }
}
