package com.branevel.examine.ui.tools.xml.actions;

/**
 * Toolbar button for {@link AddAttributeAction}.
 */
public class AddAttributeButton extends XmlNodeButton
{
	public AddAttributeButton()
	{
		super(new AddAttributeAction());
	}
}
