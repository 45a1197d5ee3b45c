/*
 * Builds an admin panel that shows the stored license in encoded form and lists its properties,
 * and lets the user replace it. The vertical layout is built once, in a fixed order, in the
 * constructor, but nothing is read until the public loadLicense is called, so the owner must call
 * it before the panel shows data. Edit, Update and Cancel switch between a read-only state and an
 * editing state by enabling or disabling the text area and the two buttons. Every read and write
 * goes through a LicenseManager that is looked up as a configuration bean on each use.
 */
package com.branevel.examine.ui.admin.license;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lic.LicenseManager;
import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesIndexedContainer;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Container;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;
import org.vaadin.dialogs.ConfirmDialog;

public class LicenseComponent extends VerticalLayout {

    /**
     * Shown only when loadLicense finds no license text.
     */
    public static final String LIC_NOT_FOUND = I18nHelper.str("licfile.not.found.restricted.msg");
    public static final String STYLE_NO_LICENSE = "style-no-license";
    public static final String LBL_TITLE = I18nHelper.str("application.license");

    private TextArea tfLic;
    private Button btnEdit;
    private Button btnUpdate;
    private Label lblNoLic;
    private Table tblLicProps;

    public LicenseComponent() {
        init();
    }

    /**
     * Components appear in the order they are added here: the hidden not-found label, the title,
     * the buttons, the text area and then the properties table.
     */
    private void init() {
        this.setMargin(true);
        this.setSpacing(true);
        addLicNotFoundHeader();
        addLicTitle();
        addLicEditButtons();
        addLicContentsField();
        addLicInfoTable();
    }

    private void addLicTitle() {
        Label lblTitle = new Label(LBL_TITLE);
        lblTitle.addStyleName("header-caption");
        addComponent(lblTitle);
    }

    private void addLicNotFoundHeader() {
        lblNoLic = new Label(LIC_NOT_FOUND);
        lblNoLic.addStyleName(STYLE_NO_LICENSE);
        lblNoLic.setSizeUndefined();
        // Starts hidden. loadLicense shows it when the license text is empty, and saveNewLicense
        // hides it again after a successful update.
        lblNoLic.setVisible(false);
        addComponent(lblNoLic);
        setComponentAlignment(lblNoLic, Alignment.MIDDLE_CENTER);
    }

    private void addLicContentsField() {
        tfLic = new TextArea(I18nHelper.str("current.license"));
        tfLic.setRows(20);
        tfLic.setWordwrap(false);
        tfLic.setColumns(75);
        // Read-only until Edit is pressed. Update and Cancel both make it read-only again.
        tfLic.setEnabled(false);
        addComponent(tfLic);
    }

    private void addLicEditButtons() {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);

        btnEdit = new Button(I18nHelper.str("edit"), new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                doEditLicense();
            }
        });
        btnEdit.setWidth("100px");
        btnEdit.setIcon(ResourceUtils.getIcon(ICON_EDIT));

        btnUpdate = new Button(I18nHelper.str("update"), new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                doUpdateLicense();
            }
        });
        btnUpdate.setWidth("100px");
        btnUpdate.setIcon(ResourceUtils.getIcon(ICON_SAVE));
        // Disabled at start, so only one of Edit and Update is active at a time.
        btnUpdate.setEnabled(false);

        LinkButton btnCancel = new LinkButton(I18nHelper.str("cancel"), new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                cancelUpdate();
            }
        });

        hlBtns.addComponent(btnEdit);
        hlBtns.addComponent(btnUpdate);
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);
        this.addComponent(hlBtns);
    }

    /**
     * Returns to the read-only state and reloads, which replaces any unsaved edits in the text
     * area with the stored license.
     */
    private void cancelUpdate() {
        tfLic.setEnabled(false);
        btnEdit.setEnabled(true);
        btnUpdate.setEnabled(false);
        loadLicense();
    }

    private void addLicInfoTable() {
        tblLicProps = new Table(I18nHelper.str("license.properties"));
        tblLicProps.setColumnHeader("prop.name", I18nHelper.str("name"));
        tblLicProps.setColumnHeader("prop.val", I18nHelper.str("value"));
        tblLicProps.setWidth("500px");
        tblLicProps.setPageLength(10);
        addComponent(tblLicProps);
    }

    /**
     * Reads the encoded license through the manager. StringUtils.isEmpty treats null and "" alike,
     * and in that case only the warning label is shown; the text area and table keep what they
     * held. Otherwise the text area gets the text, and when the manager returns license info the
     * table's data source is replaced by a container built from its properties.
     */
    public void loadLicense() {
        String licContents = getLicFileContents();
        if (StringUtils.isEmpty(licContents)) {
            lblNoLic.setVisible(true);
        } else {
            tfLic.setValue(licContents);
            LicenseInfo licInfo = getLicInfo();
            if (licInfo != null) {
                Container ds = new PropertiesIndexedContainer(licInfo.asProperties());
                tblLicProps.setContainerDataSource(ds);
            }
        }
    }

    /**
     * Locks the form before the dialog opens. On confirm it saves the text area value and reloads,
     * so the text and table show what the manager now holds. On decline the edited text stays on
     * screen but is read-only.
     */
    private void doUpdateLicense() {
        tfLic.setEnabled(false);
        btnEdit.setEnabled(true);
        btnUpdate.setEnabled(false);
        ConfirmDialog.show(ExamineApp.get().getMainWindow(),
                           I18nHelper.str("update.license"),
                           new ConfirmDialog.Listener() {

                               @Override
                               public void onClose(ConfirmDialog dlg) {
                                   if (dlg.isConfirmed()) {
                                       saveNewLicense((String) tfLic.getValue());
                                       loadLicense();
                                   }
                               }
                           });
    }

    /**
     * Any exception from updateLicense is caught and shown as an error with its message. The
     * not-found label is hidden only when the update succeeds.
     */
    private void saveNewLicense(String licTxt) {
        try {
            getLicenseManager().updateLicense(licTxt);
            lblNoLic.setVisible(false);
            ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.updated.license"));
        } catch (Exception e) {
            ExamineApp.get().showError(I18nHelper.str("license.update.error"), e.getMessage());
        }
    }

    private void doEditLicense() {
        btnUpdate.setEnabled(true);
        btnEdit.setEnabled(false);
        tfLic.setEnabled(true);
    }

    private LicenseInfo getLicInfo() {
        return getLicenseManager().getLicenseInfo();
    }

    private String getLicFileContents() {
        return getLicenseManager().getEncodedLicense();
    }

    /**
     * Looked up again on every call rather than kept in a field.
     */
    private LicenseManager getLicenseManager() {
        return ConfigUtil.get().getBean(LicenseManager.class);
    }

    public static final String ICON_EDIT = "/icons/edit.png";
    public static final String ICON_SAVE = "/icons/save.gif";
}
