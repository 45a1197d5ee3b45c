package com.branevel.examine.ui.projects.soap.scenario.wsdl.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.ui.projects.events.OpenProjectEvent;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTreeDataSource;
import com.vaadin.data.Item;
import com.vaadin.ui.Tree;

import java.util.ArrayList;
import java.util.List;

import org.vaadin.dialogs.ConfirmDialog;

/**
 * Deletes the scenario behind a tree node once the user confirms, first detaching its test case
 * from any test suites that contain it.
 */
public class DeleteScenarioAction extends AbstractScenarioAction {

    public static final String CAPTION = I18nHelper.str("delete");
    public static final String ICON = "/icons/delete-small.gif";
    private static final String NL = "\n";

    public DeleteScenarioAction() {
        super(CAPTION, ICON);
    }



    /**
     * Perform the delete action.
     * @param sender the tree object.
     * @param target the item id of the target node.
     */
    @Override
    public void handleAction(Object sender, Object target) {
        Item item = ((Tree) sender).getItem(target);
        // On scenario nodes TYPE holds the scenario id as a Long. ScenariosActionsHandler offers
        // this action only for such nodes.
        Long scenarioId = (Long) item.getItemProperty(WsdlTreeDataSource.Prop.TYPE).getValue();

        SoapScenario scenario = getScenario(scenarioId);
        // An id that no longer resolves to a scenario does nothing.
        if (scenario != null) {
            doDelete(scenario, (Tree) sender, target);
        }
    }

    /**
     * Perform the delete scenario command.
     *
     * @param scenario the selected scenario.
     * @param tree the tree container.
     * @param itemId the selected item id.
     */
    private void doDelete(final SoapScenario scenario, final Tree tree, final Object itemId) {
        if (scenario != null) {

            // Suites are collected before the dialog opens. The confirm listener acts on this
            // snapshot, not on a fresh lookup.
            final List<TestSuite> suites = getTestSuitesMemberOf(scenario);

            String msg = I18nHelper.str("scenario.delete.confirm.msg", scenario.getName(), getSuitesListName(suites));

            // When the scenario is in some suites, the message lists them; otherwise a plain
            // confirmation is shown. If the user does not confirm, nothing changes.
            if (!suites.isEmpty()) {
                ConfirmDialog.show(ExamineApp.get().getMainWindow(), msg, new ConfirmDialog.Listener() {

                    @Override
                    public void onClose(ConfirmDialog dlg) {
                        if (dlg.isConfirmed()) {
                            // user has confirmed the deletion
                            tree.removeItem(itemId); // remove from the tree

                            // The test case is removed from the suites before the scenario is
                            // deleted, so no suite still references it afterwards.
                            removeTestCaseFromTestSuites(scenario.getTestCase(), suites);

                            deleteScenarioFromProject(scenario);
                        }
                    }
                });
            } else {
                ConfirmDialog.show(ExamineApp.get().getMainWindow(), I18nHelper.str("delete.selected.scenario.0", scenario.getName()), new ConfirmDialog.Listener() {

                    @Override
                    public void onClose(ConfirmDialog dlg) {
                        if (dlg.isConfirmed()) {
                            // user has confirmed the deletion
                            tree.removeItem(itemId); // remove from the tree
                            deleteScenarioFromProject(scenario);
                        }
                    }
                });
            }
        } else {
            logger.error(I18nHelper.str("cannot.delete.null.scenario"));
        }
    }

    /**
     * Delete the scenario from this project, and update the project in the database as well.
     * @param scenario the scenario to delete.
     */
    private void deleteScenarioFromProject(SoapScenario scenario) {
        // The scenario is deleted first. Then it is removed from the project read from the
        // in-memory scenario, and that project is saved.
        getSoapScenarioService().deleteScenario(scenario);
        SoapProject project = scenario.getProject();
        if (project != null) {
            logger.debug(I18nHelper.str("removing.scenario.from.project"), scenario.getName(), project.getProjectDetail().getName());
            project.removeScenario(scenario);

            logger.debug(I18nHelper.str("updating.soap.project.in.db"));
            getSoapProjectsService().saveProject(project);

            ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.deleted.scenario.0", scenario.getName()));

            // reopen the project
            ExamineApp.get().getEventRouter().fire(new OpenProjectEvent(project));

        } else {
            // Without a project the scenario is still deleted through the service, but no tray
            // message is shown and no project is reopened.
            logger.warn(I18nHelper.str("project.is.already.set.to.null.for.soap.scenario.0", scenario.getName()));
        }
    }

    /**
     * Remove the test case from all of the provided test suites.
     *
     * @param testCase the test case.
     * @param suites the list of test suites.
     */
    private void removeTestCaseFromTestSuites(TestCase testCase, List<TestSuite> suites) {
        TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
        tsMgr.removeTestCaseFromTestSuite(testCase, suites);
    }

    /**
     * Get the list of suite names.
     *
     * @param suites the list of test suites.
     * @return the string representation of the suite names.
     */
    private String getSuitesListName(List<TestSuite> suites) {
        // The leading newline puts the names on lines below the message text. For suites A and B
        // this gives "\nA\nB\n"; with no suites it gives "\n".
        StringBuilder sb = new StringBuilder(NL);
        for (TestSuite suite : suites) {
            sb.append(suite.getName()).append(NL);
        }
        return sb.toString();
    }

    /**
     * Get the current list of test suites that this scenario is part of. If the user decides to delete the scenario we need to remove
     * it from any suites that it is assigned to.
     *
     * @param scenario
     *            the current scenario.
     * @return the list of test suites that the scenario belongs to.
     */
    private List<TestSuite> getTestSuitesMemberOf(SoapScenario scenario) {

        List<TestSuite> suites = new ArrayList<TestSuite>();

        // is the scenario part of any test suite? If so, we need to remove it from the suite(s).
        SoapProject project = scenario.getProject();

        if (project != null) {
            // Only suites owned by the project's owner are searched.
            String user = project.getProjectDetail().getOwner();
            TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);

            List<TestSuite> suiteList = tsMgr.getTestSuitesForUser(user);

            if ((suiteList != null) && !suiteList.isEmpty()) {
                for (TestSuite suite : suiteList) {
                    // Membership is tested with contains on the suite's test cases, so it depends
                    // on how a scenario compares equal to them.
                    if (suite.getTestCases().contains(scenario)) {
                        suites.add(suite);
                    }
                }
            }
        }
        return suites;
    }
}
