/*
 * Collects three string lists for SAML advice content: assertions, assertion ID references and
 * arbitrary elements.
 */
package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

public class Advice {    
    List<String> assertions;
    List<String> assertionIdRefs;
    List<String> anyElements;

    /**
     * Each getter creates its list on the first call, so callers never get null and add items
     * straight into the returned live list, as there are no setters.
     */
    public List<String> getAssertions() {
        if (assertions == null) {
            assertions = new ArrayList<String>();
        }

        return assertions;
    }

    public List<String> getAssertionIdRefs() {
        if (assertionIdRefs == null) {
            assertionIdRefs = new ArrayList<String>();
        }
        return assertionIdRefs;
    }

    public List<String> getAnyElements() {
        if (anyElements == null) {
            anyElements = new ArrayList<String>();
        }
        return anyElements;
    }
}
