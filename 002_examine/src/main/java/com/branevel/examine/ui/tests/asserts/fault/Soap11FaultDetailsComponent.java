/*
 * Form for a SOAP 1.1 fault: a fault code select with a free text extension, then fault string,
 * actor and detail fields. configureDetails copies a Soap11FaultDetail into the fields, splitting
 * the code's local part at its first dot into code and extension. getUpdatedFaultDetails writes
 * the fields back into the detail given to configureDetails and returns it, so the caller's object
 * is changed in place. When no detail was given, it creates a new Soap11FaultDetail on the first
 * call and reuses it after.
 */
package com.branevel.examine.ui.tests.asserts.fault;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.tests.assertions.FaultDetail;
import com.branevel.examine.domain.soap.tests.assertions.Soap11FaultCodes;
import com.branevel.examine.domain.soap.tests.assertions.Soap11FaultDetail;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;

import javax.xml.namespace.QName;

@SuppressWarnings("serial")
public class Soap11FaultDetailsComponent extends FormLayout implements
		IFaultDetailsComponent {
	public static final String LBL_FAULT_CODE = I18nHelper.str("fault.code");
	public static final String LBL_FAULT_STRING = I18nHelper.str("fault.string");
	public static final String LBL_FAULT_ACTOR = I18nHelper.str("fault.actor");
	public static final String LBL_FAULT_DETAIL = I18nHelper.str("fault.detail1");
	public static final String LBL_EXTN = I18nHelper.str("extension");
	
	Select selFaultCode;
	TextField tfExtn;
	
	TextField tfFaultString;
	TextField tfFaultActor;
	TextField tfFaultDetail;
	
	/**
	 * The object configureDetails received; updateFaultInfo fills it and creates one on first use
	 * if it is null.
	 */
	FaultDetail detail;

	public Soap11FaultDetailsComponent() {
		setWidth("100%");
		initLayout();
	}
	
	private void initLayout() {
		setupFaultCode();
		tfFaultString = new TextField(LBL_FAULT_STRING);
		addComponent(tfFaultString);
		tfFaultActor = new TextField(LBL_FAULT_ACTOR);
		addComponent(tfFaultActor);
		tfFaultDetail = new TextField(LBL_FAULT_DETAIL);
		addComponent(tfFaultDetail);
		
		selFaultCode.setWidth("100%");
		tfFaultActor.setWidth("100%");
		tfFaultString.setWidth("100%");
		tfFaultDetail.setWidth("100%");
	}
	
	private void setupFaultCode() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		selFaultCode = new Select(LBL_FAULT_CODE);
		setupCodes();
		hl.addComponent(selFaultCode);
		
		tfExtn = new TextField(LBL_EXTN);
		tfExtn.setWidth("100px");
		hl.addComponent(tfExtn);
		
		addComponent(hl);
	}
	
	private void setupCodes() {
		selFaultCode.addItem(Soap11FaultCodes.Client);
		selFaultCode.addItem(Soap11FaultCodes.Server);
		selFaultCode.addItem(Soap11FaultCodes.MustUnderstand);
		selFaultCode.addItem(Soap11FaultCodes.VersionMismatch);
	}

	/**
	 * Null when no fault code is selected. For example, Client with extension Auth gives the local
	 * part "Client.Auth". With an empty extension it is just "Client".
	 */
	public QName getFaultCode() {
		Soap11FaultCodes code = (Soap11FaultCodes) selFaultCode.getValue();
		if (code == null) {
			return null;
		}
		String extn = getFaultCodeExtension();
		// the extension is appended in dotted notation only when one is given
		String localName = (extn != null && extn.length() > 0) ? code.name() + "." + extn : code.name();
		// Uses the SOAP 1.1 envelope namespace, so the code is qualified the way SOAP 1.1 fault
		// codes are.
		return new QName("http://schemas.xmlsoap.org/soap/envelope/", localName);
	}
	
	public String getFaultString() {
		return (String) tfFaultString.getValue();
	}
	
	public String getFaultActor() {
		return (String) tfFaultActor.getValue();
	}
	
	public String getFaultDetail() {
		return (String) tfFaultDetail.getValue();
	}
	
	public String getFaultCodeExtension() {
		return (String) tfExtn.getValue();
	}

	@Override
	public void configureDetails(FaultDetail fault) {
		this.detail = fault;
		if (detail != null && detail instanceof Soap11FaultDetail) {
			Soap11FaultDetail fd = (Soap11FaultDetail) detail;
    		// A fault saved without a code leaves the code unselected.
    		QName code = fd.getFaultCode();
    		String codeName = code != null ? code.getLocalPart() : "";
    		// For example, Server.Timeout gives idx 6, extension Timeout and code name Server.
    		// With no dot, or a dot at position 0, the whole name is kept and the extension field
    		// is left unchanged.
    		int idx = codeName.indexOf(".");
    		if (idx > 0) {
    			String extn = codeName.substring(idx + 1);
    			tfExtn.setValue(extn);
    			codeName = codeName.substring(0, idx);
    		}
    		// valueOf throws IllegalArgumentException when the remaining name is not a constant of
    		// Soap11FaultCodes.
    		selFaultCode.setValue(code != null ? Soap11FaultCodes.valueOf(codeName) : null);
    		selFaultCode.select(codeName);
    		tfFaultActor.setValue(fd.getFaultActor());
    		tfFaultString.setValue(fd.getFaultString());
    		tfFaultDetail.setValue(fd.getFaultDetails());
		}
	}

	@Override
	public FaultDetail getUpdatedFaultDetails() {
		// Fields are copied into the detail only here, so nothing changes until the dialog's OK
		// asks for it.
		updateFaultInfo();
		return detail;
	}

	private void updateFaultInfo() {
		if (detail == null) {
			detail = new Soap11FaultDetail();
		} 
		Soap11FaultDetail fd = (Soap11FaultDetail) detail;
		
		// Each call overwrites all four values, and sets a null code when none is selected.
		fd.setFaultCode(getFaultCode());
		fd.setFaultActor(getFaultActor());
		fd.setFaultString(getFaultString());
		fd.setFaultDetails(getFaultDetail());
	}
}
