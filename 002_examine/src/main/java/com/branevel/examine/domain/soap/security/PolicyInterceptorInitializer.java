/*
 * Adds CXF's WS-Policy interceptors to a client before a scenario runs, but only when the
 * scenario's security config is policy-based. A policy out-interceptor is added to both the
 * outbound and outbound-fault chains on every such call. The inbound interceptors, for normal and
 * fault responses, are added only when the config asks for responses to be verified against the
 * policy.
 */
package com.branevel.examine.domain.soap.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.ClientInitializer;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.util.List;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.policy.ClientPolicyInFaultInterceptor;
import org.apache.cxf.ws.policy.PolicyInInterceptor;
import org.apache.cxf.ws.policy.PolicyOutInterceptor;
import org.apache.cxf.ws.policy.PolicyVerificationInFaultInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the setup of Policy interceptor usage
 *
 */
public class PolicyInterceptorInitializer implements ClientInitializer {

    private static final Logger logger = LoggerFactory.getLogger(PolicyInterceptorInitializer.class);

    @Override
    public void setupClient(Client client, SoapScenario scenario) {
        SecurityConfig secCfg = scenario.getSecurityConfig();
        // instanceof also rules out a null config, so scenarios without security leave the client
        // unchanged.
        if(secCfg instanceof PolicySecurityConfig) {
            configureClient(client, (PolicySecurityConfig) secCfg);
        }
    }

    /**
     * Nothing checks for interceptors already present, so each call on the same client appends
     * another set.
     */
    public void configureClient(Client client, PolicySecurityConfig secCfg) {
        logger.info(I18nHelper.str("adding.policy.out.interceptors.to.client.interceptor.chain"));
        PolicyOutInterceptor outInterceptor = new PolicyOutInterceptor();
        client.getOutInterceptors().add(outInterceptor);
        // One out-interceptor instance serves both normal and fault outbound messages.
        client.getOutFaultInterceptors().add(outInterceptor);

        if( secCfg.isVerifyResponseConformsToPolicy()) {
            logger.info(I18nHelper.str("verify.response.conforms.to.policy.is.true"), secCfg.getName());
            PolicyInInterceptor inInterceptor = new PolicyInInterceptor();
            client.getInInterceptors().add(inInterceptor);

            // Inbound faults get the client policy fault interceptor and then the verification
            // interceptor, appended in that order to the client's existing list.
            List<Interceptor<? extends Message>> inFaultInterceptors = client.getInFaultInterceptors();
            ClientPolicyInFaultInterceptor inFaultInterceptor = new ClientPolicyInFaultInterceptor();
            PolicyVerificationInFaultInterceptor policyVerificationInFaultInterceptor = new PolicyVerificationInFaultInterceptor();
            inFaultInterceptors.add(inFaultInterceptor);
            inFaultInterceptors.add(policyVerificationInFaultInterceptor);
        }
    }
}
