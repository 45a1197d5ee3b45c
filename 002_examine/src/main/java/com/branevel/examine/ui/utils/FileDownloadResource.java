package com.branevel.examine.ui.utils;

import com.vaadin.Application;
import com.vaadin.terminal.DownloadStream;
import com.vaadin.terminal.FileResource;

import java.io.File;

/**
 * A file resource that the browser saves as a download (Content-Disposition: attachment) instead
 * of showing it inline.
 */
public class FileDownloadResource extends FileResource {

	public FileDownloadResource(File sourceFile, Application application) {
		super(sourceFile, application);
	}

	@Override
	public DownloadStream getStream() {
		DownloadStream ds = super.getStream();
		if (ds != null) {
			ds.setParameter("Content-Disposition", "attachment; filename=\"" + getFilename() + "\"");
			// A generic type keeps the browser from opening known types (xml, cer) in place.
			ds.setContentType("application/octet-stream");
		}
		return ds;
	}
}
