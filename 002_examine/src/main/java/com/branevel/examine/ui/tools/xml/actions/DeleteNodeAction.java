/*
 * Deletes an element, attribute or text node from the tree. executeAction refuses the root element
 * with a warning. For any other node it asks for confirmation, and only on confirm does it detach
 * the node and fire the inherited refresh for its document.
 */
package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Removes the selected element, attribute or text from its document, once confirmed. The root
 * element is kept.
 */
public class DeleteNodeAction extends XmlNodeAction
{
	public static final String CAPTION = I18nHelper.str("delete");
	public static final String ICON = "/icons/delete.gif";

	public DeleteNodeAction()
	{
		super(CAPTION, ICON);
	}

	@Override
	public boolean appliesTo(ItemType type)
	{
		return type == XMLItemType.XMLElement || type == XMLItemType.XMLAttribute
				|| type == XMLItemType.XMLText;
	}

	public void executeAction(TreeItem node)
	{
		final Node xmlNode = (Node) node.getData();
		// The check runs before the dialog is built, so the root is never offered for deletion.
		if (xmlNode instanceof Element && ((Element) xmlNode).isRootElement())
		{
			ExamineApp.get().showWarning(I18nHelper.str("the.root.element.cannot.be.deleted"));
			return;
		}
		ConfirmDialog.show(ExamineApp.get().getMainWindow(), I18nHelper.str("delete.node.0", node.getName()),
				new ConfirmDialog.Listener()
				{
					public void onClose(ConfirmDialog dlg)
					{
						if (dlg.isConfirmed())
						{
							// The document is read before detach because a detached node no longer
							// belongs to it, and refresh with a null document does nothing.
							Document doc = xmlNode.getDocument();
							xmlNode.detach();
							refresh(doc);
						}
					}
				});
	}
}
