package com.branevel.examine.domain.soap.security;

import com.branevel.examine.domain.soap.scenario.SoapScenario;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * A class representing WSSE security policy and configuration info
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class SecurityConfig extends AbstractPersistable<Long> {

    /**
     * Constants that are used as discriminator values when persisting the security config subclasses.
     */
    public static final String NON_POLICY = "NonPolicy";
    public static final String POLICY = "Policy";

    private String name;

    /**
     * The owning user, used together with name to look up configs and passed on when building
     * crypto properties.
     */
    private String userName;

    private boolean global;

    public static final Logger logger = LoggerFactory.getLogger(SecurityConfig.class);

    public SecurityConfig(String name) {
        this.name = name;
    }

    /**
     * No-arg constructor required by JPA.
     */
    protected SecurityConfig() {

    }

    /**
     * Each subclass puts its own security settings onto the message.
     */
    public abstract void configureMessage(Message msg, SoapScenario scenario);

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Made public so cloners can clear the id of a copy.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }
}
