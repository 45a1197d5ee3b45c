/*
 * Gives UI code static access to TestSuiteManager. The manager is fetched once through
 * ConfigUtil's bean lookup and cached in a static field shared by every caller, and getSuiteForId
 * looks up suites through it.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;

public class TestSuiteUtil
{
    static TestSuiteManager tsMgr;

    public static TestSuite getSuiteForId( Long suiteId )
    {
        return getTestSuiteManager().getTestSuite( suiteId );
    }

    public static TestSuiteManager getTestSuiteManager()
    {
        if ( tsMgr == null )
            tsMgr = ConfigUtil.get().getBean( TestSuiteManager.class );
        return tsMgr;
    }
}
