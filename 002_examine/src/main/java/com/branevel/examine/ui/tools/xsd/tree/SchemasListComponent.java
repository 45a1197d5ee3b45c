/*
 * Lays out the schemas panel: a row of Add, Delete and Refresh buttons, with expand and collapse
 * buttons pushed to the right, above a SchemasTree that fills the remaining height. The buttons
 * either pass their action to the tree or open the upload dialog. The tree's click hook turns
 * Delete on only for schema nodes. The constructor builds the UI and then loads the schemas, which
 * requires the tree to exist already.
 */
package com.branevel.examine.ui.tools.xsd.tree;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.schemas.SchemaUploadDialog;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class SchemasListComponent extends VerticalLayout
{
	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DEL = "/icons/delete.gif";
	public static final String ICON_RELOAD = "/icons/refresh.gif";
	public static final String ICON_SEP = "/icons/separator.gif";

	private HorizontalLayout hlBtns;
	
	private SchemasTree tree;

	private LinkButton btnAdd;
	private LinkButton btnDel;
	private LinkButton btnRefresh;
	
	public SchemasListComponent()
	{
		initUI();
		
		// Must follow initUI, because loadSchemas uses the tree field that getSchemasTree assigns
		// during initUI.
		loadSchemas();
	}

	private void initUI()
	{
		setSpacing(true);
		
		addComponent(getButtons());
		addComponent(getSchemasTree());
		// Relies on getSchemasTree having set tree on the line above.
		setExpandRatio(tree, 1f);
	}
	
	/**
	 * Get a {@link HorizontalLayout} containing the Add / Delete / Refresh and expand / collapse buttons
	 * @return a {@link HorizontalLayout} containing the schema list buttons
	 */
	public HorizontalLayout getButtons()
	{
		if (hlBtns == null)
		{
			hlBtns = new HorizontalLayout();
			hlBtns.setSpacing(true);
			hlBtns.setMargin(true, false, true, false);			
			hlBtns.setWidth("100%");

			initButtons(hlBtns);
		}
		return hlBtns;
	}
	
	private void initButtons(HorizontalLayout hl)
	{
		// Add button
		btnAdd = new LinkButton(I18nHelper.str("add"), ICON_ADD, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doAdd();
			}
		});
		
		// Delete button
		btnDel = new LinkButton(I18nHelper.str("delete"), ICON_DEL, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doDelete();
			}
		});
		
		// Refresh button
		btnRefresh = new LinkButton(I18nHelper.str("refresh"), ICON_RELOAD, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doRefresh();
			}
		});
				
		// Delete stays disabled until a schema node is clicked in the tree.
		btnDel.setEnabled(false);

		// Layout
		hl.addComponent(btnAdd);
		hl.addComponent(btnDel);
		hl.addComponent(btnRefresh);

		// Separator label
		Label sep = new Label("");
		hl.addComponent(sep);
		
		// Add expand / collapse buttons
		hl.setExpandRatio(sep, 1f);
		hl.addComponent(new ExpandButton()
		{
			@Override
			protected void expand()
			{
				// tree is read when the button is pressed, not when it is built. The button
				// therefore works even though getButtons runs before getSchemasTree.
				TreeUtils.expandAll(tree);
			}
		});
		hl.addComponent(new CollapseButton()
		{
			@Override
			protected void collapse()
			{
				TreeUtils.collapseAll(tree);
			}
		});
	}

	protected void doDelete()
	{
		tree.deleteSelectedSchema();
	}

	protected void doRefresh()
	{
		tree.reload();
	}

	protected void doAdd()
	{
		// Only opens the dialog. The tree adds a new schema itself when it receives a
		// SchemaUploadedEvent.
		SchemaUploadDialog uploadDialog = new SchemaUploadDialog(); 
		ExamineApp.get().getMainWindow().addWindow(uploadDialog);
	}

	public SchemasTree getSchemasTree()
	{
		if (tree == null)
		{
			tree = new SchemasTree()
			{
				@Override
				protected void itemClicked(TreeItem item)
				{
					// Import and include nodes disable Delete.
					if (item.getType() == SchemasItemType.SCHEMA)
					{
						btnDel.setEnabled(true);
					}
					else
					{
						btnDel.setEnabled(false);
					}
				}
			};
		}
		return tree;
	}

	public void loadSchemas()
	{
		tree.reload();
	}
}
