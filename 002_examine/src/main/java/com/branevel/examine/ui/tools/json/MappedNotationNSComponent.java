/*
 * Lets the user edit the namespace settings of the mapped XML-to-JSON convention: an infer-types
 * checkbox, an ignore-namespaces checkbox, add/delete links and a URI-to-prefix table.
 * Construction seeds every widget from a MappedNotationConfig, or from a fresh default when the
 * map given is of another type. After that, the ignore-namespaces checkbox enables or disables the
 * table and links together. Callers read the current choices back through isInferType, isIgnoreNS
 * and getProperties rather than from the config object.
 */
package com.branevel.examine.ui.tools.json;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tools.json.MappedNotationConfig;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

public class MappedNotationNSComponent extends VerticalLayout {

    private static final String CAPTION = str("configure.ns.prefix.mapping");
    private PropertiesTable mappingTable;

    private static final String ICON_ADD = "/icons/add.gif";
    private static final String ICON_DEL = "/icons/delete.gif";

    private static final String LBL_ADD = str("add");
    private static final String LBL_DELETE = str("delete");

    private CheckBox cbIgnoreNS;
    private CheckBox cbInferType;

    private HorizontalLayout hlBtns;

    /**
     * Default used when the constructor receives a map of another type. It is read only while the
     * widgets are built.
     */
    private MappedNotationConfig notationConfig = new MappedNotationConfig();

    public MappedNotationNSComponent(Map notationConfig) {

        // Any Map that is not a MappedNotationConfig, null included, is ignored and the default
        // above stays.
        if (notationConfig instanceof MappedNotationConfig) {
            this.notationConfig = (MappedNotationConfig)notationConfig;
        }

        initUI();
    }

    protected void initUI() {
        setSpacing(true);
        setSizeFull();

        // The order matters because the ignore-namespaces listener touches mappingTable and
        // hlBtns, which exist only after addButtons and addTable. The listener only fires on user
        // clicks after construction, so the later creation is in time.
        addIgnoreNSCheckBox();
        addButtons();
        addTable();
    }

    private void addIgnoreNSCheckBox() {

        // This checkbox shows the inverse of useStringConverter: a config with the string
        // converter on shows it unticked.
        cbInferType = new CheckBox(str("infer.property.types"), !notationConfig.isUseStringConverter());
        addComponent(cbInferType);

        cbIgnoreNS = new CheckBox(str("ignore.xml.ns"), notationConfig.isIgnoreNamespace());
        cbIgnoreNS.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                boolean isIgnoreNs = (Boolean.TRUE.equals(event.getProperty().getValue()));
                toggleTableFields(isIgnoreNs);
            }
        });

        // Immediate, so each click reaches the server at once and the table and links toggle
        // without waiting for another request.
        cbIgnoreNS.setImmediate(true);

        addComponent(cbIgnoreNS);
    }

    /**
     * Mappings mean nothing while namespaces are ignored, so ticking disables both the table and
     * the add/delete links, and unticking enables them again.
     */
    private void toggleTableFields(boolean ignoreNs) {
        mappingTable.setEnabled(!ignoreNs);
        hlBtns.setEnabled(!ignoreNs);
    }

    protected void addButtons() {

        hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);

        final Button btnAdd = new LinkButton(LBL_ADD, ResourceUtils.getIcon(ICON_ADD), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Adds a blank URI/prefix row for the user to fill in.
                mappingTable.addRow("", "");
            }
        });

        hlBtns.addComponent(btnAdd);

        LinkButton btnDel = new LinkButton(LBL_DELETE, ResourceUtils.getIcon(ICON_DEL), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                mappingTable.deleteSelectedRows();
            }
        });

        hlBtns.addComponent(btnDel);

        addComponent(hlBtns);

        // The listener only reacts to later changes, so the starting disabled state has to come
        // from the config here, and again in addTable.
        if (notationConfig.isIgnoreNamespace()) {
            hlBtns.setEnabled(false);
        }
    }

    protected void addTable() {
        mappingTable = new PropertiesTable(CAPTION);
        mappingTable.setColumnHeaders(new String[]{ "", str("uri"), str("prefix")});
        // The table starts with the config's namespace-to-prefix entries.
        mappingTable.addProperties(notationConfig.getXmlnsToJsnsMap());
        mappingTable.setSizeFull();
        addComponent(mappingTable);

        if (notationConfig.isIgnoreNamespace()) {
            mappingTable.setEnabled(false);
        }
    }

    public void addProperties(Map<String, String> headers) {
        mappingTable.addProperties(headers);
    }


    /**
     * A null or false checkbox value both yield false.
     */
    public boolean isIgnoreNS() {
        return Boolean.TRUE.equals(cbIgnoreNS.getValue());
    }

    public Map<String, String> getProperties() {
        return mappingTable.getProperties();
    }

    public PropertiesTable getTable() {
        return mappingTable;
    }

    /**
     * Removes every table row but leaves both checkboxes as they are.
     */
    public void clear() {
        getTable().removeAllItems();
    }

    public boolean isInferType() {
        return Boolean.TRUE.equals(cbInferType.getValue());
    }
}
