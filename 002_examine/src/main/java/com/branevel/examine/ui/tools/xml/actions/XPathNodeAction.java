/*
 * Shows, in a dialog, the unique path dom4j gives for the chosen node, with the text pre-selected
 * for copying. It offers itself for every typed tree item and changes nothing.
 */
package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;

import org.dom4j.Node;

/**
 * Shows the XPath expression that selects the selected node, ready to be copied.
 */
public class XPathNodeAction extends XmlNodeAction
{
	public static final String CAPTION = I18nHelper.str("xpath.expression");
	public static final String ICON = "/icons/xpath2.gif";

	public XPathNodeAction()
	{
		super(CAPTION, ICON);
	}

	@Override
	public boolean appliesTo(ItemType type)
	{
		// Any non-null type qualifies, unlike the edit actions, which list their node types.
		return type != null;
	}

	public void executeAction(TreeItem node)
	{
		Node xmlNode = (Node) node.getData();
		InputDialog dlg = new InputDialog(CAPTION)
		{
			// OK just closes the dialog, since there is nothing to apply.
			@Override
			protected void handleOk()
			{
				closeDialog();
			}
		};
		dlg.getInputLabel().setValue(I18nHelper.str("xpath3"));
		dlg.getTextField().setValue(xmlNode.getUniquePath());
		dlg.getTextField().selectAll();
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
}
