/*
 * A JPA entity for a SOAP project, stored in SOAP_PROJECTS, holding its scenarios and the path of
 * its WSDL. The CXF Service is not persisted. getService builds it lazily from the WSDL path
 * through the ServiceBuilder bean fetched from ConfigUtil. Scenarios are loaded eagerly and
 * cascaded with the project, and the project's name, owner and description live in the
 * ProjectDetail from the superclass.
 */
package com.branevel.examine.domain.soap.projects;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.AbstractProject;
import com.branevel.examine.domain.projects.ProjectDetail;
import com.branevel.examine.domain.projects.ProjectType;
import com.branevel.examine.domain.soap.ServiceBuilder;
import com.branevel.examine.domain.soap.scenario.SoapScenario;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.service.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "SOAP_PROJECTS")
public class SoapProject extends AbstractProject
{
  /**
   * With cascade ALL and orphanRemoval both sides of the relation must be kept
   * in sync (see addScenario() and removeScenario()).
   */
  @OneToMany(mappedBy = "project", cascade = CascadeType.ALL, fetch=FetchType.EAGER, orphanRemoval=true)
  private Set<SoapScenario> scenarios = new HashSet<>();

  /**
   * Because the field is transient, a project read from the database starts with a null service
   * until getService or setService fills it.
   */
  @Transient
  private Service service;

  @Column(name = "WSDL_FILE")
  private String localWsdlPath;





  private static Logger logger = LoggerFactory.getLogger(SoapProject.class);



  protected SoapProject()
  {
  }


  /**
   * The description defaults to an empty string.
   */
  public SoapProject(String name, String ownerName)
  {
    this(name, ownerName, "");
  }

  public SoapProject(String name, String ownerName, String description)
  {
    ProjectDetail detail = getProjectDetail();
    detail.setName(name);
    detail.setOwner(ownerName);
    detail.setDescription(description);
  }



  @Override
  public ProjectType getType()
  {
    return ProjectType.SOAP;
  }

  public Set<SoapScenario> getScenarios()
  {
    return scenarios;
  }

  public void addScenario(SoapScenario scenario)
  {
    getScenarios().add(scenario);
    scenario.setProject(this);
  }

  public void removeScenario(SoapScenario scenario)
  {
    getScenarios().remove(scenario);
    scenario.setProject(null);
  }


  /**
   * If the WSDL path is empty or no service can be built, this returns null. Each later call tries
   * the build again.
   */
  public Service getService()
  {
    if(service == null)
    {
      buildService();
    }
    return service;
  }

  public void setService(Service service)
  {
    this.service = service;
  }

  public String getLocalWsdlPath()
  {
    return localWsdlPath;
  }

  public void setLocalWsdlPath(String localWsdlPath)
  {
    this.localWsdlPath = localWsdlPath;
  }



  public void buildService()
  {
    String wsdlpath = getLocalWsdlPath();
    if(StringUtils.isNotEmpty(wsdlpath))
    {
      // The builder is looked up from the Spring context on every build rather than held by the
      // entity.
      ServiceBuilder builder = ConfigUtil.get().getBean(ServiceBuilder.class);
      if(builder != null)
      {
        Service svc = builder.buildService(wsdlpath);
        // A null result leaves any service set earlier in place.
        if(svc != null)
        {
          setService(svc);
        }
        else
        {
          logger.debug(MessageFormat.format(I18nHelper.str("service.for.wsdl.path.0.was.null"), wsdlpath));
        }
      }
      else
      {
        logger.debug(I18nHelper.str("soap.project.builder.was.null"));
      }
    }
  }
}
