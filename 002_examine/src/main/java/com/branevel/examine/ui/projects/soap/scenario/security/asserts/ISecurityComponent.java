/*
 * Sets the contract for assertion editor components. configure loads an existing assertion into
 * the UI, getAssertion returns one built from the current UI state, and setSoapScenario supplies
 * the scenario the editor can draw on.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.vaadin.ui.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implemented by UI components that provide interfaces for configuring
 * security assertions.
 */
public interface ISecurityComponent extends Component {

	public static final String STYLE_CAPTION = "security-assertion-caption";

	public static final String STYLE_DESCRIPTION = "security-assertion-description";

	final static Logger logger = LoggerFactory
			.getLogger(ISecurityComponent.class);

	void configure(SecurityAssertion sa);

	SecurityAssertion getAssertion();

	void setSoapScenario(SoapScenario scenario);
}
