/*
 * JPA entity for a response message that adds an HTTP status code and an error flag to
 * RestMessage.
 */
package com.branevel.examine.domain.rest;

import javax.persistence.Entity;

@Entity
public class RestResponse extends RestMessage {

	int statusCode;
	private boolean isError;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int status) {
		this.statusCode = status;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean error) {
		this.isError = error;
	}
}
