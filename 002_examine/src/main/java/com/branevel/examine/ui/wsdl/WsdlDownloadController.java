package com.branevel.examine.ui.wsdl;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.wsdl.HttpWsdlDefinitionBuilder;
import com.branevel.examine.domain.wsdl.WsdlPersister;
import com.branevel.examine.ui.projects.events.CreateSoapProjectEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* A class that encapsulates the processing of a WSDL via a HTTP URL.
 */
public class WsdlDownloadController 
{
	// == Constants ======================================================
	
	private static final String WSDL_EXT = ".wsdl";
	
	
	// == Static Variables ===============================================
	
	public static final Logger logger = LoggerFactory.getLogger(WsdlDownloadController.class);
	
	
	// == Variables ======================================================
	
	private Map<String,Object> properties;
	
	
	// == Constructors ===================================================

	public WsdlDownloadController() 
	{
		this(new HashMap<String,Object>());
	}
	
	public WsdlDownloadController(Map<String, Object> properties) 
	{
		this.properties = properties;
	}
	
	
	// == Public Methods =================================================

	/** Handles a request wsdl, given its remote url location, and the 
	 *  configuration parameters to download and persist the corresponding
	 *  wsdl definition file. */
	public void handleRemoteWsdl(String wsdlUrl, HttpConfig cfg, String projName) 
		throws Exception 
    {				
		HttpWsdlDefinitionBuilder builder = getHttpWsdlDefinitionBuilder();
		
		// set the configuration parameters... 
		builder.setConfigInfo(cfg);
		
		logger.debug(I18nHelper.str("building.wsdl.definition.using.remote.http.url"), wsdlUrl);
		Definition defn = builder.getDefinition(wsdlUrl);
				
		WsdlPersister persister = 
			ConfigUtil.get().getBean(WsdlPersister.class);
		
		// use the project name as the name of the wsdl definition file
		String wsdlFileName = projName + WSDL_EXT;
		File destDir = WsdlFileUtil.getNewWsdlDir();
		
		logger.debug(I18nHelper.str("persisting.wsdl.definition.using.filename.to.dir"), wsdlFileName, destDir.getPath());
		File wsdlFile = persister.storeWsdl(defn, destDir, wsdlFileName);
		
		logger.debug(I18nHelper.str("stored.wsdl.defn.as.file"), wsdlFile.getAbsolutePath());
		
		CreateSoapProjectEvent evt = new CreateSoapProjectEvent(wsdlFile.getAbsolutePath());
		evt.setProperties(properties);
		ExamineApp.get().getEventRouter().fire(evt);    	
    }

	
	// == Other methods ==================================================
	
	protected HttpWsdlDefinitionBuilder getHttpWsdlDefinitionBuilder() 
	{
		return ConfigUtil.get().getBean(HttpWsdlDefinitionBuilder.class);	
	}
}
