/*
 * Lists SAML 1.0 authentication method identifiers, some of them IETF RFC URNs. Each constant
 * keeps its URN, and toString returns that URN instead of the constant name.
 */
package com.branevel.examine.domain.tools.saml11;

public enum AuthnMethods {
    PWD("urn:oasis:names:tc:SAML:1.0:am:password"),
    KERBEROS("urn:ietf:rfc:1510"),
    SRP("urn:ietf:rfc:2945"),
    HW("urn:oasis:names:tc:SAML:1.0:am:HardwareToken"),
    SSL("urn:ietf:rfc:2246"),
    X509("urn:oasis:names:tc:SAML:1.0:am:X509-PKI"),
    PGP("urn:oasis:names:tc:SAML:1.0:am:PGP"),
    SPKI("urn:oasis:names:tc:SAML:1.0:am:SPKI"),
    XKMS("urn:oasis:names:tc:SAML:1.0:am:XKMS"),
    DIGSIG("urn:ietf:rfc:3075"),
    UNSPEC("urn:oasis:names:tc:SAML:1.0:am:unspecified");

    String val;

    AuthnMethods(String val) {
        this.val = val;
    }

    public String toString() {
        return this.val;
    }
}
