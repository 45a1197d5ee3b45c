package com.branevel.examine.license.actions;

import com.branevel.examine.license.LicenseInfo;

import java.util.List;

/**
 * After a license is generated, acts on the license. As the Product is generate the license, any email notifications
 * will be generated asynchronously. The list of actions is an injected property.
 */
public class PostLicenseGenerationProcessor {
    
    List<ILicenseAction> actions;
    
    /**
     * Executes all handlers for newly generated/sold licenses.
     * For example, one could send the license details over to an email service or call on some remote service to create/record info.
     * @param licenseInfo the newly sold license details.
     */
    public void execute(LicenseInfo licenseInfo) {
        if (actions != null) {
            for (ILicenseAction action : actions) {
                action.handle(licenseInfo);
            }
        }
    }
    
    public void setActions(List<ILicenseAction> actions){
        this.actions = actions;
    }
    
}
