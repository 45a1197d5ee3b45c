/*
 * Lays out a four-column, seven-row form for a SOAP scenario's WS-Addressing settings and copies
 * them between the form and the scenario's request. The constructor builds one row per property:
 * the enable switch, To, Action, Message ID and the From, ReplyTo and FaultTo endpoint references.
 * Checkbox listeners then switch the dependent fields on and off. display loads a request into the
 * widgets, and update writes the widgets back into that request's AddressingInfo. Each endpoint
 * reference keeps its address in a text field and its reference parameters and metadata in an
 * EPRInfo, which display fills, the link buttons pass to EPRContentsDialog, and update reads.
 */
package com.branevel.examine.ui.projects.soap.addressing;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.addressing.AddressingInfo;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.ws.addressing.AttributedURIType;
import org.apache.cxf.ws.addressing.ContextUtils;
import org.apache.cxf.ws.addressing.EndpointReferenceType;

/**
 * UI component for creating/updating WS-Addressing information for
 * test scenarios.
 *
 */
@SuppressWarnings("serial")
public class WSAConfigComponent extends GridLayout 
implements IScenarioDetailsViewer, IScenarioUpdater {

	/**
	 * The row count matches the seven rows initUI adds; four columns fit the widest rows, the EPR
	 * rows with a label, a field and two link buttons.
	 */
	public static final int ROWS = 7;
	public static final int COLS = 4;
	
	/**
	 * These labels are looked up once, when the class loads, so every instance shares the same
	 * strings.
	 */
	public static final String LBL_ENABLE_WSA = I18nHelper.str("enable.ws.addressing");
	public static final String LBL_TO = I18nHelper.str("to");
	public static final String LBL_ACTION = I18nHelper.str("action");
	public static final String LBL_USE_DEF_ACTION = I18nHelper.str("use.default.action");
	public static final String LBL_MSG_ID = I18nHelper.str("message.id");
	public static final String LBL_GEN_ID = I18nHelper.str("auto.generate");
	/**
	 * The private name serves as the dialog caption and the public alias labels the row; both hold
	 * the same string.
	 */
	private static final String FROM_EPR = I18nHelper.str("from.epr");
	public static final String LBL_FROM_EPR = FROM_EPR;
	private static final String REPLY_TO_EPR = I18nHelper.str("replyto.epr");
	public static final String LBL_REPLYTO_EPR = REPLY_TO_EPR;
	private static final String FAULT_TO_EPR = I18nHelper.str("faultto.epr");
	public static final String LBL_FAULTTO_EPR = FAULT_TO_EPR;
	private static final String LBL_REFERENCE_PARAMETERS = I18nHelper.str("reference.parameters");
	public static final String LBL_REF_PARMS = LBL_REFERENCE_PARAMETERS;
	private static final String METADATA = I18nHelper.str("metadata");
	private static final String LBL_CONFIGURE_WS_ADDRESSING_PROPERTIES = I18nHelper.str("b.configure.ws.addressing.properties.b");
	public static final  String LBL_METADATA = METADATA;
	
	private CheckBox cbEnableAddr;
	private CheckBox cbUseDefAction;
	private CheckBox cbGenId;
	
	private TextField tfTo;
	private TextField tfAction;
	private TextField tfMsgId;
	private TextField tfFrom;
	private TextField tfReplyTo;
	private TextField tfFaultTo;

	private Button btnFromRef;
	private Button btnFromMeta;
	private Button btnReplyRef;
	private Button btnReplyMeta;
	private Button btnFaultRef;
	private Button btnFaultMeta;
	
	/**
	 * These hold each endpoint reference's reference parameters and metadata, which have no widget
	 * in the grid; display fills them, the dialogs receive them, and update copies them into the
	 * request.
	 */
	private EPRInfo fromEprInfo;
	private EPRInfo replyToEprInfo;
	private EPRInfo faultToEprInfo;
	
	/**
	 * Contructor.
	 */
	public WSAConfigComponent() {
		// GridLayout's constructor takes columns first, hence COLS before ROWS.
		super(COLS, ROWS);
		
		initUI();
		
		// The holders can be created after initUI because the button listeners read these fields
		// only when clicked, not when they are registered.
		fromEprInfo = new EPRInfo();
		replyToEprInfo = new EPRInfo();
		faultToEprInfo = new EPRInfo();
	}

	/**
	 * Initialize the UI components.
	 */
	private void initUI() {
		
		setSpacing(true);
		
		addEnableAddrFields();
		addToFields();
		addActionFields();
		addMessageIdFields();
		addFromEPRFields();
		addReplyToEPRFields();
		addFaultToEPRFields();
	}

	/**
	 * Add the enable addressing checkbox field to the layout.
	 */
	private void addEnableAddrFields() {
		
		cbEnableAddr = new CheckBox(LBL_ENABLE_WSA);
		// Immediate mode sends each click to the server at once, so the other fields change state
		// as soon as the box is toggled.
		cbEnableAddr.setImmediate(true);
		// The listener is registered before the other fields exist, which works because it runs
		// only on a later value change, when all of them are built.
		cbEnableAddr.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				
				Boolean isChecked = (Boolean) event.getProperty().getValue();
				if (isChecked) {
					toggleFields(true);
				}
				else {
					toggleFields(false);
				}
			}
		});
		
		addComponent(cbEnableAddr);
		
		newLine();
	}
	
	/**
	 * Toggles the state of the WS-Addressing fields based on the state of the
	 * enable addressing checkbox.
	 * 
	 * @param isEnabled true if the WS-Addressing fields should be editable
	 */
	private void toggleFields(boolean isEnabled) {
		
		// Only the text fields and the two option checkboxes change state; the link buttons are
		// left as they are, and enabling does not consult cbUseDefAction or cbGenId.
		tfTo.setEnabled(isEnabled);
		tfAction.setEnabled(isEnabled);
		tfFrom.setEnabled(isEnabled);
		tfMsgId.setEnabled(isEnabled);
		tfFaultTo.setEnabled(isEnabled);
		tfReplyTo.setEnabled(isEnabled);
		cbGenId.setEnabled(isEnabled);
		cbUseDefAction.setEnabled(isEnabled);
	}
	
	/**
	 * Add the "To" fields
	 */
	private void addToFields() {

		addComponent(new Label(LBL_TO));
		tfTo = getInputField();
		addComponent(tfTo);
		
		// The To row has only two cells, so newLine is needed to start the Action row on a fresh
		// line.
		newLine();
	}
	
	/**
	 * Add the fields related to the WS-Addressing "Action" property.
	 */
	private void addActionFields() {

		addComponent(new Label(LBL_ACTION));
		tfAction = getInputField();
		addComponent(tfAction);
		cbUseDefAction = new CheckBox(LBL_USE_DEF_ACTION);
		cbUseDefAction.setImmediate(true);
		// Checking "use default action" disables the action field; its text is kept and is still
		// written back by update.
		cbUseDefAction.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				Boolean isUseDef = (Boolean) event.getProperty().getValue();
				tfAction.setEnabled(!isUseDef);
			}
		});
		addComponent(cbUseDefAction);
		
		newLine();
	}

	/**
	 * Add the fields related to the WS-Addressing "Message ID" property.
	 */
	private void addMessageIdFields() {

		addComponent(new Label(LBL_MSG_ID));
		tfMsgId = getInputField();
		addComponent(tfMsgId);
		cbGenId = new CheckBox(LBL_GEN_ID);
		cbGenId.setImmediate(true);
		// Checking "auto generate" disables the message ID field, and its text is kept just as for
		// the action field.
		cbGenId.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				Boolean isGenId = (Boolean) event.getProperty().getValue();
				tfMsgId.setEnabled(!isGenId);
			}
		});
		addComponent(cbGenId);
		
		newLine();
	}

	/**
	 * Add the fields related to the WS-Addressing "From EPR" property.
	 */
	private void addFromEPRFields() {

		// Each EPR row fills all four columns, so no newLine is called; the grid cursor moves to
		// the next row by itself.
		addComponent(new Label(LBL_FROM_EPR));
		tfFrom = getInputField();
		addComponent(tfFrom);
		btnFromRef = new LinkButton(LBL_REF_PARMS, new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showEprInfoDialog(FROM_EPR, fromEprInfo, 
						EPRPropertyType.REFERENCE_PARAMETERS);
			}
		});
		addComponent(btnFromRef);
		btnFromMeta = new LinkButton(LBL_METADATA, new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				showEprInfoDialog(FROM_EPR, fromEprInfo, 
						EPRPropertyType.METADATA);
			}
		});
		addComponent(btnFromMeta);
	}
	
	/**
	 * Add the fields related to the WS-Addressing "Reply To EPR" property.
	 */
	private void addReplyToEPRFields() {

		addComponent(new Label(LBL_REPLYTO_EPR));
		tfReplyTo = getInputField();
		addComponent(tfReplyTo);
		btnReplyRef = new LinkButton(LBL_REF_PARMS, new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showEprInfoDialog(REPLY_TO_EPR, replyToEprInfo, 
						EPRPropertyType.REFERENCE_PARAMETERS);
			}
		});
		addComponent(btnReplyRef);
		btnReplyMeta = new LinkButton(LBL_METADATA, new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				showEprInfoDialog(REPLY_TO_EPR, replyToEprInfo, 
						EPRPropertyType.METADATA);
			}
		});
		addComponent(btnReplyMeta);
	}
	
	/**
	 * Add the fields related to the WS-Addressing "Fault TO EPR" property.
	 */
	private void addFaultToEPRFields() {

		addComponent(new Label(LBL_FAULTTO_EPR));
		tfFaultTo = getInputField();
		addComponent(tfFaultTo);
		btnFaultRef = new LinkButton(LBL_REF_PARMS, new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showEprInfoDialog(FAULT_TO_EPR, faultToEprInfo, 
						EPRPropertyType.REFERENCE_PARAMETERS);
			}
		});
		addComponent(btnFaultRef);
		btnFaultMeta = new LinkButton(LBL_METADATA, new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showEprInfoDialog(FAULT_TO_EPR, faultToEprInfo, 
						EPRPropertyType.METADATA);
			}
		});
		addComponent(btnFaultMeta);
	}

	/**
	 * Helper method for creating an input field for the WS-Addressing
	 * tab.
	 * 
	 * @return a new TextField
	 */
	private TextField getInputField() {
		
		TextField tf = new TextField();
		tf.setWidth("300px");
		return tf;
	}

	/**
	 * Loads the request into the form; a null scenario leaves every widget unchanged.
	 */
	@Override
	public void display(SoapScenario scenario) {

		if (scenario != null) {
			
			// Display the WS-Addressing configuration
			SoapRequest req = scenario.getRequest();
			
			// Resets the EPR widgets and holders first, so a scenario without some EPR does not
			// show the previous scenario's address, reference parameters or metadata.
			tfFrom.setValue("");
			tfReplyTo.setValue("");
			tfFaultTo.setValue("");
			fromEprInfo.refParamType = null;
			fromEprInfo.metaDataType = null;
			replyToEprInfo.refParamType = null;
			replyToEprInfo.metaDataType = null;
			faultToEprInfo.refParamType = null;
			faultToEprInfo.metaDataType = null;
			// setValue notifies the listener only when the value actually changes, so toggleFields
			// is called explicitly to apply the state even when the checkbox already matched.
			cbEnableAddr.setValue(req.isAddressingEnabled());
			toggleFields(req.isAddressingEnabled());

			AddressingInfo addrInfo = req.getAddressingInfo();
			
			if (addrInfo != null) {
				String to = addrInfo.getToAddr();
				tfTo.setValue(to != null ? to : "");
				String action = addrInfo.getAction();
				tfAction.setValue(action != null ? action : "");
				boolean defaultAction = addrInfo.isDefaultAction();
				cbUseDefAction.setValue(defaultAction);
				// This runs after toggleFields, so the action field's enabled state follows both
				// the enable checkbox and the default-action checkbox.
				tfAction.setEnabled(req.isAddressingEnabled() && !defaultAction);
				String msgId = addrInfo.getMessageId();
				tfMsgId.setValue(msgId != null ? msgId : "");
				boolean generateMsgId = addrInfo.isGenerateMsgId();
				cbGenId.setValue(generateMsgId);
				tfMsgId.setEnabled(req.isAddressingEnabled() && !generateMsgId);
				
				// From EPR
				EndpointReferenceType fromEpr = addrInfo.getFromEpr();
				// An EPR without an address still supplies its reference parameters and metadata;
				// in that case its address field stays empty from the reset above.
				if (fromEpr != null) {
					AttributedURIType addr = fromEpr.getAddress();
					if (addr != null) {
						tfFrom.setValue(addr.getValue());
					}
					fromEprInfo.refParamType = fromEpr.getReferenceParameters();
					fromEprInfo.metaDataType = fromEpr.getMetadata();
				} 
	
				// Reply To EPR
				EndpointReferenceType replyToEpr = addrInfo.getReplyToEpr();
				if (replyToEpr != null) {
					AttributedURIType addr = replyToEpr.getAddress();
					if (addr != null) {
						tfReplyTo.setValue(addr.getValue());
					}
					replyToEprInfo.refParamType = replyToEpr.getReferenceParameters();
					replyToEprInfo.metaDataType = replyToEpr.getMetadata();
				}
				
				// Fault To EPR
				EndpointReferenceType faultToEpr = addrInfo.getFaultToEpr();
				if (faultToEpr != null) {
					AttributedURIType addr = faultToEpr.getAddress();
					if (addr != null) {
						tfFaultTo.setValue(addr.getValue());
					}
					faultToEprInfo.refParamType = faultToEpr.getReferenceParameters();
					faultToEprInfo.metaDataType = faultToEpr.getMetadata();
				}
			}
		}
	}

	/**
	 * Writes the form back into the scenario's existing request; a null scenario is ignored.
	 */
	@Override
	public void update(SoapScenario scenario) {

		if (scenario != null) {
			
			SoapRequest req = scenario.getRequest();
			req.setAddressingEnabled((Boolean) cbEnableAddr.getValue());
			
			// Update the WS-Addressing configuration
			AddressingInfo addrInfo = req.getAddressingInfo();
			addrInfo.setToAddr((String) tfTo.getValue());
			addrInfo.setAction((String) tfAction.getValue());
			addrInfo.setDefaultAction((Boolean) cbUseDefAction.getValue());
			addrInfo.setGenerateMsgId((Boolean) cbGenId.getValue());
			addrInfo.setMessageId((String) tfMsgId.getValue());
			
			// From EPR contents
			String fromAddr = (String) tfFrom.getValue();
			// StringUtils.isNotEmpty is false for null and "", so the EPR is removed only when the
			// address is null or empty and neither reference parameters nor metadata are held. For
			// example, an empty address with metadata set still keeps an EPR, and its address is
			// built from "".
			if (!StringUtils.isNotEmpty(fromAddr) && 
					fromEprInfo.refParamType == null && 
					fromEprInfo.metaDataType == null) {
				
				addrInfo.setFromEpr(null);
			}
			else {
				// Something is present for the "From EPR"
				EndpointReferenceType fromEpr = addrInfo.getFromEpr();
				if (fromEpr == null) {
					fromEpr = new EndpointReferenceType();
				}
				// ContextUtils.getAttributedURI wraps the text in the AttributedURIType that the
				// EPR's address requires.
				fromEpr.setAddress(ContextUtils.getAttributedURI(fromAddr));
				fromEpr.setReferenceParameters(fromEprInfo.refParamType);
				fromEpr.setMetadata(fromEprInfo.metaDataType);
				addrInfo.setFromEpr(fromEpr);
			}

			// Reply To EPR contents
			String replyToAddr = (String) tfReplyTo.getValue();
			// Same rule as for the From EPR: it is dropped only when the address is empty and both
			// holder values are null.
			if (!StringUtils.isNotEmpty(replyToAddr) && 
					replyToEprInfo.refParamType == null && 
					replyToEprInfo.metaDataType == null) {
				
				addrInfo.setReplyToEpr(null);
			}
			else {
				// Something is present for the "Reply To EPR"
				EndpointReferenceType replyToEpr = addrInfo.getReplyToEpr();
				if (replyToEpr == null) {
					replyToEpr = new EndpointReferenceType();
				}
				replyToEpr.setAddress(ContextUtils.getAttributedURI(replyToAddr));
				replyToEpr.setReferenceParameters(replyToEprInfo.refParamType);
				replyToEpr.setMetadata(replyToEprInfo.metaDataType);
				addrInfo.setReplyToEpr(replyToEpr);
			}
			
			// Fault To EPR contents
			String faultToAddr = (String) tfFaultTo.getValue();
			// Same rule again for the FaultTo EPR, using the FaultTo holder.
			if (!StringUtils.isNotEmpty(faultToAddr) && 
					faultToEprInfo.refParamType == null && 
					faultToEprInfo.metaDataType == null) {
				
				addrInfo.setFaultToEpr(null);
			}
			else {
				// Something is present for the "Fault To EPR"
				EndpointReferenceType faultToEpr = addrInfo.getFaultToEpr();
				if (faultToEpr == null) {
					faultToEpr = new EndpointReferenceType();
				}
				faultToEpr.setAddress(ContextUtils.getAttributedURI(faultToAddr));
				faultToEpr.setReferenceParameters(faultToEprInfo.refParamType);
				faultToEpr.setMetadata(faultToEprInfo.metaDataType);
				addrInfo.setFaultToEpr(faultToEpr);
			}
		}
	}
	
	private void showEprInfoDialog(String caption, final EPRInfo eprInfo, EPRPropertyType propType) {
		
		// The heading message takes the EPR caption as its first argument and, as its second, the
		// reference parameters or metadata label chosen by propType.
		String heading = I18nHelper.str("b.configure.the.0.1.b", caption, 
				propType == EPRPropertyType.REFERENCE_PARAMETERS 
					? LBL_REFERENCE_PARAMETERS 
					: METADATA);
		
		// Every caller in this class passes one of the three holder fields; a null argument gets a
		// fresh EPRInfo that none of those fields refers to.
		EPRInfo epri = eprInfo == null ? new EPRInfo() : eprInfo;
		EPRContentsDialog dlg = new EPRContentsDialog(caption, heading, epri, propType);
		// The dialog opens as a sub-window of the application's main window, and this method
		// returns without waiting for it to close.
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	
}
