/*
 * Builds a modal window that asks for a test suite name and type: a name row, an option group of
 * every TestSuiteType, and OK/Cancel buttons. OK reaches handleOk only when the required name
 * field passes validation. Otherwise a warning is shown and the window stays open. Callers read
 * the entered values through getSuiteName and getSuiteType, and subclasses supply what a valid OK
 * does by overriding handleOk.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuiteType;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;

/**
 * Represents a dialog that is displayed to the user for creating a test suite
 * with name and type.
 *
 */
public class NewTestSuiteDialog extends BaseDialog {

    public static final String ERR_MISSING_NAME = I18nHelper.str("please.enter.a.valid.test.suite.name");

    protected TextField tfName;
    OptionGroup optSuiteType;

    public NewTestSuiteDialog() {
        super(I18nHelper.str("create.new.test.suite"));
        initUI();
    }

    private void initUI() {
        setWidth("400px");
        setHeight("225px");

        VerticalLayout vlMain = new VerticalLayout();
        vlMain.setSpacing(true);
        vlMain.setMargin(true);

        // addNameInput has to run before tfName.focus() further down, because it is the step that
        // creates tfName.
        addNameInput(vlMain);
        addSuiteTypeOptions(vlMain);

        vlMain.addComponent(new OkCancelButtons() {

            @Override
            protected void ok() {
                // An invalid name returns here without calling handleOk. The base handleOk is
                // empty, so a valid OK only closes the window if a subclass does so.
                if (isValidName()) {
                    handleOk();
                }
            }

            @Override
            protected void cancel() {
                doCancel();
            }
        });

        setContent(vlMain);

        center();
        tfName.focus();
        setModal(true);
    }

    protected void doCancel() {
        close();
    }

    /**
     * Subclasses can override this if they need to have their own logic after
     * the "OK" button was pressed.
     */
    protected void handleOk() {
    }

    protected boolean isValidName() {
        boolean isValid = true;
        // The field was marked required, so an empty value makes isValid false.
        if(!tfName.isValid()) {
            tfName.setRequiredError(I18nHelper.str("test.suite.name.is.required2"));
            ExamineApp.get().showWarning(ERR_MISSING_NAME);
            isValid = false;
        }
        else {
            // Clearing the required error removes the message left by an earlier failed OK once a
            // name has been entered.
            tfName.setRequiredError(null);
        }
        return isValid;
    }

    public String getSuiteName() {
        return (String)tfName.getValue();
    }

    public TestSuiteType getSuiteType() {
        return (TestSuiteType)optSuiteType.getValue();
    }

    private void addSuiteTypeOptions(VerticalLayout vlMain) {
        optSuiteType = new OptionGroup(I18nHelper.str("test.suite.type"), Arrays.asList(TestSuiteType.values()));
        // Preselecting SOAP means getSuiteType has a value even if the user never touches the
        // options.
        optSuiteType.setValue(TestSuiteType.SOAP); // default to SOAP.
        vlMain.addComponent(optSuiteType);
    }

    private void addNameInput(VerticalLayout vlMain) {
        HorizontalLayout hlName = new HorizontalLayout();
        hlName.setWidth("100%");
        hlName.setSpacing(true);

        Label lblName = new Label("Name");
        hlName.addComponent(lblName);
        lblName.setWidth("50px");
        hlName.setComponentAlignment(lblName, Alignment.MIDDLE_CENTER);

        tfName = new TextField();
        tfName.setWidth("100%");
        tfName.setRequired(true);
        hlName.addComponent(tfName);
        // An expand ratio of 1 gives the text field all the row width left over after the 50px
        // label.
        hlName.setExpandRatio(tfName, 1);

        vlMain.addComponent(hlName);
    }
}
