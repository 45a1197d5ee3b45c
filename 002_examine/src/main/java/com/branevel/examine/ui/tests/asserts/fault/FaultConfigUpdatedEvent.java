/*
 * Event carrying the fault detail chosen in FaultConfigDialog; a null fault means no detail was
 * set.
 */
package com.branevel.examine.ui.tests.asserts.fault;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.soap.tests.assertions.FaultDetail;

@SuppressWarnings("serial")
@Event
public class FaultConfigUpdatedEvent {
	FaultDetail fault;

	public FaultDetail getFault() {
		return fault;
	}

	public void setFault(FaultDetail fault) {
		this.fault = fault;
	}

}
