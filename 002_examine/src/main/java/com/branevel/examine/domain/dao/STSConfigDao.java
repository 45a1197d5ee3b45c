/*
 * Stores STSConfig entities and fetches a single one per user name.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.soap.security.sts.STSConfig;

import org.synyx.hades.dao.GenericDao;

public interface STSConfigDao extends GenericDao<STSConfig, Long> {
    public STSConfig findByUserName(String userName);
}
