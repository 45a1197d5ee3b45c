/*
 * A Spring component that creates unsaved SoapProject objects from a CreateProjectInfo and builds
 * the CXF Service from its WSDL URL. When the properties ask for it, it also creates one HTTP
 * scenario for each operation of every SOAP binding. It suggests unique project names from a WSDL
 * path by comparing them, ignoring case, with the current user's existing names. The scenario and
 * project services are injected, but each falls back to a ConfigUtil lookup when null, and setters
 * let them be replaced.
 */
package com.branevel.examine.domain.soap.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.ServiceBuilder;
import com.branevel.examine.domain.soap.scenario.CreateSoapScenarioInfo;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.cxf.binding.soap.Soap11;
import org.apache.cxf.binding.soap.Soap12;
import org.apache.cxf.binding.soap.SoapVersion;
import org.apache.cxf.binding.soap.model.SoapBindingInfo;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SoapProjectBuilder
{
  private static final Logger logger = LoggerFactory.getLogger(SoapProjectBuilder.class);


  @Autowired(required = true)
  private ServiceBuilder serviceBuilder;
  @Autowired
  private SoapScenarioService scenarioService;
  @Autowired
  private SoapProjectsService projectsService;


  /**
   * Returns null when the info has no WSDL URL. The URL is stored as the local WSDL path even when
   * no service results, and exceptions from the service builder reach the caller.
   */
  public SoapProject buildProject(CreateProjectInfo info) throws Exception
  {
    SoapProject proj = null;

    if(info.getWsdlUrl() != null)
    {
      proj = new SoapProject(info.getName(), getUser());
      proj.setLocalWsdlPath(info.getWsdlUrl());
      Service service = serviceBuilder.buildService(info.getWsdlUrl());
      if(service != null)
      {
        proj.setService(service);
      }

      boolean isCreateAllOpScenarios = isCreateScenariosForAllOperations(info.getProperties());
      // Scenarios are created only when the flag is set and the service was built; otherwise the
      // project is returned without scenarios.
      if (isCreateAllOpScenarios && service != null)
      {
        logger.info(I18nHelper.str("configured.to.create.soap.scenarios.for.all.wsdl.operations.for.project"),
                info.getName());

        handleCreateScenarios(proj, service);
      }
      else
      {
        logger.debug(I18nHelper.str("not.creating.soap.scenarios.for.project"), info.getName());
      }
    }

    return proj;
  }


  /**
   * Walks service infos, then bindings, then operations, skipping null collections and bindings
   * that are not SoapBindingInfo. Each operation gets a scenario created with Protocol.HTTP. A
   * null result is logged as a warning and left out of the project.
   */
  protected void handleCreateScenarios(SoapProject project, Service service)
  {
    List<ServiceInfo> sInfos = service.getServiceInfos();
    if(sInfos != null)
    {
      for(ServiceInfo sInfo : sInfos)
      {
        Collection<BindingInfo> bindings = sInfo.getBindings();
        if(bindings != null)
        {
          for(BindingInfo binding : bindings)
          {
            if(binding instanceof SoapBindingInfo)
            {
              logger.debug(I18nHelper.str("processing.soap.binding.to.create.scenario"), binding.getName());

              SoapBindingInfo soapBin = (SoapBindingInfo)binding;
              Collection<BindingOperationInfo> operations = soapBin.getOperations();
              if(operations != null)
              {
                for(BindingOperationInfo operation : operations)
                {
                  logger.debug(I18nHelper.str("processing.binding.operation.to.create.scenario"), operation.getName());

                  String scenarioName = getScenarioName(soapBin, operation);
                  CreateSoapScenarioInfo scenarioInfo = new CreateSoapScenarioInfo(Protocol.HTTP, scenarioName, operation);
                  SoapScenario scenario = createScenario(scenarioInfo);
                  if(scenario != null)
                  {
                    logger.debug(I18nHelper.str("adding.scenario.to.project"), scenario.getName(), project.getProjectDetail().getName());
                    // addScenario also sets the scenario's project, keeping both sides of the
                    // relation in step for the cascade.
                    project.addScenario(scenario);
                  }
                  else
                  {
                    logger.warn(I18nHelper.str("could.not.create.scenario.for.binding.operation"), operation.getName());
                  }
                }
              }
            }
          }
        }
      }
    }
  }


  public String getNewProjectName(String wsdlPath)
  {
    String name = "";
    if(StringUtils.isNotEmpty(wsdlPath))
    {
      String basename = FilenameUtils.getBaseName(wsdlPath);

      // need to check if the url has ?wsdl suffix, which is common
      int idx = basename.indexOf("?");
      // A "?" at position 0 is not cut, so the whole base name is kept.
      name = idx > 0 ? basename.substring(0, idx) : basename;

      if(StringUtils.isNotEmpty(name))
      {
        Set<String> projNames = getCaseInsensitiveProjectNames();
        if(projNames.contains(name))
        {
          // start with one and see if it contains it, if not, add that to the name
          int i = 1;
          // The loop stops at the first number not yet taken; compared without case, "name1" and
          // "NAME1" count as the same.
          while(projNames.contains(name + i))
          {
            i++;
          }
          name = name + i;
        }
      }

      logger.debug(I18nHelper.str("suggesting.project.name.as.0", name));
    }
    return name;
  }


  /**
   * A TreeSet ordered by CASE_INSENSITIVE_ORDER makes contains ignore case, so "Orders" matches a
   * stored "orders".
   */
  protected Set<String> getCaseInsensitiveProjectNames()
  {
    Set<String> projNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    projNames.addAll(getProjectNames(getUser()));
    return projNames;
  }


  public boolean isProjectNameTaken(String projName)
  {
    Set<String> projNames = getCaseInsensitiveProjectNames();
    return projNames.contains(projName);
  }


  protected List<String> getProjectNames(String user)
  {
    SoapProjectsService projSvc = getProjectsService();
    // If no projects service can be found, the user is treated as having no projects.
    return projSvc != null ? projSvc.getProjectNamesForUser(user) : Collections.<String>emptyList();
  }


  protected SoapProjectsService getProjectsService()
  {
    if(projectsService == null)
    {
      projectsService = ConfigUtil.get().getBean(SoapProjectsService.class);
    }
    return projectsService;
  }


  protected SoapScenario createScenario(CreateSoapScenarioInfo info)
  {
    SoapScenarioService service = getSoapScenarioService();

    logger.debug(I18nHelper.str("creating.and.saving.soap.scenario"), info.getScenarioName());
    return service.createScenario(info);
  }


  protected SoapScenarioService getSoapScenarioService()
  {
    if(scenarioService == null)
    {
      scenarioService = ConfigUtil.get().getBean(SoapScenarioService.class);
    }
    return scenarioService;
  }


  /**
   * For an operation named getOrder on a SOAP 1.2 binding, this passes "getOrder" and "soap12" to
   * the "scenario.name" message. Binding versions other than 1.1 and 1.2 get an empty suffix.
   */
  protected String getScenarioName(SoapBindingInfo binding, BindingOperationInfo operation)
  {
    SoapVersion soapVersion = binding.getSoapVersion();
    boolean isSoap11 = soapVersion instanceof Soap11;
    boolean isSoap12 = soapVersion instanceof Soap12;
    String suffix = isSoap11 ? "soap11" : isSoap12 ? "soap12" : "";

    return I18nHelper.str("scenario.name", operation.getName().getLocalPart(), suffix);
  }


  protected String getUser()
  {
    return ExamineApp.get().getCurrentUser();
  }


  protected boolean isCreateScenariosForAllOperations(Map<String, Object> props)
  {
    // Only a Boolean TRUE value enables it; a missing key or the string "true" gives false.
    return Boolean.TRUE.equals(props.get("create.scenarios.all.ops"));
  }


  public void setServiceBuilder(ServiceBuilder serviceBuilder)
  {
    this.serviceBuilder = serviceBuilder;
  }

  public void setScenarioService(SoapScenarioService scenarioService)
  {
    this.scenarioService = scenarioService;
  }

}
