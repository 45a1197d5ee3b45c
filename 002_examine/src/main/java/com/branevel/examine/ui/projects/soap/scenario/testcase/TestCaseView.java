/*
 * Shows and edits the test case of a SOAP scenario: a name field, a list of assertion components,
 * a menu that adds or deletes assertions, and buttons to add the test to a suite or execute it.
 * display copies the model into the components. update copies them back, writing the name and
 * replacing the whole assertion set with what the layout holds. Instances come from get(), which
 * builds the UI and subscribes the view to the event router. suiteSelectionPending ties this view
 * to the dialog it opened, so only that view reacts to the resulting TestSuiteSelectedEvent.
 */
package com.branevel.examine.ui.projects.soap.scenario.testcase;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.ui.projects.events.ExecuteScenarioEvent;
import com.branevel.examine.ui.projects.soap.scenario.testcase.events.TestSuiteSelectedEvent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.tests.asserts.AssertComponentFactory;
import com.branevel.examine.ui.tests.asserts.AssertComponentLayout;
import com.branevel.examine.ui.tests.asserts.AssertHttpCodeComponent;
import com.branevel.examine.ui.tests.asserts.AssertHttpHeaderComponent;
import com.branevel.examine.ui.tests.asserts.AssertResponseContainsComponent;
import com.branevel.examine.ui.tests.asserts.AssertResponseTimeComponent;
import com.branevel.examine.ui.tests.asserts.AssertValidResponseComponent;
import com.branevel.examine.ui.tests.asserts.AssertXPathComponent;
import com.branevel.examine.ui.tests.asserts.AssertXQueryComponent;
import com.branevel.examine.ui.tests.asserts.IAssertComponent;
import com.branevel.examine.ui.tests.asserts.fault.AssertSoapFaultComponent;
import com.branevel.examine.ui.tests.asserts.schema.AssertSchemaComponent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for test case details in a SOAP scenario.
 */
