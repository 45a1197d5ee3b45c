/*
 * Edits a list of name/value form fields: a link-button bar sits above a PropertiesTable, where
 * Add appends an empty row and Delete removes the selected rows. Callers fill the table through
 * addFormValues and read the current rows back as a map through getFormValues, and getTable
 * exposes the same table for direct use.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

public class FormComponent extends VerticalLayout {

    private PropertiesTable formTbl;

    private static final String ICON_ADD = "/icons/add.gif";

    private static final String ICON_DEL = "/icons/delete.gif";

    /**
     * These labels are looked up once, when the class is loaded, not once per instance.
     */
    private static final String LBL_ADD = I18nHelper.str("add");

    private static final String LBL_DELETE = I18nHelper.str("delete");

    public FormComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        HorizontalLayout hlBtns = addButtons();
        addComponent(hlBtns);
        // The button listeners refer to formTbl, so the table must exist before any click. It is
        // assigned here, after the buttons are built but before the component can be shown.
        formTbl = new PropertiesTable("");
        formTbl.setStyleName("borderless");
        formTbl.setSizeFull();
        addComponent(formTbl);
    }

    protected HorizontalLayout addButtons() {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        Button btnAdd = new LinkButton(LBL_ADD, ResourceUtils.getIcon(ICON_ADD), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                formTbl.addRow("", "");
            }
        });
        hlBtns.addComponent(btnAdd);
        LinkButton btnDel = new LinkButton(LBL_DELETE, ResourceUtils.getIcon(ICON_DEL), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                formTbl.deleteSelectedRows();
            }
        });
        hlBtns.addComponent(btnDel);
        return hlBtns;
    }

    public void addFormValues(Map<String, String> values) {
        formTbl.addProperties(values);
    }

    /**
     * The rows come back as a map, so two rows with the same name cannot both be kept, and
     * PropertiesTable decides which one wins.
     */
    public Map<String, String> getFormValues() {
        return formTbl.getProperties();
    }

    public PropertiesTable getTable() {
        return formTbl;
    }

}
