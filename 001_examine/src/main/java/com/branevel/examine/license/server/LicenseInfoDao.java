/*
 * Stores and reads sold licenses in a licenses table through the JdbcTemplate that JdbcDaoSupport
 * provides once a DataSource or template is configured. storeLicenseInfo inserts one row per
 * license. findAllLicensesByEmail reads every row for one email address and rebuilds LicenseInfo
 * objects from the column values plus the stored encoded license.
 */
package com.branevel.examine.license.server;

import com.branevel.examine.license.LicenseInfo;
import com.branevel.examine.util.DateUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * This class serves as DAO to hold track of sold licenses
 */
public class LicenseInfoDao extends JdbcDaoSupport{
    
    // table column names
    public static final String COL_NAME = "name";
    public static final String COL_ORG = "organization";
    public static final String COL_EMAIL = "email";
    public static final String COL_ISSUE_DT = "issue_date";
    public static final String COL_VALID_DT = "valid_date";
    public static final String COL_USER_COUNT = "usercount";
    public static final String COL_APP = "application";
    public static final String COL_VER = "version";
    public static final String COL_EDITION = "edition";
    public static final String COL_ENC_LIC = "encodedLicense";
    /**
     * Selects every column; rows are then read back by the COL_ constants, so those names must
     * match the table.
     */
    public static final String GET_LIC_SQL = "select * from licenses where email = ?";
    
    public static final Logger logger = LoggerFactory.getLogger(LicenseInfoDao.class.getName());
    /**
     * Built once from the column constants: ten columns and ten placeholders, in the same order
     * storeLicenseInfo binds its values.
     */
    public static final String INSERT_LIC_INFO_SQL = new StringBuilder().append("insert into licenses (").
              append(COL_NAME).
              append(", ").
              append(COL_ORG).
              append(", ").
              append(COL_EMAIL).
              append(", ").
              append(COL_ISSUE_DT).
              append(", ").
              append(COL_VALID_DT).
              append(", ").
              append(COL_USER_COUNT).
              append(", ").
              append(COL_APP).
              append(", ").
              append(COL_VER).
              append(", ").
              append(COL_EDITION).
              append(", ").
              append(COL_ENC_LIC).
              append(") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
    
    public void storeLicenseInfo(LicenseInfo licInfo){
        // A null license is ignored without logging.
        if (licInfo != null) {
            logger.info("Saving license info in DB: {}", licInfo);
            // Values bind by position, so this array must keep the column order of
            // INSERT_LIC_INFO_SQL. The edition is stored as its enum constant name, and it must be
            // non-null because name() is called on it.
            getJdbcTemplate().update(INSERT_LIC_INFO_SQL, new Object[] {licInfo.getName(),
                                                                        licInfo.getOrganization(),
                                                                        licInfo.getEmail(),
                                                                        licInfo.getIssueDate(),
                                                                        licInfo.getValidDate(),
                                                                        licInfo.getConcurrentUsers(),
                                                                        licInfo.getApplication(),
                                                                        licInfo.getVersion(),
                                                                        licInfo.getEdition().name(),
                                                                        licInfo.getEncodedLicense() });
        }
        
    }
 
    public List<LicenseInfo> findAllLicensesByEmail(String email){
        List<LicenseInfo> licenses = new ArrayList<LicenseInfo>();
        
        // A null or empty email skips the query, so the method returns an empty list; it never
        // returns null.
        if (StringUtils.isNotEmpty(email)){
            List<Map<String,Object>> result = getJdbcTemplate().queryForList(GET_LIC_SQL, new Object[] {email});
            if (result != null) {
                logger.debug("Retrieved {} licenses for email address: {}", result.size(), email);
                for (Map<String, Object> row : result) {
                    // get the encoded license and recreate the LicenseInfo object
                    Properties props = new Properties();
                    // These keys are what the LicenseInfo Properties constructor receives; edition
                    // comes back as the constant name that storeLicenseInfo wrote.
                    props.put("Application", row.get(COL_APP));
                    props.put("Version", row.get(COL_VER));
                    props.put("Concurrent-Users", row.get(COL_USER_COUNT));
                    props.put("Edition", row.get(COL_EDITION));
                    props.put("Name", row.get(COL_NAME));
                    props.put("Organization", row.get(COL_ORG));
                    props.put("Email", row.get(COL_EMAIL));
                    // Each date column is cast to java.sql.Date and formatted to a string with
                    // DateUtil, so the driver must return that type for issue and valid dates.
                    Date issueDt = (Date)row.get(COL_ISSUE_DT);
                    props.put("Issue-Date", DateUtil.format(issueDt));
                    Date validDt = (Date)row.get(COL_VALID_DT);
                    props.put("Valid-Date", DateUtil.format(validDt));

                    String encLic = (String)row.get(COL_ENC_LIC);
                    
                    LicenseInfo licInfo = new LicenseInfo(props);
                    // The encoded license is set separately from the stored column, not rebuilt
                    // from the properties.
                    licInfo.setEncodedLicense(encLic);
                    
                    // Adds one LicenseInfo per row, in the order the query returns the rows.
                    licenses.add(licInfo);
                }
            }
        }
        
        return licenses;
    }
}
