/*
 * Shows whether a subject confirmation is set and lets the user configure or clear it. Configure
 * opens a SubjectConfirmDialog in the main window; an anonymous subclass overrides handleOk to
 * copy the dialog's result into this component and mark the read-only field. Remove clears only
 * this component's reference and the field text.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.SubjectConfirmation;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

public class SubjectConfirmComponent extends HorizontalLayout {

    public static final String LBL_SUBJ_CONF = I18nHelper.str("subject.confirmation");
    /**
     * Created on first use and reused, so values entered earlier stay in the dialog when it is
     * reopened.
     */
    private SubjectConfirmDialog subjConfDlg;
    private SubjectConfirmation subjectConfirmation;
    private TextField tfConf;

    public SubjectConfirmComponent() {
        
        initUI();
    }

    private void initUI() {

        setSpacing(true);
        Label lbl = new Label(LBL_SUBJ_CONF);
        lbl.setWidth("120px");
        addComponent(lbl);

        tfConf = new TextField();
        tfConf.setWidth("200px");
        // Disabled so it only reports state; its text is set by handleOk and cleared by remove.
        tfConf.setEnabled(false);
        addComponent(tfConf);

        LinkButton btnEdit = new LinkButton(I18nHelper.str("configure"),
                new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        showSubjConfirmDialog();
                    }
                });
        addComponent(btnEdit);

        LinkButton btnRemove = new LinkButton(I18nHelper.str("remove"),
                new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        subjectConfirmation = null;
                        tfConf.setValue("");
                    }
                });
        addComponent(btnRemove);
    }

    private void showSubjConfirmDialog() {

        if (subjConfDlg == null) {

            subjConfDlg = new SubjectConfirmDialog() {

                @Override
                protected void handleOk() {

                    // super.handleOk must run first, since it builds the SubjectConfirmation that
                    // getSubjectConfirmation returns.
                    super.handleOk();
                    subjectConfirmation = getSubjectConfirmation();
                    tfConf.setValue(I18nHelper.str("configured"));
                }
            };
        }

        ExamineApp.get().getMainWindow().addWindow(subjConfDlg);
    }

    public SubjectConfirmation getSubjectConfirmation() {
        return subjectConfirmation;
    }
}
