/*
 * Edits the SMTP settings shown on the mail configuration screen and sends test mails with them.
 * load() fetches the stored MailServerConfig from the MailConfigManager bean and pushes each of
 * its fields into the MailConfigComponent. getMailServerConfig() copies the screen back into that
 * same cached object, and both save() and the test send use it. A test send goes through a fresh
 * EmailSender with a listener attached, so delivery results and exceptions show up as
 * notifications or error dialogs. save() persists the config and then hands the manager's stored
 * copy to the shared EmailSender bean.
 */
package com.branevel.examine.ui.admin.mail;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.messaging.mail.EmailSender;
import com.branevel.examine.domain.messaging.mail.LoggingTransportConnectionListener;
import com.branevel.examine.domain.messaging.mail.MailConfigManager;
import com.branevel.examine.domain.messaging.mail.MailServerConfig;
import com.branevel.examine.domain.messaging.mail.TestMessageProvider;
import com.branevel.examine.domain.utils.ExceptionUtil;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.dialogs.InputDialog;

import javax.mail.event.TransportEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailConfigController {
	
	public static final Logger log = LoggerFactory.getLogger(MailConfigController.class);

	MailConfigComponent ui;
	/**
	 * Holds the config last read by load(), or one created on the first read of the screen when
	 * load() found none; later reads overwrite its fields instead of making a new object.
	 */
	MailServerConfig cfg;
	
	public MailConfigController(MailConfigComponent ui) {
		this.ui = ui;
	}
	
	public void sendTestMail() {
		
		InputDialog dlg = new InputDialog(I18nHelper.str("email.recipients")) {
			@Override
			protected void handleOk() {
				String[] recipients = null;
				String address = getValue();
				if (address.indexOf(",") > 0) {
					recipients = address.split(",");
				} else {
					recipients = new String[] {address};
				}
				doSend(recipients);
				
				closeDialog();	
			}
		};
		
		dlg.getDescriptionLabel().setValue(I18nHelper.str("enter.email.addr"));
		
		ExamineApp.get().getMainWindow().addWindow(dlg);
		
	}
		
	protected void doSend(String[] toAddr) {
	
		// A new sender per test, set up from the screen's current values, lets an unsaved setting
		// be tried without touching the shared sender bean.
		EmailSender sender = getMailSender();
		sender.setServerConfig(getMailServerConfig());
		
		// The listener is registered before send so that the delivered, not delivered and partly
		// delivered events reach it.
		TransportConnectionListener listener = new TransportConnectionListener();
		sender.getTransportListeners().add(listener);
		
		try {
			
			sender.send(toAddr, new TestMessageProvider());
			
		} catch (Exception e) {

			log.error(I18nHelper.str("error.sending.test.mail"), e);
			
			ErrorDialog dlg = new ErrorDialog(I18nHelper.str("send.failed"));

			// Shows the deepest cause's message, or a generic text when that cause carries no
			// message.
			String msg = ExceptionUtil.getRootCauseMessage(e);

			dlg.setMessage(msg != null ? msg : I18nHelper.str("unknown.error"));
			ExamineApp.get().getMainWindow().addWindow(dlg);
			
		}
	
	}
	
	protected EmailSender getMailSender() {
		return new EmailSender();
	}

	protected MailServerConfig getMailServerConfig() {
		
		if (cfg == null)
			cfg = new MailServerConfig();
		
		cfg.setHost(ui.getHost());
		cfg.setPort(ui.getPort());
		cfg.setFromAddress(ui.getFrom());
		cfg.setSmtpUser(ui.getUsername());
		cfg.setSmtpPassword(ui.getPassword());
		cfg.setUseSSL(ui.isUseSSL());		
		cfg.setTrustServer(ui.isTrustServer());
		cfg.setTrustStore(ui.getTrustStore());
		cfg.setCheckServerIdentity(ui.isCheckServerId());
		cfg.setConnectTimeout(ui.getConnTimeout());
		cfg.setReadTimeout(ui.getReadTimeout());		
		return cfg;
	}

	public void load() {

		cfg = getMailConfigManager().getConfig();
		
		if (cfg != null) {
			ui.setHost(cfg.getHost());
			ui.setPort(cfg.getPort());
			ui.setFrom(cfg.getFromAddress());
			ui.setUsername(cfg.getSmtpUser());
			ui.setPassword(cfg.getSmtpPassword());
			ui.setEnableSSL(cfg.isUseSSL());
			
			ui.setTrustServer(cfg.isTrustServer());
			ui.setTrustStore(cfg.getTrustStore());
			ui.setCheckServerId(cfg.isCheckServerIdentity());
			ui.setConnTimeout(cfg.getConnectTimeout());
			ui.setReadTimeout(cfg.getReadTimeout());
		} else {
			// The screen fields keep whatever they held, and cfg stays null until the next read of
			// the screen creates one.
			log.warn(I18nHelper.str("could.not.find.mail.server.config.for.user"), getUser());
		}
	}
	
	protected String getUser() {
		return ExamineApp.currentUser();
	}
	
	public void save() {
		
		MailServerConfig config = getMailServerConfig();
		getMailConfigManager().saveConfig(config);
		// The shared sender caches its settings until given new ones.
		ConfigUtil.get().getBean(EmailSender.class).setServerConfig(getMailConfigManager().getConfig());
		ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.saved.email.configuration"));
		
	}
	
	protected MailConfigManager getMailConfigManager() {
		return ConfigUtil.get().getBean(MailConfigManager.class);
	}
	
	/**
	 * Turns transport outcomes into UI feedback: full delivery shows a notification, while failed
	 * or partial delivery opens an error dialog whose details come from the inherited getDetails.
	 */
	class TransportConnectionListener extends LoggingTransportConnectionListener {
		
		@Override
		public void messageDelivered(TransportEvent event) {
			ExamineApp.get().showNotification(I18nHelper.str("successfully.sent.test.message"));
		}
	
		@Override
		public void messageNotDelivered(TransportEvent event) {
			showErrorDetails(event);
		}
	
		@Override
		public void messagePartiallyDelivered(TransportEvent event) {
			showErrorDetails(event);
		}
		
		private void showErrorDetails(TransportEvent event) {
	
			ErrorDialog dlg = new ErrorDialog(I18nHelper.str("send.error"));
			dlg.setDetails(getDetails(event).toString());
			ExamineApp.get().getMainWindow().addWindow(dlg);
		}
		
	}

}
