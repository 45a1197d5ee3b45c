package com.branevel.examine.ui.tools.xml.actions;

/**
 * Toolbar button for {@link DeleteNodeAction}.
 */
public class DeleteNodeButton extends XmlNodeButton
{
	public DeleteNodeButton()
	{
		super(new DeleteNodeAction());
	}
}
