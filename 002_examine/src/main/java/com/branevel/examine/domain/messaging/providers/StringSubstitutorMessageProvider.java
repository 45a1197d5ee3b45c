/*
 * Fills ${name} placeholders in a body template from a map; subject, attachments and char set keep
 * the base class defaults.
 */
package com.branevel.examine.domain.messaging.providers;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MessageProvider that use Apache Commons StrSubstitutor to perform templated email messages.
 * 
 */
public class StringSubstitutorMessageProvider extends AbstractMessageProvider {
	public static final Logger log = LoggerFactory.getLogger(StringSubstitutorMessageProvider.class);
	String body;
	Map values;
	
	public StringSubstitutorMessageProvider(String body, Map values) {
		super();
		this.body = body;
		this.values = values;
	}
	
	public String getBody() {
		// Substitution runs on every call; e.g. body "Hi ${user}" with user=Ann gives "Hi Ann",
		// while a key missing from the map leaves its placeholder as is.
		String mailBody = StrSubstitutor.replace(body, values);
		log.trace(I18nHelper.str("message.contents.after.doing.string.substitution"), mailBody);
		return mailBody;
	}
}
