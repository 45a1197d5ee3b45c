/*
 * Holds two lazily created string lists, assertions and assertion ID references. Each getter
 * returns the same live list, so contents are added through it.
 */
package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

public class Evidence {
    List<String> assertions;
    List<String> assertionIdRefs;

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
}
