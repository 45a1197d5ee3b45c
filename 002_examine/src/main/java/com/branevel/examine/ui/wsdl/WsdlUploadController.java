package com.branevel.examine.ui.wsdl;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.io.FileUnpackerFactory;
import com.branevel.examine.domain.utils.io.IFileUnpacker;
import com.branevel.examine.ui.projects.events.CreateSoapProjectEvent;
import com.branevel.examine.ui.utils.FileSelectionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class WsdlUploadController 
{
	// == Constants ======================================================

	public static final String WSDL_NS    = "http://schemas.xmlsoap.org/wsdl/";
    public static final QName WSDL_DEFN_QNAME = QName.get("definitions", "", WSDL_NS);
    
    public static final Logger logger = LoggerFactory.getLogger(WsdlUploadController.class);
	
    
    // == Variables ======================================================
    
    private Map<String,Object> properties;
    
    
    // == Constructors ===================================================
    
	public WsdlUploadController() 
	{
		this(new HashMap<String,Object>());
	}
	
	public WsdlUploadController(Map<String, Object> properties) 
	{
		this.properties = properties;
	}

	
	// == Public Methods =================================================
	
	/** Processes an uploaded file, specified by the given fileName and the File
	 *  object containing the contents. If the file extension is '.wsdl', it is
	 *  assumed that the file is a WSDL file, otherwise it is assumed this is a 
	 *  compressed container of a WSDL file. If no unpacker is available for 
	 *  the extension, a RuntimeException is thrown. */
    public void processUploadedFile(String fileName, File uploadedFile) throws Exception
    {
    	if (uploadedFile != null && uploadedFile.exists())
    	{
    		String extension = FilenameUtils.getExtension(fileName);
    		
    		if (StringUtils.isNotEmpty(extension))
    		{    			
	    		if (extension.equalsIgnoreCase("wsdl"))
	    		{
	    			logger.debug(I18nHelper.str("processing.uploaded.file.with.extension.wsdl"));

	    			processUploadedWsdl(fileName, uploadedFile);	    			
	    		}
	    		else
	    		{
	    			logger.debug(I18nHelper.str("getting.unpacker.for.file.with.extension"), extension);    			
	    			IFileUnpacker unpacker = getUnpacker(extension);
	    			
	    			if (unpacker == null) 
	    			{
	    				throw new RuntimeException("Uploaded file must be a valid wsdl file (.wsdl) or a zip archive (.zip)");
	    			}
	    			
	    			logger.debug(I18nHelper.str("copying.uploaded.file.to.user.wsdls.dir"), uploadedFile.getPath());
	    			
	    			// copy the uploaded file to a new wsdl directory (on the server side)
	    			File copiedFile = new WsdlFileUtil().copyWsdlFile(fileName, uploadedFile, null);
	    			
	    			logger.debug(I18nHelper.str("extracting.copied.file"), copiedFile.getPath());
	    			
	    			File newDir = copiedFile.getParentFile();
	    			unpacker.unpack(uploadedFile, newDir);
	    			
	    			// Show select wsdl file dialog to user
	    			showWsdlSelectionDialog(fileName, newDir);
	    		}
    		}
    		else
    		{
    			throw new RuntimeException("Uploaded file must be a valid wsdl file (.wsdl) or a zip archive (.zip)");
    		}
    	}
    	else
    	{
			logger.warn(I18nHelper.str("could.not.find.uploaded.file"), (uploadedFile!=null)?uploadedFile.getPath() : "");
			String err = MessageFormat.format(I18nHelper.str("could.not.find.uploaded.file.0.please.check.the.log.file.and.try.again1"), fileName);
			throw new RuntimeException(err);
    	}
    }
	
    protected void showWsdlSelectionDialog(String fileName, File newDir) 
    {
		// Show select wsdl file dialog to  user
		FilenameFilter filter = new FolderWsdlFileFilter(); 
		
    	FileSelectionDialog dlg = new FileSelectionDialog(newDir, filter, fileName)
		{
			@Override protected void handleItemClick(File file) 
			{
				boolean isWsdlFile = FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("wsdl");
				setOkButtonEnabled(isWsdlFile);
			}
			
			@Override protected void handleOk() 
			{
				File wsdlFile = getSelectedFile();
				if (wsdlFile != null)
				{
					try 
					{
						WsdlUploadController.this.fireCreateProjectEvent(wsdlFile);
					} 
					catch (Exception e) 
					{
						// could not create the project from selected file
						WsdlUploadController.this.error(e.getMessage());
					} 				
				}
	    	}
		};
		
		ExamineApp.get().getMainWindow().addWindow(dlg);
    }

	public void processUploadedWsdl(String fileName, File uploadedWsdlFile) 
    	throws Exception
    {
    	if (uploadedWsdlFile != null && uploadedWsdlFile.exists())
    	{
    		// is the file a valid wsdl file (check xml)
    		if (isValidWsdlFile(uploadedWsdlFile))
    		{
    			// copy the uploaded WSDL file to the wsdls directory (on the server side)
    			File copiedFile = new WsdlFileUtil().copyWsdlFile(fileName, uploadedWsdlFile, null);

    			logger.debug(I18nHelper.str("copied.uploaded.file.to.location1"), copiedFile.getAbsolutePath());

    			fireCreateProjectEvent(copiedFile);
    		}
    		else
    		{
    			logger.warn(I18nHelper.str("uploaded.file.does.not.seem.to.be.a.valid.wsdl.file"), fileName);
    			error(I18nHelper.str("uploaded.file.0.does.not.appear.to.be.a.valid.wsdl.1.1.file", fileName));
    		}
		}    	
    }

    /** Fires a {@link CreateSoapProjectEvent} for the given saved wsdl file. */
    protected void fireCreateProjectEvent(File savedWsdlFile)
    {
		logger.trace(I18nHelper.str("firing.createsoapprojectevent.to.create.soap.project"));

		CreateSoapProjectEvent evt = new CreateSoapProjectEvent(savedWsdlFile.getAbsolutePath());
	    evt.setProperties(properties);
	    ExamineApp.get().getEventRouter().fire(evt);    	
    }
    
    
    // Helper methods //

    private void error(String msg) 
    {
		throw new RuntimeException(msg);
	}
    
    protected IFileUnpacker getUnpacker(String extension) 
    {
		FileUnpackerFactory factory = ConfigUtil.get().getBean(FileUnpackerFactory.class);
						
		return factory.getUnpacker(extension);
	}
    
    /** This is a very simple method where we check that the root 
     *  element is the wsdl 'definitions' qname.
     */
    public boolean isValidWsdlFile(File uploadedWsdlFile) throws FileNotFoundException, DocumentException
    {
    	boolean isValidWsdl = false;
    	FileInputStream fis = null;
    	try
    	{
    		fis = new FileInputStream(uploadedWsdlFile); 
    		
    		isValidWsdl = isValidWsdl(fis);
    	}
    	finally
    	{
    		IOUtils.closeQuietly(fis);
    	}
    	return isValidWsdl;
    }
    
    public boolean isValidWsdl(InputStream stream) throws DocumentException
    {
    	boolean isValidWsdl = false;
		SAXReader reader = new SAXReader();
		
		// do not resolve external entities or DTDs of uploaded documents
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			logger.warn("Could not disable external entities on the XML parser", e);
		}
		
		Document wsdlDoc = reader.read(stream);
		
		if (wsdlDoc != null)
		{
			Element rootEl = wsdlDoc.getRootElement();
			isValidWsdl = rootEl.getQName().equals(WSDL_DEFN_QNAME);
		}    		
    	return isValidWsdl;
    }
}
