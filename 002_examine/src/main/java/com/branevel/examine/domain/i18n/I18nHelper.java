package com.branevel.examine.domain.i18n;

import com.branevel.examine.config.ConfigUtil;

import java.util.Locale;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Common helper class for i18n tasks.
 */
@SuppressWarnings(value = {"static-method","static-access"})
public class I18nHelper
{
	// Resolved on first use and then kept for the life of the class; later provider beans are not
	// picked up.
	static IMessageProvider msgProv = null;
	
	/**
	 * Returns the the localized messages associated with the given message key and arguments.
	 */
	public static String str(final String key, final Locale locale, final Object... args) {
		return getMessageProvider().getMessage(key, locale, args);
	}
	
	/**
	 * Returns the the localized messages associated with the given message key and arguments.
	 */
	public static String str(final String key, final Object... args) {
		// With an Object[] and a null third argument, Java picks the overload that takes a default
		// message, not the varargs one, so no default is given.
		return getMessageProvider().getMessage(key, args, null);
	}
	
	/**
	 * Returns the the localized messages associated with the given message key and arguments.
	 */
	public static String str(final String key, final Object[] args, final String defaultMsg) {
		return getMessageProvider().getMessage(key, args, defaultMsg);
	}
	
	/**
	 * Lazily resolves the message provider on first use.
	 */
	private static IMessageProvider getMessageProvider() {
		if (msgProv==null) {
			init();
		}
		return msgProv;
	}
	
	/**
	 * Uses the configured provider bean if present, else falls back to the backup provider.
	 */
	private static void init() {
		// Checked before fetching so a context without the bean falls through to the backup
		// provider.
		if (ConfigUtil.get().hasBean(IMessageProvider.class)) {
			msgProv = ConfigUtil.get().getBean(IMessageProvider.class);
		}
		
		// Also covers a bean lookup that returned null, so msgProv is never left null after init.
		if (msgProv == null) {
			msgProv = new BackupMessageProvider();
		}
	}
	
	/**
	 * Returns resource messages from two resource bundles:
	 * (i) our core domain messages.properties bundle and 
	 * (ii) our ui bundle found in the consuming application.
	 */
	static class BackupMessageProvider implements IMessageProvider {
		/**
		 * Basenames are searched in order, so a key defined in both bundles takes the ui value.
		 */
		ReloadableResourceBundleMessageSource msgSrc = null;
		String[] resBundles = new String[] {
			"classpath:messages/ui",					// this bundle is in the UI consumer.
			"classpath:messages/domain"		// this bundle is in examine jar dependency.
		};
		
		BackupMessageProvider() {
			msgSrc = new ReloadableResourceBundleMessageSource();
			msgSrc.setBasenames(resBundles);
		}
		
		@Override
		public String getMessage(String key, Locale locale, Object...args) {
			return msgSrc.getMessage(key, args, locale);
		}
		
		@Override
		public String getMessage(String key, Object...args) {
			return msgSrc.getMessage(key, args, null);
		}
		
		@Override
		public String getMessage(String key, Object[] args, String defaultMsg) {
			// No locale is passed; a missing key yields defaultMsg instead of an exception.
			return msgSrc.getMessage(key, args, defaultMsg, null);
		}
	}
}
