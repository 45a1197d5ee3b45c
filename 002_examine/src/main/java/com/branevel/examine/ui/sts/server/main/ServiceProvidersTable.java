/*
 * Shows the configured service providers as an editable table with one row per provider, each
 * holding an endpoint text field, a truststore-alias drop-down and a generated check box used to
 * mark the row for deletion. populateTable or addRow fills the rows, using each
 * ServiceProviderType object itself as the row's item id. setTrustStoreAliasColumnValues refreshes
 * every drop-down when a different KeyStoreInfo is chosen. getProvidersType reads the edited
 * widgets back into those same provider objects. The alias options come from the KeyStoreInfo
 * stored in ksInfo, so that field must be set before rows are added or the drop-downs stay empty.
 */
package com.branevel.examine.ui.sts.server.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.EntryInfo;
import com.branevel.examine.domain.security.keystore.EntryType;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Select;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.picketlink.identity.federation.core.config.ServiceProviderType;
import org.picketlink.identity.federation.core.config.ServiceProvidersType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table that contains the service provider information (endpoint, truststore certificate alias)
 * 
 */
class ServiceProvidersTable extends Table 
{
    /** For checkbox */
    public static final String SEL = "";
    
    /** Column for service endpoint */
    public static final String ENDPOINT = I18nHelper.str("provider.endpoint");
    
    /** Column for truststore alias */
    public static final String ALIAS = I18nHelper.str("truststore.alias");
    
    // Property IDs
    public static final String PROP_SEL = "prop.row.select";
    /**
     * Container property ids for the endpoint and alias columns; they also key the expand ratios
     * in init, so renaming one means changing both places.
     */
    public static final String PROP_EPR = "prop.ep";
    public static final String PROP_ALIAS = "prop.alias";
    
    
    private static Logger logger = LoggerFactory.getLogger(ServiceProvidersTable.class);
    
    /**
     * SAMLV2.0 token type set on every configured service provider
     */
    private static final String TOKEN_SAMLV2 = 
        "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0";
    
    /**
     * Item ids of rows whose check box is ticked, filled by the check box listeners and emptied by
     * deleteSelectedRows; created in init before any row can exist.
     */
    private List<Object> itemsToBeDeleted = null;
    
    /**
     * Source of the alias options; replaced by populateTable and setTrustStoreAliasColumnValues,
     * and read only through getTrustStoreEntries.
     */
    private KeyStoreInfo ksInfo;

    
    ServiceProvidersTable()
    {
        init();
    }
    
    private void init()
    {
        // Five rows are visible at a time; sorting is off, so rows stay in insertion order.
        setPageLength(5);
        setSortDisabled(true);
        
        setWidth("75%");
        // Endpoint and alias columns split the spare width 80/20.
        setColumnExpandRatio(PROP_EPR, 0.80f);
        setColumnExpandRatio(PROP_ALIAS, 0.20f);
        
        // Row selection column for check boxes
        addGeneratedColumn(PROP_SEL, new ColumnGenerator() {
            // Builds the check box for one row and keeps the row's item id in its data, so the
            // listener can find the row without a lookup.
            public Component generateCell(final Table source, final Object itemId, Object columnId)
            {
                final CheckBox cb = new CheckBox();
                cb.setImmediate(true);
                cb.setData(itemId);
                
                cb.addListener(new Property.ValueChangeListener() {
                    public void valueChange(Property.ValueChangeEvent event)
                    {
                        Boolean isSel = (Boolean) cb.getValue();
                        Object itemId = cb.getData();
                        // Ticking adds the row id to the deletion list and unticking removes it,
                        // so the list matches the ticked boxes.
                        if (isSel) {
                            itemsToBeDeleted.add(itemId);
                        } else {
                            itemsToBeDeleted.remove(itemId);
                        }
                    }
                });
                
                return cb;
            }
        });
        
        addContainerProperty(PROP_EPR, TextField.class, null);
        addContainerProperty(PROP_ALIAS, Select.class, null);
        
        setColumnHeaderMode(Table.COLUMN_HEADER_MODE_EXPLICIT);
        // Headers are assigned by position, matching the visible column order in which the
        // generated column and the two properties were added above.
        setColumnHeaders(new String[] { SEL, ENDPOINT, ALIAS });
        
        // Editable mode is needed so the TextField and Select stored as cell values are shown as
        // live components the user can change.
        setEditable(true);
        
        itemsToBeDeleted = new ArrayList<Object>();
    }
    
    
    /**
     * Populate the providers table
     */
    public void populateTable(KeyStoreInfo ksInfo, List<ServiceProviderType> providers)
    {
        // Stored first because addRow reads it to fill each new row's alias options.
        this.ksInfo = ksInfo;
        
        // The table is always cleared; a null or empty list leaves it with no rows.
        // Clear the table
        removeAllItems();
        
        // A null or empty provider list leaves the table with no rows.
        if ((null != providers) && !providers.isEmpty()) {

            for (ServiceProviderType prov : providers) {
                addRow(prov);
            }
        }
    }
    
