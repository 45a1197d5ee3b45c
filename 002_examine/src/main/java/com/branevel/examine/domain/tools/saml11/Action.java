/*
 * Holds one SAML 1.1 action as a namespace enum plus free-text contents. Each namespace constant
 * stores its URN, so the enum's text form is the full namespace string.
 */
package com.branevel.examine.domain.tools.saml11;

public class Action {
    public enum ActionNS {
        rwedc("urn:oasis:names:tc:SAML:1.0:action:rwedc"),
        rwedcneg("urn:oasis:names:tc:SAML:1.0:action:rwedc-negation"),
        unix("urn:oasis:names:tc:SAML:1.0:action:unix"),
        ghpp("urn:oasis:names:tc:SAML:1.0:action:ghpp");

        String value;

        ActionNS(String val) {
            this.value = val;
        }

        /**
         * Returns the URN rather than the constant name, so rwedcneg prints as the full
         * rwedc-negation URN.
         */
        public String toString() {
            return value;
        }
    }

    ActionNS namespace;
    String contents;

    public ActionNS getNamespace() {
        return namespace;
    }

    public void setNamespace(ActionNS namespace) {
        this.namespace = namespace;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }    
}
