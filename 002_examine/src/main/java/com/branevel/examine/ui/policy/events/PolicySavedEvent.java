package com.branevel.examine.ui.policy.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.policy.PolicyData;

/**
 * Fired after a policy was saved from its details view; its file name may have changed.
 */
@Event
public class PolicySavedEvent {

    private PolicyData policyData;

    public PolicySavedEvent(PolicyData policyData) {
        this.policyData = policyData;
    }

    public PolicyData getPolicyData() {
        return policyData;
    }
}
