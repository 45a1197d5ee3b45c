/*
 * Groups the service provider controls: an encrypt-token check box, add and delete buttons, and a
 * ServiceProvidersTable that this class forwards its calls to. The check box gates the rest,
 * because the table and buttons are enabled only while it is ticked. Its value is also what
 * isEncToken reports to the owning tab.
 */
package com.branevel.examine.ui.sts.server.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

import org.picketlink.identity.federation.core.config.ServiceProviderType;
import org.picketlink.identity.federation.core.config.ServiceProvidersType;

/**
 * UI components (table and buttons) to create/edit service providers.
 * See {@link ServiceProvidersTable}.
 */
@SuppressWarnings("serial")
public class ServiceProvidersComponent extends VerticalLayout {

    private static final String LBL_SVC_PROV = I18nHelper.str("service.providers");
    private static final String LBL_BTN_ADD = I18nHelper.str("add");
    private static final String LBL_BTN_DEL = I18nHelper.str("delete");
    private static final String LBL_ENC_TOKEN = I18nHelper.str("encrypt.token");

    private CheckBox cbEncToken;
    private ServiceProvidersTable tbl;
    private HorizontalLayout hlBtns;

    public ServiceProvidersComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true, false, false, false);
        addEncTokenCheckBox();
        addServiceProvidersButtons();
        addServiceProvidersTable();

        // These lines run after all three parts exist, because the check box listener reads tbl
        // and hlBtns. The explicit disabling gives the starting state of an unticked box without
        // relying on a value-change event.
        cbEncToken.setValue(false);
        tbl.setEnabled(false);
        hlBtns.setEnabled(false);
    }

    private void addEncTokenCheckBox() {
        cbEncToken = new CheckBox(LBL_ENC_TOKEN);
        // Immediate, so a click reaches the server at once and the table and buttons follow the
        // box without waiting for another request.
        cbEncToken.setImmediate(true);
        cbEncToken.addListener(new Property.ValueChangeListener() {

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Boolean.TRUE.equals treats a null value as unticked.
                boolean isEnc = Boolean.TRUE.equals(cbEncToken.getValue());
                tbl.setEnabled(isEnc);
                hlBtns.setEnabled(isEnc);
            }
        });
        addComponent(cbEncToken);
    }

    private void addServiceProvidersButtons() {
        addComponent(new Label(LBL_SVC_PROV));

        hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        Button btnAdd = new Button(LBL_BTN_ADD, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Adds a row with no provider data.
                tbl.addRow(null);
            }
        });

        Button btnDel = new Button(LBL_BTN_DEL, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                tbl.deleteSelectedRows();
            }
        });

        hlBtns.addComponent(btnAdd);
        hlBtns.addComponent(btnDel);
        addComponent(hlBtns);
    }

    private void addServiceProvidersTable() {
        tbl = new ServiceProvidersTable();
        addComponent(tbl);
    }

    public void setTrustStoreAliasColumnValues(KeyStoreInfo ksInfo) {
        tbl.setTrustStoreAliasColumnValues(ksInfo);
    }

    public void populateTable(KeyStoreInfo keyStore, List<ServiceProviderType> providers) {
        tbl.populateTable(keyStore, providers);
    }

    public ServiceProvidersType getProvidersType() {
        return tbl.getProvidersType();
    }

    /**
     * When this changes the box's value, the listener above also enables or disables the table and
     * buttons, so loading a config sets them too.
     */
    public void setEncryptToken(boolean encToken) {
        cbEncToken.setValue(encToken);
    }

    public Boolean isEncToken() {
        return (Boolean) cbEncToken.getValue();
    }
}
