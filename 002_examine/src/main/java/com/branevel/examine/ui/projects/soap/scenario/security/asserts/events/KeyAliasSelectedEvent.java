/*
 * An event payload that reports a chosen key alias together with its keystore. It holds the
 * KeyStoreInfo, the UserKeyStore and the alias name as independent fields; the setters do not keep
 * them consistent with each other.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;

@Event
public class KeyAliasSelectedEvent {

    /**
     * Stored apart from userKeyStore; nothing here derives one from the other.
     */
    private KeyStoreInfo ksInfo;

    private UserKeyStore userKeyStore;

    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public UserKeyStore getUserKeyStore() {
        return userKeyStore;
    }

    public void setUserKeyStore(UserKeyStore userKeyStore) {
        this.userKeyStore = userKeyStore;
    }

    public KeyStoreInfo getKsInfo() {
        return ksInfo;
    }

    public void setKsInfo(KeyStoreInfo ksInfo) {
        this.ksInfo = ksInfo;
    }


}
