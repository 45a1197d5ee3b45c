package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

/**
 * A decision on access to a resource, with the actions it covers and optional evidence.
 */
public class AuthorizationDecisionStatement extends Statement {

    public enum DecisionType {
        PERMIT,
        DENY,
        INDETERMINATE
    }

    String resource;
    DecisionType decisionType;
    Evidence evidence;
    List<Action> actions;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public DecisionType getDecisionType() {
        return decisionType;
    }

    public void setDecisionType(DecisionType decisionType) {
        this.decisionType = decisionType;
    }

    public Evidence getEvidence() {
        return evidence;
    }

    public void setEvidence(Evidence evidence) {
        this.evidence = evidence;
    }

    /**
     * Created on first call and never null. Actions are added through the returned list.
     */
    public List<Action> getActions() {
        if (actions == null) {
            actions = new ArrayList<Action>();
        }
        return actions;
    }
}
