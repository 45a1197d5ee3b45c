/*
 * Adds attachments, as DataSource objects, and a char set name to the plain message contract.
 */
package com.branevel.examine.domain.messaging.providers;

import java.util.Collection;

import javax.activation.DataSource;

public interface MimeMessageProvider extends MessageProvider {
	public Collection<DataSource> getAttachments();
	public String getCharSet();
}
