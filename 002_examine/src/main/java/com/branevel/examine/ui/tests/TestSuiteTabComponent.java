/*
 * Splits the test suites tab horizontally, with the suite list on the left and, on the right,
 * either a prompt label or the detail view of one suite. Obtain instances through get(), which
 * runs initUI to lay out the split and subscribe this component to the application event router.
 * When a TestSuiteDisplayEvent arrives, the handler swaps the right-hand side. A suite id shows
 * the detail component and has it display that suite, while a null id brings back the prompt.
 * loadData forwards to the list view, whose table selection fires those events.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tests.events.TestSuiteDisplayEvent;
import com.vaadin.ui.Label;
import com.vaadin.ui.SplitPanel;
import com.vaadin.ui.VerticalLayout;

public class TestSuiteTabComponent extends VerticalLayout
{
    /**
     * CSS style name applied to the prompt label.
     */
    private static final String STYLE_TESTSUITE_EMPTY_MESSAGE = "testsuite-empty-message";

    /**
     * Listing of all test suites for the current user
     */
    TestSuiteListView listView;

    /**
     * Contents of the selected test suite
     */
    TestSuiteDetailComponent detailComp;

    /**
     * Assigned in initUI before the component subscribes to events, so the event handler finds it
     * already set.
     */
    SplitPanel splitPanel;

    /**
     * The constructor builds nothing, so get() runs initUI on the new instance to create the
     * layout and register the subscription.
     */
    public static TestSuiteTabComponent get()
    {
        TestSuiteTabComponent comp = new TestSuiteTabComponent();
        comp.initUI();
        return comp;
    }


    public void loadData()
    {
        getListView().loadData();
    }


    protected void initUI() {
        setSizeFull();

        splitPanel = new SplitPanel( SplitPanel.ORIENTATION_HORIZONTAL );
        splitPanel.setStyleName( "small" );
        splitPanel.setFirstComponent( getListView() );
        splitPanel.setSecondComponent( getNoTestSuitesAvailableLabel() );
        // Gives the list 20 percent of the width and leaves the rest for the detail side.
        splitPanel.setSplitPosition( 20 );
        addComponent( splitPanel );

        registerListeners();
    }

    private void registerListeners()
    {
        // Subscribes this object to the router, so the @EventSubscriber method below receives
        // TestSuiteDisplayEvent.
        ExamineApp.get().getEventRouter().addSubscriber( this );
    }

    @EventSubscriber(TestSuiteDisplayEvent.class)
    public void handleOpenTestSuite( TestSuiteDisplayEvent evt )
    {
        // A null event is ignored, and a null suite id means no suite is selected, for example
        // after the only suite was deleted.
        if ( evt != null )
        {
            Long suiteId = evt.getSuiteId();
            if ( suiteId != null )
            {
                // The same detail component is reused for every suite and simply told which id to
                // display.
                TestSuiteDetailComponent detailComp = getSuiteDetailComponent();
                splitPanel.setSecondComponent( detailComp );
                detailComp.displayTestSuite( suiteId );
            }
            else
            {
                splitPanel.setSecondComponent( getNoTestSuitesAvailableLabel() );
            }
        }
    }


    public TestSuiteDetailComponent getSuiteDetailComponent()
    {
        if ( detailComp == null )
        {
            detailComp = new TestSuiteDetailComponent();
        }
        return detailComp;
    }


    /**
     * Builds a fresh label on each call, so the prompt is recreated whenever the selection becomes
     * empty.
     */
    private Label getNoTestSuitesAvailableLabel()
    {
        Label lblEmpty = new Label( I18nHelper.str( "please.select.a.test.suite.to.view.its.details" ) );
        lblEmpty.setStyleName( STYLE_TESTSUITE_EMPTY_MESSAGE );
        return lblEmpty;
    }


    public TestSuiteListView getListView()
    {
        // Created once on first access and shared afterwards.
        if ( listView == null )
            listView = new TestSuiteListView();
        return listView;
    }
}
