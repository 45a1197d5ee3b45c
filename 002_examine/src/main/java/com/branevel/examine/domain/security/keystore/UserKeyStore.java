/*
 * JPA entity linking a user name to a keystore file name and that keystore's password, with its id
 * inherited from AbstractPersistable. The no-argument constructor serves the persistence provider,
 * and the three-argument one fills every mapped field.
 */
package com.branevel.examine.domain.security.keystore;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class UserKeyStore extends AbstractPersistable<Long>
{
    private String userName;
    /**
     * Stored in the KEYSTORE_NAME column instead of the default column named after the field.
     */
    @Column(name = "KEYSTORE_NAME")
    private String keyStoreFileName;
    private String password;

    public UserKeyStore()
    {
    }

    public UserKeyStore(String userName, String keyStoreFileName, String password)
    {
        this.userName = userName;
        this.keyStoreFileName = keyStoreFileName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getKeyStoreFileName()
    {
        return keyStoreFileName;
    }

    public void setKeyStoreFileName(String keyStoreFileName)
    {
        this.keyStoreFileName = keyStoreFileName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
