/*
 * Vertical editor for a REST resource's test case, showing a name field, an add-to-suite link, an
 * assertion menu and a list of assertion components. display copies a resource's test case into
 * these widgets. update writes the name and the current components' assertions back into the
 * resource's test case, replacing the assertions it had before. The view subscribes itself on the
 * application event router at construction. Clicking the add-to-suite link sets
 * suiteSelectionPending and opens AvailableRestTestSuitesDialog, and the TestSuiteSelectedEvent
 * that dialog fires makes this view add its current test case to the chosen suite and save the
 * suite. Menu entries append blank assertion components, and the delete entry removes the ones
 * marked selected.
 */
package com.branevel.examine.ui.projects.rest.config.test;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.test.RestTestCase;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.ui.projects.rest.IResourceDisplayer;
import com.branevel.examine.ui.projects.rest.IResourceUpdater;
import com.branevel.examine.ui.projects.soap.scenario.testcase.events.TestSuiteSelectedEvent;
import com.branevel.examine.ui.tests.asserts.AssertComponentFactory;
import com.branevel.examine.ui.tests.asserts.AssertComponentLayout;
import com.branevel.examine.ui.tests.asserts.AssertHttpCodeComponent;
import com.branevel.examine.ui.tests.asserts.AssertHttpHeaderComponent;
import com.branevel.examine.ui.tests.asserts.AssertResponseContainsComponent;
import com.branevel.examine.ui.tests.asserts.AssertResponseTimeComponent;
import com.branevel.examine.ui.tests.asserts.AssertXPathComponent;
import com.branevel.examine.ui.tests.asserts.IAssertComponent;
import com.branevel.examine.ui.tests.asserts.schema.AssertSchemaComponent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseView extends VerticalLayout implements IResourceDisplayer, IResourceUpdater {

	public final static String ICON_ADD = "/icons/add.gif";
	public final static String ICON_DELETE = "/icons/delete.gif";
	
	private TextField tfName;
	private Button btnAddtoSuite;
	private VerticalLayout assertsLayout;
	private MenuBar menu;
	private HorizontalLayout suiteInfoLayout;
	
	private final String STYLE_LABEL_ASSERTIONS = "testcase-label-assertions";
	private final String STYLE_HEADER = "testcase-header";
	private final String STYLE_ASSERTS = "testcase-asserts";
	
	/**
	 * Resolved per instance at construction and used only as captions of the add-assertion
	 * submenu.
	 */
	private final String ASSERT_RESPONSE_CODE = I18nHelper.str("assert.http.response.code");
	private final String ASSERT_HEADER = I18nHelper.str("assert.http.header");
	private final String ASSERT_RESPONSE_TIME = I18nHelper.str("assert.http.response.time");
	private final String ASSERT_RESPONSE_CONTAINS = I18nHelper.str("assert.response.contains");
	private final String ASSERT_XPATH_RESULT = I18nHelper.str("assert.xpath.result");
	private final String ASSERT_SCHEMA = I18nHelper.str("assert.xml.schema");
	
    public static final Logger logger = LoggerFactory.getLogger(TestCaseView.class);

	/**
	 * The last non-null test case passed to display. This exact object is what
	 * handleTestSuiteSelected adds to a suite, and it stays null until display is first called.
	 */
	private TestCase testCase;
	
	/**
	 * True from the moment the add-to-suite link is clicked until a selection event is handled. If
	 * the dialog is closed without a choice, it stays true, so the next selection from any dialog
	 * adds this view's test case.
	 */
	private boolean suiteSelectionPending;
	
	/**
	 * Default constructor
	 */
	public TestCaseView() {
		init();
	}
	
	/**
	 * Common initializations
	 */
	protected void init() {
		initUI();
		
		// register with the event bus
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}

	/**
	 * Initializes the UI
	 */
	private void initUI() {
		
		/*
		 *  Root layout
		 */
		setSpacing(true);

		/*
		 * Header
		 */
		AbstractOrderedLayout header = buildHeader();
		addComponent(header);

		/*
		 * Assertions label
		 */
		Label lblAssertions = new Label(I18nHelper.str("test.assertions"));
		lblAssertions.setStyleName(TestCaseView.this.STYLE_LABEL_ASSERTIONS);
		addComponent(lblAssertions);

		/*
		 * Assertions menu
		 */
		addComponent(getMenu());

		/*
		 * Assertions layout
		 */
		addComponent(getAssertsLayout());
		// A ratio of 1 on the only expanding child gives the assertions list all the spare height,
		// while the header, label and menu keep their natural size.
		setExpandRatio(getAssertsLayout(), 1.0f);
	}
	
	 /**
	 * Handles events triggered by {@link TestSuiteSelectedEvent}
	 * @param evt
	 */
	@EventSubscriber(TestSuiteSelectedEvent.class)
	public void handleTestSuiteSelected(TestSuiteSelectedEvent evt) {
		// A view of a closed project is detached but may still be subscribed: it adds nothing.
		if (getApplication() == null) return;

		// With nothing displayed yet, the event is ignored and the pending flag is left set.
		if (testCase == null) return;
		// Only the view whose dialog was opened adds its test case.
		if (!suiteSelectionPending) return;
		// Cleared before the suite is touched, so a later selection event does not add the same
		// test case a second time.
		suiteSelectionPending = false;
		// The event must carry a suite: getName is called on it directly.
		TestSuite suite = evt.getSuite();
		String suiteName = suite.getName();

		suite.addTestCase(testCase);
		logger.debug(I18nHelper.str("added.test.case.0.to.testsuite.11", testCase.getName(), suiteName));
		
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		// Saved after addTestCase, so the stored suite includes the new test case.
		tsMgr.saveTestSuite(suite);
				
		ExamineApp.get().showTrayMessage(I18nHelper.str("added.test.case.0.to.test.suite.1", testCase.getName(), suiteName));
	}
	
	/**
	 * Displays the contents of a {@link TestCase}
	 * @param testCase {@link TestCase} to display
	 */
	private void display(TestCase testCase) {
				
		// A null test case leaves both the widgets and the stored testCase showing the previous
		// content.
		if (testCase != null) {
			this.testCase = testCase;
			
			tfName.setValue(testCase.getName());
			Set<TestAssertion> asserts = testCase.getAssertions();
			VerticalLayout vl = getAssertsLayout();
			// Cleared first so components from the previously displayed test case do not pile up.
			vl.removeAllComponents();
			
			for (TestAssertion assertion : asserts) {
				IAssertComponent component = AssertComponentFactory.getComponent(assertion);
				// Assertions for which the factory has no component are not shown. Because update
				// rebuilds the assertion set only from shown components, such assertions are
				// dropped on the next update.
				if (component != null) {
					component.configure(assertion);
					((AssertComponentLayout) component).updateStatus(assertion);
					vl.addComponent(component);
				}
			}
		}
	}
	
	/**
	 * Gets the menu bar for the view
	 * @return {@link MenuBar} 
	 */
	private MenuBar getMenu() {
		/*
		 * Assertions menu
		 */
		if (menu == null) {
			menu = new MenuBar();
			
			MenuBar.MenuItem mnuAdd = menu.addItem(I18nHelper.str("add"), ResourceUtils.getIcon(ICON_ADD), null);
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
	
	/**
	 * Deletes all the selected assertions
	 */
	private void deleteSelectedAssertions() {

		VerticalLayout layout = getAssertsLayout();
		// Removes children through the layout's own iterator and casts each one to
		// IAssertComponent, so every child of the list must implement it.
		for (Iterator assertIters = layout.getComponentIterator(); assertIters.hasNext();) {
			IAssertComponent assertComponent = (IAssertComponent) assertIters.next();
			if (assertComponent.isSelected()) {
				assertIters.remove();
			}			
		}
		// Asks for a redraw so the client drops the components removed through the iterator.
		layout.requestRepaint();
	}
	
	/**
	 * Gets the layout for the assertions
	 * @return {@link VerticalLayout}
	 */
	private VerticalLayout getAssertsLayout() {
		
		// Created lazily, and initUI relies on getting the same instance twice so that the expand
		// ratio applies to the component it just added.
		if (assertsLayout == null) {
			assertsLayout = new VerticalLayout();
			assertsLayout.setSpacing(true);
			assertsLayout.setStyleName(STYLE_ASSERTS);
		}
		return assertsLayout;
	}
	
	/**
	 * Builds the header for the view
	 * @return
	 */
	private AbstractOrderedLayout buildHeader() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setStyleName(STYLE_HEADER);
		hl.setSpacing(true);
		hl.setWidth("100%");
		
		// Name
		Label lblName = new Label(I18nHelper.str("test.name"));
		lblName.setSizeUndefined();
		tfName = new TextField();
		tfName.setWidth("125px");
		hl.addComponent(lblName);
		hl.addComponent(tfName);
		
		AbstractOrderedLayout suiteInfo = getSuiteInfoLayout();
		// This local variable shadows the field; the field itself is filled inside
		// getAddToSuiteButton.
		Button btnAddtoSuite = getAddToSuiteButton();		
		suiteInfo.addComponent(btnAddtoSuite);

		hl.addComponent(suiteInfo);
		// Gives the suite-info block most of the spare width, pushing it to take up the row after
		// the name label and field.
		hl.setExpandRatio(suiteInfo, 0.9f);
		
		// Runs after all children are added because it aligns only the layout's current direct
		// children, not the button inside suiteInfo.
		alignComponentsBottomLeft(hl);
		
		return hl;
	}
	
	/**
	 * Gets the button for adding the test case to a suite
	 * @return 
	 */
	private Button getAddToSuiteButton() {
		if (btnAddtoSuite == null) { 
			btnAddtoSuite = new LinkButton(I18nHelper.str("add.to.suite"), "/icons/add.gif", new Button.ClickListener() {
				
				public void buttonClick(Button.ClickEvent event) {
					displayAvailableTestSuites();							
				}
			});
		}
		return btnAddtoSuite;
	}

	/**
	 * Dialog for selecting a test suite
	 */
	private void displayAvailableTestSuites() {
		// Set before the dialog opens so that this view, and not other subscribed views, reacts to
		// the resulting selection event.
		suiteSelectionPending = true;
		AvailableRestTestSuitesDialog dlg = new AvailableRestTestSuitesDialog();
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	
	/**
	 * Gets the layout for the currently selected suite
	 * @return
	 */
	private AbstractOrderedLayout getSuiteInfoLayout() {
		
		if (suiteInfoLayout == null) {
			suiteInfoLayout = new HorizontalLayout();
			suiteInfoLayout.setSpacing(true);
		}
		return suiteInfoLayout;
	}
	
	/**
	 * Aligns the components within the layout to the bottom left
	 * @param layout
	 */
	private void alignComponentsBottomLeft(AbstractOrderedLayout layout) {
		for (Iterator iter = layout.getComponentIterator(); iter.hasNext(); ) {
			layout.setComponentAlignment((Component) iter.next(), Alignment.BOTTOM_LEFT);
		}				
	}
	
	/** (non-Javadoc)
	 * @see com.branevel.examine.ui.projects.rest.IResourceUpdater#update(com.branevel.examine.domain.rest.RestResource)
	 */
	@Override
	public void update(RestResource resource) {
		RestTestCase testCase = resource.getTestCase();
		
		testCase.setName((String) tfName.getValue());
		// Clearing and re-adding makes the assertion set match exactly the assert components now
		// in the list. Anything deleted from the view disappears from the test case, and children
		// that are not IAssertComponent are skipped.
		testCase.getAssertions().clear(); 
		
		// refresh assertions
		for (Iterator<Component> iter = getAssertsLayout().getComponentIterator(); iter.hasNext(); ) {
			Component component = iter.next();
			if (component instanceof IAssertComponent) {
				
				TestAssertion assertion = ((IAssertComponent) component).getAssertion();
				testCase.getAssertions().add(assertion);				
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.branevel.examine.ui.projects.rest.IResourceDisplayer#display(com.branevel.examine.domain.rest.RestResource)
	 */
	@Override
	public void display(RestResource resource) {
		// Delegates to the private overload, so a resource without a test case leaves the view
		// unchanged.
		display(resource.getTestCase());
	}
}
