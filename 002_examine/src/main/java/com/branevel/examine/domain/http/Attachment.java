package com.branevel.examine.domain.http;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * An attachment of a message. Only the path of the file holding the content is stored; the
 * content is read from that file when the attachment is sent.
 */
@Entity
public class Attachment extends AbstractPersistable<Long> {

	private String filePath;

	private String contentType;

	private String contentId;

	/** Size of the content in bytes. */
	private long size;

	/**
	 * Made public so cloners can clear the id of a copy.
	 */
	@Override
	public void setId( Long id ) {
		super.setId( id );
	}

	/**
	 * @return the name of the attachment file, or null when no file path is set
	 */
	public String getName() {
		return filePath != null ? new File( filePath ).getName() : null;
	}

	/**
	 * @return a handler reading the content from the attachment file, reporting the stored
	 * content type when one is set, or null when no file path is set
	 */
	public DataHandler getDataHandler() {
		if ( filePath == null ) {
			return null;
		}
		return new DataHandler( new FileDataSource( filePath ) {
			@Override
			public String getContentType() {
				return contentType != null ? contentType : super.getContentType();
			}
		} );
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath( String filePath ) {
		this.filePath = filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType( String contentType ) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId( String contentId ) {
		this.contentId = contentId;
	}

	public long getSize() {
		return size;
	}

	public void setSize( long size ) {
		this.size = size;
	}
}
