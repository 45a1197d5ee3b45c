/*
 * Points to a confirmation key by pairing a user keystore with the alias of a public key in it.
 * This class only stores the two references and resolves nothing.
 */
package com.branevel.examine.domain.tools.saml11;

import com.branevel.examine.domain.security.keystore.UserKeyStore;

public class SubjectConfirmKeyInfo {

    String publicKeyAlias;
    UserKeyStore userKeyStore;

    public String getPublicKeyAlias() {
        return publicKeyAlias;
    }

    public void setPublicKeyAlias(String publicKeyAlias) {
        this.publicKeyAlias = publicKeyAlias;
    }

    public UserKeyStore getUserKeyStore() {
        return userKeyStore;
    }

    public void setUserKeyStore(UserKeyStore userKeyStore) {
        this.userKeyStore = userKeyStore;
    }
}
