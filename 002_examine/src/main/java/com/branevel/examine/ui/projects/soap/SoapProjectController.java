/*
 * Drives the creation of a SOAP project from the form's values. createProject uses the uploaded
 * file if one exists on disk; otherwise it uses the WSDL URL with the HTTP settings and project
 * name. Either way it hands the source to an upload or download controller built on the same
 * property map. A CreateSoapProjectEvent carrying that map then makes this controller ask the
 * projects service to create and save the project and announce it with a ProjectCreatedEvent, and
 * failures reported during that call appear in an error dialog. setUI must be called before
 * createProject.
 */
package com.branevel.examine.ui.projects.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.soap.projects.CreateProjectInfo;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.ui.projects.events.CreateSoapProjectEvent;
import com.branevel.examine.ui.projects.events.ProjectCreatedEvent;
import com.branevel.examine.ui.projects.events.ProjectCreationFailedEvent;
import com.branevel.examine.ui.utils.FileReceiver;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.wsdl.WsdlDownloadController;
import com.branevel.examine.ui.wsdl.WsdlUploadController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class SoapProjectController {

    private static final Logger logger =
            LoggerFactory.getLogger(SoapProjectController.class);
    // True while this controller creates its project: only then is a failure its own to show.
    private boolean creating;
    private NewProjectTabSheet ui;
    private Map<String, Object> projectProperties;

    /**
     * Each instance is subscribed to the event router as soon as it is made, so its handlers
     * receive events from then on.
     */
    public static SoapProjectController get() {
        SoapProjectController controller = new SoapProjectController();
        controller.init();
        return controller;
    }

    protected void init() {
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }


    /**
     * Creates and saves Soap project.
     */
    public void createProject() {
        // Any error, whether from reading the form or from either WSDL controller, is logged and
        // shown in an error dialog with its message and stack trace rather than thrown, so the
        // caller carries on.
        String wsdlUrl = null;
        try {
            FileReceiver receiver = ui.getUploadReceiver();
            File uploadedFile = receiver.getFile();
            // The file branch needs both a file object and the file on disk; a missing file falls
            // through to the URL branch.
            if (uploadedFile != null && uploadedFile.exists()) {
                String uploadedFileName = receiver.getFileName();
                WsdlUploadController controller =
                        new WsdlUploadController(projectProperties);
                controller.processUploadedFile(uploadedFileName, uploadedFile);
            } else {
                wsdlUrl = ui.getWsdlUrl();
                HttpConfig httpConfig = ui.getHttpConfig();
                String projName = ui.getProjectName();
                WsdlDownloadController controller =
                        new WsdlDownloadController(projectProperties);
                controller.handleRemoteWsdl(wsdlUrl, httpConfig, projName);
            }
        } catch (Throwable e) {
            logger.error(str("error.creating.project"), e);
            ErrorDialog dlg = new ErrorDialog();
            dlg.setMessage(str("error.occurred.when.creating.soap.project.0",
                               e.getMessage()));
            dlg.setStackTraceDetails(e);
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }

    @EventSubscriber(ProjectCreationFailedEvent.class)
    public void handleCreateProjectFailed(ProjectCreationFailedEvent evt) {
        if (evt != null && creating) {
            String reason = evt.getReason();
            String details =
                    ExceptionUtils.getFullStackTrace(evt.getThrowable());
            ErrorDialog errDlg =
                    new ErrorDialog(str("soap.project.error"));
            errDlg.setMessage(reason);
            errDlg.setDetails(details);
            ExamineApp.get().getMainWindow().addWindow(errDlg);
        }
    }

    @EventSubscriber(CreateSoapProjectEvent.class)
    public void handleCreateProject(CreateSoapProjectEvent evt) {
        // Controllers of earlier dialogs are still subscribed: only the one whose form fired the
        // event (it carries this controller's map) creates the project.
        if (evt.getProperties() != projectProperties) {
            return;
        }
        // The name is read from the form again rather than taken from the event.
        String projName = ui.getProjectName();
        CreateProjectInfo info =
            new CreateProjectInfo(projName, evt.getWsdlFilePath());
        info.setProperties(evt.getProperties());
        SoapProjectsService projService =
                ConfigUtil.get().getBean(SoapProjectsService.class);
        // If no service bean is available, the event is ignored and no project is created.
        if (projService != null) {
            logger.debug(str("creating.and.saving.soap.project.using.wsdl.file"),
                         projName, info.getWsdlUrl());
            Project project;
            // The flag is cleared in finally, so a thrown error cannot leave this controller
            // claiming later failure events.
            creating = true;
            try {
                project = projService.createAndSaveProject(info);
            } finally {
                creating = false;
            }
            // A null result fires no event, so listeners hear only of saved projects.
            if (project != null) {
                fireProjectCreatedEvent(project);
            }
        }
    }

    protected void fireProjectCreatedEvent(Project project) {
        ProjectCreatedEvent createdEvent =
            new ProjectCreatedEvent();
        createdEvent.setProject(project);
        ExamineApp.get().getEventRouter().fire(createdEvent);
    }

    public void setUI(NewProjectTabSheet ui) {
        this.ui = ui;
    }

    /**
     * Created on the first call and reused afterwards; its identity is what handleCreateProject
     * compares against.
     */
    public Map<String, Object> getProjectProperties() {
        if (projectProperties == null) {
            projectProperties = new HashMap<String, Object>();
        }
        return projectProperties;
    }
}
