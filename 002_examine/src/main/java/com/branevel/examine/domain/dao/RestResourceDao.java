/*
 * Provides only the inherited Hades CRUD operations for RestResource entities.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.rest.RestResource;

import org.synyx.hades.dao.GenericDao;

public interface RestResourceDao extends GenericDao<RestResource, Long> {
}
