/*
 * Offers an edit that adds text, and only for element nodes. executeAction opens the inherited
 * value prompt with no preset value. When OK is pressed, the prompt calls apply, which appends the
 * entered text to the element.
 */
package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Appends a text node to the selected element.
 */
public class AddTextAction extends XmlNodeAction
{
	public static final String CAPTION = I18nHelper.str("add.text");
	public static final String ICON = "/icons/xml_text_node.gif";

	public AddTextAction()
	{
		super(CAPTION, ICON);
	}

	@Override
	public boolean appliesTo(ItemType type)
	{
		return type == XMLItemType.XMLElement;
	}

	public void executeAction(TreeItem node)
	{
		prompt(CAPTION, I18nHelper.str("value"), null, (Node) node.getData());
	}

	/**
	 * A null value becomes an empty string, so addText always receives a string.
	 */
	@Override
	protected void apply(Node node, String value)
	{
		((Element) node).addText(value == null ? "" : value);
	}
}
