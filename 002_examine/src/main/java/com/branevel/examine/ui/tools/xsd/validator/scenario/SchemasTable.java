/*
 * Multi-select table that lists the current user's schemas by name and namespace, filled from
 * SchemaInfoService. Each row also keeps the schema id in a hidden property. getSelectedSchemas
 * uses that id to fetch SchemaInfo objects from the service for the selected rows.
 */
package com.branevel.examine.ui.tools.xsd.validator.scenario;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.vaadin.data.Item;
import com.vaadin.ui.Table;

import java.util.Collection;
import java.util.HashSet;

class SchemasTable extends Table
{
	String PROP_NAME = "prop.name";
	String PROP_ID = "prop.id";
	String PROP_NS = "prop.ns";
	
	/**
	 * The headers pair by position with PROPS, which leaves out PROP_ID so the id column stays
	 * hidden. Reordering one array needs the same change in the other.
	 */
	String[] COLS = new String[] { str("name"), str("namespace") };
	String[] PROPS = new String[] { PROP_NAME, PROP_NS };

	SchemasTable()
	{
		super(str("available.schemas"));
		
		setSizeFull();

		addContainerProperty(PROP_NAME, String.class, "");
		addContainerProperty(PROP_NS, String.class, "");
		addContainerProperty(PROP_ID, Long.class, null);
		setVisibleColumns(PROPS);
		setColumnHeaders(COLS);
		setSelectable(true);
		setMultiSelect(true);
		
		setColumnWidth(PROP_NAME, 75);
	}

	public void loadSchemas()
	{
		SchemaInfoService	schSvc = getSchemaInfoService();
		
		Collection<SchemaInfo>	schemas = schSvc.getSchemasForUser(ExamineApp.currentUser());
		
		// A null or empty result from the service leaves the table as it is.
		if (schemas != null && !schemas.isEmpty())
		{
			for (SchemaInfo schema : schemas)
			{
				Object	id = addItem();
				Item	item = getItem(id);
				
				item.getItemProperty(PROP_NAME).setValue(schema.getName());
				item.getItemProperty(PROP_NS).setValue(schema.getNamespace());
				item.getItemProperty(PROP_ID).setValue(schema.getId());
			}
		}
	}

	private SchemaInfoService getSchemaInfoService()
	{
		return ConfigUtil.get().getBean(SchemaInfoService.class);
	}

	public Collection<? extends SchemaInfo> getSelectedSchemas()
	{
		// With multi-select on, the value is the collection of selected item ids. A null or empty
		// value yields an empty set.
		Collection	ids = (Collection)getValue();
		Collection<SchemaInfo>	schemas = new HashSet<SchemaInfo>();
		
		if (ids != null && !ids.isEmpty())
		{
			for (Object id : ids)
			{
				Item	item = getItem(id);
				
				Object	schId = item.getItemProperty(PROP_ID).getValue();
				SchemaInfo schInfo = getSchemaInfoService().getSchemaInfo((Long)schId);
				
				// Ids the service no longer resolves are skipped, and the HashSet collapses
				// schemas that are equal to each other.
				if (schInfo != null)
				{
					schemas.add(schInfo);
				}
			}
		}
		
		return schemas;
	}
}
