package com.branevel.examine.domain.soap.scenario.interceptors.response;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;

import java.util.ListIterator;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.policy.PolicyInInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interceptor is responsible for initializing the inbound security aspects
 * for a particular scenario on the receive phase and ahead of the default
 * PolicyInInterceptor
 * 
 */
public class InSecuritySetupInterceptor extends
        AbstractPhaseInterceptor<Message> {

    /** Logger for this class */
    private static final Logger logger = LoggerFactory
            .getLogger(InSecuritySetupInterceptor.class);

    /**
     * Instantiates a new in security setup interceptor.
     */
    public InSecuritySetupInterceptor() {
        // Shares RECEIVE with PolicyInInterceptor.
        super(Phase.RECEIVE);
        // place ahead of policy interceptor
        addBefore(PolicyInInterceptor.class.getName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cxf.interceptor.Interceptor#handleMessage(org.apache.cxf.message
     * .Message)
     */
    @Override
    public void handleMessage(Message message) throws Fault {
        // obtain soap scenario
        Object obj = message.getExchange().get(
                SoapScenario.class.getName());
        // The scenario-level config wins; the global config applies when the scenario has none,
        // as on the outbound side.
        if (obj instanceof SoapScenario) {
            SoapScenario scenario = (SoapScenario) obj;
            // get security config at scenario level
            SecurityConfig secCfg = scenario.getSecurityConfig();
            if (secCfg == null) {
                secCfg = scenario.getGlobalSecurityConfig();
            }
            // if no security config, a NonPolicySecurityConfig, or a
            // PolicySecurityConfig that does not verify the response, it means
            // we should remove the policy InInterceptor from the chain

            if (secCfg == null
                    || secCfg instanceof NonPolicySecurityConfig

                    || secCfg instanceof PolicySecurityConfig
                    && ((PolicySecurityConfig) secCfg)
                            .isVerifyResponseConformsToPolicy() == false) {
                // The interceptor is kept only for a PolicySecurityConfig that verifies the
                // response. Because && binds before ||, the third test is a single combined
                // condition.
                removePolicyInInterceptor(message);
            }
        }
    }

    /**
     * Remove Policy InInterceptor
     * 
     * @param message
     */
    @SuppressWarnings("unchecked")
    private void removePolicyInInterceptor(Message message) {
        // iterate interceptor until found
        ListIterator<Interceptor<? extends Message>> iter = message
                .getInterceptorChain().getIterator();
        // iterate and remove
        while (iter.hasNext()) {
            // Only the first PolicyInInterceptor is removed; the break ends the scan.
            Interceptor<? extends Message> next = iter.next();
            if (next instanceof PolicyInInterceptor) {
                PolicyInInterceptor policyInt = (PolicyInInterceptor) next;
                // remove from chain
                logger.debug(str("removing.policyininterceptor.from.chain"));
                message.getInterceptorChain().remove(policyInt);
                break;
            }
        }
    }
}
