/*
 * Adds a toolbar above the tree and links its buttons to it: expand and collapse act on the whole
 * tree, and each item click passes the clicked TreeItem to each toolbar button that implements
 * ITreeItemAware. Context actions on the tree come from a DefaultXmlTreeViewerActionHandler built
 * around this viewer.
 */
package com.branevel.examine.ui.tools.xml;

import com.branevel.examine.ui.projects.soap.scenario.request.EditorToolbar;
import com.branevel.examine.ui.projects.soap.scenario.viewers.ITreeItemAware;
import com.branevel.examine.ui.tools.xml.actions.DefaultXmlTreeViewerActionHandler;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.Tree;

/**
 * Subclass of TreeViewer that adds a toolbar to the top of the view.
 * This toolbar is made up of a set of components provider via an instance of
 * <code>ToolbarComponentProvider</code>.
 *
 * The resulting view implements <code>IXmlViewer</code>.
 * 
 * 
 */
@SuppressWarnings("serial")
public class XmlTreeViewerWithToolBar extends TreeViewer
{
	private ToolbarComponentProvider toolbarActions;

	@Override
	protected void initUI() {
		// The toolbar is added before super.initUI adds the tree, so it comes first in the panel.
		EditorToolbar tb = new EditorToolbar();
		tb.add(getToolbarActions());
		addComponent(tb);
		
		super.initUI();
		
		// getTree already works here because init created treeBuilder before calling initUI.
		configTree(getTree());
	}
	
	private void configTree(Tree tree) {
		tree.addActionHandler(getActionHandler());
		tree.addListener(new ItemClickEvent.ItemClickListener() {
			public void itemClick(ItemClickEvent event) {
				Item item = event.getItem();
				// Reads the TreeItem stored under the "prop.item" property of the clicked row.
				TreeItem tItem = (TreeItem) item.getItemProperty("prop.item").getValue();
				// Calls getToolbarActions again; since the provider creates its buttons once, this
				// reaches the same instances shown in the toolbar.
				Component[] actions = getToolbarActions();
				for (Component component : actions) {
					if (component instanceof ITreeItemAware) {
						((ITreeItemAware)component).handleItem(tItem);
					}
				}
			}
		});
	}
	
	protected Component[] getToolbarActions() {
		// Created on first use because initUI calls this from the superclass constructor.
		if (toolbarActions == null) {
			toolbarActions = new DefaultToolbarComponents() {
				@Override
				protected void doExpand() {
					TreeUtils.expandAll(getTree());
				}
				@Override
				protected void doCollapse() {
					TreeUtils.collapseAll(getTree());
				}
			};
		}
		return toolbarActions.getToolbarComponents();
	}
	
	/**
	 * Returns a new handler on each call; configTree is its only caller here.
	 */
	protected DefaultXmlTreeViewerActionHandler getActionHandler() {
		return new DefaultXmlTreeViewerActionHandler(this);
	}
}
