/*
 * Edits XSLT parameters as key and value rows in a table, below a bar with Add and Delete buttons.
 * Add inserts an empty row, and Delete removes the selected rows. getParameters turns the table
 * back into a map. display adds the rows of a given map, and clear removes every row.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

/**
 * The pane containing a toolbar with buttons for adding and deleting XSLT parameters 
 * and the table listing parameters of the current XSLT.
 */
public class XslParamsComponent extends VerticalLayout {

  /**
   * The static labels are looked up once, when the class is first initialised, and then shared by
   * every instance.
   */
  private static final String LBL_XSL_PARAMS = I18nHelper.str("configure.xsl.parameters");
  private PropertiesTable paramsTable;
  private static final String ICON_ADD = "/icons/add.gif";
  private static final String ICON_DEL = "/icons/delete.gif";
  private static final String LBL_ADD = I18nHelper.str("add");
  private static final String LBL_DELETE = I18nHelper.str("delete");

  public XslParamsComponent() {
    super();
    this.initUI();
  }

  protected void initUI() {
    this.setSpacing(true);
    // The buttons are added above the table. Their listeners use paramsTable, which addTable sets
    // before any click can happen.
    addButtons();
    addTable();
  }

  protected void addButtons() {
    HorizontalLayout hlBtns = new HorizontalLayout();
    hlBtns.setSpacing(true);
    // Add row button.
    Button btnAdd = new LinkButton(LBL_ADD, ResourceUtils.getIcon(ICON_ADD), new Button.ClickListener() {
      public void buttonClick(Button.ClickEvent event) {
        // Adds a blank key and value row for the user to fill in.
        paramsTable.addRow("", "");
      }
    });
    hlBtns.addComponent(btnAdd);
    // Delete selected row button.
    LinkButton btnDel = new LinkButton(LBL_DELETE, ResourceUtils.getIcon(ICON_DEL), new Button.ClickListener() {
      public void buttonClick(Button.ClickEvent event) {
        paramsTable.deleteSelectedRows();
      }
    });
    hlBtns.addComponent(btnDel);
    this.addComponent(hlBtns);
  }

  protected void addTable() {
    this.paramsTable  = new PropertiesTable(LBL_XSL_PARAMS);
    this.paramsTable.setStyleName("borderless");
    this.paramsTable.setSizeFull();
    this.addComponent(this.paramsTable);
  }

  public Map<String, String> getParameters() {
    // The map is built by PropertiesTable from the current rows.
    return this.paramsTable.getProperties();
  }

  public PropertiesTable getTable() {
    return this.paramsTable;
  }

  public void clear() {
    getTable().removeAllItems();
  }

  public void display(Map<String, String> parameters) {
    // A null map is ignored; otherwise its entries are added as rows.
    if (parameters != null) {
      paramsTable.addProperties(parameters);
    }
  }
}
