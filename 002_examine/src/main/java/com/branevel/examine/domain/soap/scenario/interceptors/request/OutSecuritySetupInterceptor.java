package com.branevel.examine.domain.soap.scenario.interceptors.request;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfig;

import java.util.ListIterator;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.policy.PolicyOutInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interceptor is responsible for initializing the outbound security
 * aspects for a particular scenario
 * 
 */
public class OutSecuritySetupInterceptor extends
        AbstractPhaseInterceptor<Message> {

    /** Logger for this class */
    private static final Logger logger = LoggerFactory
            .getLogger(OutSecuritySetupInterceptor.class);

    /**
     * Instantiates a new out security setup interceptor.
     */
    public OutSecuritySetupInterceptor() {
        // Shares SETUP with PolicyOutInterceptor.
        super(Phase.SETUP);
        // Must sit ahead of PolicyOutInterceptor; otherwise policy resolution would already have
        // run by the time it is removed.
        addBefore(org.apache.cxf.ws.policy.PolicyOutInterceptor.class.getName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cxf.interceptor.Interceptor#handleMessage(org.apache.cxf.message
     * .Message)
     */
    public void handleMessage(Message message) throws Fault {

        // obtain the soapscenario
        Object obj = message.get(SoapScenario.class.getName());
        // instanceof is false for null, so a missing scenario is skipped without a separate check.
        if (obj instanceof SoapScenario) {
            SoapScenario scenario = (SoapScenario) obj;
            // attempt to setup the security for this message if security config
            // defined
            setupSecurity(message, scenario);
        }
    }

    /**
     * Setup the security based on what is defined at SoapScenario and
     * SecurityConfig level.
     * 
     * If neither SoapScenario or GetGlobalSecurityCfg return a
     * SecurityCofiguration, SOAP security is not used.
     * 
     * If PolicySecurityCfg defined the policy interceptor is left in the
     * message chain, allowing policy resolution to take place and therefore
     * security artifacts are added.
     * 
     * If NonPolicySecurityCfg is defined, policy security interceptor should be
     * removed from the chain, enabling policy engine resolution to be
     * short-circuited.
     * 
     * If SecurityConfig returned, it is used to configure the message.
     * 
     * @param msg
     * @param scenario
     */
    private void setupSecurity(Message msg, SoapScenario scenario) {
        // check soap scenario for security config
        if (scenario != null) {
            // get security configuration at scenario level
            SecurityConfig secCfg = scenario.getSecurityConfig();
            // set to global security config if not specified at scenario level
            if (secCfg == null) {
                // Scenario-level config wins. The global config is only used when the scenario
                // defines none.
                secCfg = scenario.getGlobalSecurityConfig();
            }
            // check if security configuration is of policy variety
            boolean isRemovePolicyOutInterceptor = (secCfg == null || secCfg instanceof NonPolicySecurityConfig);
            // if policy outbound interceptor not required in chain
            if (isRemovePolicyOutInterceptor) {
                // With no config at all, or with a NonPolicySecurityConfig, the policy interceptor
                // is removed. In the second case the config's own configureMessage is what applies
                // security.
                logger.debug(str("removing.policyoutinterceptor.from.chain"));
                // remove as present by default
                removePolicyOutInterceptor(msg);
            }
            // if no security config defined means don't apply any security - at
            // all
            if (secCfg != null) {
                // configureMessage runs after the chain edit, so it sees the chain without
                // PolicyOutInterceptor whenever that was removed.
                logger.debug(
                        str("configuring.security.configuration.for.scenario.using.security.config"),
                        scenario.getName(), secCfg.getName());
                // configure the security config for this message
                secCfg.configureMessage(msg, scenario);
            } else {
                logger.debug(
                        str("no.local.or.global.security.config.applied.to.soap.scenario"),
                        scenario.getName());
            }
        }
    }

    /**
     * Remove the policy outbound interceptor
     * 
     * @param msg
     */
    @SuppressWarnings("unchecked")
    protected void removePolicyOutInterceptor(Message msg) {
        // Only the first PolicyOutInterceptor found is removed; the break ends the scan.
        ListIterator<Interceptor<? extends Message>> iter = msg
                .getInterceptorChain().getIterator();
        // locate and remove
        while (iter.hasNext()) {
            Interceptor<? extends Message> next = iter.next();
            if (next instanceof PolicyOutInterceptor) {
                PolicyOutInterceptor policyInt = (PolicyOutInterceptor) next;
                msg.getInterceptorChain().remove(policyInt);
                break;
            }
        }
    }
}