@SuppressWarnings("serial")
public class TestCaseView extends CustomComponent 
implements IScenarioDetailsViewer, IScenarioUpdater {
	/**
	 * Icon paths are passed to ResourceUtils.getIcon and LinkButton for the execute, add and
	 * delete controls.
	 */
	public static final String ICON_RUN = "/icons/run.gif";
	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DELETE = "/icons/delete.gif";
	
	private VerticalLayout rootComponent;
	private TextField tfName;
	private Button btnAddtoSuite;
	private VerticalLayout assertsLayout;
	private MenuBar menu;
	private HorizontalLayout suiteInfoLayout;
	
	private final String STYLE_LABEL_ASSERTIONS = "testcase-label-assertions";
	private final String STYLE_HEADER = "testcase-header";
	private final String STYLE_ASSERTS = "testcase-asserts";
	
	/**
	 * Resolved once per instance when it is constructed and used as the captions of the Add
	 * submenu items.
	 */
	private final String ASSERT_VALID_RESPONSE = I18nHelper.str("assert.valid.soap.response1");
	private final String ASSERT_SOAP_FAULT = I18nHelper.str("assert.response.is.a.soap.fault1");
	private final String ASSERT_RESPONSE_CODE = I18nHelper.str("assert.http.response.code");
	private final String ASSERT_HEADER = I18nHelper.str("assert.http.header");
	private final String ASSERT_RESPONSE_TIME = I18nHelper.str("assert.http.response.time");
	private final String ASSERT_RESPONSE_CONTAINS = I18nHelper.str("assert.response.contains");
	private final String ASSERT_XPATH_RESULT = I18nHelper.str("assert.xpath.result");
	private final String ASSERT_XQUERY_RESULT = I18nHelper.str("assert.xquery.result");	
	private final String ASSERT_SCHEMA = I18nHelper.str("assert.xml.schema");	
	
	public static final Logger logger = LoggerFactory.getLogger(TestCaseView.class);
	
	private SoapScenario scenario;
	
	/**
	 * Set to true when this view opens the suite dialog, and cleared by the first
	 * TestSuiteSelectedEvent it handles; all other events are ignored.
	 */
	private boolean suiteSelectionPending;
	
	
	/**
	 * Protected constructor to enforce the use of the factory method instead.
	 */
	protected TestCaseView() {
	}

	/**
	 * Factory method to create a new instance.
	 * 
	 * @return
	 */
	public static TestCaseView get() {
		// The constructor builds nothing; init must run before display or update, because tfName
		// and the layouts are created in getRootComponent.
		TestCaseView testCaseView = new TestCaseView();
		testCaseView.init();
		return testCaseView;
	}
	
	protected void init() {
		setCompositionRoot(getRootComponent());
		// Registers the view so the @EventSubscriber method below receives TestSuiteSelectedEvent.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	/**
	 * When the test suite this scenario is saved to was selected,
	 * add this scenario/test case to its children.
	 * 
	 * @param evt
	 */
	@EventSubscriber(TestSuiteSelectedEvent.class)
	public void handleTestSuiteSelected(TestSuiteSelectedEvent evt) {
		// A view of a closed project is detached but may still be subscribed: it adds nothing.
		if (getApplication() == null) return;
		// Only the view whose dialog was opened adds its test case.
		if (!suiteSelectionPending) return;
		// Cleared before the test case is added, so a later event from another view's dialog does
		// not add it here again.
		suiteSelectionPending = false;
		TestSuite testSuite = evt.getSuite();
		TestCase testCase = scenario.getTestCase();
		// Adds the test case to the suite object carried by the event; this method does not call
		// saveTestSuite.
		testSuite.addTestCase(testCase);
	}
	
	/**
	 * Display the details of the given scenario's test case.
	 * 
	 * @param scenario
	 */
	@Override
	public void display(SoapScenario scenario) {
		// A null scenario leaves the view and the stored scenario unchanged.
		if (scenario != null) {
			this.scenario = scenario;
			// The field shows a localized pattern built from the scenario name, not the test
			// case's current name.
			tfName.setValue(I18nHelper.str("test.0", scenario.getName()));
			TestCase testCase = scenario.getTestCase();
			if (testCase != null) {
				Set<TestAssertion> asserts = testCase.getAssertions();
				VerticalLayout vl = getAssertsLayout();
				// Clearing first keeps repeated display calls from piling up components. When the
				// test case is null, the previous assertions stay on screen.
				vl.removeAllComponents();
				for (TestAssertion assertion : asserts) {
					// An assertion for which the factory returns null is not shown, and a later
					// update drops it because update rebuilds the set from the layout's
					// components.
					IAssertComponent component = AssertComponentFactory.getComponent(assertion);
					if (component != null) {
						component.configure(assertion);
						((AssertComponentLayout)component).updateStatus(assertion);
						vl.addComponent(component);
					}
				}
			}
		}
	}
	
	private Component getRootComponent() {
		if (rootComponent == null) {
			rootComponent = new VerticalLayout();
			rootComponent.setSpacing(true);
			
			AbstractOrderedLayout header = buildHeader();
			rootComponent.addComponent(header);

			Label lblAssertions = new Label(I18nHelper.str("test.assertions"));
			lblAssertions.setStyleName(STYLE_LABEL_ASSERTIONS);
			rootComponent.addComponent(lblAssertions);
			
			rootComponent.addComponent(getMenu());
			rootComponent.addComponent(getAssertsLayout());
			// Gives the assertion list all remaining vertical space.
			rootComponent.setExpandRatio(getAssertsLayout(), 1.0f);
		}
		
		return rootComponent;
	}
	
	private MenuBar getMenu() {
		if (menu == null) {
			menu = new MenuBar();
			MenuBar.MenuItem mnuAdd = menu.addItem(I18nHelper.str("add"), ResourceUtils.getIcon(ICON_ADD),null);
			mnuAdd.addItem(ASSERT_VALID_RESPONSE, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertValidResponseComponent());
				}
			});
			mnuAdd.addItem(ASSERT_SOAP_FAULT, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertSoapFaultComponent());
				}
			});
			mnuAdd.addItem(ASSERT_RESPONSE_CODE, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertHttpCodeComponent());
				}
			});
			mnuAdd.addItem(ASSERT_HEADER, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertHttpHeaderComponent());
				}
			});
			mnuAdd.addItem(ASSERT_RESPONSE_TIME, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertResponseTimeComponent());
				}
			});
			mnuAdd.addItem(ASSERT_RESPONSE_CONTAINS, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertResponseContainsComponent());
				}
			});
			mnuAdd.addItem(ASSERT_XPATH_RESULT, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertXPathComponent());
				}
			});
			mnuAdd.addItem(ASSERT_XQUERY_RESULT, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertXQueryComponent());
				}
			});
			mnuAdd.addItem(ASSERT_SCHEMA, new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					getAssertsLayout().addComponent(new AssertSchemaComponent());
				}
			});
			menu.addItem(I18nHelper.str("delete"), ResourceUtils.getIcon(ICON_DELETE), new MenuBar.Command() {
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					deleteSelectedAssertions();
				}
			});
		}
		
		return menu;
	}
	
	private void deleteSelectedAssertions() {
		VerticalLayout layout = getAssertsLayout();
		// Removes through the iterator while walking the list. The cast assumes every child is an
		// IAssertComponent, which holds while only the menu adds children.
		for (Iterator assertIters = layout.getComponentIterator(); assertIters.hasNext();) {
			IAssertComponent assertComponent = (IAssertComponent) assertIters.next();
			if (assertComponent.isSelected()) {
				assertIters.remove();
			}
		}
		// Repaint is requested explicitly because the children were removed through the iterator
		// rather than through removeComponent.
		layout.requestRepaint();
	}
	
	private VerticalLayout getAssertsLayout() {
		if (assertsLayout == null) {
			assertsLayout = new VerticalLayout();
			assertsLayout.setSpacing(true);
			assertsLayout.setStyleName(STYLE_ASSERTS);
		}
		return assertsLayout;
	}
	
	private AbstractOrderedLayout buildHeader() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setStyleName(STYLE_HEADER);
		hl.setSpacing(true);
		hl.setWidth("100%");
		
		Label lblName = new Label(I18nHelper.str("test.name"));
		lblName.setSizeUndefined();
		tfName = new TextField();
		
		hl.addComponent(lblName);
		hl.addComponent(tfName);
		
		AbstractOrderedLayout suiteInfo = getSuiteInfoLayout();
		// The suite button sits inside suiteInfoLayout, which takes most of the header width.
		Button btnAddtoSuite = getAddToSuiteButton();
		suiteInfo.addComponent(btnAddtoSuite);
		hl.addComponent(suiteInfo);
		// With ratios of 0.9 and 0.1, spare header width is split roughly nine to one between the
		// suite section and the execute button.
		hl.setExpandRatio(suiteInfo, 0.9f);
		
		Button btnExec = new LinkButton(I18nHelper.str("execute"), ICON_RUN, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// The event carries no scenario, so whatever handles it decides what to run.
				ExamineApp.get().getEventRouter().fire(new ExecuteScenarioEvent());
			}
		});
		hl.addComponent(btnExec);
		hl.setExpandRatio(btnExec, 0.1f);
		
		alignComponentsBottomLeft(hl);
		
		return hl;
	}
	
	/**
	 * Produces a button used to add the test scenario to a test suite.
	 * 
	 * @return
	 */
	private Button getAddToSuiteButton() {
		if (btnAddtoSuite == null) {
			btnAddtoSuite = new LinkButton(I18nHelper.str("add.to.suite"), ICON_ADD, new Button.ClickListener() {
				public void buttonClick(Button.ClickEvent event) {
					displayAvailableTestSuites();
				}
			});
		}
		return btnAddtoSuite;
	}
	
	private void displayAvailableTestSuites() {
		// Set before the dialog opens, so the event the dialog fires is handled by this view. The
		// dialog gets this.scenario, which is null until display has been called.
		suiteSelectionPending = true;
		AvailableSoapTestSuitesDialog dlg = new AvailableSoapTestSuitesDialog(scenario);
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	
	private AbstractOrderedLayout getSuiteInfoLayout() {
		if (suiteInfoLayout == null) {
			suiteInfoLayout = new HorizontalLayout();
			suiteInfoLayout.setSpacing(true);
		}
		
		return suiteInfoLayout;
	}
	
	private void alignComponentsBottomLeft(AbstractOrderedLayout layout) {
		for (Iterator iter = layout.getComponentIterator(); iter.hasNext();) {
			// Aligns only the children present when it runs, so buildHeader calls it after adding
			// every header component.
			layout.setComponentAlignment((Component) iter.next(), Alignment.BOTTOM_LEFT);
		}
	}
	
	@Override
	public void update(SoapScenario scenario) {
		if (scenario != null) {
			logger.debug(I18nHelper.str("updating.scenario.with.testcase.details"));
			TestCase tc = scenario.getTestCase();
			// When the scenario has no test case, nothing is written back, not even the name.
			if (tc == null) return;
			tc.setName((String) tfName.getValue());
			// The assertions are cleared and then refilled from the layout in display order, so
			// assertions deleted in the view disappear from the model.
			tc.getAssertions().clear();
			Iterator<Component> iter = getAssertsLayout().getComponentIterator(); 
			while (iter.hasNext()) {
				Component component = iter.next();
				// Children that are not assertion components are skipped rather than cast.
				if (component instanceof IAssertComponent) {
					TestAssertion assertion = ((IAssertComponent) component).getAssertion();
					tc.getAssertions().add(assertion);
				}
			}
		}
	}
}
