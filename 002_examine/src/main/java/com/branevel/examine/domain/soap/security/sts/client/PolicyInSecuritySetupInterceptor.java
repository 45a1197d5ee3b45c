package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;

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
 * Disables verification of the response policy when the PolicySecurityConfig.isVerifyResponseConformsToPolicy() method returns
 * false.
 */
public class PolicyInSecuritySetupInterceptor extends AbstractPhaseInterceptor<Message> {

	private static final Logger logger = LoggerFactory.getLogger(PolicyInSecuritySetupInterceptor.class);

	public PolicyInSecuritySetupInterceptor() {
		super(Phase.RECEIVE);
		// Must run ahead of PolicyInInterceptor in the same phase. Removing that interceptor only
		// skips the response check if it has not yet run.
		addBefore(PolicyInInterceptor.class.getName());
	}

	/**
	 * If a STSClientConfig bean is present in the exchange, it is checked to see if it contains a PolicySecurityConfig instance;
	 * if it does, and it is set to not verify inbound messages against the configured policy, the PolicyInInterceptor is
	 * removed from the message interceptor chain.
	 */
	@Override
	public void handleMessage(Message message) throws Fault {

		// Looked up on the exchange, which the response shares with the request. An absent entry
		// or one of another type leaves the chain untouched.
		Object o = message.getExchange().get(STSClientConfig.class.getName());
		if (o instanceof STSClientConfig) {
			STSClientConfig secCfg = (STSClientConfig) o;
			PolicySecurityConfig policyConfig = secCfg.getPolicyConfig();
			// With no policy config nothing is removed, so the response is still checked against
			// the policy.
			if (policyConfig != null) {
				if (!policyConfig.isVerifyResponseConformsToPolicy()) {
					removePolicyInInterceptor(message);
				}
			}
		}

	}

	/**
	 * Remove the interceptor that checks whether the incoming (response) message conforms to the supplied WS Policy.
	 * 
	 * @param message
	 */
	private void removePolicyInInterceptor(Message message) {

		ListIterator<Interceptor<? extends Message>> iter = message.getInterceptorChain().getIterator();
		while (iter.hasNext()) {
			Interceptor<? extends Message> next = iter.next();
			if (next instanceof PolicyInInterceptor) {
				PolicyInInterceptor policyInt = (PolicyInInterceptor) next;
				logger.debug(I18nHelper.str("removing.policyininterceptor.from.chain"));
				message.getInterceptorChain().remove((Interceptor<? extends Message>) policyInt);
				// Only the first PolicyInInterceptor found is removed. The loop stops there.
				break;
			}
		}
		
	}

}
