/*
 * Groups an assertion's validity window, given as a not-before date and a not-on-or-after date,
 * with a list of individual Condition objects.
 */
package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conditions {
    /**
     * Either date may stay null, and nothing here checks that notBeforeDate comes before
     * notOnOrAfterDate.
     */
    Date notBeforeDate;
    Date notOnOrAfterDate;

    List<Condition> conditions; //might be an AudienceRestrictionCondition or a DoNotCacheCondition

    public Date getNotBeforeDate() {
        return notBeforeDate;
    }

    public void setNotBeforeDate(Date notBeforeDate) {
        this.notBeforeDate = notBeforeDate;
    }

    public Date getNotOnOrAfterDate() {
        return notOnOrAfterDate;
    }

    public void setNotOnOrAfterDate(Date notOnOrAfterDate) {
        this.notOnOrAfterDate = notOnOrAfterDate;
    }

    /**
     * Creates the list lazily so callers can add conditions directly to the returned list.
     */
    public List<Condition> getConditions() {
        if (conditions == null) {
            conditions = new ArrayList<Condition>();
        }
        return conditions;
    }
}
