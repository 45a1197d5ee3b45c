/*
 * A horizontal row where the user enters one assertion ID reference, with a delete icon that calls
 * deleteComponent, which is empty here, so a subclass supplies removal.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

public class AssertionIDRefComponent extends HorizontalLayout
{
	private TextField		tfAssertIdRef;
	public static final String ICON_DEL 	= "/icons/delete.gif";
	
	/**
	 * Only records the value last passed to setAssertionInfo; getName reads the text field
	 * instead, so the two differ once the user types.
	 */
	String		name;

	public AssertionIDRefComponent()
	{
		initUI();
	}

	private void initUI()
	{
		setSpacing(true);
		
		Label lbl = new Label(I18nHelper.str("assertion.id"));
		lbl.setWidth("75px");
		addComponent(lbl);
		
		tfAssertIdRef = new TextField();
		tfAssertIdRef.setWidth("125px");
		// Immediate mode sends each change to the server right away, so getName sees typed text
		// without waiting for another request.
		tfAssertIdRef.setImmediate(true);
		addComponent(tfAssertIdRef);
		
		setExpandRatio(tfAssertIdRef, 0.9f);
		
		addComponent(new LinkButton(
				"", ICON_DEL,
				new Button.ClickListener()
				{
					public void buttonClick(Button.ClickEvent event)
					{
						deleteComponent();
					}
				}));

	}
	
	// /////////////////////////////////////////////////////////////////
	// interface
	// /////////////////////////////////////////////////////////////////
	
	public void setAssertionInfo(String assertId)
	{
		this.name = assertId;
		// The field is not made read-only, so the user can still change the ID after it is set
		// here.
		this.tfAssertIdRef.setValue(name);
	}

	// /////////////////////////////////////////////////////////////////
	// get / set
	// /////////////////////////////////////////////////////////////////

	public String getName()
	{
		// Returns the field's current text.
		return (String) this.tfAssertIdRef.getValue();
	}
	
	// /////////////////////////////////////////////////////////////////
	// overrides
	// /////////////////////////////////////////////////////////////////

	protected void deleteComponent()
	{
		// override me!
	}

}
