/*
 * Offers only the inherited Hades CRUD operations for TestCase entities.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.tests.TestCase;

import org.synyx.hades.dao.GenericDao;

public interface TestCaseDao extends GenericDao<TestCase, Long> {
}
