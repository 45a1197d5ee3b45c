/*
 * Lists a suite's test cases in a multi-select table with columns for name, project name and
 * assertion count. Each row's item id is the TestCase object itself. loadData fixes the suite id
 * and refills the rows from the stored suite. addTestCase and deleteTestCases first change the
 * suite through the test suite manager, then mirror that change in the rows. Deletion goes through
 * a confirm dialog, and the selected item ids, which are TestCase objects, are passed to the
 * manager.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.ui.utils.dialogs.ConfirmDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The table to list the test cases when looking at test suite detail.
 *
 */
public class TestCasesTable extends Table {

    public static final String COL_NAME = I18nHelper.str("name");
    public static final String COL_PROJ = I18nHelper.str("project1");
    public static final String COL_ASSERTS = I18nHelper.str("no.of.assertions");
    public static final Logger logger = LoggerFactory.getLogger(TestCasesTable.class);
    public static final String CONFIRM_MSG = I18nHelper.str("delete.the.selected.testcases");

    /**
     * This is the suite that every add and delete applies to. It is null until loadData has run.
     */
    private Long currentTestSuiteId;

    public TestCasesTable() {
        setSelectable(true);
        setMultiSelect(true);
        setSizeFull();
        setStyleName("borderless");

        addContainerProperty(COL_NAME, String.class, "");
        addContainerProperty(COL_PROJ, String.class, "");
        addContainerProperty(COL_ASSERTS, Integer.class, 0);

        setColumnHeaders(new String[]{COL_NAME, COL_PROJ, COL_ASSERTS});
        // Immediate mode sends selection changes to the server as they happen, so getValue holds
        // the current selection when delete is clicked.
        setImmediate(true);
    }

    public void addTestCases(Collection<TestCase> testCases) {
        if (testCases != null) {
            for (TestCase testCase : testCases) {
                addTestCase(testCase);
            }
        }
    }

    public void addTestCase(TestCase testCase) {
        if (testCase != null) {
            // The manager is updated before the row is added. An exception from the manager
            // therefore leaves the table unchanged.
            TestSuiteUtil.getTestSuiteManager().addTestCase(currentTestSuiteId, testCase);
            logger.debug(I18nHelper.str("added.test.case.0.to.testsuite.1", testCase.getName(), currentTestSuiteId));
            addToTable(testCase);
        }
    }

    public void deleteSelectedTestCases() {
        if (isAnyTestCasesSelected()) {
            final ConfirmDialog dlg = new ConfirmDialog(CONFIRM_MSG);
            dlg.addConfirmButtonListener(new Button.ClickListener() {

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // The selection is read when Confirm is pressed, not when the dialog opened,
                    // so changes made in between count. In multi-select mode the value is a
                    // collection of item ids.
                    Object o = getValue();
                    if (o != null && o instanceof Collection) {
                        deleteTestCases((Collection) o);
                    }
                    dlg.closeDialog();
                }
            });
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }

    private boolean isAnyTestCasesSelected() {
        Object o = getValue();
        // In multi-select mode an empty selection is an empty collection rather than null, so the
        // size check is what blocks an empty delete.
        return o != null && o instanceof Collection && ((Collection) o).size() > 0;
    }

    private void deleteTestCases(Collection selectedItems) {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            logger.debug(I18nHelper.str("deleting.test.cases.from.test.suite.id"),
                    selectedItems.size(), currentTestSuiteId);
            TestSuiteUtil.getTestSuiteManager().removeTestCases(currentTestSuiteId, selectedItems);
            for (Object itemId : selectedItems) {
                // The item ids are the TestCase objects, so these are the same values just passed
                // to removeTestCases.
                removeItem(itemId);
            }
        }
    }

    public void loadData(Long suiteId) {
        currentTestSuiteId = suiteId;
        TestSuite suite = TestSuiteUtil.getSuiteForId(suiteId);
        if (suite != null) {
            // Rows are cleared only when the suite is found. For an unknown id the old rows stay,
            // although currentTestSuiteId has already changed.
            removeAllItems();
            Set<TestCase> testCases = suite.getTestCases();
            if (testCases != null && testCases.size() > 0) {
                for(TestCase tc : testCases) {
                    addToTable(tc);
                }
            }
        }
    }

    private void addToTable(TestCase testCase) {
        // The project name is reached through the project and its detail, so both must be present
        // on every test case shown.
        String projName = testCase.getProject().getProjectDetail().getName();
        String tcName = testCase.getName();
        Set<TestAssertion> asserts = testCase.getAssertions();
        // A null assertion set counts as 0. For example, three assertions show 3 and null shows 0.
        Integer numAsserts = 0;
        if (asserts != null) {
            numAsserts = asserts.size();
        }
        logger.trace(I18nHelper.str("adding.testcase.row.0.proj.name.1.no.of.assertions.2", tcName, projName,
                numAsserts));
        // The cell order matches the container properties added in the constructor, and the
        // TestCase is used as the item id.
        addItem(new Object[]{tcName, projName, numAsserts}, testCase);
    }
}
