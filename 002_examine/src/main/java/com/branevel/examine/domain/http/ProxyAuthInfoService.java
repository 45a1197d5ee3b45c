/*
 * Entity service for ProxyAuthInfo records, backed by a ProxyAuthInfoDao through
 * GenericEntityService.
 */
package com.branevel.examine.domain.http;

import com.branevel.examine.domain.dao.ProxyAuthInfoDao;
import com.branevel.examine.domain.utils.jpa.GenericEntityService;

public class ProxyAuthInfoService extends GenericEntityService<Long, ProxyAuthInfo, ProxyAuthInfoDao> {

	/**
	 * Sets the dao wrapped by this service.
	 */
	@Override
	public void setDao( ProxyAuthInfoDao dao ) {
		// Only hands the dao on to the base class.
		super.setDao( dao );
	}
	
}