    /**
     * Add a new row to the table
     */
    public void addRow(ServiceProviderType prov)
    {
        String svcEP = "";
        String alias = "";
        
        // A null provider gives a blank row keyed by a new, empty ServiceProviderType, which
        // getProvidersType fills in later.
        if (null != prov) {
            svcEP = prov.getEndpoint();
            alias = prov.getTruststoreAlias();
        } else {
            prov = new ServiceProviderType();
        }
        
        // The provider object is the item id; if the container already holds that id, addItem
        // returns null and no cells are filled.
        Item item = addItem(prov);
        if (null != item) {
            TextField tfEP = new TextField();
            tfEP.setWidth("80%");
            tfEP.setValue(svcEP);
            item.getItemProperty(PROP_EPR).setValue(tfEP);
            
            Select sel = new Select();
            // Options must be loaded before setValue so the stored alias can be found among them.
            loadTrustStoreAliases(sel);
            sel.setValue(alias);
            item.getItemProperty(PROP_ALIAS).setValue(sel);
        }
    }

    /**
     * Load available truststore entries to the <code>trustStoreAlias</code> fields 
     * of all rows in the table
     */
    public void setTrustStoreAliasColumnValues(KeyStoreInfo ksInfo)
    {
        // Swaps the alias source, then rebuilds every row's options while keeping each row's
        // current choice when it is still offered.
        this.ksInfo = ksInfo;
        
        Object o = getItemIds(); 
        if ((null != o) && (o instanceof Collection<?>)) {
            Collection<?> itemIds = (Collection<?>) o;
            for (Object itemId : itemIds) {
                Item item = getItem(itemId);
                
                // Truststore alias field
                Select sel = (Select) item.getItemProperty(PROP_ALIAS).getValue();
                
                // Load certificates as alias'
                Object selected = sel.getValue();
                loadTrustStoreAliases(sel);
                // The old selection is restored only if the new truststore still has that alias;
                // otherwise it is not set again.
                if ((null != selected) && sel.containsId(selected)) {
                    sel.setValue(selected);
                }
            }
        }
    }
    
    /**
     * Loads trust store aliases; such aliases are
     * trusted certificate entries 
     */
    private void loadTrustStoreAliases(Select sel)
    {
        // Clears the old options first so a changed truststore does not leave stale aliases
        // behind.
        sel.removeAllItems();
        
        // Obtain ONLY certificate entries
        List<String> certs = getTrustStoreEntries();
        for (String cert : certs) {
            sel.addItem(cert);
        }        
    }
    
    /**
     * Removes every ticked row, then empties the list so the ids are not removed a second time.
     */
    public void deleteSelectedRows()
    {
        for (Object id : itemsToBeDeleted) {
            removeItem(id);
        }
        itemsToBeDeleted.clear();
    }
    
    /**
     * Returns service providers type from the table
     */
    public ServiceProvidersType getProvidersType()
    {
        // Rebuilds the provider list from the widgets and updates the row's provider object in
        // place.
        ServiceProvidersType provsType = new ServiceProvidersType();
        
        Object o = getItemIds(); 
        if ((null != o) && (o instanceof Collection<?>)) {
            Collection<?> itemIds = (Collection<?>) o;
            for (Object itemId : itemIds) {
                ServiceProviderType type = (ServiceProviderType) itemId;
                
                Item item = getItem(itemId);
                TextField tfEp = (TextField) item.getItemProperty(PROP_EPR).getValue();
                String ep = (String) tfEp.getValue();
                
                Select selAlias = (Select) item.getItemProperty(PROP_ALIAS).getValue();
                String alias = (String) selAlias.getValue();
                
                // Rows missing an endpoint or an alias are left out; for example, a row with an
                // endpoint but no alias selected yields no provider.
                if (StringUtils.isNotEmpty(alias) && StringUtils.isNotEmpty(ep)) {
                    type.setEndpoint(ep);
                    type.setTruststoreAlias(alias);
                    
                    // Hard-code token type
                    type.setTokenType(TOKEN_SAMLV2);
                    
                    // Only complete rows are appended, in the table's row order.
                    provsType.getServiceProvider().add(type);
                }
            }
        }
        
        return provsType;
    }
    
    /**
     * Obtain ONLY certificate entries
     */
    private List<String> getTrustStoreEntries()
    {
        // Only TRUSTED_CERT entries become options; with no ksInfo or no entry list the result is
        // empty, so the drop-downs have nothing to offer.
        List<String> certEntries = new ArrayList<String>();
        
        if (null != ksInfo) {
            List<EntryInfo> entries = ksInfo.getEntries();
            if (null != entries) { 
                for (EntryInfo entry : entries) {
                    EntryType type = entry.getType();
                    if (type == EntryType.TRUSTED_CERT) {
                        certEntries.add(entry.getAlias());
                    }
                }
            }
        }
        
        return certEntries;
    }
}
