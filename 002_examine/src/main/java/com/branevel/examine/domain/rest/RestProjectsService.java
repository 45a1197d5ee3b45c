package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.dao.RestProjectDao;
import com.branevel.examine.domain.exceptions.DuplicateProjectException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuiteManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction.
 */
@Component
@Transactional
public class RestProjectsService
{

    @Resource
    RestProjectDao dao;

    @Resource
    TestSuiteManager testSuiteManager;

    private static Logger logger = LoggerFactory.getLogger(RestProjectsService.class);

    /**
     * Retrieves a <code>RestProject</code> given its ID.
     * 
     * @param id
     *            - ID of project to retrieve
     * @return - <code>RestProject</code> if a project with <code>id</code>
     *         exists; else null
     */
    public RestProject getProject(Long id)
    {
        RestProject project = null;

        // Returns null when no DAO was injected, the same as when the id is not found.
        if (dao != null)
        {
            project = dao.readByPrimaryKey(id);
        }

        return project;
    }

    /**
     * Method to update an existing <code>RestProject</code>
     * 
     * @param proj
     *            - Contains the <code>RestProject</code> to update.
     * @return - <code>RestProject</code> representing the updated entity
     */
    public RestProject updateProject(RestProject proj)
    {
        RestProject project = proj;

        // A null project is returned as given without touching the store. Otherwise the instance
        // returned by saveAndFlush is returned, which may not be the argument.
        if (proj != null)
        {
            dao.readByPrimaryKey(proj.getId());

            project = dao.saveAndFlush(proj);
        }

        return project;
    }

    /**
     * Method to save a new <code>RestProject</code>
     * 
     * @param project
     *            - Contains the <code>RestProject</code> to save
     * @param username
     *            - User that owns this project
     * @throws {@link DuplicateProjectException} 
     */
    public void saveProject(RestProject project, String username)
    {
        // A null project is ignored. Names only have to be unique per user, and username is used
        // for that check alone.
        if (project != null)
        {
            String projName = project.getProjectDetail().getName();
            
            if (isExistingProject(projName, username))
            {
                throw new DuplicateProjectException(projName);
            }
            
            dao.saveAndFlush(project);
        }
    }

    /**
     * @param projName
     *            - Name of Rest project
     * @param user
     *            - User associated with project
     * @return - If the project exists already for the user then true, else
     *         false.
     */
    public boolean isExistingProject(String projName, String user)
    {
        RestProject project = dao.findProjectWithNameForUser(projName, user);
        
        return (project != null);
    }

    /**
     * Retrieve all the <code>RestProject</code> owned by the given user.
     * 
     * @param username
     *            - User whose projects are retrieved
     * @return - Projects owned by the user; an empty list if there are none
     */
    public List<RestProject> getProjectsForUser(String username)
    {
        List<RestProject> projects = dao.findProjectsForUser(username);
        
        // A null from the DAO becomes an immutable empty list, so callers must not add to what is
        // returned.
        if (projects == null)
        {
            projects = Collections.emptyList();
        }
        
        return projects;
    }

    /**
     * Method to remove a <code>RestProject</code> from the DB.
     * 
     * @param id
     *            - ID of the Rest project to delete
     */
    public void deleteProject(Long id)
    {
        // Without a DAO nothing happens. An unknown id is only logged and raises no exception.
        if (dao != null)
        {
            RestProject project = dao.readByPrimaryKey(id);
            
            if (project != null)
            {
                logger.debug(I18nHelper.str("deleting.rest.project.with.name") + project.getProjectDetail().getName());
                
                // As for a deleted resource, the project's test cases leave the owner's suites first.
                testSuiteManager.removeProjectFromTestSuites(project);
                dao.delete(project);
                
                // The id still comes from the in-memory object after the delete.
                logger.debug(I18nHelper.str("removed.project.with.id.from.db"), project.getId());
            }
            else
            {
                logger.info(I18nHelper.str("no.rest.project.with.id.found.to.delete"), id);
            }
        }
    }
}
