/*
 * Tags tree items as policy or non-policy security configurations through ItemType.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.ui.utils.tree.ItemType;

public enum SecurityConfigItemType implements ItemType {

    Policy,
    NonPolicy;
}
