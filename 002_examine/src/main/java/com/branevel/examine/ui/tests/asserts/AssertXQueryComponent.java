/*
 * Shows an XQuery assertion as a label with a link that opens XQueryDialog, and keeps the
 * AssertXQueryResult that getAssertion hands out. Until an XQuery is set, the link reads
 * configure. Once handleAddXQuery receives the dialog's AddXQueryEvent, or configure is given a
 * stored assertion, the link row is rebuilt as an edit link that reopens the dialog preloaded with
 * the current assertion. buildLayout and the edit display share the same lazily made row, so
 * rebuilding it replaces the configure link.
 */
package com.branevel.examine.ui.tests.asserts;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.assertions.AssertXQueryResult;
import com.branevel.examine.ui.projects.events.AddXQueryEvent;
import com.branevel.examine.ui.projects.soap.scenario.xml.XQueryDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

/**
 * Component that configures an XQuery assertion.
 * 
 */
@SuppressWarnings("serial")
public class AssertXQueryComponent extends AssertComponentLayout {
	public static final String LABEL = I18nHelper.str("assert.xquery.result");
	
	private HorizontalLayout hlXQuery;
	private AssertXQueryResult assertXQuery;

	public AssertXQueryComponent() {
		init();
	}
	
	/**
	 * Starts with an empty assertion. AddXQueryEvent reaches handleAddXQuery while the XQuery dialog
	 * of this component is open.
	 */
	protected void init() {
		assertXQuery = new AssertXQueryResult();
	}
	
	@Override
	protected Component buildLayout() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		Label lbl = new Label(LABEL);
		lbl.setSizeUndefined();
		hl.addComponent(lbl);
		// Expand ratio 1 gives the label all spare width, which pushes the link row to the far
		// end.
		hl.setExpandRatio(lbl, 1);
		
		Button btnCfgXPath = new LinkButton(I18nHelper.str("configure"), new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showXPathDialog(new XQueryDialog());
			}
		});
		getXPathLayout().addComponent(btnCfgXPath);
		hl.addComponent(getXPathLayout());
		return hl;
	}
	
	private void showXPathDialog(Window win) {
		// Subscribed only while its own dialog is open, so that the dialog's event reaches this
		// assertion alone and not the other ones of its kind.
		ExamineApp.get().subscribeWhileOpen(this, win);
		ExamineApp.get().getMainWindow().addWindow(win);
	}

	@EventSubscriber(AddXQueryEvent.class)
	public void handleAddXQuery(AddXQueryEvent evt) {
		if (evt != null) {
			String xquery = evt.getXquery();
			
			// Recreates the assertion if it is missing, so the event's values always have a
			// target.
			if (assertXQuery == null) {
				assertXQuery = new AssertXQueryResult();
			}
			
			assertXQuery.setXquery(xquery);
			assertXQuery.setExpectedResult(evt.getExpectedResult());
			displayEditXQuery();
		}
	}
	
	private void displayEditXQuery() {
		HorizontalLayout layout = getXPathLayout();
		layout.removeAllComponents();

		LinkButton btnEdit = new LinkButton(I18nHelper.str("edit"), new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				XQueryDialog dlg = new XQueryDialog();
				// Reads the field at click time, so the dialog loads whatever a later configure or
				// event put there, not the assertion present when the button was made.
				dlg.loadXQuery(assertXQuery);
				showXPathDialog(dlg);
			}
		});
		
		layout.addComponent(btnEdit);
	}

	@Override
	public TestAssertion getAssertion() {
		return assertXQuery;
	}
	
	private HorizontalLayout getXPathLayout() {
		if (hlXQuery == null) {
			hlXQuery = new HorizontalLayout();
			hlXQuery.setSpacing(true);
		}
		return hlXQuery;
	}
	
	@Override
	public boolean isValid() { 
		return true; 
	}

	@Override
	public void configure(TestAssertion assertion) {
		// instanceof is false for null, so null and other assertion types leave the current
		// assertion in place.
		if (assertion instanceof AssertXQueryResult) {
			assertXQuery = (AssertXQueryResult) assertion;
			displayEditXQuery();
		}
	}
}
