/*
 * Builds an editable header table with Add and Delete link buttons above it. Add appends a blank
 * name/value row and Delete removes the selected rows of the PropertiesTable. Loading, reading and
 * clearing all pass straight to that table, which addTable creates.
 */
package com.branevel.examine.ui.http;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.Reindeer;

import java.util.Map;

public class RequestHeadersComponent extends VerticalLayout {
    private static final String LBL_HTTP_HEADERS = I18nHelper.str("configure.http.headers");
    private PropertiesTable hdrTable;

    private static final String ICON_ADD = "/icons/add.gif";
    private static final String ICON_DEL = "/icons/delete.gif";
    private static final String LBL_ADD = I18nHelper.str("add");
    private static final String LBL_DELETE = I18nHelper.str("delete");

    public RequestHeadersComponent() {
        initUI();
    }

    /**
     * The buttons are added before the table so they sit above it. Their listeners only read
     * hdrTable when clicked, by which time addTable has already assigned it.
     */
    protected void initUI() {
        setSpacing(true);
        setSizeFull();
        addButtons();
        addTable();
    }

    protected void addButtons() {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        //Buttons
        Button btnAdd = new LinkButton(LBL_ADD, 
                ResourceUtils.getIcon(ICON_ADD), new Button.ClickListener() {

                    public void buttonClick(Button.ClickEvent event) {
                        // The new row has an empty name and value for the user to fill in.
                        hdrTable.addRow("", "");
                    }
                });
        hlBtns.addComponent(btnAdd);
        LinkButton btnDel = new LinkButton(LBL_DELETE, 
            ResourceUtils.getIcon(ICON_DEL), new Button.ClickListener() {

                public void buttonClick(Button.ClickEvent event) {
                    hdrTable.deleteSelectedRows();
                }
        });
        hlBtns.addComponent(btnDel);
        
        addComponent(hlBtns);
    }

    protected void addTable() {
        hdrTable = new PropertiesTable(LBL_HTTP_HEADERS);
        hdrTable.setStyleName(Reindeer.TABLE_BORDERLESS);
        hdrTable.setSizeFull();

        addComponent(hdrTable);
    }

    public void addProperties(Map<String,String>headers ){
        hdrTable.addProperties(headers);
    }

    public Map<String, String> getProperties() {
        return hdrTable.getProperties();
    }

    public PropertiesTable getTable(){
        return hdrTable;
    }

    /**
     * Removes every row; HttpHeadersComponent calls this before loading a new header set.
     */
    public void clear() {
        getTable().removeAllItems();
    }
}
