/*
 * Stores XsltInfo entities and lists the ones owned by the given user name.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.tools.xslt.XsltInfo;

import java.util.List;

import org.synyx.hades.dao.GenericDao;

public interface XsltInfoDao extends GenericDao<XsltInfo, Long> {
    public List<XsltInfo> findByUserName(String userName);
}
