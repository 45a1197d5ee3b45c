/*
 * Abstract JPA base for persisted SOAP messages. JOINED inheritance keeps these shared columns in
 * SOAP_MESSAGE and joins each subclass's table to it by id. A message owns its protocol headers,
 * attachments info and WS-Addressing info, and cascade ALL saves and deletes them together with
 * the message.
 */
package com.branevel.examine.domain.soap;

import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.soap.addressing.AddressingInfo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * SoapMessage models the necessary objects required to test and communicate
 * with soap web service endpoints.
 */
@Entity
@Table(name = "SOAP_MESSAGE")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class SoapMessage extends AbstractPersistable<Long>
{
    private String name;

    /**
     * Loaded together with the message; because orphanRemoval is on, a header removed from this
     * set has its row deleted when the change is flushed.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<ProtocolHeader> protocolHeaders = new HashSet<ProtocolHeader>();

    @OneToOne(cascade = CascadeType.ALL)
    private AttachmentsInfo attachmentsInfo;

    @OneToOne(cascade = CascadeType.ALL)
    private AddressingInfo addressingInfo;

    protected static final Logger logger = LoggerFactory.getLogger(SoapMessage.class.getName());

    protected SoapMessage()
    {
    }

    protected SoapMessage(String name)
    {
        super();
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Set<ProtocolHeader> getProtocolHeaders()
    {
        return this.protocolHeaders;
    }

    /**
     * Never returns null: a missing AttachmentsInfo is replaced by an empty one that is kept in
     * the field, so the cascade persists it with the message.
     */
    public AttachmentsInfo getAttachments()
    {
        if (attachmentsInfo == null)
        {
            attachmentsInfo = new AttachmentsInfo();
        }

        return attachmentsInfo;
    }

    public void setAttachments(AttachmentsInfo attachmentsInfo)
    {
        this.attachmentsInfo = attachmentsInfo;
    }

    /**
     * Same lazy creation as getAttachments, so callers can read or change addressing settings
     * without a null check.
     */
    public AddressingInfo getAddressingInfo()
    {
        if (addressingInfo == null)
        {
            addressingInfo = new AddressingInfo();
        }
        return addressingInfo;
    }

    public void setAddressingInfo(AddressingInfo addressingInfo)
    {
        this.addressingInfo = addressingInfo;
    }
}
