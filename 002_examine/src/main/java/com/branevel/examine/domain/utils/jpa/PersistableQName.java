package com.branevel.examine.domain.utils.jpa;

import javax.persistence.Entity;
import javax.xml.namespace.QName;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * A {@link QName} that can be stored, e.g. the WSDL port a SOAP request is sent to.
 */
@Entity
public class PersistableQName extends AbstractPersistable<Long> {

	private String namespaceURI;

	private String localPart;

	/**
	 * No-argument constructor required by JPA to instantiate the entity.
	 */
	protected PersistableQName() {
	}

	/**
	 * @return a new persistable copy of the given name, or null for a null name
	 */
	public static PersistableQName from(QName qname) {
		PersistableQName pqn = null;
		if (qname != null) {
			pqn = new PersistableQName();
			pqn.namespaceURI = qname.getNamespaceURI();
			pqn.localPart = qname.getLocalPart();
		}
		return pqn;
	}

	public String getLocalPart() {
		return localPart;
	}

	/**
	 * @return the name as {namespace}localPart, or only the local part when there is no namespace,
	 *         as {@link QName#toString()} gives it
	 */
	@Override
	public String toString() {
		return new QName(namespaceURI, localPart).toString();
	}
}
