/*
 * Renames a scenario from its tree node through an input dialog prefilled with the current name.
 * On OK, a non-empty entry is set on the scenario loaded by the node's id, saved through the
 * scenario service, and copied into the node's NAME property so the tree shows it. An empty entry
 * keeps the dialog open and shows a notification, while Cancel just closes the dialog.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.wsdl.WsdlTreeDataSource;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.data.Item;
import com.vaadin.ui.Button;
import com.vaadin.ui.Tree;

import org.apache.commons.lang.StringUtils;

public class RenameScenarioAction extends AbstractScenarioAction {

    private static final String CAPTION = I18nHelper.str("rename");
    public static final String ICON = "/icons/rename.gif";

    public RenameScenarioAction() {
        super(CAPTION, ICON);
    }

    @Override
    public void handleAction(Object sender, Object target) {
        doRename((Tree) sender, target);
    }

    private void doRename(final Tree tree, final Object itemId) {

        final Item item = tree.getItem(itemId);
        // The prefilled name comes from the tree node's label, not from the stored scenario.
        String name = (String) item.getItemProperty(WsdlTreeDataSource.Prop.NAME).getValue();

        final InputDialog win = new InputDialog(I18nHelper.str("rename.scenario"));
        win.getOkButton().addListener(new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                String newVal = (String) win.getTextField().getValue();
                // isNotEmpty rejects null and "" but accepts whitespace-only input such as " ".
                if (StringUtils.isNotEmpty(newVal)) {
                    // scenario id
                    Long scenarioId = (Long) item.getItemProperty(WsdlTreeDataSource.Prop.TYPE).getValue();
                    SoapScenario scenario = getScenario(scenarioId);
                    scenario.setName(newVal);
                    getSoapScenarioService().updateScenario(scenario);
                    // The tree label changes only after the service update has returned, so the
                    // label and the stored name stay in step.
                    item.getItemProperty(WsdlTreeDataSource.Prop.NAME).setValue(newVal);
                    win.closeDialog();
                } else {
                    ExamineApp.get().showNotification(
                            I18nHelper.str("please.specify.a.new.name"));
                }
            }
        });
        win.getCancelButton().addListener(new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                win.closeDialog();
            }
        });
        win.center();
        win.getInputLabel().setValue(I18nHelper.str("name1"));
        win.getTextField().focus();
        win.getTextField().setValue(name);
        ExamineApp.get().getMainWindow().addWindow(win);
    }

    
}
