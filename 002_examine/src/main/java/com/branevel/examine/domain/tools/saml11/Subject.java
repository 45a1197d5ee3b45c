/*
 * Describes the assertion subject with a name qualifier string, a name-identifier Format whose
 * toString yields the SAML 1.1 format URN, and a SubjectConfirmation.
 */
package com.branevel.examine.domain.tools.saml11;

public class Subject {

    /**
     * Constant names differ from the URN endings; for example Email maps to the emailAddress
     * format. The value should therefore be written through toString, not name().
     */
    public enum Format {
        Unspecified("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified"),
        Email("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress"),
        X509("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName"),
        WindowsDomainName("urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName");

        String value;

        Format(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }
    }

    /**
     * All three fields start out null, and no default Format is assumed.
     */
    String nameQualifier;
    Format format;
    SubjectConfirmation subjConfirmation;

    public String getNameQualifier() {
        return nameQualifier;
    }

    public void setNameQualifier(String nameQualifier) {
        this.nameQualifier = nameQualifier;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public SubjectConfirmation getSubjConfirmation() {
        return subjConfirmation;
    }

    public void setSubjConfirmation(SubjectConfirmation subjConfirmation) {
        this.subjConfirmation = subjConfirmation;
    }
}
