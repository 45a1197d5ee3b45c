package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.policy.PolicyOutInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the security for a client proxy using a STSClientConfig instance.
 */
public class PolicyOutSecuritySetupInterceptor extends AbstractPhaseInterceptor<Message> {

	private static final Logger logger = LoggerFactory.getLogger(PolicyOutSecuritySetupInterceptor.class);

	public PolicyOutSecuritySetupInterceptor() {
		super(Phase.SETUP);
		// Runs before PolicyOutInterceptor, so the security properties are already on the exchange
		// when the outbound policy is applied.
		addBefore(PolicyOutInterceptor.class.getName());
	}

	/**
	 * Retrieves the STSClientConfig instance from the message that contains the complete configuration for the STSClient object
	 * to be used to message the STS for the token. Configures all security properties on the exchange if the
	 * STSClientConfig contains a populated PolicySecurityConfig instance.
	 */
	@Override
	public void handleMessage(Message message) throws Fault {

		// STSClient.initClient stores the config in the client request context under this same
		// key. Any other value under the key is ignored.
		Object o = message.get(STSClientConfig.class.getName());
		if (o instanceof STSClientConfig) {
			STSClientConfig stsCfg = (STSClientConfig) o;
			setupSecurity(message, stsCfg);
		}

	}

	/**
	 * Apply the policy info from the PolicySecurityConfig (if it is present) configuration to the exchange.
	 * 
	 * @param stsCfg
	 */
	private void setupSecurity(Message msg, STSClientConfig stsCfg) {

		// A null config or a null policy config leaves the exchange unchanged.
		if (stsCfg != null) {
			PolicySecurityConfig policyConfig = stsCfg.getPolicyConfig();
			if (policyConfig != null) {
				logger.debug(I18nHelper.str("configuring.policy.security.configuration.for.sts.endpoint"), stsCfg.getStsEndpoint());
				policyConfig.setSecurityProperties(msg.getExchange());
			}
		}
	}

}
