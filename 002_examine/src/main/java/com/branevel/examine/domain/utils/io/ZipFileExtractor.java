package com.branevel.examine.domain.utils.io;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * <p>Java utility class to unzip a zip file to a destination directory. 
 */
public class ZipFileExtractor implements IFileUnpacker {

	/**
	 * Extracts the content of the given ZIP file to the specified destination
	 * directory.
	 * <p>The <code>ZipFile.getInputStream</code> method is used for
	 * reading the raw ZipFile data.
	 * 
	 * @param zipFile ZIP file to be unzipped
	 * @param destDir destination directory
	 * @throws Exception
	 * @throws IllegalArgumentException if the 2nd parameter is not a directory
	 */
	@Override
	public void unpack(File zipFile, File destDir) throws Exception {
		
		if(!zipFile.exists()) {
			throw new FileNotFoundException("Zip file not found: " + zipFile.getPath());
		}
		
		if(destDir == null || !destDir.exists() || !destDir.isDirectory()) {
			throw new IllegalArgumentException(
					"Destination directory must exist and be a directory!");
		}
		
		ZipFile zip = new ZipFile(zipFile);
		// The trailing separator makes the prefix check below reject sibling directories, such as
		// "dest2" when the destination is "dest".
		String destPath = destDir.getCanonicalPath() + File.separator;
		
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while(entries.hasMoreElements()) {
			
			ZipEntry entry = (ZipEntry) entries.nextElement();
			InputStream is = null;
			FileOutputStream fos = null;
			
			try {
				is = zip.getInputStream(entry);
				// Entry names can contain ".." segments. The canonical path resolves them before
				// the containment check.
				File entryFile = new File(destDir, entry.getName());
				
				// skip entries that would be written outside the destination directory
				if(!entryFile.getCanonicalPath().startsWith(destPath)) {
					logger.warn("Skipping zip entry outside destination directory: {}", entry.getName());
					// continue still runs the finally block, so this entry's input stream is
					// closed.
					continue;
				}
				
				if(entry.isDirectory()) {
					logger.debug(I18nHelper.str("extracting.directory"), entry.getName());
					// mkdir creates only the last path segment. A failure is logged, not thrown.
					boolean isCreated = entryFile.mkdir();
					if(!isCreated) {
						logger.warn(I18nHelper.str("could.not.create.directory1"), entryFile.getPath());
					}
				}
				else {
					logger.debug(I18nHelper.str("extracting.file"), entry.getName());
					// An existing file at this path is overwritten.
					fos = new FileOutputStream(entryFile);
					IOUtils.copy(is, fos);
				}
				
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(fos);
			}
		}

		zip.close();
	}
}
