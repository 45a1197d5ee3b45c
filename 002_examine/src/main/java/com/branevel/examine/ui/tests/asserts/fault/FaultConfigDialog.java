/*
 * Builds a modal dialog with a SOAP version choice (1.1, 1.2 or ignore), a details area, and OK
 * and cancel buttons, added in that order. The constructor's detail picks the initial option and,
 * for a known SOAP type, preloads the matching details form. Changing the option swaps the form
 * shown in the details area and resizes the dialog between its collapsed and expanded heights. OK
 * asks the active form for its fault detail and fires it on the app's event router before closing;
 * cancel just closes.
 */
package com.branevel.examine.ui.tests.asserts.fault;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.tests.assertions.FaultDetail;
import com.branevel.examine.domain.soap.tests.assertions.Soap11FaultDetail;
import com.branevel.examine.domain.soap.tests.assertions.Soap12FaultDetail;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

/**
 * Modal dialog for choosing the SOAP version and editing the fault detail. OK fires
 * FaultConfigUpdatedEvent, without a detail when no detail form is active.
 */
@SuppressWarnings("serial")
public class FaultConfigDialog extends BaseDialog {
	public static final String TITLE = I18nHelper.str("configure.soap.fault.details");

	public static final String LBL_SELECT_VER = I18nHelper.str("soap.version");
	public static final String LBL_IGNORE = I18nHelper.str("ignore");
	public static final String LBL_SOAP11 = "1.1"; 
	public static final String LBL_SOAP12 = "1.2";
	public static final String LBL_ADV_CFG = I18nHelper.str("details");
	
	private FaultDetail detail;

    private OptionGroup optVer;
	private IFaultDetailsComponent soap11DetailComp;
	private IFaultDetailsComponent soap12DetailComp;

    /**
     * Holds at most one details form; it is hidden and collapsed whenever no form is active.
     */
    private VerticalLayout vlDetailsComp;
	
	private String INITIAL_HEIGHT = "175px";
	private String EXPANDED_HEIGHT = "400px";
	private String INITIAL_WIDTH = "400px";

	/**
	 * Null when ignore is chosen or the detail has an unknown type; OK reads this field to decide
	 * whether the event carries a detail.
	 */
	private IFaultDetailsComponent detailComponent = null; // currently configured detail component
	
	public FaultConfigDialog(FaultDetail detail) {
		super(TITLE);
		this.detail = detail;
		
		initLayout();
	}
	
	private void initLayout() {
		setWidth(INITIAL_WIDTH);
		setHeight(INITIAL_HEIGHT);
		
		// setupVer runs first, so its initial select happens before the listener is attached and
		// fires no change; setupDetails then shows the matching form itself.
		setupVer();
		setupDetails();
		
		setupButtons();
		
		center();
		setModal(true);
	}

	private void setupButtons() {
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		Button btnOk = new Button(I18nHelper.str("ok"), new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// With "ignore" chosen the event carries no detail, so the assertion's detail is
				// cleared.
				FaultConfigUpdatedEvent evt = new FaultConfigUpdatedEvent();
				if (detailComponent != null) {
					evt.setFault(detailComponent.getUpdatedFaultDetails());
				}
				ExamineApp.get().getEventRouter().fire(evt);
				close();
			}
		});
		LinkButton btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				close();
			}
		});
		hlBtns.addComponent(btnOk);
		hlBtns.addComponent(btnCancel);
		hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);
		addComponent(hlBtns);
	}
	

	
	private void setupDetails() {
		vlDetailsComp = new VerticalLayout();
		addComponent(vlDetailsComp);
		
		// A detail of some other FaultDetail type gets no form and, in setupVer, no selected
		// option, while the area stays visible but empty.
		if (this.detail != null) {
			if (detail instanceof Soap11FaultDetail) {
				detailComponent = getSoap11Detail();
			} else if (detail instanceof Soap12FaultDetail) {
				detailComponent = getSoap12Detail();
			}
			
			if (detailComponent != null) {
				// The form is filled before it is shown, so it opens with the saved values.
				detailComponent.configureDetails(detail);
				setDetailComponent(detailComponent);
			}
		} else {
            vlDetailsComp.setVisible(false);
		}
	}
	
	private void setupVer() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.addComponent(new Label(LBL_SELECT_VER));
		
		optVer = new OptionGroup();
		optVer.addItem(LBL_SOAP11);
		optVer.addItem(LBL_SOAP12);
		optVer.addItem(LBL_IGNORE);
		optVer.setImmediate(true);
		if (detail != null) {
			if (detail instanceof Soap11FaultDetail) {
				optVer.select(LBL_SOAP11);
			} else if (detail instanceof Soap12FaultDetail) {
				optVer.select(LBL_SOAP12);
			}
		} else {
			optVer.select(LBL_IGNORE);
		}
		
		optVer.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// The items added are these constant instances, so the selected value is compared
				// to them by identity.
				if (optVer.getValue() == LBL_SOAP11) {
					detailComponent = getSoap11Detail();
				} else if (optVer.getValue() == LBL_SOAP12) {
					detailComponent = getSoap12Detail();
				} else if (optVer.getValue() == LBL_IGNORE) {
					detailComponent = null;
				}
				// Called even for ignore, so the area is emptied and the height drops back.
				setDetailComponent(detailComponent);
			}
		});
		hl.addComponent(optVer);
		
		addComponent(hl);
	}
	
	private void setDetailComponent(Component comp) {
        vlDetailsComp.removeAllComponents();
        if (comp != null) {
            vlDetailsComp.addComponent(comp);
            vlDetailsComp.setVisible(true);
            // The height is 400px when a form is shown and 175px otherwise; the width stays 400px.
            setHeight(EXPANDED_HEIGHT);
        } else {
            vlDetailsComp.setVisible(false);
            setHeight(INITIAL_HEIGHT);
		}
    }
	
	/**
	 * Each form is made once and cached, so switching from 1.1 to 1.2 and back keeps what was
	 * typed in the 1.1 form.
	 */
	private IFaultDetailsComponent getSoap12Detail() {
		if (soap12DetailComp == null) {
			soap12DetailComp = new Soap12FaultDetailsComponent();
		}
		return soap12DetailComp;
	}
	
	private IFaultDetailsComponent getSoap11Detail() {
		if (soap11DetailComp == null) {
			soap11DetailComp = new Soap11FaultDetailsComponent();
		}
		return soap11DetailComp;
	}
}
