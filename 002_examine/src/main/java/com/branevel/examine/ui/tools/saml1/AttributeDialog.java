/*
 * A window for entering one SAML attribute as a name, a namespace and a value text area. load
 * fills the fields from an existing Attribute, and getAttributeValue builds a new Attribute from
 * whatever the fields hold. OK calls handleOk, empty here, and then closes the window itself.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Attribute;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;

public class AttributeDialog extends BaseDialog
{
	public static final String	TITLE		= I18nHelper.str("set.attribute.value");
	public static final String	LBL_NAME	= "Name";
	public static final String	LBL_NS		= I18nHelper.str("namespace");
	public static final String	LBL_VAL		= I18nHelper.str("value");	
	
	private TextField			tfName;
	private TextField			tfNS;
	private TextArea			tfVal;
	
	// /////////////////////////////////////////////////////////////////
	// constructor
	// /////////////////////////////////////////////////////////////////

	public AttributeDialog()
	{
		super(TITLE);
		setWidth("475px");
		setHeight("400px");
		center();
		initUI();
	}

	private void initUI()
	{
		FormLayout fl = new FormLayout();
		fl.setSpacing(true);
		fl.setMargin(true);
		
		tfName = new TextField(LBL_NAME);
		tfName.setWidth("95%");
		// Marks the field as required, but ok runs no validation, so an empty name or namespace
		// still reaches handleOk.
		tfName.setRequired(true);
		fl.addComponent(tfName);
		
		tfNS = new TextField(LBL_NS);
		tfNS.setWidth("95%");
		tfNS.setRequired(true);
		fl.addComponent(tfNS);
		
		tfVal = new TextArea(LBL_VAL);
		tfVal.setRows(15);
		tfVal.setWidth("95%");
		fl.addComponent(tfVal);
		
		OkCancelButtons btnOkCancel = new OkCancelButtons()
			{
				protected void ok()
				{
					handleOk();
					close();
				}
				
				protected void cancel()
				{
					close();
				}
			};
	
		fl.addComponent(btnOkCancel);
		
		setContent(fl);
	}

	// override me!
	protected void handleOk()
	{
	}
	
	// /////////////////////////////////////////////////////////////////
	// public interface
	// /////////////////////////////////////////////////////////////////

	public void load(Attribute attribute)
	{
		// A null attribute leaves all three fields empty.
		if(attribute != null)
		{
			this.tfName.setValue(attribute.getName());
			this.tfNS.setValue(attribute.getNamespace());
			
			// Multiple values are shown one per line; for example, values a and b become the text
			// a, newline, b.
			this.tfVal.setValue(StringUtils.join(attribute.getValues(), "\n"));
		}
	}

	public Attribute getAttributeValue()
	{
		String name = (String)this.tfName.getValue();
		String ns = (String)this.tfNS.getValue();
		String val = (String)this.tfVal.getValue();
		
		Attribute attr = new Attribute(name, ns);
		// The whole text area becomes a single value: loading values a and b and pressing OK
		// yields one value containing a newline, not two values.
		attr.getValues().add(val);
		
		return attr;
	}
}
