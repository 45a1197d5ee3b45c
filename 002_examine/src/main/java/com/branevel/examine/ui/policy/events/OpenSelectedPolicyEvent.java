/*
 * Event object carrying a single PolicyData, which stays null until setPolicyData is called.
 */
package com.branevel.examine.ui.policy.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.policy.PolicyData;

@Event
public class OpenSelectedPolicyEvent {
    
    private PolicyData policyData;

    public PolicyData getPolicyData() {
        return policyData;
    }

    public void setPolicyData(PolicyData policyData) {
        this.policyData = policyData;
    }
    
}
