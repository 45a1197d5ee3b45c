package com.branevel.examine.license.actions;

import com.branevel.examine.license.LicenseInfo;

import org.springframework.scheduling.annotation.Async;

public interface ILicenseAction {

    /**
     * <p>
     * declares the async execution method 
     * 
     * </p>
     * 
     * 
     * @param licInfo
     */
    @Async
    void handle(LicenseInfo licInfo);

}
