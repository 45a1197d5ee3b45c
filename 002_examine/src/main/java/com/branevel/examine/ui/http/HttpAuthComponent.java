/*
 * Provides a form that edits the authentication part of an HttpConfig: an enable checkbox,
 * followed by username, masked password, a preemptive flag and a basic/digest type choice. display
 * copies a config into the fields, and update writes the fields back, creating an HttpAuthInfo
 * when the config has none. A listener on the enable checkbox enables or disables the four detail
 * fields. The constructor builds the fields before anything touches them and starts the details
 * disabled.
 */
package com.branevel.examine.ui.http;

import com.branevel.examine.domain.http.HTTPAuthType;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class HttpAuthComponent extends VerticalLayout {
    public static final String CAPTION = I18nHelper.str("http.authentication");
    public static final String DESCRIPTION = 
            I18nHelper.str("add.the.authorization.http.header.to.outgoing.request");
    public static final String USERNAME = I18nHelper.str("username");
    public static final String PREEMPT_AUTH = I18nHelper.str("do.preemptive.authentication");
    public static final String PASSWORD = I18nHelper.str("password");
    public static final String ENABLE_HTTP_AUTH = I18nHelper.str("enable.http.auth");

    private TextField tfUserName;
    private TextField tfPassword;
    private CheckBox cbDoPreemptiveAuth;
    private ComboBox cboAuthType;
    private CheckBox cbEnableAuth;

    /**
     * buildLayout must run first because toggleFields dereferences the fields it creates; starting
     * disabled matches the enable box being set to false at the end of buildLayout.
     */
    public HttpAuthComponent() {
        setSpacing(true);
        buildLayout();
        toggleFields(false);
    }

    /**
     * A null config is ignored. When the config has no auth info, the detail fields keep whatever
     * they showed before, but the enable box and field state still follow the config.
     */
    public void display(HttpConfig httpCfg) {
        if (httpCfg != null) {
            HttpAuthInfo authInfo = httpCfg.getAuthInfo();
            if (authInfo != null){
                tfUserName.setValue(authInfo.getUserName());
                tfPassword.setValue(authInfo.getPassword());
                cbDoPreemptiveAuth.setValue(authInfo.isPreemptiveAuth());
                // The combo box holds the enum's string values rather than the enum itself, so the
                // type is converted with value() to match one of its two items.
                cboAuthType.setValue(authInfo.getAuthType().value());
            }
            cbEnableAuth.setValue(httpCfg.isAuthEnabled());
            // toggleFields is called directly because setValue fires ToggleAuthListener only when
            // the checkbox value actually changes.
            toggleFields(httpCfg.isAuthEnabled());
        }
    }

    /**
     * Field values are read even when auth is disabled, so entered credentials are kept in the
     * config alongside a false enabled flag.
     */
    public void update(HttpConfig httpCfg) {
        if (httpCfg != null){
            String user = (String) tfUserName.getValue();
            String pwd = (String) tfPassword.getValue();
            // fromValue maps the selected string back to the enum; the combo box does not allow
            // null selection, so one of its two items is always chosen.
            HTTPAuthType type = 
                    HTTPAuthType.fromValue((String) cboAuthType.getValue());
            Boolean isPreemptive = (Boolean) cbDoPreemptiveAuth.getValue();

            HttpAuthInfo authInfo = httpCfg.getAuthInfo();
            if (authInfo == null) {
                authInfo = new HttpAuthInfo(user, pwd, isPreemptive, type);
                httpCfg.setAuthInfo(authInfo);
            } else {
                authInfo.setUserName(user);
                authInfo.setPassword(pwd);
                authInfo.setAuthType(type);
                authInfo.setPreemptiveAuth(isPreemptive);
            }

            // Boolean.TRUE.equals treats a null checkbox value as false.
            httpCfg.setAuthEnabled(Boolean.TRUE.equals(cbEnableAuth.getValue()));
        }
    }

    protected void buildLayout() {
        setSpacing(true);
        setMargin(true);
        Label lblDesc = new Label(DESCRIPTION);

        addComponent(lblDesc);
        
        cbEnableAuth = new CheckBox(ENABLE_HTTP_AUTH);
        // Immediate mode sends each click to the server at once, so the listener toggles the
        // fields without waiting for another request.
        cbEnableAuth.setImmediate(true);
        cbEnableAuth.addListener(new ToggleAuthListener());
        addComponent(cbEnableAuth);
        
        FormLayout layout = new FormLayout();
        layout.setSpacing(true);

        tfUserName = new TextField(USERNAME);
        tfPassword = new TextField(PASSWORD);
        tfPassword.setSecret(true);
        cbDoPreemptiveAuth = new CheckBox(PREEMPT_AUTH, false);
        cboAuthType = new AuthTypeComboBox();
        
        layout.addComponent(tfUserName);
        layout.addComponent(tfPassword);
        layout.addComponent(cbDoPreemptiveAuth);
        layout.addComponent(cboAuthType);

        addComponent(layout);

        // This runs after the listener is attached, so the box starts explicitly unchecked.
        cbEnableAuth.setValue(false);
    }
    
    void toggleFields(boolean isEnabled){
        cbDoPreemptiveAuth.setEnabled(isEnabled);
        tfUserName.setEnabled(isEnabled);
        tfPassword.setEnabled(isEnabled);
        cboAuthType.setEnabled(isEnabled);
    }

    class ToggleAuthListener implements Property.ValueChangeListener{
        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            toggleFields(Boolean.TRUE.equals(event.getProperty().getValue()));
        }
    }
    
    /**
     * Offers exactly the BASIC and DIGEST values, with BASIC pre-selected; null selection is
     * disabled so the user cannot clear the choice.
     */
    class AuthTypeComboBox extends ComboBox{
        public final String AUTH_TYPE = I18nHelper.str("authentication.type");
        AuthTypeComboBox(){
            setCaption(AUTH_TYPE);
            setWidth("200px");
            setNullSelectionAllowed(false);
            String basic = HTTPAuthType.BASIC.value();
            String digest = HTTPAuthType.DIGEST.value();
            addItem(basic);
            addItem(digest);
            select(basic);
        }
        
    }
}
