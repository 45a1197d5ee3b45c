/*
 * Tree table whose container holds one root row per SchemaInfo, showing name and namespace and
 * keeping the schema id in a hidden ID property. Rows come from passed collections or from
 * SchemaUploadedEvent, which reaches the table once the constructor registers it with the event
 * router. getSchemas and refreshTable turn stored ids back into SchemaInfo objects through
 * SchemaInfoService. Deleting a row also deletes the schema file's directory on disk and fires
 * SchemasDeletedEvent.
 */
package com.branevel.examine.ui.tests.asserts.schema;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.ui.schemas.SchemaUploadedEvent;
import com.vaadin.addon.treetable.TreeTable;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * This is table of Schemas used for XML validation tests.
 * It shows XML Schema name and namespace of each configured Schema.
 *
 */
public class SchemasTable extends TreeTable
{
    /**
     * Container property ids; only NAME and NS are visible columns, while ID stores the schema id
     * used to look the SchemaInfo up again.
     */
    public final static String NAME =  "prop.name";
    public final static String NS =    "prop.ns";
    public final static String ID =    "prop.id";

    SchemaInfoContainer container;

    public final static Logger log = LoggerFactory.getLogger(SchemasTable.class);

    public SchemasTable()
    {
        setupContainer();
        initUI();
        // Subscribes handleSchemaUploadedEvent, so each upload reported on the router adds a row
        // here.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void setupContainer()
    {
        container = new SchemaInfoContainer();
        setContainerDataSource(container);
    }

    @EventSubscriber(SchemaUploadedEvent.class)
    public void handleSchemaUploadedEvent(SchemaUploadedEvent evt) {
        Long id = evt.getSchemaId();
        SchemaInfo schInfo = getSchema(id);
        // An id the service no longer resolves adds no row.
        if (schInfo != null) {
            addSchemaInfo(schInfo);
        }
    }

    private SchemaInfo getSchema(Long id) {
        SchemaInfoService schInfSvc = getSchemaInfoService();
        return schInfSvc.getSchemaInfo(id);
    }

    private void initUI()
    {
        setSelectable(true);
        setWidth("100%");
        setPageLength(8);
        setVisibleColumns(new Object[] { NAME, NS });
        setColumnHeaders(new String[] { I18nHelper.str("name"), I18nHelper.str("namespace") });
        setColumnWidth(NAME, 100);
    }

    public void addSchemaInfo(SchemaInfo schInfo)
    {
        container.addSchema(schInfo);
    }

    public void deleteSelectedItem()
    {
        Object id = getValue();
        if (id != null) {
            Long schId = getSchemaInfoIdFromTableId(id);
            if (schId != null) {
                // The row goes first, so it is removed even when the service returns no SchemaInfo
                // and the method then returns without deleting files or firing an event.
                container.removeItemRecursively(id);
                SchemaInfo schemaInfo = getSchemaInfoService().getSchemaInfo(schId);
                if (schemaInfo == null) {
                    return;
                }
                String schemaFilePath = schemaInfo.getSchemaFilePath();
                File schFile = new File(schemaFilePath);
                if (schFile.exists()) {
                    // The whole parent directory of the schema file is deleted, along with
                    // anything else stored in it.
                    File schDir = schFile.getParentFile();
                    try {
                        // A failed delete is only logged; the event below is still fired.
                        FileUtils.deleteDirectory(schDir);
                    } catch (IOException e) {
                        log.warn(I18nHelper.str("error.deleting.schema.directory.error"), schDir.getPath(), e.getMessage());
                    }
                }
                // Subscribers such as AssertSchemaComponent remove this SchemaInfo from their own
                // lists.
                SchemasDeletedEvent evt = new SchemasDeletedEvent(Collections.singleton(schemaInfo));
                ExamineApp.get().getEventRouter().fire(evt);
            }
        }
    }

    /**
     * Returns null when the table has no item with this id.
     */
    private Long getSchemaInfoIdFromTableId(Object itemId) {
        Long schId = null;
        Item item = getItem(itemId);
        if (item != null) {
            schId = (Long) item.getItemProperty(ID).getValue();
        }
        return schId;
    }

    /**
     * Resolves each root row's stored id through the service into a new HashSet, skipping ids it
     * cannot resolve; an empty table gives an empty set.
     */
    public Collection<SchemaInfo> getSchemas() {
        Collection<SchemaInfo> schemas = new HashSet<SchemaInfo>();
        Collection<?> rootIds = rootItemIds();
        if (rootIds != null && !rootIds.isEmpty()) {
            SchemaInfoService schemaInfoService = getSchemaInfoService();
            for (Object id : rootIds) {
                Long schId = getSchemaInfoIdFromTableId(id);
                SchemaInfo schemaInfo = schemaInfoService.getSchemaInfo(schId);
                if (schemaInfo != null) {
                    schemas.add(schemaInfo);
                }
            }
        }
        return schemas;
    }

    /**
     * Replaces each row whose id still resolves with a new row built from the current SchemaInfo,
     * so changed names or namespaces show; rows whose schema is gone stay as they are.
     */
    public void refreshTable() {
        // iterate over a copy, items are removed and re-added in the loop
        Collection<?> ids = new ArrayList<Object>(getItemIds());
        log.trace(I18nHelper.str("schemas.table.contains.entries"), ids.size());
        for (Object id : ids) {
            log.trace(I18nHelper.str("getting.item.with.itemid"), id);
            Item item = getItem(id);
            if (item != null) {
                Object idObj = item.getItemProperty(ID).getValue();
                if (idObj instanceof Long) {
                    Long schId = (Long) idObj;
                    log.debug(I18nHelper.str("getting.schema.info.with.id"), schId);
                    SchemaInfo schemaInfo = getSchemaInfo(schId);
                    if (schemaInfo != null) {
                        log.debug(I18nHelper.str("adding.schemainfo.to.table"), schemaInfo.getName());
                        // The re-added row gets a new item id from the container.
                        removeItem(id);
                        container.addSchema(schemaInfo);
                    }
                }
            }
        }
    }

    private SchemaInfo getSchemaInfo(Long id) {
        SchemaInfoService service = getSchemaInfoService();
        return service.getSchemaInfo(id);
    }

    private SchemaInfoService getSchemaInfoService() {
        return ConfigUtil.get().getBean(SchemaInfoService.class);
    }

    /**
     * Null or empty input adds nothing; each schema becomes its own row with no check against rows
     * already shown, so the same schema added twice appears twice.
     */
    public void addSchemas(Collection<SchemaInfo> schemas) {
        if (schemas != null && !schemas.isEmpty()) {
            for (SchemaInfo schema : schemas) {
                addSchemaInfo(schema);
            }
        }
    }

    class SchemaInfoContainer extends HierarchicalContainer
    {

        SchemaInfoContainer()
        {
            addContainerProperty(NAME, String.class, "");
            addContainerProperty(NS,   String.class, "");
						addContainerProperty(ID, Long.class, null);
        }

        /**
         * Adds one root row and returns its generated item id; a null info adds nothing and
         * returns null.
         */
        Object addSchema(SchemaInfo info)
        {
            Object id = null;
            if (info != null) {
                String name = info.getName();
                String ns   = info.getNamespace();
                id = addItem();
                Item item = getItem(id);
                item.getItemProperty(NAME).setValue(name);
                item.getItemProperty(NS).setValue(ns);
								item.getItemProperty(ID).setValue(info.getId());
            }
            return id;
        }
    }
}
