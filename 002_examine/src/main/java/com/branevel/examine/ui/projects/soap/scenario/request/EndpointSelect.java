/*
 * Single-choice dropdown of endpoint strings with no empty option, where adding or replacing an
 * entry also selects it.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.vaadin.ui.NativeSelect;

import org.apache.commons.lang.StringUtils;

public class EndpointSelect extends NativeSelect
{
	public EndpointSelect()
	{
		initUI();
	}

	private void initUI()
	{
		setImmediate(true);
		setMultiSelect(false);
		setWidth("100%");
		setNullSelectionAllowed(false);
	}

	public boolean hasEndpoint(String ep)
	{
		return ep!=null && containsId(ep);
	}

	public void addEndpoint(String ep)
	{
		// Empty strings and endpoints already listed are ignored, so no duplicate entries appear.
		if(StringUtils.isNotEmpty(ep) && !containsId(ep))
		{
			addItem(ep);
			select(ep);
		}
	}

	public void replaceEndpoint(String oldEpr,String newVal)
	{
		if(StringUtils.isNotEmpty(oldEpr))
			removeItem(oldEpr);
		addItem(newVal);
		select(newVal);

	}

	/**
	 * Returns the removed value, or null when nothing is selected.
	 */
	public String deleteSelectedEndpoint()
	{
		String ep=(String)getValue();
		if(ep!=null)
			removeItem(ep);
		return ep;
	}
}
