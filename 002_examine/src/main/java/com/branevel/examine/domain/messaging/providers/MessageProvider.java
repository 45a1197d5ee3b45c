/*
 * Minimal contract for a message: a subject line and a body text.
 */
package com.branevel.examine.domain.messaging.providers;

public interface MessageProvider {
	public abstract String getSubject();
	public abstract String getBody();
}
