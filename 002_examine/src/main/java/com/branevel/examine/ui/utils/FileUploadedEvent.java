package com.branevel.examine.ui.utils;

import com.branevel.examine.domain.events.Event;

import java.io.File;

/**
 * Fired by FileUploadHandler when an upload has been written to its temp file.
 */
@Event
public class FileUploadedEvent
{
	private String fileName;
	private File uploadedFile;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setUploadedFile(File uploadedFile)
	{
		this.uploadedFile = uploadedFile;
	}
}
