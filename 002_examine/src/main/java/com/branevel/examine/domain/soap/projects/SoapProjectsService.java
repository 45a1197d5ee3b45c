/*
 * A Spring component that runs the SOAP project lifecycle: it builds projects through
 * SoapProjectBuilder and saves, reads and deletes them through SoapProjectDao. createProject
 * catches builder failures, logs them and fires a ProjectCreationFailedEvent through the
 * application's event router, returning null instead of throwing. Saving stamps the last-modified
 * date first, and deleting first takes the project out of the test suites. Transactions are
 * declared per method, so createProject alone runs without one.
 */
package com.branevel.examine.domain.soap.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.dao.SoapProjectDao;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.ui.projects.events.ProjectCreationFailedEvent;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for interacting with soap projects, handling operations for creation, update, get & deletion
 * of soap projects.
 */
@Component
public class SoapProjectsService
{
  private static Logger logger = LoggerFactory.getLogger(SoapProjectsService.class);

  @Autowired
  private SoapProjectDao dao;


  @Autowired
  private SoapProjectBuilder projectBuilder;

  @Autowired
  private TestSuiteManager testSuiteManager;




  /**
   * A null or empty WSDL URL returns null without calling the builder, and so does a failed build.
   */
  public SoapProject createProject(CreateProjectInfo info)
  {
    SoapProject project = null;

    if(StringUtils.isNotEmpty(info.getWsdlUrl()))
    {
      try
      {
        project = projectBuilder.buildProject(info);

        if (project != null)
        {
          logger.debug(I18nHelper.str("soap.project.0.created", info.getName()));
        }
        else
        {
          logger.debug(I18nHelper.str("soap.project.0.could.not.be.created.project.builder.returned.null1", info.getName()));
        }
      }
      catch(Exception e)
      {
        logger.error(I18nHelper.str("error.occurred.while.creating.project"), e);
        String reason = I18nHelper.str("error.occurred.while.creating.project.for.url.0", info.getWsdlUrl());
        // The failure reaches listeners as an event; the caller only sees a null project.
        ExamineApp.get().getEventRouter().fire(new ProjectCreationFailedEvent(reason, e));
      }
    }
    return project;
  }

  @Transactional
  public SoapProject createAndSaveProject(CreateProjectInfo info)
  {
    // When creation fails nothing is saved and null is returned.
    SoapProject project = createProject(info);
    if(project != null)
    {
      // The project built here is returned, not the instance saveAndFlush gives back.
      saveProject(project);
    }
    return project;
  }



  @Transactional
  public SoapProject saveProject(SoapProject project)
  {
    SoapProject proj = null;
    if(dao != null)
    {
      if(project.getId() != null)
      {
        dao.readByPrimaryKey(project.getId());
      }

      // The date is set before the flush, so it is stored with this save.
      project.getProjectDetail().setLastModifiedDate(new Date());

      logger.debug(I18nHelper.str("saving.soap.project.0.to.db",
              project.getProjectDetail().getName()));

      proj = dao.saveAndFlush(project);

      logger.debug(I18nHelper.str("soap.project.updated"));
    }
    else
    {
      // Unlike getProject, which returns null when the DAO is missing, saving fails with an
      // exception.
      String err = I18nHelper
              .str("soapprojectdao.is.null.could.not.save.project.to.db.check.the.spring.configuration");
      throw new RuntimeException(err);
    }
    return proj;
  }

  @Transactional(readOnly = true)
  public SoapProject getProject(Long id)
  {
    SoapProject project = null;

    if(dao != null)
    {
      project = dao.readByPrimaryKey(id);
    }
    return project;
  }


  @Transactional(readOnly = true)
  public List<SoapProject> getProjectsForUser(String username)
  {
    List<SoapProject> projects = dao.findProjectsForUser(username);
    if (projects == null)
    {
      // A null DAO result becomes an immutable empty list, so callers can iterate without a null
      // check.
      projects = Collections.emptyList();
    }
    return projects;
  }


  @Transactional(readOnly = true)
  public List<String> getProjectNamesForUser(String username)
  {
    List<String> names = dao.findProjectNamesForUser(username);
    return names != null ? names : Collections.<String>emptyList();
  }


  @Transactional
  public void deleteProject(SoapProject project)
  {
    if(project != null)
    {
      logger.debug(I18nHelper.str("deleting.soap.project.with.name.0", project.getProjectDetail().getName()));
      // With no DAO, nothing is removed from suites or the database.
      if(dao != null)
      {
        // The project's test cases leave the owner's suites first.
        testSuiteManager.removeProjectFromTestSuites(project);
        dao.delete(project);
        logger.debug(I18nHelper.str("removed.project.from.db"));
      }
    }
    else
    {
      logger.info(I18nHelper.str("soap.project.cannot.be.deleted.because.it.is.null"));
    }
  }


  @Transactional
  public void deleteProject(Long id)
  {
    // An unknown id, or a missing DAO, leaves everything unchanged.
    SoapProject project = getProject(id);
    if(project != null)
    {
      deleteProject(project);
    }
  }


  public void setDao(SoapProjectDao dao)
  {
    this.dao = dao;
  }


  public void setProjectBuilder(SoapProjectBuilder projectBuilder)
  {
    this.projectBuilder = projectBuilder;
  }
}
