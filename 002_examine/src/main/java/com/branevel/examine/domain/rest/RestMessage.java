package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.ProtocolHeader;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
@Inheritance
public abstract class RestMessage extends AbstractPersistable<Long>
{
    // For requests the body will contain the entity to be sent to the server
    // For responses, the body will contain the server response
    @Lob
    private String body;

    /**
     * Headers belong to the message and load with it. Removing one from the set deletes it when
     * the message is saved.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval=true)
    Set<ProtocolHeader> headers = new HashSet<ProtocolHeader>();

    @OneToOne(cascade = CascadeType.ALL)
    private AttachmentsInfo attachmentsInfo;

    public Set<ProtocolHeader> getHeaders()
    {
        return headers;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * Never returns null, because missing attachments info is created on first read. This lets
     * callers chain calls without checks.
     */
    public AttachmentsInfo getAttachmentsInfo()
    {
        if (attachmentsInfo == null)
        {
            attachmentsInfo = new AttachmentsInfo();
        }

        return attachmentsInfo;
    }

    public void setAttachmentsInfo(AttachmentsInfo attachmentsInfo)
    {
        this.attachmentsInfo = attachmentsInfo;
    }

    /**
     * Made public so cloners can clear the id of a copy.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }
}
