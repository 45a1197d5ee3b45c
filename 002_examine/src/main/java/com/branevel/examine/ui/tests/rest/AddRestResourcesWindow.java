/*
 * Modal dialog that lets the user select REST projects and resources in a ResourcesListTree and
 * turns the choice into test cases. OK fires a TestCasesSelectedEvent through the application's
 * event router and then closes; Cancel only closes, firing nothing.
 */
package com.branevel.examine.ui.tests.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.ui.tests.events.TestCasesSelectedEvent;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Panel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Used to create/add REST-based service test cases to a test suite.
 */
public class AddRestResourcesWindow extends BaseDialog
{
	/**
	 * Looked up once, when the class is initialised, and shared by every window.
	 */
	public static final String TITLE = I18nHelper.str( "add.rest.resources.to.test.suite" );

	ResourcesListTree resourcesTree;

	public AddRestResourcesWindow()
	{
		super( TITLE );

		setWidth( "450px" );
		setHeight( "375px" );

		setupTree();
		setupButtons();

		center();
		focus();
		setModal( true );
	}

	private void setupTree()
	{
		Panel container = new Panel( I18nHelper.str( "available.projects.and.resources" ) );
		container.setStyleName( "light" );
		container.setHeight( "250px" );
		resourcesTree = new ResourcesListTree();
		container.addComponent( resourcesTree );

		addComponent( container );
	}

	/**
	 * Sets up the Ok and Cancel buttons.
	 */
	private void setupButtons()
	{
		OkCancelButtons hlBtns = new OkCancelButtons()
		{
			@Override
			protected void ok()
			{
				// Firing happens first, so handlers run before the dialog is closed.
				fireTestCasesSelectedEvent();
				AddRestResourcesWindow.this.close();
			}

			@Override
			protected void cancel()
			{
				AddRestResourcesWindow.this.close();
			}
		};
		addComponent( hlBtns );
	}

	/**
	 * Fires the {@link TestCasesSelectedEvent} event.
	 */
	private void fireTestCasesSelectedEvent()
	{
		TestCasesSelectedEvent evt = new TestCasesSelectedEvent();
		// The tree already expands selected projects and resources into every resource beneath
		// them, in a set without duplicates and in no fixed order, so each resource here yields
		// exactly one test case.
		Collection<RestResource> selectedResources = resourcesTree.getSelectedResources();
		List<TestCase> testCases = new ArrayList<TestCase>();
		for ( RestResource resource : selectedResources )
			testCases.add( resource.getTestCase() );
		evt.setTestCases( testCases );
		ExamineApp.get().getEventRouter().fire( evt );
	}
}
