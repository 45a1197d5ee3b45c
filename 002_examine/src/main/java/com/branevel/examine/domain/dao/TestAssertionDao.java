/*
 * Offers only the inherited Hades CRUD operations for TestAssertion entities.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.tests.TestAssertion;

import org.synyx.hades.dao.GenericDao;

public interface TestAssertionDao extends GenericDao<TestAssertion, Long> {
}
