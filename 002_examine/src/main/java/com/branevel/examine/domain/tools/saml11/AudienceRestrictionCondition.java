/*
 * A Condition holding audience strings in a list that is created on the first get, so it is never
 * null.
 */
package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

public class AudienceRestrictionCondition extends Condition {
    List<String> audienceList;

    public List<String> getAudienceList() {
        if (audienceList == null) {
            audienceList = new ArrayList<String>();
        }
        return audienceList;
    }        
}
