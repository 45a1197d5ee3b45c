package com.branevel.examine.ui.tools.xml.actions;

/**
 * Toolbar button for {@link XPathNodeAction}.
 */
public class XPathNodeButton extends XmlNodeButton
{
	public XPathNodeButton()
	{
		super(new XPathNodeAction());
	}
}
