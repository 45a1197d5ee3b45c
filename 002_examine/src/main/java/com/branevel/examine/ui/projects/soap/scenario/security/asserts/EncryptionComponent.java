/*
 * Edits an EncryptionAssertion through a public key alias picker, checkboxes for encrypting the
 * body and the timestamp, a table of other element parts, and a collapsible panel of algorithm and
 * key identifier choices. configure copies an assertion's values into these widgets, and
 * getAssertion copies them back into the same assertion object. Only get() builds the widgets, so
 * configure and getAssertion must run on an instance created by get(). The alias and element
 * dialogs report back through handleSelectKeyAlias and handleAddElementPart.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.ElementPart;
import com.branevel.examine.domain.soap.security.assertions.EncryptionAssertion;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.AddElementPartEvent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.projects.soap.scenario.security.nonpolicy.LocalSecurityConfigView;
import com.branevel.examine.ui.security.keystore.SelectPublicKeyAliasDialog;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class EncryptionComponent extends VerticalLayout implements
		ISecurityComponent {

	public static final String CAPTION = str("encryption");

	public static final String DESCRIPTION = str("encrypt.the.soap.request.body.or.other.parts.using.a.public.key");

	public static final String LBL_CERT_ALIAS = str("public.key.alias");

	/**
	 * Holds the assertion being edited. configure sets it, and getAssertion creates one if
	 * configure was never called.
	 */
	private EncryptionAssertion assertion;

	private ElementPartsTable elPartsTable;

	// ui
	private static final String ENCRYPT_BODY = str("encrypt.body.contents");

	private static final String ENCRYPT_TS = str("encrypt.timestamp");

	private static final String ADV_CFG = str("advanced.configuration");

	private final String BUTTON_SELECT = str("select1");

	private final String BUTTON_DELETE = str("delete");

	private final String BUTTON_ADD_PART = str("add.part");

	private final String BUTTON_SAVE = str("save");

	private CheckBox cbEncBody;

	private CheckBox cbEncTS;

	private LocalSecurityConfigView parentView;

	/**
	 * Holds the key store that came with the chosen alias; getAssertion passes it into the
	 * assertion.
	 */
	private UserKeyStore userKeyStore;

	private Label lblSelectedAlias;

	private Label lblAlias;

	private final String LABEL_SELECTED_CERT_ALIAS = str("selected.alias");

	public static final String ICON_WIDGET_CLOSED = "/icons/widget_closed.gif";

	public static final String ICON_WIDGET_OPEN = "/icons/widget_open.gif";

	private SoapScenario scenario;

	private EncryptionDetailsComponent encDetails;

	protected EncryptionComponent() {
	}

	/**
	 * Builds all widgets right after construction. The protected constructor on its own leaves
	 * every widget field null.
	 */
	public static EncryptionComponent get() {
		EncryptionComponent comp = new EncryptionComponent();
		comp.init();
		return comp;
	}

	protected void init() {
		buildLayout();
	}

	/**
	 * addPart skips any part equal to one already in the table.
	 */
	public void handleAddElementPart(AddElementPartEvent evt) {
		ElementPart part = evt.getPart();
		elPartsTable.addPart(part);
	}

	/**
	 * Shows the "selected" label and the alias text, and keeps the key store for getAssertion.
	 */
	public void handleSelectKeyAlias(KeyAliasSelectedEvent evt) {
		userKeyStore = evt.getUserKeyStore();
		lblSelectedAlias.setVisible(true);
		lblAlias.setValue(evt.getAlias());
	}

	@Override
	public void configure(SecurityAssertion sa) {
		// Any other assertion type, including null, leaves the widgets as they are and starts a
		// fresh EncryptionAssertion.
		if (sa instanceof EncryptionAssertion) {
			assertion = (EncryptionAssertion) sa;
			String alias = assertion.getCertAlias();
			// With a null or empty alias, the alias label stays hidden and keeps its current text.
			if (StringUtils.isNotEmpty(alias)) {
				// show the previously selected alias
				lblSelectedAlias.setVisible(true);
				lblAlias.setValue(alias);
			}
			encDetails.setEncKeyId(assertion.getEncKeyId());
			encDetails.setEncAlgorithm(assertion.getEncSymAlg());
			encDetails.setEncKeyTransport(assertion.getEncKeyTransportAlg());
			boolean isEncBody = assertion.isEncryptBody();
			cbEncBody.setValue(isEncBody);
			boolean isEncTS = assertion.isEncryptTimestamp();
			cbEncTS.setValue(isEncTS);
			Set<ElementPart> parts = assertion.getPartsToEncrypt();
			// body and timestamp parts are shown as check boxes, not in the table
			for (Iterator<ElementPart> iterator = parts.iterator(); iterator
					.hasNext();) {
				ElementPart next = iterator.next();
				if (ElementPart.isSoapBodyPart(next)
						|| ElementPart.isTimestampPart(next)) {
					iterator.remove();
				}
			}
			// Only the remaining parts reach the table. getAssertion later replaces the
			// assertion's parts with the table's contents, so body and timestamp are carried only
			// by the checkbox flags.
			getPartsTable().loadParts(parts);
			userKeyStore = assertion.getUserKeyStore();
		} else {
			// no existing assertion provided; create one from here
			assertion = new EncryptionAssertion();
		}
	}

	@Override
	public SecurityAssertion getAssertion() {
		String certAlias = (String) lblAlias.getValue();
		if (assertion == null) {
			assertion = new EncryptionAssertion();
		}
		assertion.setCertAlias(certAlias);
		// Boolean.TRUE.equals turns an unset checkbox value into false instead of failing when the
		// value is unboxed.
		assertion.setEncryptBody(Boolean.TRUE.equals(cbEncBody.getValue()));
		assertion.setEncryptTimestamp(Boolean.TRUE.equals(cbEncTS.getValue()));
		assertion.setPartsToEncrypt(getPartsTable().getParts());
		assertion.setEncKeyId(encDetails.getEncKeyId());
		assertion.setEncSymAlg(encDetails.getEncAlgorithm());
		assertion.setEncKeyTransportAlg(encDetails.getEncKeyTransport());
		assertion.setUserKeyStore(userKeyStore);
		return assertion;
	}

	@Override
	public void setSoapScenario(SoapScenario scenario) {
		this.scenario = scenario;
	}

	/**
	 * Adds the components top to bottom in this order. getPartsTable creates the table here, so
	 * configure can load parts into it later.
	 */
	protected void buildLayout() {
		setSpacing(true);
		setMargin(true);
		// description
		Label lblDesc = new Label(DESCRIPTION);
		lblDesc.setStyleName(STYLE_DESCRIPTION);
		addComponent(lblDesc);
		// alias
		addSelectAlias();
		// encrypt ts, body
		addEncryptCheckBoxes();
		// parts and buttons
		addPartsButtons();
		addComponent(getPartsTable());
		// advanced
		addAdvancedConfig();
	}

	/**
	 * encDetails is created only here, inside buildLayout, and both configure and getAssertion
	 * rely on it.
	 */
	private void addAdvancedConfig() {
		final Resource icoClosed = ResourceUtils.getIcon(ICON_WIDGET_CLOSED);
		final Resource icoOpen = ResourceUtils.getIcon(ICON_WIDGET_OPEN);
		encDetails = new EncryptionDetailsComponent();
		encDetails.setVisible(false);
		final LinkButton btnAdvCfg = new LinkButton(ADV_CFG, icoClosed,
				new Button.ClickListener() {
					@Override
					public void buttonClick(Button.ClickEvent event) {
						Button button = event.getButton();
						// Reads visibility before toggling it, so a panel that was open is hidden
						// and gets the closed icon, and a closed panel is shown and gets the open
						// icon.
						boolean isDetailsOpen = encDetails.isVisible();
						encDetails.setVisible(!isDetailsOpen);
						if (isDetailsOpen) {
							button.setIcon(icoClosed);
						} else {
							button.setIcon(icoOpen);
						}
					}
				});
		addComponent(btnAdvCfg);
		addComponent(encDetails);
	}

	private void addSelectAlias() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		Label lblCertAlias = new Label(LBL_CERT_ALIAS);
		hl.addComponent(lblCertAlias);
		Button btnSelectAlias = new Button(BUTTON_SELECT);
		btnSelectAlias.setStyleName("small");
		btnSelectAlias.addListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				showKeyStoreAliasDialog();
			}
		});
		hl.addComponent(btnSelectAlias);
		lblSelectedAlias = new Label(LABEL_SELECTED_CERT_ALIAS);
		hl.addComponent(lblSelectedAlias);
		// Stays hidden until an alias is chosen or configure finds one.
		lblSelectedAlias.setVisible(false);
		lblAlias = new Label();
		hl.addComponent(lblAlias);
		addComponent(hl);
	}

	private void showKeyStoreAliasDialog() {
		// Overrides the dialog's event hook so the chosen alias goes straight into
		// handleSelectKeyAlias.
		SelectPublicKeyAliasDialog dlg = new SelectPublicKeyAliasDialog() {
			@Override
			protected void doFireEvent(KeyAliasSelectedEvent evt) {
				handleSelectKeyAlias(evt);
			}
		};
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	private void addEncryptCheckBoxes() {
		FormLayout fl = new FormLayout();
		fl.setSpacing(true);
		cbEncTS = new CheckBox(ENCRYPT_TS);
		fl.addComponent(cbEncTS);
		cbEncBody = new CheckBox(ENCRYPT_BODY);
		fl.addComponent(cbEncBody);
		addComponent(fl);
	}

	private void addPartsButtons() {
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		Button btnAddPart = new Button(BUTTON_ADD_PART);
		btnAddPart.setStyleName("small");
		btnAddPart.addListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// With a scenario, the dialog is filled from the request envelope XML so a part
				// can be picked from its tree. Without one, a blank row is added for manual entry.
				if (scenario != null) {
					SelectElementDialog dlg = new SelectElementDialog() {
						@Override
						protected void doFireEvent(AddElementPartEvent evt) {
							handleAddElementPart(evt);
						}
					};
					String reqXml = scenario.getRequest().getRequestEnv();
					// logger is the constant inherited from ISecurityComponent.
					logger.trace(str("populating.dialog.with.xml.0",reqXml));
					dlg.populateTree(reqXml);
					ExamineApp.get().getMainWindow().addWindow(dlg);
				} else {
					logger.debug(str("scenario.information.not.available.adding.empty.row.to.parts.table"));
					getPartsTable().addRow();
				}
			}
		});
		hlBtns.addComponent(btnAddPart);
		Button btnDelPart = new Button(BUTTON_DELETE);
		btnDelPart.setStyleName("small");
		btnDelPart.addListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				getPartsTable().deleteSelectedRows();
			}
		});
		hlBtns.addComponent(btnDelPart);
		addComponent(hlBtns);
	}

	/**
	 * Creates the table on the first call and returns that same instance afterwards, so every
	 * caller edits one table.
	 */
	private ElementPartsTable getPartsTable() {
		if (elPartsTable == null) {
			elPartsTable = new ElementPartsTable();
		}
		return elPartsTable;
	}

}
