/*
 * Base persistent criteria for a SOAP fault check, stored in one table whose subtypes are told
 * apart by discriminator; subclasses override evaluate, and this base version always answers
 * false.
 */
package com.branevel.examine.domain.soap.tests.assertions;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.apache.cxf.binding.soap.SoapMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class FaultDetail extends AbstractPersistable<Long> {

    static final Logger log = LoggerFactory.getLogger(FaultDetail.class);

    public boolean evaluate(SoapMessage msg) {
        return false;
    }

}
