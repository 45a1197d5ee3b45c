/*
 * Supplies localized messages by forwarding each lookup to the Spring ApplicationContext, which
 * Spring injects through setApplicationContext. That must happen before any getMessage call.
 */
package com.branevel.examine.domain.i18n;

import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Default implementation of a message provider. 
 * It simply delegates to the ApplicationContext's getMessage().
 */
public class DefaultMessageProvider implements ApplicationContextAware, IMessageProvider {
	ApplicationContext context;
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}
	
	@Override
	public String getMessage(String key, Locale locale, Object...args) {
		return context.getMessage(key, args, locale);
	}
	
	@Override
	public String getMessage(String key, Object...args) {
		// No locale is passed, so the context's message source picks one.
		return context.getMessage(key, args, null);
	}
	
	@Override
	public String getMessage(String key, Object[] args, String defaultMsg) {
		// With a default message, a missing key returns defaultMsg instead of throwing
		// NoSuchMessageException.
		return context.getMessage(key, args, defaultMsg, null);
	}
}
