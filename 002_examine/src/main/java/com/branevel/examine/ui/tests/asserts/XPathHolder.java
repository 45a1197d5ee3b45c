package com.branevel.examine.ui.tests.asserts;

import java.util.Map;

/**
 * An XPath expression together with its namespace map (prefix to URI).
 */
public class XPathHolder
{
	private String xpath;
	private Map<String, String> nsMap;

	public String getXpath()
	{
		return xpath;
	}

	public void setXpath(String xpath)
	{
		this.xpath = xpath;
	}

	public Map<String, String> getNsMap()
	{
		return nsMap;
	}

	public void setNsMap(Map<String, String> nsMap)
	{
		this.nsMap = nsMap;
	}
}
