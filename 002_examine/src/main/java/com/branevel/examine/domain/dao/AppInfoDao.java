/*
 * Persists and loads AppInfo entities; getAppInfo runs an unfiltered query expecting a single row.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.lic.AppInfo;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface AppInfoDao extends GenericDao<AppInfo, Long> {

    @Query("from AppInfo")
    public AppInfo getAppInfo();

}
