/*
 * Tree of uploaded schemas backed by a SchemasTreeDataSource. Its items carry a name, icon,
 * TreeItem and schema id under fixed property ids. A left click calls the itemClicked hook and
 * fires a SchemaSelectedEvent with the item's file. Deleting asks for confirmation, then removes
 * the schema from the service, the tree and the disk, and fires a SchemaDeletedEvent. The tree
 * subscribes to the event router so that newly uploaded schemas are appended without a full
 * reload.
 */
package com.branevel.examine.ui.tools.xsd.tree;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.ui.schemas.SchemaFileUtil;
import com.branevel.examine.ui.schemas.SchemaUploadedEvent;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Tree;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.vaadin.dialogs.ConfirmDialog;

public class SchemasTree extends Tree
{
	public static final String ICON_IMPORT = "/icons/arrow-small-right-red.png";
	public static final String ICON_INCLUDE = "/icons/arrow-small-right-green.png";
	public static final String ICON_XSD = "/icons/xmlfile.gif";
	
	private SchemasTreeDataSource container;
	
	public SchemasTree()
	{
		initUI();

		setSizeFull();
		
		// Registers after initUI, so container exists before an upload event can reach addSchemas.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	@EventSubscriber(SchemaUploadedEvent.class)
	public void handleSchemaUploadEvent(SchemaUploadedEvent evt)
	{
		Long schemaId = evt.getSchemaId();

		// An id the service does not return a schema for is ignored and nothing is added.
		SchemaInfo schInfo = getSchemaForId(schemaId);
		if (schInfo != null)
		{
			addSchemas(Collections.singleton(schInfo));
		}
	}
	
	private SchemaInfo getSchemaForId(Long schemaId)
	{
		return getSchemaInfoService().getSchemaInfo(schemaId);
	}
	
	private SchemaInfoService getSchemaInfoService()
	{
		return ConfigUtil.get().getBean(SchemaInfoService.class);
	}
	
	private void initUI()
	{
		setSelectable(true);
		// Clicking the selected item again does not clear the selection, so Delete keeps a target.
		setNullSelectionAllowed(false);
		
		// Create a new container
		container = new SchemasTreeDataSource();
		setContainerDataSource(container);
		
		// Captions and icons come from the item properties named here.
		setItemCaptionPropertyId("prop.name");
		setItemIconPropertyId("prop.icon");

		addListener(new ItemClickEvent.ItemClickListener()
		{
			public void itemClick(ItemClickEvent event)
			{
				// Right and middle clicks are ignored.
				if (event.getButton() == ItemClickEvent.BUTTON_LEFT)
				{
					// Load schema view
					Item item = event.getItem();
					
					TreeItem treeItem = (TreeItem) item.getItemProperty("prop.item").getValue();
					
					itemClicked(treeItem);
					
					// The item's data is cast to File for every node type, so import and include
					// nodes also fire a selection.
					fireSchemaSelectedEvent((File) treeItem.getData());
				}
			}
		});
	}
	
	/**
	 * Hook for subclasses, called before the selection event fires. SchemasListComponent uses it
	 * to enable or disable Delete.
	 */
	protected void itemClicked(TreeItem item)
	{
	}
	
	private void fireSchemaSelectedEvent(File schFile)
	{
		SchemaSelectedEvent evt = new SchemaSelectedEvent(schFile);
		evt.setSource(this);
		ExamineApp.get().getEventRouter().fire(evt);
	}


	public void addSchemas(Collection<SchemaInfo> schemas)
	{
		container.addSchemas(schemas);
	}
	
	public void deleteSelectedSchema()
	{
		// getValue returns the selected item id. With nothing selected, the method does nothing.
		Object itemId = getValue();
		if (itemId != null)
		{
			Item item = getItem(itemId);
			if (item != null)
			{
				String name = (String) item.getItemProperty("prop.name").getValue();
				
				// The dialog does not block. The deletion runs later in onClose, and only on
				// confirmation.
				ConfirmDialog.show(ExamineApp.get().getMainWindow(), I18nHelper.str("delete.schema.0", name), new ConfirmDialog.Listener()
				{
					public void onClose(ConfirmDialog dlg)
					{
						if (dlg.isConfirmed())
						{
							doDeleteCurrentItem();
						}
					}
				});
			}
		}
	}
	
	private void doDeleteCurrentItem()
	{
		// The selection is read again when the dialog closes, so the item deleted is whichever one
		// is selected at that moment.
		Object itemId = getValue();
		Item item = getItem(itemId);
		
		String name = (String) item.getItemProperty("prop.name").getValue();
		Object schId = item.getItemProperty("schema.id").getValue();
		
		// An item whose schema id is not a Long is left alone, as is an id the service cannot
		// find.
		if (schId instanceof Long)
		{
			SchemaInfoService schemaInfoService = getSchemaInfoService();
			SchemaInfo schemaInfo = schemaInfoService.getSchemaInfo((Long) schId);
			
			if (schemaInfo != null)
			{
				// The service record is deleted first, then the tree item and its children, then
				// the file. Only after that are subscribers told and the user notified.
				schemaInfoService.deleteSchemaInfo((Long) schId);
				container.removeItemRecursively(itemId);

				SchemaFileUtil.deleteSchemaFile(schemaInfo.getSchemaFilePath());
				
				fireSchemaDeletedEvent(schemaInfo.getId());
				
				ExamineApp.get().showTrayMessage(I18nHelper.str("schema.0.deleted.successfully", name));
			}
		}
	}
	
	private void fireSchemaDeletedEvent(Long id)
	{
		SchemaDeletedEvent evt = new SchemaDeletedEvent(id);
		evt.setSource(this);
		ExamineApp.get().getEventRouter().fire(evt);
	}


	/**
	 * Delegates to the container's refresh. The Refresh button and the initial load both use it.
	 */
	public void reload()
	{
		container.refresh();
	}
}
