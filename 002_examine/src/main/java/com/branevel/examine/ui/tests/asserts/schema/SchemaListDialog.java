/*
 * Modal window that shows a SchemasListComponent seeded with the schemas already chosen. On OK it
 * publishes the rows left in the list as a SchemasConfiguredEvent through the application event
 * router, then closes; Cancel just closes and fires nothing.
 */
package com.branevel.examine.ui.tests.asserts.schema;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;

/**
 * <p/>
 * Dialog is used to configure list of XML Schemas in test case configuration
 * or in other places where Schemas needs to be configured.
 *
 */
public class SchemaListDialog extends BaseDialog {

    public static final String CAPTION = I18nHelper.str("configure.xml.schemas");
    private SchemasListComponent schemasList;

    public SchemaListDialog() {
        super(CAPTION);
        initUI();
        setWidth("600px");
        setHeight("400px");
    }

    private void initUI() {
        VerticalLayout vlContent = new VerticalLayout();
        vlContent.setSpacing(true);
        vlContent.setMargin(true);

        schemasList = new SchemasListComponent();
        vlContent.addComponent(schemasList);

        addOkCancel(vlContent);
        setContent(vlContent);
        center();
        focus();
        setModal(true);
    }

    /**
     * Adds the given schemas as rows on top of whatever the list already holds; schemasList exists
     * once the constructor has run initUI.
     */
    public void setConfiguredSchemas(Collection<SchemaInfo> schemas) {
        schemasList.addSchemas(schemas);
    }

    private void addOkCancel(VerticalLayout vlContent) {
        OkCancelButtons okCancelButtons  = new OkCancelButtons() {
            @Override
            protected void ok() {
                handleOK();
            }

            @Override
            protected void cancel() {
                handleCancel();
            }
        };
        vlContent.addComponent(okCancelButtons);
    }

    protected void handleCancel() {
        close();
    }

    /**
     * Fires before closing: the opener listens only while this dialog is open.
     */
    protected void handleOK() {
        // The event carries the set built from the table's root rows at this moment, so rows added
        // or deleted while the dialog was open are included.
        SchemasConfiguredEvent evt = new SchemasConfiguredEvent(schemasList.getSchemas());
        ExamineApp.get().getEventRouter().fire(evt);
        close();
    }
}
