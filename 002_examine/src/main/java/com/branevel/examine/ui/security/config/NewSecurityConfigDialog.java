/*
 * Input dialog for naming a new global security configuration and choosing whether it is
 * policy-based or non-policy. The constructor sizes the dialog, sets its labels, marks the name
 * field required, inserts a type option group as the second child of the dialog's content, and
 * wires the buttons. OK passes the name and type to createConfig and closes only when the name
 * field validates; otherwise it marks the field with an error. createConfig is an empty hook that
 * subclasses can override.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.soap.scenario.security.SecurityConfigType;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;

public class NewSecurityConfigDialog extends InputDialog {

    public static final String TITLE = I18nHelper.str("new.security.configuration");
    public static final String DLG_DESC = I18nHelper.str("create.a.new.global.security.configuration");

    private OptionGroup optType;

    private static final String MISSING_CFG_NAME_ERR = I18nHelper.str("configuration.name.is.required");

    public NewSecurityConfigDialog() {
        super(TITLE);
        setWidth("500px");
        setHeight("250px");
        getInputLabel().setValue(I18nHelper.str("name"));
        getDescriptionLabel().setValue(DLG_DESC);
        configTextField();
        initConfigTypeComponent();
        initButtonListeners();
    }

    private void configTextField() {
        TextField tf = getTextField();
        // Being required makes isValid fail on an empty name, which the OK handler relies on.
        tf.setRequired(true);
    }

    private void initConfigTypeComponent() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setMargin(true);

        optType = new OptionGroup();
        optType.addItem(SecurityConfigType.NON_POLICY_CONFIG);
        optType.addItem(SecurityConfigType.POLICY_CONFIG);
        // Non-policy is preselected, so the OK handler reads that type unless the user picks the
        // other one.
        optType.select(SecurityConfigType.NON_POLICY_CONFIG);

        hl.addComponent(optType);
        // Assumes the InputDialog content is an ordered layout; index 1 places the type choice
        // directly after its first child.
        AbstractOrderedLayout container = (AbstractOrderedLayout)getContent();
        container.addComponent(hl, 1);
    }

    protected void initButtonListeners() {
        getOkButton().addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                TextField tfVal = getTextField();
                if (tfVal.isValid()) {
                    String name = (String) tfVal.getValue();
                    SecurityConfigType configType = (SecurityConfigType) optType.getValue();
                    createConfig(name, configType);
                    closeDialog();
                    // Clears any error marker left by an earlier failed attempt.
                    tfVal.setComponentError(null);
                }
                else{
                    tfVal.setComponentError(new UserError(MISSING_CFG_NAME_ERR));
                }
            }
        });

        getCancelButton().addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                closeDialog();
            }
        });
    }

    protected void createConfig(String name, SecurityConfigType configType) {
    }


}
