/*
 * Persists a WS-Security setup that is not taken from WSDL policy, as a SecurityConfig row with
 * the "NonPolicy" discriminator. It embeds separate inbound and outbound settings, and each has
 * its own enable switch. configureMessage applies the outbound side first, then the inbound side,
 * delegating to OutboundSecurity and InboundSecurity. Either side is skipped with a debug log when
 * its switch is off or its settings are null.
 */
package com.branevel.examine.domain.soap.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.apache.cxf.message.Message;

/**
 * Holds the non-WSDL policy based configuration / setup
 * of WS-Security Components of an operation being tested
 *
 */
@Entity
@DiscriminatorValue("NonPolicy")
public class NonPolicySecurityConfig extends SecurityConfig{

    /**
     * Plain booleans default to false, so a new config applies no security until a side is
     * enabled.
     */
    boolean isOutboundSecurityEnabled;

    boolean isInboundSecurityEnabled;

    /**
     * Embedded settings can be null, for example when never set, which is why both config methods
     * check for null as well as the switch.
     */
    @Embedded
    InboundSecurity inboundSecurity;

    @Embedded
    OutboundSecurity outboundSecurity;

    public NonPolicySecurityConfig(String name) {
        super(name);
    }

    /**
     * No-argument constructor used by JPA; it leaves the name unset.
     */
    protected NonPolicySecurityConfig() {
    }

    @Override
    public void configureMessage(Message msg, SoapScenario scenario) {
        // The outbound side adds a WSS4J out-interceptor to the message chain, and the inbound
        // side adds an in-interceptor to the client.
        configOutboundSecurity(msg, scenario);
        configInboundSecurity(msg, scenario);
    }

    protected void configInboundSecurity(Message msg, SoapScenario scenario) {
        if(isInboundSecurityEnabled() && inboundSecurity != null) {
            inboundSecurity.configureMessage(msg, scenario);
        } else {
            // scenario.getName() is read for the log message, so scenario must not be null even
            // when inbound security is off.
            logger.debug(I18nHelper.str("inbound.security.is.not.configured.for.scenario"),scenario.getName());
        }
    }

    protected void configOutboundSecurity(Message msg, SoapScenario scenario) {
        if(isOutboundSecurityEnabled() && outboundSecurity != null) {
            outboundSecurity.configureMessage(msg, scenario);
        } else {
            logger.debug(I18nHelper.str("outbound.security.is.not.configured.for.scenario"),scenario.getName());
        }
    }

    public InboundSecurity getInboundSecurity() {
        return inboundSecurity;
    }

    public void setInboundSecurity(InboundSecurity inboundSecurity) {
        this.inboundSecurity = inboundSecurity;
    }

    public OutboundSecurity getOutboundSecurity() {
        return outboundSecurity;
    }

    public void setOutboundSecurity(OutboundSecurity outboundSecurity) {
        this.outboundSecurity = outboundSecurity;
    }

    public boolean isOutboundSecurityEnabled() {
        return isOutboundSecurityEnabled;
    }

    public void setOutboundSecurityEnabled(boolean outboundSecurityEnabled) {
        isOutboundSecurityEnabled = outboundSecurityEnabled;
    }

    public boolean isInboundSecurityEnabled() {
        return isInboundSecurityEnabled;
    }

    public void setInboundSecurityEnabled(boolean inboundSecurityEnabled) {
        isInboundSecurityEnabled = inboundSecurityEnabled;
    }
}
