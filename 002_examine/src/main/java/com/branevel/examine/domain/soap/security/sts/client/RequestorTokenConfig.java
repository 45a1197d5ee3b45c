package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

/**
 * Holds the default RequesterToken xml configured for the whole project.
 */
public class RequestorTokenConfig {

	public static final Logger logger = LoggerFactory.getLogger(RequestorTokenConfig.class);
	
	/**
	 * The spring resource that contains the RequestorToken xml configuration
	 */
	Resource tokenConfigResource;
	
	public RequestorTokenConfig(Resource tokenConfigResource) {
		this.tokenConfigResource = tokenConfigResource;
	}
	
	/**
	 * Returns the requestor token config as a string, or null if not present or some I/O error occurs (logged as error)
	 *
	 * @return String or null
	 */
	public String getResourceString() {
		String resStr = null;

		// A null resource, or one that does not exist, gives null with a warning rather than an
		// exception.
		if ((tokenConfigResource != null) && tokenConfigResource.exists()) {
			InputStream is = null;
			try {
				is = tokenConfigResource.getInputStream();
				// No encoding is given, so the platform default charset is used.
				resStr = IOUtils.toString(is);
			} catch (IOException e) {
				logger.error(I18nHelper.str("error.reading.resource"), tokenConfigResource.getFilename());
			} finally {
				// Closes the stream on every path, including when opening it failed and is is
				// still null.
				IOUtils.closeQuietly(is);
			}
		} else {
			logger.warn(I18nHelper.str("requestor.token.configuration.xml.not.available.check.if.spring.bean.is.configured.correctly"));
		}
		return resStr;
	}

}
