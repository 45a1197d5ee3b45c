package com.branevel.examine.ui.wsdl;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;

/** Simple File filter for selecting only directories or files with a .wsdl extension. */
public class FolderWsdlFileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String name) 
	{
		File file = new File(dir, name);
		boolean isDir = file.isDirectory();
		boolean isWsdl = FilenameUtils.getExtension(name).equalsIgnoreCase("wsdl");
		return isDir || isWsdl;
	}
}
