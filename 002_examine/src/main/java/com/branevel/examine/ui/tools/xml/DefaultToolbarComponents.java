/*
 * Supplies eight toolbar buttons for editing an XML tree, creating them on the first
 * getToolbarComponents call and returning the same instances on later calls. The expand and
 * collapse buttons forward to doExpand and doCollapse. These do nothing here, so a subclass
 * decides what they act on.
 */
package com.branevel.examine.ui.tools.xml;

import com.branevel.examine.ui.tools.xml.actions.AddAttributeButton;
import com.branevel.examine.ui.tools.xml.actions.AddElementButton;
import com.branevel.examine.ui.tools.xml.actions.AddTextButton;
import com.branevel.examine.ui.tools.xml.actions.DeleteNodeButton;
import com.branevel.examine.ui.tools.xml.actions.EditNodeButton;
import com.branevel.examine.ui.tools.xml.actions.XPathNodeButton;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

/**
 * A toolbar component provider implementation that provides to toolbar buttons
 * for transforming an XML document.
 * 
 * Subclasses should override the one or more if the expand/collapse methods as needed. 
 * 
 */
public class DefaultToolbarComponents implements ToolbarComponentProvider
{
	private Button btnCollapse;
	private Button btnExpand;
	private Button btnAddElem;
	private Button btnAddTxt;
	private Button btnAddAttr;
	private Button btnDelete;
	private Button btnEdit;
	private Button btnXpath;
	
	/**
	 * Guards the one-time creation so repeated calls return the very buttons already placed in a
	 * toolbar; XmlTreeViewerWithToolBar calls getToolbarComponents on each item click and needs
	 * those same instances.
	 */
	private boolean isToolbarInited;
	
	public Component[] getToolbarComponents() {
		initToolbarActions();
		return new Component[]{btnAddTxt, btnAddElem, btnAddAttr, btnEdit,
				btnDelete, btnXpath, btnExpand, btnCollapse };
	}

	private void initToolbarActions() {
		if (!isToolbarInited) {
			btnAddTxt = new AddTextButton();
			btnAddElem = new AddElementButton();
			btnAddAttr = new AddAttributeButton();
			btnEdit = new EditNodeButton();
			btnDelete = new DeleteNodeButton();
			btnXpath = new XPathNodeButton();
			// Anonymous subclasses route the buttons' actions to this object's hooks, so
			// overriding doExpand or doCollapse changes them without replacing the buttons.
			btnExpand = new ExpandButton() {
				@Override
				protected void expand() {
					doExpand();
				}
			};
			btnCollapse = new CollapseButton() {
				@Override
				protected void collapse() {
					doCollapse();
				}
			};
			isToolbarInited = true;
		}
	}
	
	/**
	 * Empty by default; the expand button has no effect unless a subclass overrides this.
	 */
	protected void doExpand() {
		// do nothing
	}
	
	protected void doCollapse() {
		// do nothing
	}

}
