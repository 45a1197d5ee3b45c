/*
 * Offers only the inherited Hades CRUD operations for TestScheduleInfo entities.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.tests.TestScheduleInfo;

import org.synyx.hades.dao.GenericDao;

public interface TestScheduleInfoDao extends GenericDao<TestScheduleInfo, Long> {
}
