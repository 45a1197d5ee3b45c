package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.domain.events.Event;

/**
 * The outcome of an XPath evaluation: the result, or the error that stopped it.
 */
@Event
public class XPathResultEvent
{
	private Object result;
	private Exception error;

	public XPathResultEvent(Object result, Exception error)
	{
		this.result = result;
		this.error = error;
	}

	public Object getResult()
	{
		return result;
	}

	public Exception getError()
	{
		return error;
	}
}
