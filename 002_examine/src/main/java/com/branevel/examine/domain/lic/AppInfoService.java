/*
 * Entity service for AppInfo that adds a single-record lookup and a delete of every stored record,
 * both done by the DAO.
 */
package com.branevel.examine.domain.lic;

import com.branevel.examine.domain.dao.AppInfoDao;
import com.branevel.examine.domain.utils.jpa.GenericEntityService;

public class AppInfoService extends GenericEntityService<Long, AppInfo, AppInfoDao> {
	@Override
	public void setDao(AppInfoDao dao) {
		super.setDao(dao);
	}

	public AppInfo getAppInfo() {
		return getDao().getAppInfo();
	}

	public void removeAppInfo() {
		AppInfoDao dao = getDao();
		dao.deleteAll();
	}
}
