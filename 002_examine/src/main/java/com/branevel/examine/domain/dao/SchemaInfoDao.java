/*
 * Stores SchemaInfo entities and lists those belonging to a given user name.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.schemas.SchemaInfo;

import java.util.List;

import org.synyx.hades.dao.GenericDao;

public interface SchemaInfoDao extends GenericDao<SchemaInfo, Long> {
    public List<SchemaInfo> findByUserName(String userName);
}
