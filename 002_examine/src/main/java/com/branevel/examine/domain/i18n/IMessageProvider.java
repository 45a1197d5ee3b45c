package com.branevel.examine.domain.i18n;

import java.util.Locale;

/**
 * Defines api for retrieving localized messages. This can be supplied as a bean for I18nHelper.
 */
public interface IMessageProvider {
	/**
	 * Returns the the localized message associated with the given message key and arguments.
	 */
	String getMessage(String msgKey, Locale locale, Object...args);
	
	/**
	 * Returns the the localized message associated with the given message key and arguments.
	 */
	String getMessage(String msgKey, Object...args);
	
	/**
	 * Returns the the localized message associated with the given message key and arguments. 
	 */
	String getMessage(String key, Object[] args, String defaultMsg);
}
