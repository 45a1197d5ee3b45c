/*
 * Fixed subject and body for a test email that checks the mail server settings; attachments and
 * char set keep the base class defaults.
 */
package com.branevel.examine.domain.messaging.mail;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.messaging.providers.AbstractMessageProvider;

/**
 * MessageProvider used to test mail server configuration.
 * 
 */
public class TestMessageProvider extends AbstractMessageProvider {
	/**
	 * Looked up once, when the class is initialized, so later locale changes do not reach these
	 * strings.
	 */
	public static final String MSG_SUBJ = I18nHelper.str("test.message");
	public static final String MSG_BODY = I18nHelper.str("success.this.is.a.test.message.to.confirm.that.your.email.configuration.is.correct");

	@Override
	public String getSubject() {
		return MSG_SUBJ;
	}

	@Override
	public String getBody() {
		return MSG_BODY;
	}
}
