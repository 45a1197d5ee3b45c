/*
 * Loads and saves a CXF HTTPClientPolicy as XML through JAXB, by default at
 * settings/http-settings-cfg.xml under the current user's directory from UserService. One
 * JAXBContext is built in the constructor. The marshaller and unmarshaller are created lazily on
 * first use and then kept, and each use runs under synchronized(this) because JAXB marshallers are
 * not thread-safe. Load methods return null rather than throwing when the source is missing or
 * unreadable.
 */
package com.branevel.examine.domain.http;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.users.UserService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.FileUtils;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.cxf.transports.http.configuration.ObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class to handle http config settings such as ssl settings, client/server timeouts, authorization settings and
 * connection reuse settings.
 * 
 */
public class HttpConfigurer {

	private JAXBContext ctx;

	private Unmarshaller unmarshaller;

	private static final Logger log = LoggerFactory.getLogger(HttpConfigurer.class);

	private Marshaller marshaller;

	private ObjectFactory objFac;

	public static final String HTTP_SETTINGS_CFG_FILE = "http-settings-cfg.xml";

	public static final String SETTINGS_DIR = "settings";

	/**
	 * Optional: without a UserService bean this stays null and there is no default settings file.
	 * The no-argument load and save then only log warnings.
	 */
	@Autowired(required = false)
	UserService userService;

	/**
	 * Constructor
	 */
	public HttpConfigurer() {
		try {
			objFac = new ObjectFactory();
			// The context covers every class in the package of CXF's generated ObjectFactory; a
			// failure is only printed, so construction still succeeds.
			ctx = JAXBContext.newInstance(objFac.getClass().getPackage().getName());
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to get the current http settings
	 * 
	 * @return
	 */
	public HTTPClientPolicy getHttpSettings() {
		return getHttpSettings( getDefaultSettingsFile() );
	}

	/**
	 * Method to get http settings from the specified cfg file
	 * 
	 * @return
	 */
	public HTTPClientPolicy getHttpSettings( File cfgFileToLoad ) {
		HTTPClientPolicy policy = null;
		if ( cfgFileToLoad != null && cfgFileToLoad.exists() ) {
			try {
				log.debug(str( "loading.http.settings.from.file.0", cfgFileToLoad.getAbsolutePath() ));
				synchronized (this) {
				// The root is unmarshalled as a JAXBElement wrapping the policy, so the value is
				// taken out of it; the lock also covers the lazy creation inside getUnmarshaller.
				@SuppressWarnings("unchecked")
				JAXBElement<HTTPClientPolicy> element = (JAXBElement<HTTPClientPolicy>) getUnmarshaller().unmarshal(cfgFileToLoad);
					policy = element.getValue();
				}
			} catch (JAXBException e) {
				log.error(str("error.reading.http.client.policy.file"), cfgFileToLoad.getPath(), e);
			}
		} else {
			log.warn(str("could.not.find.http.settings.config.file"));
		}
		return policy;
	}
	
	/**
	 * Method to get http settings from the specified inpustream for the policy
	 * 
	 * @return
	 */
	public HTTPClientPolicy getHttpSettings( InputStream policyStream ) {
		HTTPClientPolicy policy = null;
		// A null stream gives null; the stream is read but not closed here, so the caller keeps
		// ownership of it.
		if ( policyStream != null ) {
			try {
				synchronized (this) {
				@SuppressWarnings("unchecked")
				JAXBElement<HTTPClientPolicy> element = (JAXBElement<HTTPClientPolicy>) getUnmarshaller().unmarshal(policyStream);
					policy = element.getValue();
				}
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}
		return policy;
	}

	/**
	 * Method to store the http settings
	 * 
	 * @param policy
	 */
	public void saveHttpSettings( HTTPClientPolicy policy ) {
		saveHttpSettings( policy, getDefaultSettingsFile() );
	}
	
	/**
	 * Method to store the http settings
	 * 
	 * @param policy
	 */
	public void saveHttpSettings( HTTPClientPolicy policy, File cfgFileToSaveAs ) {
		if ( policy != null && cfgFileToSaveAs != null ) {
			try {
				log.debug(str("writing.http.settings.to.file.0", cfgFileToSaveAs.getAbsolutePath()));
				// Marshalling needs a root element, so the policy is wrapped in the element from
				// createClient, which the loaders unwrap again.
				JAXBElement<HTTPClientPolicy> element = objFac.createClient( policy );
				synchronized (this) {
					getMarshaller().marshal(element, cfgFileToSaveAs);
				}
			} catch (JAXBException e) {
				log.error(str("error.writing.http.settings.to.file.0",cfgFileToSaveAs.getAbsolutePath()), e);
			}
		} else {
			log.warn(str("could.not.store.settings"));
		}
	}

	/**
	 * Builds <user dir>/settings/http-settings-cfg.xml and creates the settings directory when
	 * absent; the file itself is not created. Example: user dir users/u1 gives
	 * users/u1/settings/http-settings-cfg.xml. Returns null without a UserService or when the
	 * directory still does not exist.
	 */
	protected File getDefaultSettingsFile() {
		File settingsFile = null;
		if ( userService != null ) {
			File userDir = userService.getCurrentUserDir();
			File settingsDir = new File(userDir, SETTINGS_DIR);
			if ( !settingsDir.exists() ) {
				try {
					FileUtils.forceMkdir(settingsDir);
				} catch (IOException e) {
					log.error(str("could.not.create.directory") + settingsDir.getAbsolutePath(), e);
				}
			}
			// Checked again because forceMkdir may have failed above.
			if ( settingsDir.exists() ) {
				settingsFile = new File(settingsDir, HTTP_SETTINGS_CFG_FILE);
			} else {
				log.error(str("unable.to.get.http.settings.file.from.location") + settingsDir.getAbsolutePath());
			}
		} else {
			log.warn(str("no.userservice.configured.for.httpconfigurer"));
		}
		return settingsFile;
	}

	/**
	 * On failure the error is logged and null is returned; creation is tried again on the next
	 * call.
	 */
	private Unmarshaller getUnmarshaller() {
		if ( unmarshaller == null ) {
			try {
				unmarshaller = ctx.createUnmarshaller();
			} catch (JAXBException e) {
				log.error(str( "error.creating.unmarshaller"), e);
			}
		}
		return unmarshaller;
	}

	private Marshaller getMarshaller() {
		if ( marshaller == null ) {
			try {
				marshaller = ctx.createMarshaller();
			} catch (JAXBException e) {
				log.error(str( "error.creating.marshaller"), e);
			}
		}
		return marshaller;
	}

	/**
	 * @param userService the userService to set
	 */
	public void setUserService( UserService userService ) {
		this.userService = userService;
	}

}
