/*
 * Stores SoapScenario entities and finds them by project id with binding and operation, by name,
 * or by a referenced global security config.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface SoapScenarioDao extends GenericDao<SoapScenario, Long> {

    // finds all scenarios of the project for the binding operation
    @Query("select s from SoapScenario s join s.project p where s.bindingName = ?1 and s.operationName = ?2 and p.id = ?3 ")
    public List<SoapScenario> findScenariosForBindingOperationAndProject(String bindingName,
        String operationName, Long projectId);

    /**
     * Matches the scenario name only within the project whose id is given.
     */
    @Query("select s from SoapScenario s join s.project p where s.name = ?1 and p.id= ?2")
    public SoapScenario findByNameAndProjectId(String scenarioName, Long projectId);

    /**
     * Lists scenarios whose global security config has the given id; the is-not-null check keeps
     * scenarios without one out.
     */
    @Query("select s from SoapScenario s where  s.globalSecurityConfig is not null and s.globalSecurityConfig.id = ?1 ")
    public List<SoapScenario> findScenariosWithGlobalSecurityConfig(Long securityConfigId);
}
