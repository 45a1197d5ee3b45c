/*
 * Event object carrying a KeyStoreInfo together with a UserKeyStore, each in a private field
 * behind a getter and setter. The two are independent, so either may be null unless the sender
 * sets it.
 */
package com.branevel.examine.ui.security.keystore.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.UserKeyStore;

@Event
public class KeyStoreSelectedEvent {
    private KeyStoreInfo ksInfo;

    private UserKeyStore userKeyStore;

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
