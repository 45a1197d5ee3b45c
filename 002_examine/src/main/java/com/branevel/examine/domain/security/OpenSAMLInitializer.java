/*
 * Bootstraps the OpenSAML library's default configuration when a startup lifecycle event arrives.
 * The library must be configured before SAML objects can be built or parsed. A
 * ConfigurationException is logged and swallowed, so startup carries on and the caller gets no
 * sign of the failure.
 */
package com.branevel.examine.domain.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initialize OpenSAML2 library to be used by this instance. Library must be 
 * initialized before it can be used.
 */
public class OpenSAMLInitializer implements ILifecycleListener {

	public static final Logger log = LoggerFactory.getLogger(OpenSAMLInitializer.class);
	
	/** {@inheritDoc} */
	@Override
	public void handleEvent(LifecycleEvent event) {		
		// The event must not be null: unlike the Bouncy Castle installer, there is no null check
		// here, so a null event throws NullPointerException.
		if(event.getEventType() == LifecycleEventType.STARTUP_EVENT) {		
			this.initOpenSamlLib();	
		}
	}

	/**
     * Initialize OpenSAML2 lib.
     */
    private void initOpenSamlLib() {
        try {
            log.info(I18nHelper.str("initializing.opensaml2.library.configuration"));
            DefaultBootstrap.bootstrap();
        } catch (ConfigurationException e) {                
            // The exception is not rethrown, so other startup listeners still run after a failed
            // bootstrap.
            log.error(I18nHelper.str("error.initializing.opensaml2.library"), e);
        }
    }
}
