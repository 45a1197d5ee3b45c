/*
 * Shows a suite's test cases as a row of add and delete links above a table that fills the rest of
 * the tab. loadData records the current suite id and reloads the table. The add link uses that id
 * to choose a SOAP or REST window for picking test cases. The picked cases come back as a
 * TestCasesSelectedEvent, which reaches this tab because the constructor registers it with the
 * application's event router. Delete is handed straight to the table, which asks for confirmation
 * and removes the selected rows.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteType;
import com.branevel.examine.ui.tests.events.TestCasesSelectedEvent;
import com.branevel.examine.ui.tests.rest.AddRestResourcesWindow;
import com.branevel.examine.ui.tests.soap.AddScenariosWindow;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * This is the tab that is shown when viewing a test suite. It simply lists the
 * test cases associated with the test suite. Test cases can be added and deleted.
 *
 */
public class TestCasesTab extends VerticalLayout {

    TestsTabHeader detailHeader;
    TestCasesTable testCasesTable;
    /**
     * This is set only by loadData. The header's add link reads it, so a suite has to be loaded
     * before add is used.
     */
    Long currentTestSuiteId;

    public TestCasesTab() {
        setSizeFull();
        setSpacing(true);
        setMargin(true, false, false, false);

        setupHeader();
        // getTestCasesTable creates the table on first call and returns the same instance
        // afterwards, so both calls here refer to one table.
        addComponent(getTestCasesTable());
        setExpandRatio(getTestCasesTable(), 1f);

        // Registration makes the event router call handleScenariosSelected for each
        // TestCasesSelectedEvent.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void setupHeader() {
        detailHeader = new TestsTabHeader();
        addComponent(detailHeader);
    }

    public TestCasesTable getTestCasesTable() {
        if(testCasesTable == null) {
            testCasesTable = new TestCasesTable();
        }
        return testCasesTable;
    }

    @EventSubscriber(TestCasesSelectedEvent.class)
    public void handleScenariosSelected(TestCasesSelectedEvent evt) {
        // The table attaches each case to the suite it last loaded, then adds a row for it.
        getTestCasesTable().addTestCases(evt.getTestCases());
    }

    public void loadData(Long suiteId) {
        currentTestSuiteId = suiteId;
        getTestCasesTable().loadData(suiteId);
    }

    /**
     * This is an inner (non-static) class so its links can read the enclosing tab's
     * currentTestSuiteId and table.
     */
    class TestsTabHeader extends VerticalLayout {

        public static final String ICON_ADD = "/icons/add.gif";
        public static final String ICON_DELETE = "/icons/delete-small.gif";

        TestsTabHeader() {
            setupButtons();
        }

        private void setupButtons() {
            HorizontalLayout hlBtns = new HorizontalLayout();
            hlBtns.setSpacing(true);

            LinkButton btnAdd = new LinkButton(I18nHelper.str("add.testcase"), ICON_ADD,
                    new Button.ClickListener() {

                        @Override
                        public void buttonClick(Button.ClickEvent event) {
                            showTestCasesDialog();
                        }
                    });
            LinkButton btnDel = new LinkButton(I18nHelper.str("delete"), ICON_DELETE,
                    new Button.ClickListener() {

                        @Override
                        public void buttonClick(Button.ClickEvent event) {
                            getTestCasesTable().deleteSelectedTestCases();
                        }
                    });

            hlBtns.addComponent(btnAdd);
            hlBtns.addComponent(btnDel);
            addComponent(hlBtns);
        }

        /**
         *  Decide what type of testsuite is being displayed, and then display a corresponding
         *  dialog so that appropriate testcases can be added.
         */
        private void showTestCasesDialog() {
            TestSuite suite = TestSuiteUtil.getSuiteForId(currentTestSuiteId);
            // The suite is looked up fresh on each click, and its type chooses the window. The
            // result is used directly, so the id must name a stored suite.
            TestSuiteType type = suite.getType();
            switch(type) {
                case SOAP:
                    ExamineApp.get().getMainWindow().addWindow(new AddScenariosWindow());
                    break;
                case REST:
                    ExamineApp.get().getMainWindow().addWindow(new AddRestResourcesWindow());
                    break;
                default:
                    // other suite types have no dialog for adding test cases.
                    break;
            }
        }
    }
}
