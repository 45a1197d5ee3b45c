package com.branevel.examine.domain.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Shared domain object with method(s) to initialize the {@link SecurityContextHolder} using 
 * {@link MODE_INHERITABLETHREADLOCAL}. This allows child threads to inherit the 
 * {@link SecurityContext security context} created by the parent.
 */
public class SecurityContextInitializer implements ILifecycleListener {

	private static final Logger logger = LoggerFactory.getLogger(SecurityContextInitializer.class);
	
	/** {@inheritDoc} */
	@Override
	public void handleEvent(LifecycleEvent event) {
		if(event.getEventType() == LifecycleEventType.STARTUP_EVENT) {
			// Set mode for security context strategy.
			logger.trace(I18nHelper.str("setting.securitycontextholder.strategy.to.inheritablethreadlocal"));
			// The strategy is process-wide and should be set before any context is stored.
			// Changing it reinitializes the holder. Threads copy the parent's context only when
			// they are created, so pooled threads keep the context they started with.
			SecurityContextHolder.setStrategyName(SecurityContextHolder.MODE_INHERITABLETHREADLOCAL);
		}
	}
}
