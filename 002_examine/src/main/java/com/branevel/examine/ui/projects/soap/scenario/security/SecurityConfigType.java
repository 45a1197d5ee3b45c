/*
 * Lists the three security configuration choices, each carrying a localized label that toString
 * returns and that the type select in ScenarioSecurityView shows as its caption.
 */
package com.branevel.examine.ui.projects.soap.scenario.security;

import com.branevel.examine.domain.i18n.I18nHelper;

public enum SecurityConfigType {

    NONE(I18nHelper.str("no.security")), NON_POLICY_CONFIG(I18nHelper.str("non.policy.configuration")), POLICY_CONFIG(I18nHelper.str("ws.securitypolicy.configuration1"));

    String label;

    private SecurityConfigType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
