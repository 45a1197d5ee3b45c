/*
 * Emails a newly generated license to its customer. The body is rendered by the FreeMarker helper
 * with the LicenseInfo itself as the model. It is then sent to the license's email address under
 * one subject configured for every message. A null license is skipped without sending or logging.
 */
package com.branevel.examine.license.actions.email;

import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.license.actions.ILicenseAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailLicenseToCustomerAction implements ILicenseAction {
    String subject;
    EmailSender emailer;
    
    // use freemarker helper to generate email message with License Details
    FreemarkerHelper fmHelper;
    
    public static final Logger logger = LoggerFactory.getLogger(EmailLicenseToCustomerAction.class);

    
    @Override
    public void handle(LicenseInfo licenseInfo) {
        if (licenseInfo != null) {
            String msgBody = getPopulatedBody(licenseInfo);

            // send email to user
            emailer.sendMessage(licenseInfo.getEmail(),
                                subject,
                                msgBody);
            // Logged only after sendMessage returns without throwing, so a failed send leaves no
            // info entry here.
            logger.info("Sending email notification to customer {} at address: {}", licenseInfo.getName(), licenseInfo.getEmail());
        }
    }
    
    protected String getPopulatedBody(LicenseInfo licInfo) {
        // Yields null when template processing fails, because FreemarkerHelper logs the error
        // instead of throwing; that null is passed on to the sender as the body.
        return fmHelper.process(licInfo);
    }
    
    public void setEmailer(EmailSender emailer){
        this.emailer = emailer;
    }
    
    public void setSubject(String subject){
        this.subject = subject;
    }
    
    public void setFmHelper(FreemarkerHelper fmHelper){
        this.fmHelper = fmHelper;
    }
}
