package com.branevel.examine.domain.messaging.providers;

import java.util.Collection;
import java.util.Collections;

import javax.activation.DataSource;

/**
 * Base class for message providers, encapsulates commonalities between MessageProvider and MimeMessageProvider
 *  
 */
public abstract class AbstractMessageProvider implements MimeMessageProvider {
	/**
	 * Returns an empty collection by default. Override this method to provide a collection of DataSource.
	 */
	@SuppressWarnings("unchecked")
	public Collection<DataSource> getAttachments() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns null by default. Override this method to indicate that another char set should be used. 
	 */
	public String getCharSet() {
		return null;
	}

	/**
	 * Returns empty string by default. Override this method to send a non-empty email body. 
	 */
	public String getBody() {
		return "";
	}

	/**
	 * Returns empty string by default. Override this method to send a non-empty email header.
	 */
	public String getSubject() {
		return "";
	}
}
