/*
 * Sets up a CXF client by copying four configured interceptor lists (out, in, in-fault and
 * out-fault) into the client's matching chains. The lists are filled either through their setters
 * or by adding to the lists their getters return. The getters create an empty list on first use.
 * setupClient ignores the scenario, so every client set up by one instance gets the same
 * interceptor instances.
 */
package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterceptorsInitializer implements ClientInitializer {

    public static final Logger log = LoggerFactory.getLogger(InterceptorsInitializer.class);

    /**
     * All out interceptors configured for this initializer
     */
    private List<Interceptor<? extends Message>> outInterceptors;

    /**
     * All in interceptors configured for this initializer
     */
    private List<Interceptor<? extends Message>> inInterceptors;

    /**
     * All out fault interceptors configured for this initializer
     */
    private List<Interceptor<? extends Message>> outFaultInterceptors;

    /**
     * All in fault interceptors configured for this initializer
     */
    private List<Interceptor<? extends Message>> inFaultInterceptors;

    /**
     * The scenario argument is not used. Only the configured interceptors are applied.
     */
    @Override
    public void setupClient(Client client, SoapScenario scenario) {
        addConfiguredInterceptors(client);
    }

    /**
     * A null list is skipped, and a non-null list is appended to the client's existing chain. The
     * interceptor objects are added by reference, so the same instances are shared by every client
     * set up this way. Running this again on the same client appends them again.
     */
    protected void addConfiguredInterceptors(Client client) {
        log.debug(I18nHelper.str("adding.configured.in.out.interceptors"));

        if (outInterceptors != null) {
            log.debug(I18nHelper.str("adding.out.interceptors"), outInterceptors.size());
            client.getOutInterceptors().addAll(outInterceptors);
        }
        if (inInterceptors != null) {
            log.debug(I18nHelper.str("adding.in.interceptors"), inInterceptors.size());
            client.getInInterceptors().addAll(inInterceptors);
        }
        if (inFaultInterceptors != null) {
            log.debug(I18nHelper.str("adding.in.fault.interceptors"), inFaultInterceptors.size());
            client.getInFaultInterceptors().addAll(inFaultInterceptors);
        }
        if (outFaultInterceptors != null) {
            log.debug(I18nHelper.str("adding.out.fault.interceptors"), outFaultInterceptors.size());
            client.getOutFaultInterceptors().addAll(outFaultInterceptors);
        }
    }

    /**
     * Creates and keeps an empty list when none is set, so callers can add interceptors directly
     * to the returned list. The other three list getters work the same way.
     */
    public List<Interceptor<? extends Message>> getOutInterceptors() {
        if (outInterceptors == null) {
            outInterceptors = new ArrayList<Interceptor<? extends Message>>();
        }
        return outInterceptors;
    }

    /**
     * Passing null here clears the list. addConfiguredInterceptors then skips it until the getter
     * creates a new one.
     */
    public void setOutInterceptors(List<Interceptor<? extends Message>> outInterceptors) {
        this.outInterceptors = outInterceptors;
    }

    public List<Interceptor<? extends Message>> getInInterceptors() {
        if (inInterceptors == null) {
            inInterceptors = new ArrayList<Interceptor<? extends Message>>();
        }
        return inInterceptors;
    }

    public void setInInterceptors(List<Interceptor<? extends Message>> inInterceptors) {
        this.inInterceptors = inInterceptors;
    }

    public List<Interceptor<? extends Message>> getOutFaultInterceptors() {
        if (outFaultInterceptors == null) {
            outFaultInterceptors = new ArrayList<Interceptor<? extends Message>>();
        }
        return outFaultInterceptors;
    }

    public void setOutFaultInterceptors(List<Interceptor<? extends Message>> outFaultInterceptors) {
        this.outFaultInterceptors = outFaultInterceptors;
    }

    public List<Interceptor<? extends Message>> getInFaultInterceptors() {
        if (inFaultInterceptors == null) {
            inFaultInterceptors = new ArrayList<Interceptor<? extends Message>>();
        }
        return inFaultInterceptors;
    }

    public void setInFaultInterceptors(List<Interceptor<? extends Message>> inFaultInterceptors) {
        this.inFaultInterceptors = inFaultInterceptors;
    }
}
