package com.branevel.examine.ui.policy;

import com.branevel.examine.ui.utils.tree.ItemType;

/**
 * Enumeration of the item types shown in the policy tree.
 */
public enum PolicyItemType implements ItemType {
    /**
     * Kinds of node shown in the policy tree, used as tree item types.
     */
    POLICY, ALL, EXACTLY_ONE, ASSERTION, POLICY_REFERENCE
}
