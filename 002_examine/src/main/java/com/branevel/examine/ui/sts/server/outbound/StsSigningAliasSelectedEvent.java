package com.branevel.examine.ui.sts.server.outbound;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.security.keystore.UserKeyStore;

/**
 * Fired by StsSelectKeyStoreAliasDialog and handled by
 * OutSecurityConfigTab.handleSignAliasSelected: the signing alias and the keystore holding it.
 */
@Event
public class StsSigningAliasSelectedEvent
{
    private String alias;
    private UserKeyStore keyStore;

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public UserKeyStore getKeyStore()
    {
        return keyStore;
    }

    public void setKeyStore(UserKeyStore keyStore)
    {
        this.keyStore = keyStore;
    }
}
