package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.data.Item;
import com.vaadin.ui.Table;

import java.util.Collection;

import org.dom4j.Node;

/**
 * Lists the result of an XPath evaluation, one row per selected node (or one row for a string,
 * number or boolean result), or the error message of a failed evaluation.
 */
public class ResultsTable extends Table
{
	public static final String PROP_TYPE = "prop.type";
	public static final String PROP_VALUE = "prop.value";

	public ResultsTable()
	{
		setWidth("100%");
		setPageLength(8);
		setSortDisabled(true);
		addContainerProperty(PROP_TYPE, String.class, null);
		addContainerProperty(PROP_VALUE, String.class, null);
		setColumnHeaders(new String[] { I18nHelper.str("type"), I18nHelper.str("value") });
		setColumnExpandRatio(PROP_VALUE, 1);
	}

	/**
	 * Replaces the rows with the given result: a collection gives one row per member, anything
	 * else one row.
	 */
	public void loadXPathResults(Object result)
	{
		removeAllItems();

		if (result instanceof Collection)
		{
			for (Object obj : (Collection<?>) result)
			{
				addResultRow(obj);
			}
		}
		else if (result != null)
		{
			addResultRow(result);
		}
	}

	public void setErrorMessage(String errMsg)
	{
		removeAllItems();
		addRow(I18nHelper.str("error"), errMsg);
	}

	private void addResultRow(Object obj)
	{
		if (obj instanceof Node)
		{
			Node node = (Node) obj;
			addRow(node.getNodeTypeName(), node.asXML());
		}
		else
		{
			addRow(obj.getClass().getSimpleName(), String.valueOf(obj));
		}
	}

	private void addRow(String type, String value)
	{
		Object id = addItem();
		Item item = getItem(id);
		item.getItemProperty(PROP_TYPE).setValue(type);
		item.getItemProperty(PROP_VALUE).setValue(value);
	}
}
