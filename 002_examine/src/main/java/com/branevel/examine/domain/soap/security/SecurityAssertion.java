/*
 * Persistable, serialisable security step that applies itself to a CXF message for a scenario and
 * exposes an ordering index.
 */
package com.branevel.examine.domain.soap.security;

import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.io.Serializable;

import org.apache.cxf.message.Message;
import org.synyx.hades.domain.Persistable;

public interface SecurityAssertion extends Serializable, Persistable<Long> {
    void configureMessage(Message msg, SoapScenario scenario);

    int getIndex();
}
