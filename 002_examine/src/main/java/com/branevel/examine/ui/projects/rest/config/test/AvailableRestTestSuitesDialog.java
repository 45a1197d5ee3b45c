/*
 * Modal window that lets the current user either pick one of their REST test suites or create a
 * new REST suite by name, and announces the result as a TestSuiteSelectedEvent on the
 * application's event router. The constructor builds the widgets first and only then fills the
 * select, because loadData adds items to selSuites, which initUI creates. Choosing an existing
 * name looks the suite up again through the TestSuiteManager bean, fires the event and closes the
 * window. The popup's OK button instead creates a REST suite, fires the event for it, and closes
 * both the window and the popup.
 */
package com.branevel.examine.ui.projects.rest.config.test;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.exceptions.DuplicateTestSuiteException;
import com.branevel.examine.domain.i18n.I18nHelper;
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

public class AvailableRestTestSuitesDialog extends Window {

	public static final String TITLE = I18nHelper.str("available.rest.test.suites");
	
	/**
	 * Holds suite names as item ids rather than TestSuite objects, so a selection has to be
	 * resolved back to a suite by name in selectTestSuite.
	 */
	Select selSuites;
	/**
	 * Assigned only when getPopupComponent builds the popup, so it is null until the popup has
	 * been opened once, and OkListener reads the field created by the latest opening.
	 */
	TextField tfName;
	
	public static final Logger logger = LoggerFactory.getLogger(AvailableRestTestSuitesDialog.class);
	
	/**
	 * Default constructor
	 */
	public AvailableRestTestSuitesDialog() {
		super(TITLE);
		initUI();
		setWidth("400px");
		setModal(true);
		center();	

		loadData();
	}
	
	/**
	 * Loads the data for the window
	 */
	private void loadData() {

		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		// Without a manager bean the select simply stays empty and no error is shown.
		if (tsMgr != null) {
			
			List<TestSuite> suites = tsMgr.getTestSuitesForUser(ExamineApp.get().getCurrentUser());
			if (suites != null) {
				for (TestSuite ts : suites) {
					
					// Suites of any other type are left out of the list.
					if (ts.getType() == TestSuiteType.REST) {
						(selSuites).addItem(ts.getName());
					}
				}
			}
		}
	}
	
	/**
	 * Initializes the ui
	 */
	private void initUI () {

        /*
         * Header
         */
		Label lblTitle = new Label(I18nHelper.str("h4.select.an.existing.testsuite.or.create.a.new.testsuite.h4"), Label.CONTENT_XHTML);
        addComponent(lblTitle);
        
        /*
         * Available suites
         */
        HorizontalLayout hlSuites = new HorizontalLayout();
        hlSuites.setSpacing(true);
        hlSuites.addComponent(new Label(I18nHelper.str("existing.test.suites")));
        selSuites = new Select();
        // Because the select is immediate, picking a name reaches the server at once, and this
        // listener then fires the selection and closes the window with no extra confirm step.
        selSuites.addListener(new Property.ValueChangeListener() {
        	
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				
				String name = (String) selSuites.getValue();
				logger.debug(I18nHelper.str("selected.testsuite.with.name.0", name));
				selectTestSuite(name);
				close();
			}
		});
        selSuites.setImmediate(true);
        hlSuites.addComponent(selSuites);        
        addComponent(hlSuites);
        
        /* 
         * Add new test suite
         */
        HorizontalLayout hlAdd = new HorizontalLayout();
        PopupContent content = new PopupContent();
        PopupView popupView = new PopupView(content);
        // Keeps the popup open while the pointer leaves it, so the user can type a name and reach
        // the OK button.
        popupView.setHideOnMouseOut(false);		
        // The listener is registered once on the single btnOk instance, which every rebuilt popup
        // reuses. It gets the PopupView so it can hide the popup after success.
        content.btnOk.addListener(new OkListener(popupView));
        hlAdd.addComponent(popupView);
        addComponent(hlAdd);
	}
	
	private class PopupContent implements PopupView.Content {
		
		Button btnOk;
		
		public PopupContent() {
			btnOk = new Button(I18nHelper.str("ok"));
		}
		
		public String getMinimizedValueAsHTML() {
            return I18nHelper.str("create.new.testsuite");
        }

        /**
         * Called each time the popup opens, so every opening gets a fresh, empty name field that
         * takes focus.
         */
        public Component getPopupComponent() {
        	
        	HorizontalLayout hl = new HorizontalLayout();
    		hl.setSpacing(true);
    		hl.setMargin(true);
    		hl.addComponent(new Label(I18nHelper.str("test.suite.name")));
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
	
	private class OkListener implements Button.ClickListener {

		PopupView view;
		
		public OkListener(PopupView popupView) {
			view = popupView;
		}
		
		public void buttonClick(Button.ClickEvent event) {

			String suiteName = (String) tfName.getValue();
			// isNotEmpty rejects null and "" but accepts a name made only of spaces, such as " ".
			if (StringUtils.isNotEmpty(suiteName)) {
									
				tfName.setComponentError(null);

				TestSuite suite = createTestSuite(suiteName);
				// A null suite means there was no manager bean or the name already existed. In
				// that case the window and popup stay open so the user can try another name.
				if (suite != null) {
					
					fireTestSuiteSelectedEvent(suite);
					close();
					view.setPopupVisible(false);
				}

			} else {
				tfName.setComponentError(new UserError(I18nHelper.str("test.suite.name.is.required")));
				tfName.focus();
			}
		}
	}

	/**
	 * Makes the test suite with the given name the 
	 * currently selected test suite for the user
	 * @param name
	 */
	private void selectTestSuite(String name) {
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		if (tsMgr != null) {
			
			TestSuite testSuite = tsMgr.getTestSuite(name);
			fireTestSuiteSelectedEvent(testSuite);
		}
	}

	/**
	 * Triggers a {@link TestSuiteSelectedEvent} with the given
	 * {@link TestSuite}
	 * @param suite {@link TestSuite}
	 */
	private void fireTestSuiteSelectedEvent(TestSuite suite) {
		TestSuiteSelectedEvent evt = new TestSuiteSelectedEvent();
		evt.setSuite(suite);
		// Delivered to every subscriber of TestSuiteSelectedEvent, such as the handler in
		// TestCaseView.
		ExamineApp.get().getEventRouter().fire(evt);
	}
	
	/**
	 * Creates a new test suite with the given name
	 * @param suiteName
	 */
	private TestSuite createTestSuite(String suiteName) {

		TestSuite suite = null;
		TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
		if (tsMgr != null) {
			
			try {
				// On a duplicate name the exception message is shown to the user and suite stays
				// null, so null is returned.
				suite = tsMgr.createTestSuite(suiteName, TestSuiteType.REST);
				logger.debug(I18nHelper.str("created.new.testsuite.with.name.0.and.id.1", suite.getName(), suite.getId()));
				
			} catch (DuplicateTestSuiteException e) {
				ExamineApp.get().showError(e.getMessage());
			}
		}
		return suite;
	}
}
