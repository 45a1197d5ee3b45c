/*
 * Enforces the license's concurrent-user limit by comparing the session manager's count of
 * logged-in users with the number read from the current license; both collaborators are fetched as
 * beans on every call.
 */
package com.branevel.examine.domain.lic;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.exceptions.ConcurrentUsersLimitExceededException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.session.SessionsManager;
import com.branevel.examine.license.LicenseInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcurrentUsersValidator
{
    public final static Logger logger = LoggerFactory.getLogger(ConcurrentUsersValidator.class);

    public final static String USER_LIMIT_ERROR = I18nHelper.str("maximum.concurrent.users.allowed.by.license.already.logged.in.please.try.again.later");

    public void verifyUserCount()
    {
        LicenseInfo licInfo = getLicenseManager().getLicenseInfo();
        // With no license loaded, no limit is applied.
        if (licInfo != null)
        {
            String concurrentUsers = licInfo.getConcurrentUsers();
            // Any case of "unlimited" skips the check; any other value must be an integer after
            // trimming, or parseInt throws a NumberFormatException.
            if (!concurrentUsers.equalsIgnoreCase("unlimited"))
            {
                int allowedCount = Integer.parseInt(concurrentUsers.trim());
                int activeCount = getSessionsManager().getCurrentLoggedInUserCount();
                // Only a count strictly above the limit fails: with an allowed count of 5, 5
                // active users pass and 6 throw.
                if (activeCount > allowedCount)
                    throw new ConcurrentUsersLimitExceededException(USER_LIMIT_ERROR, allowedCount);
                else
                    logger.debug(I18nHelper.str("allowed.users.count.current.active.users.count"), allowedCount, activeCount);
            }
        }
    }

    /**
     * Being protected, this lookup can be replaced by a subclass.
     */
    protected SessionsManager getSessionsManager()
    {
        return ConfigUtil.get().getBean(SessionsManager.class);
    }

    protected LicenseManager getLicenseManager()
    {
        return ConfigUtil.get().getBean(LicenseManager.class);
    }
}
