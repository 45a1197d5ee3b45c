/*
 * Shows a label and an edit link for an assertion that the response is a SOAP fault. The link
 * opens FaultConfigDialog seeded with the assertion's current fault detail. When the dialog's OK
 * fires FaultConfigUpdatedEvent, handleUpdateFault stores the event's detail, or null, on the same
 * AssertSoapFault that getAssertion returns. configure swaps in a saved assertion. Nothing in this
 * layout displays the detail, so the new detail first appears the next time the dialog opens.
 */
package com.branevel.examine.ui.tests.asserts.fault;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.tests.assertions.AssertSoapFault;
import com.branevel.examine.domain.soap.tests.assertions.FaultDetail;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.ui.tests.asserts.AssertComponentLayout;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

@SuppressWarnings("serial")
public class AssertSoapFaultComponent extends AssertComponentLayout {
	public static final String LABEL = I18nHelper.str("assert.response.is.a.soap.fault");
	public static final String LABEL_EDIT = I18nHelper.str("edit");
	
	private AssertSoapFault assertSoapFault;
	
	public AssertSoapFaultComponent() {
		assertSoapFault = new AssertSoapFault();
	}
	
	@Override
	protected Component buildLayout() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		Label lbl = new Label(LABEL);
		lbl.setSizeUndefined();
		hl.addComponent(lbl);
		
		LinkButton btnEdit = new LinkButton(LABEL_EDIT, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showConfigDialog();
			}
		});
		hl.addComponent(btnEdit);
		return hl;
	}

	@EventSubscriber(FaultConfigUpdatedEvent.class)
	public void handleUpdateFault(FaultConfigUpdatedEvent evt) {
		// A null detail is stored as is, which clears any earlier detail on the assertion.
		FaultDetail detail = evt.getFault();
		
		logger.debug(I18nHelper.str("received.faultconfigupdatedevent.with.0", 
				(detail != null ? I18nHelper.str("fault.detail") : I18nHelper.str("no.fault.detail"))
				));
		assertSoapFault.setDetail(detail);
	}

	private void showConfigDialog() {
		// Passing the current detail lets the dialog open on the saved SOAP version and values
		// rather than empty.
		FaultConfigDialog dialog = new FaultConfigDialog(assertSoapFault.getDetail());
		// Subscribed only while its own dialog is open, so that handleUpdateFault receives this
		// dialog's result alone.
		ExamineApp.get().subscribeWhileOpen(this, dialog);
		ExamineApp.get().getMainWindow().addWindow(dialog);
	}

	@Override
	public TestAssertion getAssertion() {
		return assertSoapFault;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void configure(TestAssertion assertion) {
		if (assertion != null && assertion instanceof AssertSoapFault) {
			assertSoapFault = (AssertSoapFault) assertion;
		}
	}
}
