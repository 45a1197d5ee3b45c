/*
 * Manages the current user's wsdls directory and copies files into it. getUserWsdlDir resolves
 * that folder under the user directory and creates it if absent. getNewWsdlDir creates a random
 * UUID-named child of it. copyWsdlFile copies a file into a given existing directory, or into a
 * new one, after checking that the target name stays inside that directory.
 */
package com.branevel.examine.ui.wsdl;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsdlFileUtil 
{
    public static final Logger log = LoggerFactory.getLogger(WsdlFileUtil.class);
    
	/** The context directory for wsdl files */
	private static final String WSDL_DIR = "wsdls";

	
	// == Public Methods ================================================
	
    /** Makes a copy of the given input file, and names the resulting file, fileName. */
    public File copyWsdlFile(String fileName, File tmpUploadFile, File baseDir) 
    	throws Exception
    {         	
    	// if an existing basedir has been provided, use it, or create a new wsdl dir
    	File destDir = baseDir;
    	// A null or nonexistent baseDir falls back to a fresh UUID directory, so each such copy
    	// gets its own folder.
    	if ((baseDir == null) || !baseDir.exists())
    	{
    		destDir = getNewWsdlDir();
    	}
    	
		File wsdlFile = new File(destDir, fileName);
		// Rejects names that leave destDir: ../x.wsdl canonicalizes to a path in the parent
		// directory and fails the prefix check.
		if (!isInsideDir(wsdlFile, destDir))
		{
			throw new IOException("File name " + fileName + " resolves outside of directory " + destDir.getPath());
		}
		
		log.debug(I18nHelper.str("copying.src.file.to.destination.file"), tmpUploadFile.getPath(), wsdlFile.getPath());

		// copy the temporary file into the wsdl directory
		FileUtils.copyFile(tmpUploadFile, wsdlFile);

		log.debug(I18nHelper.str("copied.src.file.to.new.file"), tmpUploadFile.getPath(), wsdlFile.getPath());

		return wsdlFile;
    }
    
    private static boolean isInsideDir(File file, File dir)
    	throws IOException
    {
    	String dirPath = dir.getCanonicalPath();
    	String filePath = file.getCanonicalPath();
    	// The trailing separator keeps a sibling such as /a/wsdls2/f from matching directory
    	// /a/wsdls. A name that resolves to destDir itself also fails, since its path lacks the
    	// separator.
    	String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    	return filePath.startsWith(prefix);
    }
    
    protected File getWsdlDir()
    {
    	return getUserWsdlDir();
    }
    
    public static File getNewWsdlDir()
    	throws IOException
    {
    	// The random name makes collisions unlikely; mkdir returns false rather than reusing an
    	// existing directory, and that raises IOException below.
    	String dirName = UUID.randomUUID().toString();
    	File wsdlDir = getUserWsdlDir();
    	File destDir = new File(wsdlDir, dirName);
    	boolean isNewDirCreated = destDir.mkdir();
    	
    	if (!isNewDirCreated)
    	{
    		throw new IOException("Could not create new directory " + destDir.getPath() + " under " + wsdlDir.getPath());
    	}
    
    	log.info(I18nHelper.str("created.new.directory"), destDir);
    	return destDir;
    }
    
	/** Gets the user context wsdl directory */
	public static File getUserWsdlDir()
	{
		File userDir = ExamineApp.get().getCurrentUserDir();
		File wsdlDir = new File(userDir, WSDL_DIR);
		
		if (!wsdlDir.exists())
		{
			// A failed creation is only logged and the path is still returned, so getNewWsdlDir's
			// mkdir under it then fails with IOException.
			boolean isDirCreated = wsdlDir.mkdir();
			if (!isDirCreated)
			{
				log.error(I18nHelper.str("error.creating.wsdl.dir") + wsdlDir.getAbsolutePath());
			}
		}
		return wsdlDir;
	}
}
