/*
 * Lets the user put a SOAP scenario's test case into a SOAP test suite, either by picking an
 * existing suite from a drop-down or by typing a new suite name in a popup. Both paths add the
 * test case to the suite, save it through TestSuiteManager, fire a TestSuiteSelectedEvent on the
 * application's event router and close the window. The constructor builds the widgets before it
 * fills the drop-down, because loadData writes into selSuites. The name field is created only when
 * the popup is shown, and OkListener reads it from there.
 */
package com.branevel.examine.ui.projects.soap.scenario.testcase;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.exceptions.DuplicateTestSuiteException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TestSuiteType;
import com.branevel.examine.ui.projects.soap.scenario.testcase.events.TestSuiteSelectedEvent;
import com.vaadin.data.Property;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog window that allows to add an existing test scenario to a test suite.
 * The scenario can also be added to a new test suite.
 */
public class AvailableSoapTestSuitesDialog extends Window {

	public static final String TITLE = I18nHelper.str("available.soap.test.suites");
	/**
	 * Holds suite names rather than TestSuite objects, so a selection has to look the suite up
	 * again by name.
	 */
	Select selSuites;
	/**
	 * Reassigned each time the popup content is built; OkListener reads whichever field the popup
	 * last created.
	 */
	TextField tfName;
	SoapScenario scenario;
	
	public static final Logger logger = LoggerFactory.getLogger(AvailableSoapTestSuitesDialog.class);
	
	public AvailableSoapTestSuitesDialog(SoapScenario scenario) {
		super(TITLE);
		this.scenario = scenario;
		
		initUI();
		setWidth("400px");
		setModal(true);
		center();
		
		// Runs after initUI because it adds items to selSuites, which initUI creates.
		loadData();
	}

	/**
	 * Lists only the current user's suites whose type is SOAP. A missing manager or a null list
	 * leaves the drop-down empty.
	 */
	private void loadData() {
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		if (tsMgr != null) {
			List<TestSuite> suites = tsMgr.getTestSuitesForUser(ExamineApp.get().getCurrentUser());
			if (suites != null) {
				for (TestSuite ts : suites) {
					if (ts.getType() == TestSuiteType.SOAP) {
						selSuites.addItem(ts.getName());
					}
				}
			}
		}
	}

	@SuppressWarnings("serial")
	private void initUI() {
		Label lblTitle = new Label(I18nHelper.str("select.an.existing.testsuite.or.create.a.new.testsuite"),Label.CONTENT_XHTML);
		addComponent(lblTitle);
		
		HorizontalLayout hlSuites = new HorizontalLayout();
		hlSuites.setSpacing(true);
		hlSuites.addComponent(new Label(I18nHelper.str("existing.test.suites1")));
		selSuites = new Select();
		// Any value change selects a suite and closes the dialog, so picking one entry finishes
		// the whole dialog.
		selSuites.addListener(new Property.ValueChangeListener() {
			public void valueChange(Property.ValueChangeEvent event) {
				String name = (String) selSuites.getValue();
				logger.debug(I18nHelper.str("selected.testsuite.with.name1") + name);
				selectTestSuite(name);
				close();
			}
		});
		// Immediate mode sends the selection to the server as soon as it is made, so the listener
		// runs without a separate submit.
		selSuites.setImmediate(true);
		hlSuites.addComponent(selSuites);
		addComponent(hlSuites);
		
		HorizontalLayout hlAdd = new HorizontalLayout();
		PopupContent content = new PopupContent();
		PopupView popupView = new PopupView(content);
		// Keeps the popup open when the mouse leaves it, so the user can type a name and press OK.
		popupView.setHideOnMouseOut(false);
		// The OK button is created once with PopupContent, so this listener is attached only once
		// even if the popup layout is rebuilt.
		content.btnOk.addListener(new OkListener(popupView));
		hlAdd.addComponent(popupView);
		addComponent(hlAdd);
	}
	
	@SuppressWarnings("serial")
	private class PopupContent implements PopupView.Content {
		Button btnOk = new Button(I18nHelper.str("ok")); 
		
