/*
 * Exposes a POST /license endpoint that reads name, email, company and quantity form fields and
 * builds a license with ProdLicenseGenerator. It returns the encoded license as plain text. The
 * generated LicenseInfo is then passed to the PostLicenseGenerationProcessor bean, looked up in
 * LicenseApp's static Spring context, so LicenseApp must be initialized before requests arrive.
 */
package com.branevel.examine.license.resources;

import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.license.ProdLicenseGenerator;
import com.branevel.examine.license.actions.PostLicenseGenerationProcessor;
import com.branevel.examine.license.server.LicenseApp;

import java.util.Date;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/license")
public class LicenseResource {
    public static final String PARAM_NAME = "name";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_COMPANY = "company";
    public static final String PARAM_QTY = "quantity";
    
    public static final Logger logger = LoggerFactory.getLogger(LicenseResource.class.getName());


    
    @POST
    @Produces("text/plain")
    public String getLicense(MultivaluedMap<String, String> form) {
        // Stays empty when the generator returns null, so the caller then gets an empty body.
        String encodedLicense = "";
        
        // getFirst gives null for an absent field; all four values, quantity included, are passed
        // on as received strings.
        String userName = form.getFirst(PARAM_NAME);
        String email = form.getFirst(PARAM_EMAIL);
        String company = form.getFirst(PARAM_COMPANY);
        String userCount = form.getFirst(PARAM_QTY);
        
        logger.info("Generating Product license for User: {}, Email: {}, Company: {}, Qty: {} at {}", new Object[] {userName, email, company, userCount, new Date()});
        
        ProdLicenseGenerator generator = new ProdLicenseGenerator(userName, company, email, userCount);
        
        try {
            LicenseInfo encLicInfo = generator.generateLicense();
            if (encLicInfo != null) {
                encodedLicense = encLicInfo.getEncodedLicense();
                logger.debug("Successfully generated encoded license {} for license info: {}", encLicInfo.getEncodedLicense(), encLicInfo);
                
                // Runs inside the try, so an exception from a post-generation action replaces the
                // already captured license with that exception's message.
                handlePostLicenseGen(encLicInfo);
            } else {
                String msg = "Could not get LicenseInfo from license generator! Please contact Support at support@vendor.example!";
                handleError(new RuntimeException(msg));
            }
        } catch(Throwable t){
            // On any Throwable the exception's message becomes the response body in place of a
            // license.
            encodedLicense = t.getMessage();
            handleError(t);
        }
        
        return encodedLicense;
    }
    
    private void handleError(Throwable e){
        logger.error("Error generating license!", e);
    }
    
    /**
     * The actions are configured in the PostLicenseGenerationProcessor bean.
     * @param licInfo newly generated license info
     */
    private void handlePostLicenseGen(LicenseInfo licInfo){
        // Looked up by type on every request; the context is the static one set only by
        // LicenseApp.init.
        PostLicenseGenerationProcessor bean = LicenseApp.getContext().getBean(PostLicenseGenerationProcessor.class);
        bean.execute(licInfo);
    }
    
}
