/*
 * Builds the tab that edits the inbound request-security part of an STS configuration. The tab has
 * four sections: timestamp, username token, signature and body encryption. A top checkbox enables
 * or disables all four sections together. load copies an STSConfig into the widgets, and save
 * validates the widgets and writes them back. Keystores and truststores are picked in separate
 * dialogs, and the choice comes back as a KeyStoreSelectedEvent through the application event
 * router. The isKeyStore/isTrustStore flags, set by whichever button opened the dialog, decide
 * which store and label that event updates.
 */
package com.branevel.examine.ui.sts.server.inbound;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.soap.security.sts.InSecurityConfig;
import com.branevel.examine.domain.soap.security.sts.STSConfig;
import com.branevel.examine.domain.soap.security.sts.UsernameTokenConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.security.keystore.SelectKeyStoreDialog;
import com.branevel.examine.ui.security.keystore.SelectKeystoreAliasDialog;
import com.branevel.examine.ui.security.keystore.SelectTrustStoreDialog;
import com.branevel.examine.ui.security.keystore.events.KeyStoreSelectedEvent;
import com.branevel.examine.ui.sts.server.ISTSConfigurer;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class InSecurityConfigTab extends VerticalLayout implements ISTSConfigurer {

	public static final String LBL_ENABLED = I18nHelper.str("enable.request.security");
	
	// config
	public static final String LBL_CFG_TS = I18nHelper.str("timestamp");
	public static final String LBL_CFG_UT = I18nHelper.str("username.token");
	public static final String LBL_CFG_SIG = I18nHelper.str("request.signature");
	public static final String LBL_CFG_ENC = I18nHelper.str("request.encryption");
	
	public static final String STYLE_CFG_CAPTION = "sts-in-security-caption";
	
	// require
	public static final String LBL_REQ_TS = I18nHelper.str("require.timestamp");
	public static final String LBL_REQ_UT = I18nHelper.str("require.username.token");
	public static final String LBL_REQ_SIG = I18nHelper.str("require.signed.request");
	public static final String LBL_REQ_ENC_BODY = I18nHelper.str("require.encrypted.soap.body");
	
	// ICONS
	public static final String ICON_ADD = "/icons/add.gif";
	public static final String ICON_DELETE = "/icons/delete.gif";
	
	private static final String KS_SELECT_PROMPT = I18nHelper.str("please.select.a.keystore.for.encrypting.the.sts.response");
	private static final String TS_SELECT_PROMPT = I18nHelper.str("please.select.a.trustore.for.signature.verification");
	
	private CheckBox chkReqUT;
	private CheckBox chkReqTS;
	private AllowedUsersTable tblUsers;
	private CheckBox chkReqSig;
	private Label lblSelTS;
	private CheckBox chkReqEncBody;
	private Label lblSelKS;
	
	/**
	 * Current store selections, set by load or by the selection event. save writes them to the
	 * config.
	 */
	private UserKeyStore keyStore;
	private UserKeyStore trustStore;
	
	/**
	 * Record which dialog was opened last, so handleKeyStoreSelected can route the chosen store to
	 * the right field.
	 */
	private boolean isTrustStore;
	private boolean isKeyStore;
	
	private CheckBox cbEnabled;
	
	public InSecurityConfigTab() {
		initUI();
	}

	@SuppressWarnings("serial")
	public void initUI() {
		setSpacing(true);
		setMargin(true);
		setWidth("75%");
		addEnabledCheckBox();
		
		setupTimestamp();
		setupUserNameToken();
		setupRequireSignature();
		setupRequireEncBody();
		registerListeners();
		// toggleFields dereferences the four section layouts, so it must run after all setup
		// methods have created them. The tab starts with the sections disabled.
		toggleFields(false);
	}
	
	@SuppressWarnings("serial")
	private void addEnabledCheckBox() {
		cbEnabled = new CheckBox(LBL_ENABLED);
		cbEnabled.setImmediate(true);
		cbEnabled.addListener(new Property.ValueChangeListener() {
			
			public void valueChange(Property.ValueChangeEvent event) {
				// Boolean.TRUE.equals treats a null checkbox value as unchecked.
				toggleFields(Boolean.TRUE.equals(cbEnabled.getValue()));
			}
		});
		addComponent(cbEnabled);
	}
	
	/**
	 * Only the four section layouts are toggled. Disabling a layout disables its children, while
	 * cbEnabled sits outside them and stays usable.
	 */
	private void toggleFields(boolean isEnabled) {
		vlTS.setEnabled(isEnabled);
		vlUT.setEnabled(isEnabled);
		vlSig.setEnabled(isEnabled);
		vlEnc.setEnabled(isEnabled);
	}
	
	// subscribe to keystore/truststore selection events
	private void registerListeners() {
		// Registers this object with the router, so handleKeyStoreSelected can receive selections
		// made in the store dialogs.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	@EventSubscriber(KeyStoreSelectedEvent.class)
	public void handleKeyStoreSelected(KeyStoreSelectedEvent evt) {
		// If neither button has been clicked yet, both flags are false and the event is ignored.
		// The buttons always set one flag true and the other false.
		if (evt != null) {
			if (isKeyStore) {
				keyStore = evt.getUserKeyStore();
				// The label shows the chosen file name in brackets, for example "[store.jks]".
				lblSelKS.setValue("[" + keyStore.getKeyStoreFileName() + "]");
			} else if (isTrustStore) {
				trustStore = evt.getUserKeyStore();
				lblSelTS.setValue("[" + trustStore.getKeyStoreFileName() + "]");
			}
		}
	}
	
	VerticalLayout vlTS;
	private void setupTimestamp() {
		vlTS = new VerticalLayout();
		vlTS.setSpacing(true);
		vlTS.setMargin(true, false, false, false);
		
		Label lblCfgTS = new Label(LBL_CFG_TS);
		lblCfgTS.setStyleName(STYLE_CFG_CAPTION);
		vlTS.addComponent(lblCfgTS);
		chkReqTS = new CheckBox();
		chkReqTS.setCaption(LBL_REQ_TS);
		vlTS.addComponent(chkReqTS);
		
		addComponent(vlTS);
	}
	
	VerticalLayout vlUT;
	@SuppressWarnings("serial")
	private void setupUserNameToken() {
		vlUT = new VerticalLayout();
		vlUT.setSpacing(true);
		vlUT.setMargin(true, false, false, false);
		
		Label lblCfgUT = new Label(LBL_CFG_UT);
		lblCfgUT.setStyleName(STYLE_CFG_CAPTION);
		vlUT.addComponent(lblCfgUT);
		chkReqUT = new CheckBox();
		chkReqUT.setCaption(LBL_REQ_UT);
		vlUT.addComponent(chkReqUT);
		
		HorizontalLayout hlBtns = new HorizontalLayout();
		LinkButton btnAdd = new LinkButton(I18nHelper.str("add"), 
							ResourceUtils.getIcon(ICON_ADD), 
							new Button.ClickListener() {
								
								public void buttonClick(Button.ClickEvent event) {
									// Appends a blank row. If the username is left empty, the row
									// is dropped when getUserTokens builds the map.
									tblUsers.addRow("", "");		
								}
			});
		
		LinkButton btnDel = new LinkButton(I18nHelper.str("delete"), 
							ResourceUtils.getIcon(ICON_DELETE), 
							new Button.ClickListener() {
								
								public void buttonClick(Button.ClickEvent event) {
									// Removes every row whose checkbox has been ticked.
									tblUsers.deleteSelectedRows();
								}
			});
		
		hlBtns.addComponent(btnAdd);
		hlBtns.addComponent(btnDel);
		vlUT.addComponent(hlBtns);
		
		tblUsers = new AllowedUsersTable();
		vlUT.addComponent(tblUsers);
		addComponent(vlUT);
	}
	
	VerticalLayout vlSig;
	@SuppressWarnings("serial")
	private void setupRequireSignature() {
		vlSig = new VerticalLayout();
		vlSig.setSpacing(true);
		vlSig.setMargin(true, false, false, false);
		
		Label lblCfgSig = new Label(LBL_CFG_SIG);
		lblCfgSig.setStyleName(STYLE_CFG_CAPTION);
		vlSig.addComponent(lblCfgSig);
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		chkReqSig = new CheckBox();
		chkReqSig.setCaption(LBL_REQ_SIG);
		hl.addComponent(chkReqSig);
		
		LinkButton btnTS = new LinkButton(I18nHelper.str("truststore"), new Button.ClickListener() {
			
			public void buttonClick(Button.ClickEvent event) {
				// Sets the flags before opening the dialog, so the later event updates trustStore
				// and lblSelTS.
				isTrustStore = true;
				isKeyStore = false;
				
				showTrustStoreDialog();
			}
		});
		hl.addComponent(btnTS);
		
		lblSelTS = new Label();
		hl.addComponent(lblSelTS);
		vlSig.addComponent(hl);
		
		addComponent(vlSig);
	}
	
	private void showTrustStoreDialog() {
		// The dialog is added to the main window as a sub-window. Its result arrives
		// asynchronously as an event, not as a return value.
		SelectKeystoreAliasDialog dlg = new SelectTrustStoreDialog(TS_SELECT_PROMPT);
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	
	VerticalLayout vlEnc;
	@SuppressWarnings("serial")
	private void setupRequireEncBody() {
		vlEnc = new VerticalLayout();
		vlEnc.setSpacing(true);
		vlEnc.setMargin(true, false, false, false);
		
		Label lblCfgEnc = new Label(LBL_CFG_ENC);
		lblCfgEnc.setStyleName(STYLE_CFG_CAPTION);
		vlEnc.addComponent(lblCfgEnc);
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		chkReqEncBody = new CheckBox();
		chkReqEncBody.setCaption(LBL_REQ_ENC_BODY);
		hl.addComponent(chkReqEncBody);
		LinkButton btnKS = new LinkButton(I18nHelper.str("keystore"), new Button.ClickListener() {
			
			public void buttonClick(Button.ClickEvent event) {
				// Marks the keystore as the target, so the selection event updates keyStore and
				// lblSelKS.
				isTrustStore = false;
				isKeyStore = true;
				
				showKeystoreDialog();
				
			}
		});
		hl.addComponent(btnKS);
		
		lblSelKS = new Label();
		hl.addComponent(lblSelKS);
		vlEnc.addComponent(hl);
		
		addComponent(vlEnc);
	}
	
	private void showKeystoreDialog() {
		SelectKeystoreAliasDialog dlg = new SelectKeyStoreDialog(KS_SELECT_PROMPT);
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	public void load(STSConfig config) {
		// With no config, or no inbound section in it, every widget keeps its current value.
		if (config == null || config.getInSecurityConfig() == null) {
			return;
		}
		
		InSecurityConfig inSecCfg = config.getInSecurityConfig();
		
		chkReqTS.setValue(inSecCfg.isRequireTimeStamp());
		
		UsernameTokenConfig utCfg = inSecCfg.getUtCfg();
		// Without a username token config, the checkbox and the table keep their previous
		// contents.
		if (utCfg != null) {
			chkReqUT.setValue(utCfg.isRequired());
			tblUsers.populateTable(utCfg);
		}
		
		chkReqSig.setValue(inSecCfg.isRequireSig());
		// The field is overwritten even with null, but the label is only updated for a non-null
		// store.
		keyStore = inSecCfg.getKeyStore();
		if (keyStore != null) {
			String ksFileName = keyStore.getKeyStoreFileName();
			lblSelKS.setValue("[" + ksFileName + "]");
		}
		
		chkReqEncBody.setValue(inSecCfg.isRequireEncBody());
		trustStore = inSecCfg.getTrustStore();
		if (trustStore != null) {
			lblSelTS.setValue("[" + trustStore.getKeyStoreFileName() + "]");
		}
		
		// Set last: its change listener enables or disables the sections to match the loaded flag.
		cbEnabled.setValue(inSecCfg.isEnabled());
	}

	public void save(STSConfig config) throws InvalidConfigurationException {
		// Validation runs before any write, so a thrown exception leaves the config unchanged.
		validateFields();
		
		InSecurityConfig inSecCfg = config.getInSecurityConfig();
		if (inSecCfg == null) {
			// A missing inbound section is created and attached to the config before it is filled.
			inSecCfg = new InSecurityConfig();
			config.setInSecurityConfig(inSecCfg);
		}
		
		inSecCfg.setRequireTimeStamp(Boolean.TRUE.equals(chkReqTS.getValue()));
		
		inSecCfg.setRequireUT(Boolean.TRUE.equals(chkReqUT.getValue()));
		UsernameTokenConfig utCfg = inSecCfg.getUtCfg();
		if (utCfg == null) {
			utCfg = new UsernameTokenConfig();
		}
		// The required flag is written to both the InSecurityConfig and the username token config.
		utCfg.setRequired(Boolean.TRUE.equals(chkReqUT.getValue()));
		// Clearing before putAll replaces the allowed users outright, so rows deleted in the table
		// also disappear from the config.
		utCfg.getAllowedUsers().clear();
		utCfg.getAllowedUsers().putAll(tblUsers.getUserTokens());
		inSecCfg.setUtCfg(utCfg);
		
		inSecCfg.setRequireSig(Boolean.TRUE.equals(chkReqSig.getValue()));
		// Both stores are written whatever the checkboxes say, so a selection is kept even when
		// its requirement is switched off.
		inSecCfg.setKeyStore(keyStore);
		
		inSecCfg.setRequireEncBody(Boolean.TRUE.equals(chkReqEncBody.getValue()));
		inSecCfg.setTrustStore(trustStore);
		
		inSecCfg.setEnabled(Boolean.TRUE.equals(cbEnabled.getValue()));
	}
	
	/**
	 * Signature checking needs a truststore, and body encryption needs a keystore. The exception
	 * names this tab as its source.
	 */
	private void validateFields() throws InvalidConfigurationException {
		if (Boolean.TRUE.equals(chkReqSig.getValue())) {
			if (trustStore == null) {
				throw new InvalidConfigurationException("Require Signature is enabled, but no truststore is chosen", this);
			}
		}
		
		if (Boolean.TRUE.equals(chkReqEncBody.getValue())) {
			if (keyStore == null) {
				throw new InvalidConfigurationException("Require encryption is enabled, but no keystore is chosen", this);
			}
		}
	}
}
