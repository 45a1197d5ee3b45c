package com.branevel.examine.domain.utils;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.HashSet;
import java.util.Set;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentUtils {

	public static final Logger logger = LoggerFactory.getLogger(AttachmentUtils.class);
	
	/**
	 * Converts the given {@code Attachment} objects into a {@code AttachmentPart} object
	 * which can be attached to a {@code SOAPMessage}.
	 * @param attachment object containing info describing the contents and source of the
	 * attachment.
	 * @param soapMsg the SOAPMessage to which the attachment is to be added.
	 * @return a {@code AttachmentPart} object containing the file and content defined by
	 * the given {@code Attachment} object.
	 */
	public static AttachmentPart getSoapAttachmentPart(Attachment attachment, SOAPMessage soapMsg) {
		// Stays null when either argument is null, the file path is empty, or no DataHandler is
		// set. Callers must handle a null result.
		AttachmentPart part = null;
		
		if (attachment != null && soapMsg != null) {
			String filePath = attachment.getFilePath();
			DataHandler dataHandler = attachment.getDataHandler();

			if (StringUtils.isNotEmpty(filePath)) {
				if (dataHandler != null) {
					// The content comes from the DataHandler. The file path is only checked for
					// presence and is not read here.
					part = soapMsg.createAttachmentPart(dataHandler);
					
					String contentId = attachment.getContentId();
					if (StringUtils.isNotEmpty(contentId)) {
						part.setContentId(contentId);
					}
				}
			} else { // no file path was given
				logger.error(I18nHelper.str(
						"error.building.saaj.attachment.because.file.path.is.null.empty"));
			}
		} else {
			logger.error(I18nHelper.str("soap.message.is.null"));
		}
		return part;
	}
	
	/**
	 * Parts are created but not attached to the message. attInfo must be non-null. A null
	 * attachment set gives an empty result, and attachments that yield no part are left out.
	 */
	public static Set<AttachmentPart> getSoapAttachmentParts(
			AttachmentsInfo attInfo, SOAPMessage message) {
		
		Set<Attachment> attachments = attInfo.getAttachments();
		Set<AttachmentPart> parts = new HashSet<AttachmentPart>();
		
		if (attachments != null) {
			for (Attachment att : attachments) {
				AttachmentPart part = getSoapAttachmentPart(att, message);
				if (part != null) {
					parts.add(part);
				}
			}
		}
		
		return parts;
	}
}
