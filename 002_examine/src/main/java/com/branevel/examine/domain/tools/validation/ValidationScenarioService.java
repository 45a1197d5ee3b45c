/*
 * Transactional Spring service that looks up, saves and deletes validation scenarios through
 * ValidationScenarioDao, and lists them by user name.
 */
package com.branevel.examine.domain.tools.validation;

import com.branevel.examine.domain.dao.ValidationScenarioDao;

import java.util.Collection;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ValidationScenarioService
{
    @Resource ValidationScenarioDao dao;

    public Collection<ValidationScenario> getScenarios(String userName)
    {
        return dao.findByUserName(userName);
    }

    public void deleteScenario ( Long id )
    {
        // A null id, or an id with no stored scenario, is ignored without error.
        if ( id != null )
        {
            ValidationScenario scenario = dao.readByPrimaryKey(id);
            if ( scenario != null )
            {
                dao.delete(scenario);
            }
        }
    }

    public ValidationScenario saveScenario ( ValidationScenario scenario )
    {
        ValidationScenario vs = scenario;
        // A null scenario is returned as null. Otherwise the method returns the instance that
        // saveAndFlush gives back, not the argument.
        if ( scenario != null )
        {
            Long id = scenario.getId();
            if ( id != null)
            {
                dao.readByPrimaryKey(id);
            }
            vs = dao.saveAndFlush( scenario );
        }
        return vs;
    }

    public ValidationScenario getScenario(Long scenarioId)
    {
        return dao.readByPrimaryKey(scenarioId);
    }
}
