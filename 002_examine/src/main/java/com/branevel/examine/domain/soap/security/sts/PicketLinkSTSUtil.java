/*
 * Reads and writes PicketLink STS configuration XML files through WSTrustUtil. Any failure is
 * logged and rethrown as a RuntimeException carrying a localized message, and a finally block
 * closes the stream that was opened. A null or empty file name makes the read return null and the
 * write do nothing; a null STSType also makes the write do nothing.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.picketlink.identity.federation.core.config.STSType;
import org.picketlink.identity.federation.core.wstrust.WSTrustUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Some utility methods to ease dealing with the Picketlink APIs.
 */
public class PicketLinkSTSUtil 
{
	public static final Logger log = LoggerFactory.getLogger(PicketLinkSTSUtil.class);
	
	public static STSType getConfigFromFile(String cfgFile) throws RuntimeException
	{
		STSType stsType = null;
		if (StringUtils.isNotEmpty(cfgFile))
		{
			InputStream stream = null;
			try 
			{
				stream = new FileInputStream(cfgFile);
				// Exception is caught, so a missing file and unparsable XML both end as the same
				// RuntimeException.
				stsType = WSTrustUtil.getSTSConfiguration(stream);
			} 
			catch (Exception e)
			{
				String errMsg = I18nHelper.str("error.occurred.when.reading.picketlink.sts.config.file.0", cfgFile);
				log.error(errMsg, e);
				throw new RuntimeException(errMsg, e);
			} 
			finally
			{
				if (stream != null)
				{
					// A failure while closing is only logged, so it never replaces the exception
					// thrown from the try block.
					closeStream(stream);
				}
			}
		}
		return stsType;
	}
	
	public static void writeConfigToFile(STSType stsType, String cfgFile) throws RuntimeException
	{
		if (stsType != null && StringUtils.isNotEmpty(cfgFile))
		{
			FileOutputStream fos = null;
			try
			{
				// FileOutputStream truncates an existing file before the configuration is written.
				fos = new FileOutputStream(cfgFile);
				WSTrustUtil.persistSTSConfiguration(stsType, fos);
			}
			catch (Exception e)
			{
				String errMsg = I18nHelper.str("error.persisting.sts.configuration.to.file.0", cfgFile);
				log.error(errMsg, e);
				throw new RuntimeException(errMsg, e);
			}
			finally
			{
				if (fos != null)
				{
					closeStream(fos);
				}
			}
		}
	}
	
	//=================================================================
	
	private static void closeStream(Closeable stream)
	{
		// Takes any Closeable, so the same method closes both the input and the output streams.
		try
		{
			stream.close();
		}
		catch (IOException e) 
		{
			log.error(I18nHelper.str("error.occurred.when.closing.file.stream"), e);	
		}
	}
}
