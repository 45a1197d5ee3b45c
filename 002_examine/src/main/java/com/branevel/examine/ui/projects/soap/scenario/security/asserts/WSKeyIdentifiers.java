/*
 * Defines the fixed set of WS-Security key identifier types. Each constant carries a display name,
 * and toString returns that name instead of the constant's Java name.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

public enum WSKeyIdentifiers {
    BST_DIRECT_REFERENCE("DirectReference"),
    ISSUER_SERIAL("IssuerSerial"),
    X509_KEY_IDENTIFIER("X509KeyIdentifier"),
    SKI_KEY_IDENTIFIER("SKIKeyIdentifier"),
    EMBEDDED_KEYNAME("EmbeddedKeyName"),
    THUMBPRINT_IDENTIFIER("Thumbprint"),
    ENCRYPTED_KEY_SHA1_IDENTIFIER("EncryptedKeySHA1");

    String name;

    private WSKeyIdentifiers(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
