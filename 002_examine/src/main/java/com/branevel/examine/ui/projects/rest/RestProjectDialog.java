/*
 * A modal dialog that asks for a new REST project name, plus whether to add a resource right after
 * creation. It hands both to RestProjectDialogController once the name passes its checks, and
 * Cancel just closes it.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

public class RestProjectDialog extends BaseDialog
{
    public static final String CAPTION = I18nHelper.str("new.rest.project");
    public static final String LBL_CREATE_PROJ = I18nHelper.str("create.a.new.rest.project");
    public static final String LBL_PROJ_NAME   = I18nHelper.str("project.name2");
    public static final String LBL_ADD_NEW_RES = I18nHelper.str("add.new.rest.resource.after.creating.project");
    public static final String MSG_PROJ_NAME_REQD = I18nHelper.str("project.name.is.required");
    public static final String ERR_PROJ_EXISTS = I18nHelper.str("project.already.exists");

    private TextField tfName;
    private CheckBox cbCreateRes;

    private RestProjectDialogController controller = new RestProjectDialogController();

    public RestProjectDialog()
    {
        super(CAPTION);
        initUI();
        setModal(true);
        center();
    }

    private void initUI()
    {
        setWidth("375px");
        setHeight("230px");

        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        vl.setMargin(true);

        buildUI(vl);

        setContent(vl);
    }

    private void buildUI(VerticalLayout vl)
    {
        vl.addComponent(new Label(LBL_CREATE_PROJ));

        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        hl.addComponent(new Label(LBL_PROJ_NAME));
        tfName = new TextField();
        tfName.setWidth("200px");
        tfName.setRequired(true);
        hl.addComponent(tfName);

        vl.addComponent(hl);

        // Checked by default, so a resource is added after creation unless the user clears the
        // box.
        cbCreateRes = new CheckBox(LBL_ADD_NEW_RES, true);

        vl.addComponent(cbCreateRes);

        hl = new OkCancelButtons(){
            @Override
            protected void ok()
            {
                handleOk();
            }

            @Override
            protected void cancel()
            {
                RestProjectDialog.this.close();
            }
        };

        vl.addComponent(hl);
    }

    private void handleOk()
    {
        String projName = (String)tfName.getValue();
        // isEmpty rejects only null and the empty string, so a name made of spaces goes on to the
        // duplicate check.
        if(StringUtils.isEmpty(projName)) {
            tfName.setComponentError(new UserError(MSG_PROJ_NAME_REQD));
        }
        else {
            // Clears an error left by an earlier empty attempt.
            tfName.setComponentError(null);

            // A duplicate keeps the dialog open with the name intact, so the user can change it.
            if(controller.isProjectWithNameAlreadyPresent(projName)) {
                ExamineApp.get().showError(ERR_PROJ_EXISTS);
            }
            else {
                // The dialog is closed before the project is created, so it is already gone
                // whatever createProject does; the checkbox value is passed as a Boolean.
                close();
                controller.createProject(projName, (Boolean)cbCreateRes.getValue());
            }
        }
    }
}
