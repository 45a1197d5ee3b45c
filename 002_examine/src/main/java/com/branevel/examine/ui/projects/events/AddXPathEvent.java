/*
 * Event carrying one XPathHolder to subscribers that add an XPath; the holder is set after
 * construction and stays null until then.
 */
package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.tests.asserts.XPathHolder;

/**
 * Used to notify components to add new XPath
 */
@Event
public class AddXPathEvent
{
	private XPathHolder xpathHolder;
	
	public XPathHolder getXpathHolder()
	{
		return xpathHolder;
	}
	
	public void setXpathHolder(XPathHolder xpathHolder)
	{
		this.xpathHolder = xpathHolder;
	}
	
}
