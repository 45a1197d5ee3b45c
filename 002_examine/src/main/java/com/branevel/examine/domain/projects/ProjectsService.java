/*
 * Front for both project stores. It asks the injected SOAP and REST project services for a user's
 * projects, for single lookups and for deletions. Each call goes to one store, chosen by
 * ProjectType or by the project's runtime class. The class holds no state beyond the two injected
 * services and delegates every call straight to them.
 */
package com.branevel.examine.domain.projects;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProjectsService {

    public static final Logger log = LoggerFactory
            .getLogger(ProjectsService.class);

    @Resource
    SoapProjectsService soapProjService;
    @Resource
    RestProjectsService restProjService;

    public Collection<Project> getAllProjects(String username) {
        // SOAP projects are added first, then REST ones, so the combined collection keeps that
        // order.
        Collection<Project> allProjs = new ArrayList<Project>();
        List<SoapProject> soapProjects = soapProjService
                .getProjectsForUser(username);
        List<RestProject> restProjects = restProjService
                .getProjectsForUser(username);
        allProjs.addAll(soapProjects);
        allProjs.addAll(restProjects);
        return allProjs;
    }

    public Collection<RestProject> getRestProjects(String username) {
        return restProjService.getProjectsForUser(username);
    }

    public Collection<SoapProject> getSoapProjects(String username) {
        return soapProjService.getProjectsForUser(username);
    }

    /**
     * Deletes the collection of provided projects
     * 
     * @param projects
     *            - the projects to delete
     */
    public void deleteProjects(Collection<Project> projects) {
        // Each project goes to the store that matches its class; a project that is neither a
        // SoapProject nor a RestProject is skipped without error.
        for (Project project : projects) {
            Long id = project.getId();
            if (project instanceof SoapProject) {
                log.trace(I18nHelper.str("deleting.soap.project.with.id"), id);
                soapProjService.deleteProject(id);
            } else if (project instanceof RestProject) {
                log.trace(I18nHelper.str("deleting.rest.project.with.id"), id);
                restProjService.deleteProject(id);
            }
        }
    }

    public Project getProject(Long id, ProjectType type) {
        // Stays null when no case matches. The type must not be null, because switching on a null
        // enum throws NullPointerException.
        Project proj = null;
        switch (type) {
        case SOAP:
            proj = soapProjService.getProject(id);
            break;
        case REST:
            proj = restProjService.getProject(id);
            break;
        }
        return proj;
    }

    /**
     * Deletes a project from the DB
     * 
     * @param id
     *            of project to delete
     * @param type
     *            of project (I.e SOAP or REST)
     */
    public void deleteProject(Long id, ProjectType type) {
        // Unlike getProject, a null type is accepted here and simply deletes nothing.
        if (type != null) {
            switch (type) {
            case SOAP:
                soapProjService.deleteProject(id);
                break;
            case REST:
                restProjService.deleteProject(id);
                break;
            }
        }
    }

}
