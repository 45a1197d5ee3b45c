package com.branevel.examine.ui.tools.xml.actions;

/**
 * Toolbar button for {@link EditNodeAction}.
 */
public class EditNodeButton extends XmlNodeButton
{
	public EditNodeButton()
	{
		super(new EditNodeAction());
	}
}
