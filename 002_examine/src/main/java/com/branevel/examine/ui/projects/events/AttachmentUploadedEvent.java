package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.http.Attachment;

/**
 * Fired when a file has been uploaded to be added as an attachment.
 */
@Event
public class AttachmentUploadedEvent
{
	private Attachment attachment;

	public Attachment getAttachment()
	{
		return attachment;
	}

	public void setAttachment(Attachment attachment)
	{
		this.attachment = attachment;
	}
}
