/*
 * Edits a SOAP 1.2 fault expectation as a form: a select of five standard fault-code QNames, a sub
 * code split into name and namespace fields, and text fields for reason, node, role and detail.
 * configureDetails copies a Soap12FaultDetail into the widgets and keeps the object.
 * getUpdatedFaultDetails writes the widgets back into that same object, or into a new
 * Soap12FaultDetail when none was kept, and returns it. The kept detail is the only state the two
 * calls share.
 */
package com.branevel.examine.ui.tests.asserts.fault;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.tests.assertions.FaultDetail;
import com.branevel.examine.domain.soap.tests.assertions.Soap12FaultDetail;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;

public class Soap12FaultDetailsComponent extends FormLayout implements IFaultDetailsComponent {

    public static final String LBL_FAULT_CODE = I18nHelper.str("fault.code");
    public static final String LBL_FAULT_SUBCODE = I18nHelper.str("fault.subcode");
    public static final String LBL_FAULT_SUBCODE_NS= I18nHelper.str("subcode.namespace");
    public static final String LBL_FAULT_REASON = I18nHelper.str("fault.reason");
    public static final String LBL_FAULT_NODE = I18nHelper.str("fault.node");
    public static final String LBL_FAULT_ROLE = I18nHelper.str("fault.role");
    public static final String LBL_FAULT_DETAIL = I18nHelper.str("fault.detail1");

    public final static String NAME = "select.item.name";

    Select selFaultCode;

    TextField tfFaultSubCode;
    TextField tfSubCodeNS;

    TextField tfFaultReason;
    TextField tfFaultNode;
    TextField tfFaultRole;

    TextField tfFaultDetail;

    /**
     * Object handed to configureDetails; updateFaultInfo changes it in place, so callers get back
     * the same instance they passed in, or a new one when it was null.
     */
    FaultDetail detail;

    public Soap12FaultDetailsComponent() {
        setWidth("100%");
        initLayout();
    }

    /**
     * Builds the form top to bottom, with the sub code and its namespace side by side in one row;
     * the constructor runs this before any getter or configureDetails can touch the fields.
     */
    private void initLayout() {
        selFaultCode = new Select(LBL_FAULT_CODE);
        setupFaultCodes();
        addComponent(selFaultCode);

        HorizontalLayout hlSubCode = new HorizontalLayout();
        tfFaultSubCode = new TextField(LBL_FAULT_SUBCODE);
        tfSubCodeNS = new TextField(LBL_FAULT_SUBCODE_NS);
        hlSubCode.addComponent(tfFaultSubCode);
        hlSubCode.addComponent(tfSubCodeNS);
        addComponent(hlSubCode);
        tfFaultReason = new TextField(LBL_FAULT_REASON);
        addComponent(tfFaultReason);

        tfFaultNode = new TextField(LBL_FAULT_NODE);
        addComponent(tfFaultNode);
        tfFaultRole = new TextField(LBL_FAULT_ROLE);
        addComponent(tfFaultRole);
        tfFaultDetail = new TextField(LBL_FAULT_DETAIL);
        addComponent(tfFaultDetail);

        selFaultCode.setWidth("100%");
        tfFaultSubCode.setWidth("100%");
        tfFaultReason.setWidth("100%");
        tfFaultNode.setWidth("100%");
        tfFaultRole.setWidth("100%");
        tfFaultDetail.setWidth("100%");
    }

    /**
     * Item ids are the QName constants themselves and NAME is their caption, so the user sees only
     * the local part while getValue returns the full QName.
     */
    private void setupFaultCodes() {
        selFaultCode.addContainerProperty(NAME, String.class, "");
        selFaultCode.setItemCaptionPropertyId(NAME);

        // For example SOAP_SENDER_FAULT shows as Sender, yet getFaultCode returns the QName with
        // its namespace.
        selFaultCode.addItem(SOAPConstants.SOAP_MUSTUNDERSTAND_FAULT).getItemProperty(NAME).
                setValue(SOAPConstants.SOAP_MUSTUNDERSTAND_FAULT.getLocalPart());
        selFaultCode.addItem(SOAPConstants.SOAP_VERSIONMISMATCH_FAULT).getItemProperty(NAME).
                setValue(SOAPConstants.SOAP_VERSIONMISMATCH_FAULT.getLocalPart());
        selFaultCode.addItem(SOAPConstants.SOAP_DATAENCODINGUNKNOWN_FAULT).getItemProperty(NAME).
                setValue(SOAPConstants.SOAP_DATAENCODINGUNKNOWN_FAULT.getLocalPart());
        selFaultCode.addItem(SOAPConstants.SOAP_SENDER_FAULT).getItemProperty(NAME).
                setValue(SOAPConstants.SOAP_SENDER_FAULT.getLocalPart());
        selFaultCode.addItem(SOAPConstants.SOAP_RECEIVER_FAULT).getItemProperty(NAME).
                setValue(SOAPConstants.SOAP_RECEIVER_FAULT.getLocalPart());
    }

    public QName getFaultCode() {
        return (QName) selFaultCode.getValue();
    }

    /**
     * Joins the two fields, namespace first, into one QName: name Bad and namespace urn:x give
     * {urn:x}Bad. A new QName comes back even when both fields are blank, never null.
     */
    public QName getFaultSubCode() {
        String subCodeName = (String) tfFaultSubCode.getValue();
        String ns = (String) tfSubCodeNS.getValue();
        return new QName(ns, subCodeName);
    }

    public String getFaultReason() {
        return (String)tfFaultReason.getValue();
    }

    public String getFaultNode() {
        return (String)tfFaultNode.getValue();
    }

    public String getFaultDetail() {
        return (String)tfFaultDetail.getValue();
    }

    public String getFaultRole() {
        return (String)tfFaultRole.getValue();
    }

    @Override
    public void configureDetails(FaultDetail fault) {
        detail = fault;
        // Only a Soap12FaultDetail is copied into the widgets; for null or any other FaultDetail
        // type the fields keep their values, though the object is still kept in detail.
        if (detail != null && detail instanceof Soap12FaultDetail) {
            Soap12FaultDetail fd = (Soap12FaultDetail)detail;
            selFaultCode.setValue(fd.getFaultCode());
            QName subCode = fd.getFaultSubCode();
            // A missing sub code clears both fields to empty strings rather than handing null to
            // them.
            tfFaultSubCode.setValue(subCode != null ? subCode.getLocalPart() : "");
            tfSubCodeNS.setValue(subCode != null ? subCode.getNamespaceURI() : "");
            tfFaultReason.setValue(fd.getFaultReason());
            tfFaultNode.setValue(fd.getFaultNode());
            tfFaultRole.setValue(fd.getFaultRole());
            tfFaultDetail.setValue(fd.getFaultDetails());
        }
    }

    /**
     * Copies the current widget values into the kept detail first, so the returned object matches
     * the form at the moment of the call.
     */
    @Override
    public FaultDetail getUpdatedFaultDetails() {
        updateFaultInfo();
        return detail;
    }

    private void updateFaultInfo() {
        // With nothing configured, a new Soap12FaultDetail is created and kept here, so later
        // calls go on updating that same instance.
        if (detail == null) {
            detail = new Soap12FaultDetail();
        }
        Soap12FaultDetail fd = (Soap12FaultDetail)detail;
        fd.setFaultCode(getFaultCode());
        fd.setFaultSubCode(getFaultSubCode());
        fd.setFaultReason(getFaultReason());
        fd.setFaultNode(getFaultNode());
        fd.setFaultRole(getFaultRole());
        fd.setFaultDetails(getFaultDetail());
    }
}
