/*
 * Stores ProxyAuthInfo entities and finds one by username through a name-derived query.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.http.ProxyAuthInfo;

import org.synyx.hades.dao.GenericDao;

public interface ProxyAuthInfoDao extends GenericDao<ProxyAuthInfo, Long> {

    public ProxyAuthInfo findByUsername(String username);

}
