/*
 * Persists UserKeyStore records, each identified by file name together with the owning user, and
 * renames or re-passwords them with bulk JPQL updates.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.security.keystore.UserKeyStore;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Modifying;
import org.synyx.hades.dao.Query;

public interface KeyStoreDao extends GenericDao<UserKeyStore, Long> {

    /**
     * The parameter positions don't follow the argument order: ?1 is the old file name matched, ?2
     * the new name written and ?3 the user.
     */
    @Query("update UserKeyStore ks set ks.keyStoreFileName = ?2 where ks.keyStoreFileName = ?1 and ks.userName = ?3")
    @Modifying
    public void updateKeyStoreFileName(String keyStoreFileName, String newFileName, String userName);

    /**
     * Here the new password comes first as ?1, followed by the file name and then the user.
     */
    @Query("update UserKeyStore s set s.password = ?1 where s.keyStoreFileName = ?2 and s.userName = ?3")
    @Modifying
    public void updateKeyStorePassword(String newPassword, String keyStoreFileName, String userName);

    public UserKeyStore findByKeyStoreFileNameAndUserName(String keyStoreFileName, String userName);

    public List<UserKeyStore> findByUserName(String userName);

}
