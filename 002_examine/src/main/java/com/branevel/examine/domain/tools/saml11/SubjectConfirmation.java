/*
 * Describes how the subject is confirmed: one or more ConfirmMethod values, an optional
 * confirmation data string, and optional key information given as a keystore and a public-key
 * alias.
 */
package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

public class SubjectConfirmation {

    /**
     * toString returns the method URN, so Holder_Of_Key prints as the holder-of-key URN rather
     * than as its constant name.
     */
    public enum ConfirmMethod {
        Artifact("urn:oasis:names:tc:SAML:1.0:cm:artifact"),
        Bearer("urn:oasis:names:tc:SAML:1.0:cm:bearer"),
        Holder_Of_Key("urn:oasis:names:tc:SAML:1.0:cm:holder-of-key"),
        Sender_Vouches("urn:oasis:names:tc:SAML:1.0:cm:sender-vouches");

        String value;

        ConfirmMethod(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }
    }

    /**
     * The one-or-more rule is not enforced here, so the list can stay empty.
     */
    List<ConfirmMethod> methods; //one or more confirmation methods
    String confirmationData; // Data specifically meant for use in establishing this confirmation
    SubjectConfirmKeyInfo keyInfo;

    public SubjectConfirmKeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(SubjectConfirmKeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    /**
     * Created on the first call and returned live, so methods are added through this getter.
     */
    public List<ConfirmMethod> getMethods() {
        if (methods == null) {
            methods = new ArrayList<ConfirmMethod>();
        }
        return methods;
    }

    public String getConfirmationData() {
        return confirmationData;
    }

    public void setConfirmationData(String confirmationData) {
        this.confirmationData = confirmationData;
    }
}
