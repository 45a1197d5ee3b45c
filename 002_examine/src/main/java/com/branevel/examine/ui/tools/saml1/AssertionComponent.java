/*
 * A horizontal row for one SAML assertion: a label, a text field showing a shortened copy, an edit
 * link and a delete icon. The full XML is kept in the assertion field; the edit link opens an
 * AssertionDialog filled with it, and valid input accepted there is written back through
 * setAssertionInfo. The delete icon calls deleteComponent, which is empty here, so a subclass
 * decides what removal does.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;

public class AssertionComponent extends HorizontalLayout
{
	private TextField		tfAssertEllipses;
	public static final String ICON_DEL 	= "/icons/delete.gif";
	
	/**
	 * Holds the complete assertion XML; getAssertion and the edit dialog read this, never the
	 * abbreviated text field.
	 */
	String		assertion;

	public AssertionComponent()
	{
		initUI();
	}

	private void initUI()
	{
		setSpacing(true);
		setSizeFull();

		Label lbl = new Label(I18nHelper.str("assertion"));
		lbl.setWidth("75px");
		addComponent(lbl);
		
		tfAssertEllipses = new TextField();
		tfAssertEllipses.setWidth("90%");
		tfAssertEllipses.setImmediate(true);
		addComponent(tfAssertEllipses);
		
		addComponent(new LinkButton(
			I18nHelper.str("edit"),
			new Button.ClickListener()
			{
				public void buttonClick(Button.ClickEvent event)
				{
					showAssertionDialog();
				}
			}));
		
		setExpandRatio(tfAssertEllipses, 0.9f);
		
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
	
	public void setAssertionInfo(String assertion)
	{
		this.assertion = assertion;
		
		// ellipsize the assertion
		String trimmedTxt = StringUtils.abbreviate(assertion, 100);
		// Texts over 100 characters become 97 characters plus "..."; a null assertion stays null.
		tfAssertEllipses.setValue(trimmedTxt);
	}

	// /////////////////////////////////////////////////////////////////
	// overrides
	// /////////////////////////////////////////////////////////////////

	protected void deleteComponent()
	{
		// override me!
	}

	// /////////////////////////////////////////////////////////////////
	// handlers
	// /////////////////////////////////////////////////////////////////
	
	private void showAssertionDialog()
	{
		AssertionDialog dlg = new AssertionDialog()
					{
						protected void handleOk()
						{
							// Inside the dialog subclass, getAssertion resolves to the dialog's
							// own method and reads its text area, while setAssertionInfo resolves
							// to this row.
							setAssertionInfo(getAssertion());
							close();
						}
					};

		dlg.setAssertion(this.assertion);
		ExamineApp.get().getMainWindow().addWindow(dlg);		
	}
	
	// /////////////////////////////////////////////////////////////////
	// public accessors
	// /////////////////////////////////////////////////////////////////
	
	public String getAssertion()
	{
		return this.assertion;
	}
}
