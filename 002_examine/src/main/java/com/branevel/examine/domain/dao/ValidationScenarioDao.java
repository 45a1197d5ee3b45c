/*
 * Stores ValidationScenario entities and lists those whose userName equals the given value.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.tools.validation.ValidationScenario;

import java.util.List;

import org.synyx.hades.dao.GenericDao;

public interface ValidationScenarioDao extends GenericDao<ValidationScenario, Long> {
    public List<ValidationScenario> findByUserName(String userName);
}
