package com.branevel.examine.domain.soap.security;

import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

/**
 * Holds the outbound WS-Security assertions of a test case and applies them to an outgoing
 * message.
 */
@Embeddable
@Access(AccessType.FIELD)
public class OutboundSecurity {

    /**
     * Holds the {@link BaseSecurityAssertion}s which are to be performed
     * for the current soap operation test case.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER )
    private Set<BaseSecurityAssertion> securityAssertions = new LinkedHashSet<BaseSecurityAssertion>();

    /**
     * Retrieves the set of assertions to be performed for WS-Security
     * @return security assertions
     */
    public Set<BaseSecurityAssertion> getSecurityAssertions() {
        return securityAssertions;
    }

    /**
     * Sets the set of assertions for the current test case
     * @param securityAssertions the security assertions to be performed
     */
    public void setSecurityAssertions(Set<BaseSecurityAssertion> securityAssertions) {
        this.securityAssertions = securityAssertions;
    }

    /**
     * Runs each security assertion configured
     *
     * @param msg the in process CXF message being used for the operation call
     * @param scenario the scenario under test
     */
    public void configureMessage(Message msg, SoapScenario scenario) {
        // With no assertions, no out interceptor is added and the message is unchanged.
        if(securityAssertions != null && !securityAssertions.isEmpty()) {
            // The interceptor is stored on the message under its class and added to the chain
            // before any assertion runs.
            initWss4jOutInterceptor(msg);
            // Runs the assertions in a sorted copy, so their natural ordering decides the order.
            // The stored set is not reordered.
            List<BaseSecurityAssertion> assertions = new ArrayList<BaseSecurityAssertion>(securityAssertions);
            Collections.sort(assertions);
            for(BaseSecurityAssertion assertion : assertions) {
                assertion.configureMessage(msg, scenario);
            }
        }
    }

    /**
     * Initializes the WSS4JOutInterceptor on the message using the no-arg ctr
     * and adds it to the message's interceptor chain.
     *
     * @param msg the outgoing message being used for the web service call
     */
    protected void initWss4jOutInterceptor(Message msg) {
        // Built with the no-arg constructor, so it starts with no properties.
        WSS4JOutInterceptor interceptor = new WSS4JOutInterceptor();
        msg.put(WSS4JOutInterceptor.class, interceptor);
        msg.getInterceptorChain().add(interceptor);
    }
}
