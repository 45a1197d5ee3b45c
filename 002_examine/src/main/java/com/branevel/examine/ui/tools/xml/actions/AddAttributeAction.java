/*
 * Adds or overwrites an attribute on the dom4j element selected in the XML tree, through a modal
 * name/value dialog. The OK handler passes the entered values to addAttribute. A runtime failure
 * there puts its message on the name field and keeps the dialog open; success closes the dialog
 * and refreshes from the element's document.
 */
package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.dialogs.NameValueDialog;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Button;

import org.dom4j.Element;

/**
 * Adds an attribute (or sets the value of an existing one) on the selected element. A prefixed
 * name must use a prefix declared in scope; an unprefixed name has no namespace.
 */
public class AddAttributeAction extends XmlNodeAction
{
	public static final String CAPTION = I18nHelper.str("add.attribute");
	public static final String ICON = "/icons/attribute.gif";

	public AddAttributeAction()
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
		final Element el = (Element) node.getData();
		final NameValueDialog dlg = new NameValueDialog(CAPTION);
		dlg.getOkButton().addListener(new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				String name = (String) dlg.getNameField().getValue();
				String value = (String) dlg.getValueField().getValue();
				try
				{
					// A cleared value field is stored as an empty attribute value rather than
					// null.
					addAttribute(el, name, value == null ? "" : value);
				}
				catch (RuntimeException e)
				{
					dlg.getNameField().setComponentError(new UserError(e.getMessage()));
					return;
				}
				ExamineApp.get().closeWindow(dlg);
				refresh(el.getDocument());
			}
		});
		dlg.getCancelButton().addListener(new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				ExamineApp.get().closeWindow(dlg);
			}
		});
		dlg.center();
		dlg.setModal(true);
		ExamineApp.get().getMainWindow().addWindow(dlg);
		dlg.getNameField().focus();
	}

	private void addAttribute(Element el, String name, String value)
	{
		// The colon must come after position 0. "xs:id" is resolved through getQName, but ":id"
		// falls through to the plain-name branch.
		if (name != null && name.indexOf(':') > 0)
		{
			el.addAttribute(getQName(el, name), value);
		}
		else
		{
			if (name == null || name.trim().length() == 0)
			{
				throw new IllegalArgumentException(I18nHelper.str("name.is.required"));
			}
			el.addAttribute(name, value);
		}
	}
}
