package com.branevel.examine.domain.messaging.mail;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Properties;

import javax.mail.Session;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

@Entity
/**
 * This class represents a mail server configuration, that Examine uses when sending email messages.
 *
 */
public class MailServerConfig extends AbstractPersistable<Long> {
	public static final Logger log = LoggerFactory.getLogger(MailServerConfig.class);
	
	public static final int DEFAULT_CONNECT_TIMEOUT = 30000;
	public static final int DEFAULT_READ_TIMEOUT = 30000;
	
	/**
	 * The protocol used when sending email, "smtp" by default
	 */
	String protocol = "smtp";
	
	/**
	 * The name/email address on the FROM line
	 */
	String fromAddress;
	
	/**
	 * The mail host that can accept mail from local host
	 */
	String host;
	
	/**
	 * The mail host's port, 25 is the "standard" port for mail
	 */
	int port = 25;
	
	/**
	 * The TCP connection timeout in milliseconds
	 */
	int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	
	/**
	 * The TCP socket read timeout in milliseconds
	 */
	int readTimeout = DEFAULT_READ_TIMEOUT;
	
	/**
	 * The SMTP username, optional
	 */
	String smtpUser;
	
	/**
	 * The SMTP password, optional
	 */
	String smtpPassword;

	/**
	 * If true SSL is used to send email to the mail server
	 */
	boolean useSSL;
	
	/**
	 * If true, no validation of server certificate chain takes place. The MailSSLSocketFactory allows for
	 * everything, even invalid certificates to pass.
	 */
	boolean isTrustServer;

	/**
	 * If true, the identity of the mail server is checked.
	 */
	boolean isCheckServerIdentity;
	
	/**
	 * Trust store used when sending email via SSL
	 */
	@OneToOne
	UserKeyStore trustStore;
	
	/**
	 * Configures a MailSender with config set on this object
	 * 
	 * @param mailSender MailSender to configure
	 */
	public void configureSender(EmailSender mailSender) {
		Session s = mailSender.getSession();
		Properties props = s.getProperties();
		protocol = useSSL ? "smtps" : "smtp";
		String protoPrefix = "mail." + protocol;
		props.setProperty("mail.transport.protocol", protocol);
		
		log.debug(I18nHelper.str("configuring.javamailsender.to.send.message.to"), getHost(), getPort());
		mailSender.setHost(getHost());
		mailSender.setPort(getPort());
		
		log.debug(I18nHelper.str("setting.connection.timeout.to"), connectTimeout);
		props.put(protoPrefix + ".connectiontimeout", connectTimeout);
		
		log.debug(I18nHelper.str("setting.socket.read.timeout.to"), readTimeout);
		props.put(protoPrefix + ".timeout", readTimeout);		

		if (StringUtils.isNotEmpty(getSmtpUser())) {
			log.debug(I18nHelper.str("enabling.server.authentication.using.username"), getSmtpUser());
			props.setProperty(protoPrefix + ".auth", "true");
			mailSender.setUsername(getSmtpUser());
			mailSender.setPassword(getSmtpPassword());
		}

		if (useSSL) {
			log.debug(I18nHelper.str("enabling.ssl.for.sending.email.through.server"), getHost());
			props.setProperty(protoPrefix + ".ssl.enable", "true");
			props.setProperty(protoPrefix + ".starttls.enable", "true");
			
			SSLSocketFactory sockFact = null;
			if (isTrustServer) {
				try {
					log.debug(I18nHelper.str("using.lax.sslsocketfactory.that.trusts.all.servers"));
					sockFact = new MailSSLSocketFactory();
					((MailSSLSocketFactory)sockFact).setTrustAllHosts(true);
				} catch (GeneralSecurityException e) {
					log.error(I18nHelper.str("error.initializing.mailsslsocketfactory"), e);
				}
			} else {
				log.debug(I18nHelper.str("using.custom.sslsocketfactory.that.uses.truststore"),
						getTrustStore() != null ? getTrustStore().getKeyStoreFileName() : null);
				sockFact = getSSLSocketFactory();
			}
			if (sockFact != null) {
				props.put(protoPrefix + ".ssl.socketFactory", sockFact);
			}
			
			if (isCheckServerIdentity) {
				log.debug(I18nHelper.str("enabling.server.identity.check.for.mail.server"), getHost());
				props.setProperty(protoPrefix + ".ssl.checkserveridentity", "true");
			}
		}
	}
	
	/**
	 * Gets the SSLSocketFactory that will be used to send email via SSL to the SMTP server
	 * 
	 * @return sslSockFact SSLSocketFactory used to connect to mail server
	 */
	public SSLSocketFactory getSSLSocketFactory() {
		SSLSocketFactory sslSockFact = null;
		
		try {
		SSLContext sslCtx;
		
			sslCtx = SSLContext.getInstance("TLS");
			sslCtx.init(null, createTrustManagers(trustStore), null);
			sslSockFact = sslCtx.getSocketFactory();
		} catch (Exception e) {
			log.error(I18nHelper.str("error.occurred.when.building.custom.sslsocketfactory"), e);
		}
		
		return sslSockFact;
	}
	
	/**
	 * Creates the trust managers that is used when connecting to the mail server
	 */
	private TrustManager[] createTrustManagers(UserKeyStore userKeyStore) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		TrustManager[] trustManagers = null;
		
		if (userKeyStore != null) {
			log.debug(I18nHelper.str("building.trustmanager.that.uses.configured.truststore"), userKeyStore.getKeyStoreFileName());
			KeyStore ts = getKeyStoreManager().getKeyStore(userKeyStore);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(ts);
			trustManagers = trustManagerFactory.getTrustManagers();
		}
		return trustManagers;
	}
	
	/**
	 * @return KeyStoreManager
	 */
	protected KeyStoreManager getKeyStoreManager() {
		return ConfigUtil.get().getBean(KeyStoreManager.class);
	}
	
	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String serverName) {
		this.host = serverName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public UserKeyStore getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(UserKeyStore userTrustStore) {
		this.trustStore = userTrustStore;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String username) {
		this.smtpUser = username;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String password) {
		this.smtpPassword = password;
	}

	public boolean isTrustServer() {
		return isTrustServer;
	}

	public void setTrustServer(boolean trustServer) {
		this.isTrustServer = trustServer;
	}

	public boolean isCheckServerIdentity() {
		return isCheckServerIdentity;
	}

	public void setCheckServerIdentity(boolean checkServerIdentity) {
		this.isCheckServerIdentity = checkServerIdentity;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
