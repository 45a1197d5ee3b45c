/*
 * Creates a SOAP scenario from a binding-operation node of the WSDL tree. handleAction passes the
 * tree and the selected item id to doCreateScenario, which reads the operation from the node's
 * TYPE property and the project id from the tree's data, then opens a NewScenarioWindow. That
 * window's callbacks check the name for uniqueness and build the scenario. The new scenario is
 * created and saved through the scenario service, added to the project, the project is saved, and
 * the scenario is then added under the node in the tree.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.scenario.CreateSoapScenarioInfo;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.NewScenarioWindow;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTree;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTreeDataSource;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.vaadin.data.Item;

import javax.xml.namespace.QName;

import org.apache.cxf.service.model.BindingOperationInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateScenarioAction extends AbstractScenarioAction {

    public static final String ICON = "/icons/add.png";
    public static final String CAPTION = I18nHelper.str("create.scenario");

    public static final Logger logger = LoggerFactory.getLogger(CreateScenarioAction.class);

    public CreateScenarioAction() {
        super(CAPTION, ICON);
    }

    /**
     * Open the dialog to create a new scenario for the selected binding
     * operation and add the created scenario to the tree.
     *
     * @param container
     *            the tree containing the wsdl.
     * @param itemId
     *            the item id of the selected binding operation node.
     */
    private void doCreateScenario(final Object container, final Object itemId) {

        // The sender must be a WsdlTree, because the cast fails for any other tree type.
        WsdlTree tree = (WsdlTree) container;
        final Item item = tree.getItem(itemId);

        if (item != null) {
            Object opInfo = item.getItemProperty(WsdlTreeDataSource.Prop.TYPE).getValue();

            // Nodes whose TYPE is not a binding operation, such as scenario nodes holding a Long
            // id, are ignored without a message.
            if (opInfo instanceof BindingOperationInfo) {

                final BindingOperationInfo binOpInfo = (BindingOperationInfo) opInfo;
                // The tree's data object carries the owning project id, which the window callbacks
                // below capture.
                final Long projId = (Long) (tree.getData());

                // operation name used for display in title
                final QName opInfoName = binOpInfo.getName();

                // binding name -- used for uniqueness check of the scenario
                final QName binInfoName = binOpInfo.getBinding().getName();

                // The anonymous window closes over binOpInfo, projId, tree and itemId, so each
                // window stays tied to the node it was opened from.
                NewScenarioWindow win = new NewScenarioWindow(I18nHelper.str("create.scenario.for.operation.0", opInfoName.getLocalPart())) {

                    @Override
                    protected void doCreate() {
                        String scName = getScenarioName();
                        Protocol protocol = getProtocol();


                        CreateSoapScenarioInfo info = new CreateSoapScenarioInfo(protocol, scName, binOpInfo);

                        SoapScenario scenario = createScenario(info, projId);

                        // The new scenario is placed under the operation node the action was
                        // invoked on.
                        tree.addScenario(scenario, itemId);
                    }

                    @Override
                    protected boolean isUniqueScenarioName(String scenarioName) {
                        SoapScenarioService scenarioSvc = ConfigUtil.get().getBean(SoapScenarioService.class);
                        // Uniqueness is scoped to the project, binding and operation, so the same
                        // name can exist under a different operation.
                        return scenarioSvc.isUniqueScenarioName(scenarioName, projId, binInfoName, opInfoName);
                    }
                };

                win.setBinOpInfo(binOpInfo);
                win.setProjId(projId);

                // Showing the window creates nothing yet; the scenario is built only when the
                // window calls doCreate.
                ExamineApp.get().getMainWindow().addWindow(win);
            }
        }
    }
    

    /**
     * Create a new scenario
     *
     * @param info
     *            the create scenario info object.
     * @param projId
     *            the soap project id.
     */
    private SoapScenario createScenario(CreateSoapScenarioInfo info, Long projId) {

        logger.debug(I18nHelper.str("creating.soap.scenario.0", info.getScenarioName()));
        SoapScenario scenario = null;

        try {
            SoapScenarioService scenarioSvc = getScenarioService();
            // The service builds the scenario from the protocol, name and operation. The instance
            // returned by saveScenario then replaces it, so the project receives the saved copy.
            scenario = scenarioSvc.createScenario(info);

            if (scenario != null) {
                scenario = getScenarioService().saveScenario(scenario);
                SoapProjectsService projSvc = getSoapProjectService();
                SoapProject project = projSvc.getProject(projId);

                project.addScenario(scenario);
                projSvc.saveProject(project);
                logger.debug(I18nHelper.str("created.scenario.with.name.0.for.project.1", scenario.getName(), scenario.getProject().getProjectDetail().getName()));
            }
        } catch (Exception e) {
            ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("scenario.creation.error"));
            errDlg.setMessage(e.getMessage());
            ExamineApp.get().getMainWindow().addWindow(errDlg);
        }
        return scenario;
    }

    /**
     * Get the corresponding soap scenario manager object.
     *
     * @return the SoapScenarioService instance.
     */
    private SoapScenarioService getScenarioService() {
        return ConfigUtil.get().getBean(SoapScenarioService.class);
    }

    /**
     * Get the appropriate soap projects manager instance.
     *
     * @return the SoapProjectsService instance.
     */
    private SoapProjectsService getSoapProjectService() {
        return ConfigUtil.get().getBean(SoapProjectsService.class);
    }

    @Override
    public void handleAction(Object sender, Object target) {
        // The sender is the tree and the target is the selected node's item id.
        doCreateScenario(sender, target);
    }
}
