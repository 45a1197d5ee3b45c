/*
 * Form for one SOAP version's fault detail, filled from a detail and then read back as one.
 */
package com.branevel.examine.ui.tests.asserts.fault;

import com.branevel.examine.domain.soap.tests.assertions.FaultDetail;
import com.vaadin.ui.Component;

public interface IFaultDetailsComponent extends Component {

	public void configureDetails(FaultDetail fault);
	public FaultDetail getUpdatedFaultDetails();
}
