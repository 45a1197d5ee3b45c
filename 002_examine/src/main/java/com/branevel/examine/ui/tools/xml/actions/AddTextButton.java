package com.branevel.examine.ui.tools.xml.actions;

/**
 * Toolbar button for {@link AddTextAction}.
 */
public class AddTextButton extends XmlNodeButton
{
	public AddTextButton()
	{
		super(new AddTextAction());
	}
}
