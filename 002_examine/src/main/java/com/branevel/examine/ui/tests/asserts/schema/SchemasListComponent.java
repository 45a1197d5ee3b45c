/*
 * Toolbar of Add, Delete and Refresh link buttons above a SchemasTable that holds the rows. Add
 * opens a SchemaUploadDialog, Delete asks for confirmation before removing the selected row, and
 * Refresh reloads each row from the schema service. getSchemas and addSchemas pass straight
 * through to the table.
 */
package com.branevel.examine.ui.tests.asserts.schema;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.ui.schemas.SchemaUploadDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;

import org.vaadin.dialogs.ConfirmDialog;

/**
 * <p/>
 * This is list of XML Schema Definitions used to perform SOAP response
 * validations. This layout contains header/toolbar and main SchemasTable
 * which contains a configured list of XML Schemas.
 *
 */
public class SchemasListComponent extends VerticalLayout {

	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DEL = "/icons/delete.gif";
	public static final String ICON_REF = "/icons/refresh.gif";

    protected	SchemasTable	schemasTable;
    private LinkButton btnAdd;
    private LinkButton btnDelete;
    private LinkButton btnRefresh;

    public SchemasListComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        addHeader();
        addTable();
    }

    private void addHeader() {
        HorizontalLayout	hl = new HorizontalLayout();
        hl.setSpacing(true);

        btnAdd = new LinkButton(I18nHelper.str("add"), ICON_ADD,
                new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleAdd();
            }
        });
        btnDelete = new LinkButton(I18nHelper.str("delete"), ICON_DEL,
                new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleDelete();
            }
        });
        btnRefresh = new LinkButton(I18nHelper.str("refresh"), ICON_REF,
                new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        // Reloads the name and namespace of rows already in the table; schemas
                        // uploaded elsewhere are not added by this.
                        schemasTable.refreshTable();
                    }
                });

        // Delete starts disabled and is enabled only by a click on a root row, so with no row
        // clicked yet there is nothing it can act on.
        btnDelete.setEnabled(false);

        hl.addComponent(btnAdd);
        hl.addComponent(btnDelete);
        hl.addComponent(btnRefresh);
        addComponent(hl);
    }

    private void handleDelete() {
        ConfirmDialog.show(ExamineApp.get().getMainWindow(),
                I18nHelper.str("delete.selected.schema"),
                new ConfirmDialog.Listener() {
                    @Override
                    public void onClose(ConfirmDialog dlg) {
                        if (dlg.isConfirmed()) {
                            // The row is removed only when the user confirms; closing or
                            // cancelling the dialog leaves the table unchanged.
                            schemasTable.deleteSelectedItem();
                        }
                    }
                });
    }

    private void handleAdd() {
        SchemaUploadDialog schemaUploadDialog = new SchemaUploadDialog();
        // The new schema is not added here; the table picks it up itself through its
        // SchemaUploadedEvent subscription.
        ExamineApp.get().getMainWindow().addWindow(schemaUploadDialog);
    }

    private void addTable() {
        schemasTable = new SchemasTable();
        schemasTable.addListener(
            new ItemClickEvent.ItemClickListener() {
                public void itemClick(ItemClickEvent event) {
                    // Each click sets Delete by the clicked row: enabled for a root row, disabled
                    // for any other.
                    boolean isRootItem = schemasTable.isRoot(event.getItemId());
                    btnDelete.setEnabled(isRootItem);
                }
            });
        addComponent(schemasTable);
    }

    /**
     * The table builds a new set on each call, not a live view, so changing the returned
     * collection does not change the rows.
     */
    public Collection<SchemaInfo> getSchemas() {
        return schemasTable.getSchemas();
    }

    public void addSchemas(Collection<SchemaInfo> schemas) {
        schemasTable.addSchemas(schemas);
    }
}
