package com.branevel.examine.domain.http;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * POJO to store attachments for a message.
 * 
 */
@Entity
public class AttachmentsInfo extends AbstractPersistable<Long> {

	private boolean isMTOMEnabled;
	
	/**
	 * This entity owns its attachments. All operations cascade, the attachments load with it, and
	 * removing one from the set deletes it.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	private Set<Attachment> attachments;
	
	/**
	 * @return the isMTOMEnabled
	 */
	public boolean isMTOMEnabled() {
		return isMTOMEnabled;
	}

	/**
	 * @param MTOMEnabled the isMTOMEnabled to set
	 */
	public void setMTOMEnabled( boolean MTOMEnabled ) {
		isMTOMEnabled = MTOMEnabled;
	}

	/**
	 * @return the attachments
	 */
	public Set<Attachment> getAttachments() {
		// Created lazily so callers can add to the returned set directly; this getter never
		// returns null.
		if ( attachments == null ) {
			attachments = new HashSet<Attachment>();
		}
		return attachments;
	}

	/**
	 * Made public so cloners can clear the id of a copy.
	 */
	@Override
	public void setId( Long id ) {
		super.setId( id );
	}
}
