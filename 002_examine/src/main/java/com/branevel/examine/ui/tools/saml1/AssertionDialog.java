/*
 * A window where the user types SAML 1.x assertion XML, with OK and Cancel buttons. OK checks the
 * text through isValidAssertion: valid text goes to handleOk, and anything else shows a warning
 * and leaves the window open. handleOk is empty here and does not close the window, so a subclass
 * reads getAssertion and closes it itself; Cancel always closes.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.SAMLUtil;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

public class AssertionDialog extends BaseDialog
{
	/**
	 * Resolved once when the class loads, so every instance shares that caption text.
	 */
	private static final String	CAPTION	= I18nHelper.str("add.assertion");
	private TextArea			tfAssert;
	
	// /////////////////////////////////////////////////////////////////
	// constructor
	// /////////////////////////////////////////////////////////////////

	public AssertionDialog()
	{
		super(CAPTION);
		
		setWidth("550px");
		setHeight("470px");
		center();
		
		VerticalLayout vlMain = new VerticalLayout();
		vlMain.setMargin(true);
		vlMain.setSpacing(true);
		
		tfAssert = new TextArea(I18nHelper.str("enter.a.valid.saml.assertion.element"));
		tfAssert.setImmediate(true);
		tfAssert.setRows(20);
		tfAssert.setColumns(40);
		tfAssert.setWordwrap(true);
		vlMain.addComponent(tfAssert);
		
		OkCancelButtons btnOkCancel = new OkCancelButtons()
					{
						protected void ok()
						{
							if(isValidAssertion())
							{
								handleOk();
							}
							else
							{
								invalidAssertion();
							}
						}
						
						protected void cancel()
						{
							handleCancel();
						}
					};
		
		vlMain.addComponent(btnOkCancel);
		
		setContent(vlMain);
	}

	protected void invalidAssertion()
	{
		ExamineApp.get().showWarning(
			I18nHelper.str("assertion.warning"),
			I18nHelper.str("not.valid.saml.assertion"));
	}

	// /////////////////////////////////////////////////////////////////
	// overrides
	// /////////////////////////////////////////////////////////////////

	protected void handleCancel()
	{
		close();
	}
	
	/**
	 * Runs only after validation passes; without an override, OK does nothing and the window stays
	 * open.
	 */
	protected void handleOk()
	{
		// override me
	}
	
	// /////////////////////////////////////////////////////////////////
	// impl
	// /////////////////////////////////////////////////////////////////

	protected boolean isValidAssertion()
	{
		return SAMLUtil.isValidSAML1xAssertion(getAssertion());
	}

	// /////////////////////////////////////////////////////////////////
	// get / set
	// /////////////////////////////////////////////////////////////////

	public void setAssertion(String assertion)
	{
		// Null becomes an empty string, so opening the dialog for a row with no assertion yet
		// shows an empty text area.
		tfAssert.setValue(assertion == null ? "" : assertion);
	}

	public String getAssertion()
	{
		// Returns the text area's current content, which is what isValidAssertion checks.
		return (String)tfAssert.getValue();
	}

}
