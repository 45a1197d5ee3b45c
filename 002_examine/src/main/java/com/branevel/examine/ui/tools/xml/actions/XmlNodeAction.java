package com.branevel.examine.ui.tools.xml.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.events.RefreshXmlTreeEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.ItemType;
import com.vaadin.event.Action;
import com.vaadin.terminal.UserError;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * An edit of the XML tree on the dom4j node a tree item holds. Each action says which kinds of
 * node it applies to; the toolbar buttons and the context menu offer it only for those.
 */
public abstract class XmlNodeAction extends Action implements ActionExecutor
{
	public XmlNodeAction(String caption, String icon)
	{
		super(caption);
		setIcon(ResourceUtils.getIcon(icon));
	}

	/**
	 * Whether this action can act on a tree item of the given type.
	 */
	public abstract boolean appliesTo(ItemType type);

	/**
	 * Asks for a value; OK hands it to apply, closes the dialog and refreshes the tree. When apply
	 * throws, the dialog stays open and shows the error.
	 */
	protected void prompt(String caption, String label, String value, final Node node)
	{
		final InputDialog dlg = new InputDialog(caption)
		{
			@Override
			protected void handleOk()
			{
				Document doc = node.getDocument();
				try
				{
					apply(node, getValue());
				}
				catch (RuntimeException e)
				{
					getTextField().setComponentError(new UserError(e.getMessage()));
					return;
				}
				closeDialog();
				refresh(doc);
			}
		};
		dlg.getInputLabel().setValue(label);
		if (value != null)
		{
			dlg.getTextField().setValue(value);
		}
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	/**
	 * Applies the value entered in prompt to the node. Does nothing here.
	 */
	protected void apply(Node node, String value)
	{
	}

	/**
	 * Has the tree viewers rebuild their tree from the changed document.
	 */
	protected void refresh(Document document)
	{
		if (document != null)
		{
			RefreshXmlTreeEvent evt = new RefreshXmlTreeEvent();
			evt.setDocument(document);
			ExamineApp.get().getEventRouter().fire(evt);
		}
	}

	/**
	 * The qualified name for a name typed by the user, with its prefix resolved in the scope of
	 * the given element. A name without a prefix takes the default namespace in scope.
	 * @throws IllegalArgumentException if the prefix is not declared in scope.
	 */
	protected static QName getQName(Element context, String name)
	{
		if (StringUtils.isBlank(name))
		{
			throw new IllegalArgumentException(I18nHelper.str("name.is.required"));
		}
		int idx = name.indexOf(':');
		String prefix = (idx > 0) ? name.substring(0, idx) : "";
		String localName = name.substring(idx + 1);
		Namespace ns = context.getNamespaceForPrefix(prefix);
		if (ns == null)
		{
			throw new IllegalArgumentException(I18nHelper.str("no.namespace.declared.for.prefix.0", prefix));
		}
		return QName.get(localName, ns);
	}
}
