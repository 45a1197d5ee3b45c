/*
 * Stores each generated license through the injected LicenseInfoDao, acting as one of the
 * post-generation license actions. The DAO must be set via setDao; without it the license is not
 * saved and only an error is logged.
 */
package com.branevel.examine.license.actions;

import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.license.server.LicenseInfoDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUpdateAction implements ILicenseAction {
    public static final Logger logger = LoggerFactory.getLogger(DBUpdateAction.class);

    LicenseInfoDao dao;
    
    @Override
    public void handle(LicenseInfo licInfo) {
        if (dao != null) {
            dao.storeLicenseInfo(licInfo);
        } else {
            logger.error("Error getting LicenseInfoDao instance! Unable to save license details in DB! Check log file!");
        }
    }
    
    public void setDao(LicenseInfoDao dao){
        this.dao = dao;
    }
    
}
