/*
 * Edits an element, attribute or text node in place. executeAction prefills the prompt with the
 * element's qualified name or the node's text. apply runs when the prompt's OK is pressed and
 * writes the entered value back.
 */
package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Edits the selected node: renames an element, or changes the value of an attribute or text.
 */
public class EditNodeAction extends XmlNodeAction
{
	public static final String CAPTION = I18nHelper.str("edit");
	public static final String ICON = "/icons/edit.png";

	public EditNodeAction()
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
		Node xmlNode = (Node) node.getData();
		if (xmlNode instanceof Element)
		{
			prompt(CAPTION, I18nHelper.str("name"), ((Element) xmlNode).getQualifiedName(), xmlNode);
		}
		else
		{
			prompt(CAPTION, I18nHelper.str("value"), xmlNode.getText(), xmlNode);
		}
	}

	@Override
	protected void apply(Node node, String value)
	{
		if (node instanceof Element)
		{
			Element el = (Element) node;
			// getQName resolves the prefix against this element's scope and throws on a blank name
			// or an undeclared prefix, and the prompt then shows the error and stays open. For
			// example, "ns:item" with ns undeclared is rejected.
			el.setQName(getQName(el, value));
		}
		else if (node instanceof Attribute)
		{
			((Attribute) node).setValue(value == null ? "" : value);
		}
		else
		{
			node.setText(value == null ? "" : value);
		}
	}
}
