package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Appends a child element to the selected element. A prefixed name must use a prefix declared in
 * scope; an unprefixed name takes the default namespace in scope.
 */
public class AddElementAction extends XmlNodeAction
{
	public static final String CAPTION = I18nHelper.str("add.element");
	public static final String ICON = "/icons/element.gif";

	public AddElementAction()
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
		prompt(CAPTION, I18nHelper.str("name"), null, (Node) node.getData());
	}

	@Override
	protected void apply(Node node, String value)
	{
		Element el = (Element) node;
		el.addElement(getQName(el, value));
	}
}
