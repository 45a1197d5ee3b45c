package com.branevel.examine.ui.tools.xml.actions;

/**
 * Toolbar button for {@link AddElementAction}.
 */
public class AddElementButton extends XmlNodeButton
{
	public AddElementButton()
	{
		super(new AddElementAction());
	}
}