		public String getMinimizedValueAsHTML() {
			return I18nHelper.str("create.new.testsuite");
		}

		/**
		 * Builds a new layout and a new text field on every call but reuses the same OK button.
		 */
		public Component getPopupComponent() {
			HorizontalLayout hl = new HorizontalLayout();
			hl.setSpacing(true);
			hl.setMargin(true);
			hl.addComponent(new Label(I18nHelper.str("test.suite.name1")));
			tfName = new TextField();
			tfName.setHeight("25px");
			tfName.setWidth("125px");
			hl.addComponent(tfName);
			tfName.focus();

			btnOk.setWidth("75px");
			hl.addComponent(btnOk);
			
			return hl;
		}
	}
	
	@SuppressWarnings("serial")
	private class OkListener implements Button.ClickListener {
		PopupView view;
		
		public OkListener(PopupView popupView) {
			view = popupView;
		}
		
		public void buttonClick(Button.ClickEvent event) {
			String suiteName = (String) tfName.getValue();
			// isNotEmpty rejects null and "", but a blank name such as " " passes and is sent to
			// createTestSuite.
			if (StringUtils.isNotEmpty(suiteName)) {
				tfName.setComponentError(null);
				TestSuite suite = createTestSuite(suiteName);
				// A null suite means there was no manager or the name was a duplicate; in that
				// case the popup stays open.
				if (suite != null) {
					fireTestSuiteSelectedEvent(suite);
					close();
					view.setPopupVisible(false);
				}
			}
			else {
				tfName.setComponentError(new UserError(I18nHelper.str("test.suite.name.is.required1")));
				tfName.focus();
			}
		}
	}
	
	/**
	 * Add test scenario to the selected test suite.
	 * 
	 * @param name
	 */
	private void selectTestSuite(String name) {
		// The looked-up suite goes straight to addScenarioToTestSuite, which dereferences it
		// without a null check.
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		if (tsMgr != null) {
			TestSuite testSuite = tsMgr.getTestSuite(name);
			addScenarioToTestSuite(testSuite);
			fireTestSuiteSelectedEvent(testSuite);
		}
	}
	
	/**
	 * Fires an event to notify that a Test Suite this scenario is assigned to
	 * has been selected. 
	 *  
	 * @param suite
	 */
	private void fireTestSuiteSelectedEvent(TestSuite suite) {
		TestSuiteSelectedEvent evt = new TestSuiteSelectedEvent();
		evt.setSuite(suite);
		// Subscribers such as TestCaseView receive the suite through the application's event
		// router.
		ExamineApp.get().getEventRouter().fire(evt);
	}
	
	/**
	 * Create a new test suite with the given name.
	 * The scenario is assigned to the newly created test suite.
	 *  
	 * @param suiteName
	 * @return
	 */
	private TestSuite createTestSuite(String suiteName) {
		TestSuite suite = null;
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		
		if (tsMgr != null) {
			try {
				// A name that is already taken throws DuplicateTestSuiteException; suite then
				// stays null and the error text is shown to the user.
				suite = tsMgr.createTestSuite(suiteName, TestSuiteType.SOAP);
				logger.debug(I18nHelper.str("created.new.testsuite.with.name.0.and.id.11", suite.getName(), suite.getId()));
				addScenarioToTestSuite(suite);
			} catch (DuplicateTestSuiteException e) {
				ExamineApp.get().showError(e.getMessage());
			}
		}
				
		return suite;
	}
	
	/**
	 * Adds the current scenario to the test suite. 
	 * The test suite is persisted.
	 * 
	 * @param suite
	 */
	private void addScenarioToTestSuite(TestSuite suite) {
		// The test case is added before saveTestSuite, so the saved suite includes it.
		suite.addTestCase(scenario.getTestCase());
		logger.debug(I18nHelper.str("added.scenario.0.to.testsuite.1", scenario.getName(), suite.getName()));
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		tsMgr.saveTestSuite(suite);
		ExamineApp.get().showTrayMessage(I18nHelper.str("added.scenario.0.to.test.suite.1", scenario.getName(), suite.getName()));
	}
}
