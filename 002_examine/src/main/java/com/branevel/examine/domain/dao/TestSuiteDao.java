/*
 * Stores TestSuite entities; name-derived finders list a user's suites or fetch one by name and
 * username.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.tests.TestSuite;

import java.util.List;

import org.synyx.hades.dao.GenericDao;

public interface TestSuiteDao extends GenericDao<TestSuite, Long> {

    public List<TestSuite> findByUsername(String username);
    
    public TestSuite findByNameAndUsername(String name, String username);

}
