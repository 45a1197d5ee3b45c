/*
 * Edits the connection part of a JmsConfig: provider URL, connection factory and initial context
 * factory names, destination name and type, reply-to name and credentials. The tab places an
 * ActiveMQ check box, a form of connection fields and a CredentialsComponent side by side. Ticking
 * the box fills the two factory names with ActiveMQ defaults, and clearing it blanks them.
 * loadConfig and saveConfig copy values between these widgets and the config.
 */
package com.branevel.examine.ui.projects.soap.jms;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.jms.JmsConfig;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;

import java.util.Arrays;

public class JmsConnectionTab extends HorizontalLayout implements IJmsConfigurer {

	public static final String PROV_URL = I18nHelper.str("provider.url");
	public static final String CONN_FAC_NAME = I18nHelper.str("connection.factory.name");
	public static final String INITIAL_CTX_FAC_NAME = I18nHelper.str("initial.context.factory.name");
	public static final String DEST_NAME = I18nHelper.str("destination.name");
	public static final String DEST_TYPE = I18nHelper.str("type");
	public static final String REPLY_TO = I18nHelper.str("reply.to");
	public static final String USE_ACTIVEMQ = I18nHelper.str("use.activemq");

	private TextField tfProvUrl;
	private TextField tfConnFacName;
	private TextField tfCtxFacName;
	private TextField tfDestName;
	private TextField tfReplyTo;
	private OptionGroup optDestType;
	private CredentialsComponent credentialsComp;
	private CheckBox cbUseAMQ;

	public JmsConnectionTab() {
		setWidth("100%");
		setSpacing(true);
		setMargin(true);
		initUI();
	}

	private void initUI() {
		cbUseAMQ = new CheckBox(USE_ACTIVEMQ);
		cbUseAMQ.setImmediate(true);
		// The listener uses tfConnFacName and tfCtxFacName, which setupConnectionFields creates
		// right after this. It only runs on a value change, by which time both fields exist.
		cbUseAMQ.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(final Property.ValueChangeEvent event) {
				Boolean isChecked = (Boolean) event.getProperty().getValue();
				if (isChecked) {
					setupActiveMQValues();
				} else {
					clearActiveMQValues();
				}
			}
		});
		addComponent(cbUseAMQ);

		setupConnectionFields();

		setupCredentialsFields();
	}

	private void clearActiveMQValues() {
		// Only the two factory names are reset; the provider URL, destination and credentials keep
		// whatever the user typed.
		tfConnFacName.setValue("");
		tfCtxFacName.setValue("");
	}

	private void setupActiveMQValues() {
		tfCtxFacName.setValue("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		//default jndi name
		tfConnFacName.setValue("ConnectionFactory");
	}

	private void setupCredentialsFields() {
		credentialsComp = new CredentialsComponent();
		addComponent(credentialsComp);
		setExpandRatio(credentialsComp, 0.5f);
	}

	private void setupConnectionFields() {
		FormLayout fl = new FormLayout();
		fl.setSpacing(true);
		tfProvUrl = new TextField(PROV_URL);
		tfProvUrl.setInputPrompt(I18nHelper.str("tcp.server.port"));
		tfProvUrl.setWidth("100%");
		fl.addComponent(tfProvUrl);

		tfConnFacName = new TextField(CONN_FAC_NAME);
		tfConnFacName.setWidth("100%");
		fl.addComponent(tfConnFacName);

		tfCtxFacName = new TextField(INITIAL_CTX_FAC_NAME);
		tfCtxFacName.setWidth("100%");
		fl.addComponent(tfCtxFacName);

		tfDestName = new TextField(DEST_NAME);
		fl.addComponent(tfDestName);

		optDestType = new OptionGroup(DEST_TYPE, Arrays.asList(JmsConfig.DestinationType.values()));
		optDestType.setStyleName("inline");
		fl.addComponent(optDestType);

		tfReplyTo = new TextField(REPLY_TO);
		fl.addComponent(tfReplyTo);

		addComponent(fl);
		// The form and the credentials panel each get half of the spare width, while the check
		// box, which has no ratio, keeps only its own size.
		setExpandRatio(fl, 0.5f);
	}

	@Override
	public void loadConfig(final JmsConfig cfg) {
		if (cfg != null) {
			// Setting the box first fires its listener, which fills or clears the factory names.
			// The lines below then overwrite both with the stored values, so the saved names win
			// over the ActiveMQ defaults.
			cbUseAMQ.setValue(cfg.isUseActiveMQ());

			String provUrl = cfg.getProviderUrl();
			// Null strings become empty text, so the fields never show a null.
			tfProvUrl.setValue(provUrl != null ? provUrl : "");

			String connFac = cfg.getConnectionFactoryName();
			tfConnFacName.setValue(connFac != null ? connFac : "");

			String iniCtx = cfg.getInitialCtxFactoryName();
			tfCtxFacName.setValue(iniCtx != null ? iniCtx : "");

			String dest = cfg.getDestinationName();
			tfDestName.setValue(dest != null ? dest : "");

			String replyTo = cfg.getReplyToName();
			tfReplyTo.setValue(replyTo != null ? replyTo : "");

			JmsConfig.DestinationType destType = cfg.getDestinationType();
			// A config with no destination type shows Queue selected.
			optDestType.setValue(destType != null ? destType : JmsConfig.DestinationType.Queue);

			String user = cfg.getUsername();
			credentialsComp.setUsername(user != null ? user : "");

			String pwd = cfg.getPassword();
			credentialsComp.setPassword(pwd != null ? pwd : "");
		}
	}

	@Override
	public void saveConfig(final JmsConfig cfg) {
		if (cfg != null) {
			// Values are copied just as the widgets hold them, with no trimming or defaulting.
			cfg.setUseActiveMQ((Boolean)cbUseAMQ.getValue());
			cfg.setProviderUrl((String)tfProvUrl.getValue());
			cfg.setConnectionFactoryName((String)tfConnFacName.getValue());
			cfg.setInitialCtxFactoryName((String)tfCtxFacName.getValue());
			cfg.setDestinationName((String)tfDestName.getValue());
			cfg.setReplyToName((String)tfReplyTo.getValue());
			cfg.setDestinationType((JmsConfig.DestinationType)optDestType.getValue());

			cfg.setUsername(credentialsComp.getUsername());
			cfg.setPassword(credentialsComp.getPassword());
		}
	}
}
