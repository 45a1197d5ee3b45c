/*
 * Modal dialog for choosing SOAP scenarios to add to a test suite. It shows a ScenariosListTree of
 * the user's projects and scenarios. OK turns the selected scenarios into their test cases, fires
 * them in a TestCasesSelectedEvent and closes, while Cancel only closes.
 */
package com.branevel.examine.ui.tests.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.ui.tests.events.TestCasesSelectedEvent;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Panel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Window used to add Soap scenarios to a test suite
 */
public class AddScenariosWindow extends BaseDialog {

	/**
	 * Resolved once when the class is initialised, not for each window.
	 */
	public static final String TITLE = I18nHelper.str("add.scenarios.to.test.suite");
	ScenariosListTree scenariosTree;

	public AddScenariosWindow() {
		super(TITLE);

		setWidth("450px");
		setHeight("375px");

		setupTree();
		setupButtons();

		center();
		focus();
		setModal(true);
	}

	private void setupTree() {
		// The tree sits inside a fixed-height panel, so a long project list scrolls within the
		// dialog.
		Panel container = new Panel(I18nHelper.str("available.projects.and.scenarios"));
		container.setStyleName("light");
		container.setHeight("250px");
		scenariosTree = new ScenariosListTree();
		container.addComponent(scenariosTree);

		addComponent(container);
	}

	private void setupButtons() {
		OkCancelButtons hlBtns = new OkCancelButtons() {
			@Override
			protected void ok() {
				fireTestCasesSelectedEvent();
				close();
			}

			@Override
			protected void cancel() {
				close();
			}
		};
		addComponent(hlBtns);
	}

	private void fireTestCasesSelectedEvent() {
		TestCasesSelectedEvent evt = new TestCasesSelectedEvent();
		Collection<SoapScenario> selectedScenarios = scenariosTree.getSelectedScenarios();
		List<TestCase> testCases = new ArrayList<TestCase>();

		// An empty selection still fires the event, with an empty list; each scenario in the
		// returned collection contributes its own test case.
		for (SoapScenario scenario : selectedScenarios) {
			testCases.add(scenario.getTestCase());
		}

		evt.setTestCases(testCases);
		ExamineApp.get().getEventRouter().fire(evt);
	}

}
