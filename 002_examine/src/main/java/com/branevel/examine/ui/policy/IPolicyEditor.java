package com.branevel.examine.ui.policy;

import org.apache.neethi.Policy;

/**
 * Classes that implement this interface can be used for displaying policies
 */
public interface IPolicyEditor
{
    /**
     * Load the specified policy into the component.
     */
    public void loadPolicy(Policy policy);

    /**
     * Get the updated policy that has been assembled by this component.
     * 
     * @return The updated policy that has been assembled by this component.
     */
    public Policy getPolicy();
}
