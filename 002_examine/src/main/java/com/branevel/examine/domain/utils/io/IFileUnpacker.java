package com.branevel.examine.domain.utils.io;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface for classes that can extract the content of one file to a set
 * of files in a directory.
 */
public interface IFileUnpacker {

	/**
	 * Interface fields are implicitly static and final, so every implementation logs through this
	 * one logger named after IFileUnpacker.
	 */
	public static Logger logger = LoggerFactory.getLogger(IFileUnpacker.class);
	
	/**
	 * Extracts the content of the source compressed file to the
	 * given destination directory.
	 *  
	 * @param src file to be extracted
	 * @param destDir destination directory
	 */
	public void unpack(File src, File destDir) throws Exception;
}
