package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;

/**
 * The namespaces (prefix to URI) the XPath tool binds when it evaluates. The table is refilled
 * from the root element of the input XML whenever it changes, and the user may add or delete rows.
 */
public class NamespacesView extends VerticalLayout
{
	private static final String ICON_ADD = "/icons/add.gif";
	private static final String ICON_DEL = "/icons/delete.gif";

	private PropertiesTable nsTable;

	public NamespacesView()
	{
		initUI();
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}

	private void initUI()
	{
		setSpacing(true);
		setMargin(false, true, false, true);
		setSizeFull();

		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		hlBtns.addComponent(new LinkButton(I18nHelper.str("add"), ICON_ADD, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				nsTable.addRow("", "");
			}
		}));
		hlBtns.addComponent(new LinkButton(I18nHelper.str("delete"), ICON_DEL, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				nsTable.deleteSelectedRows();
			}
		}));
		addComponent(hlBtns);

		nsTable = new PropertiesTable(I18nHelper.str("namespaces"),
				new String[] { "", I18nHelper.str("prefix"), I18nHelper.str("uri") });
		nsTable.setSizeFull();
		addComponent(nsTable);
		setExpandRatio(nsTable, 1);
	}

	@EventSubscriber(UpdateNamespacesEvent.class)
	public void handleUpdateNamespaces(UpdateNamespacesEvent evt)
	{
		nsTable.addProperties(evt.getNSMap());
	}

	/**
	 * Rows with an empty prefix are left out.
	 */
	public Map<String, String> getNamespaces()
	{
		return nsTable.getProperties();
	}
}
