package com.branevel.examine.ui.projects.events.rest;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.rest.RestExecutionResult;

/**
 * Event fired after a REST resource has been executed.
 * 
 *
 */
@Event
public class RestResourceExecutedEvent {

	/**
	 * Result handed over from the worker thread; ResourceDetailsController does not read it and
	 * redisplays the view's current resource instead.
	 */
	RestExecutionResult result;
	
	/**
	 * Creates an instance of RestResourceExecutedEvent
	 * 
	 * @param result The result of the execution
	 */
	public RestResourceExecutedEvent(RestExecutionResult result) {
		this.result = result;
	}

	/**
	 * Returns the result of the execution
	 * 
	 * @return the result of the execution
	 */
	public RestExecutionResult getResult() {
		return result;
	}
}
