/*
 * A tab that lets the user build a SAML 1.1 attribute statement as a list of attribute rows. The
 * add link opens an AttributeDialog and, on OK, appends a row; each row shows the attribute name
 * and can reopen the dialog to replace its attribute or remove itself. The attributes list mirrors
 * the rows in the layout, and getStatement copies their attributes in display order into one
 * AttributeStatement.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Attribute;
import com.branevel.examine.domain.tools.saml11.AttributeStatement;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class AttributeStatementTab extends VerticalLayout implements IStatementTab
{
	public static final String	ICON_ADD		= "/icons/add.gif";
	public static final String	ICON_DEL		= "/icons/delete.gif";
	public static final String	LBL_ADD_ATTR	= I18nHelper.str("add.attribute");
	/**
	 * A single instance reused by every getStatement call, so callers holding an earlier result
	 * see it refilled.
	 */
	AttributeStatement			attrStmt		= new AttributeStatement();
	List<AttributeRow>			attributes		= new ArrayList<AttributeRow>();

	public AttributeStatementTab()
	{
		setSpacing(true);
		setMargin(true);
		
		addComponent(new LinkButton(
			LBL_ADD_ATTR,
			ICON_ADD,
			new Button.ClickListener()
			{
				public void buttonClick(Button.ClickEvent event)
				{
					addNewAttribute();
				}
			}));
	}
	
	public Statement getStatement()
	{
		// Clearing first keeps attributes from earlier calls and from removed rows out of the
		// result.
		attrStmt.getAttributes().clear();
		for(AttributeRow row : attributes)
		{
			attrStmt.getAttributes().add(row.getAttribute());
		}
		return attrStmt;
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// Private 
	// ///////////////////////////////////////////////////////////////////////
	
	private void addNewAttribute()
	{
		AttributeDialog dlg = new AttributeDialog()
		{
			protected void handleOk()
			{
				// Runs only when the user presses OK; cancelling adds no row.
				addAttributeRow(getAttributeValue());
			}
		};
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	
	private void addAttributeRow(Attribute attr)
	{
		AttributeRow row = new AttributeRow(attr);
		attributes.add(row);
		addComponent(row);		
	}
	
	private void removeRow(AttributeRow row)
	{
		// Both the list and the layout are updated, so a removed row disappears from the screen
		// and from later getStatement results.
		attributes.remove(attributes.indexOf(row));
		removeComponent(row);
	}

	// ///////////////////////////////////////////////////////////////////////
	//  Inner class : AttributeRow
	// ///////////////////////////////////////////////////////////////////////
	
	class AttributeRow extends HorizontalLayout
	{
		public static final String	STYLE_NAME	= "saml11-attribute-row";
		Attribute					attribute;

		AttributeRow(Attribute attr)
		{
			attribute = attr;
			setSpacing(true);
			addStyleName(STYLE_NAME);
			
			Label lbl = new Label(I18nHelper.str("attribute"));
			lbl.setWidth("75px");
			addComponent(lbl);
			
			final TextField tfVal = new TextField();
			tfVal.setWidth("200px");
			// Disabled because it only displays the name; changes go through the edit dialog.
			tfVal.setEnabled(false);
			tfVal.setValue(attribute.getName());
			addComponent(tfVal);
			
			addComponent(new LinkButton(
				I18nHelper.str("edit"),
				new Button.ClickListener()
				{
					public void buttonClick(Button.ClickEvent event)
					{
						AttributeDialog dlg = new AttributeDialog()
						{
							protected void handleOk()
							{
								// Replaces the whole Attribute object; getStatement reads this
								// field, so the edit is picked up without touching the list.
								attribute = getAttributeValue();
								tfVal.setValue(attribute.getName());
							}
						};
						
						dlg.load(attribute);
						ExamineApp.get().getMainWindow().addWindow(dlg);
					}
				}));
			
			addComponent(new LinkButton(
				"",
				ICON_DEL,
				new Button.ClickListener()
				{
					public void buttonClick(Button.ClickEvent event)
					{
						// AttributeRow.this names the enclosing row, since plain this would be the
						// listener.
						removeRow(AttributeRow.this);
					}
				}));
		}

		Attribute getAttribute()
		{
			return attribute;
		}
	}
}
