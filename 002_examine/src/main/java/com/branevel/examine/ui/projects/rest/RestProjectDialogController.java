/*
 * Creates a REST project owned by the current user, saves it, and announces it with a
 * ProjectCreatedEvent on the application's event router. When a root resource is requested, the
 * announcement waits for a modal RootResourceDialog. The dialog's resource hook attaches the new
 * resource to the project, saves the resource, updates the project and only then fires the event.
 * The name check runs against the same user as creation.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestProjectsService;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.ui.projects.events.ProjectCreatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestProjectDialogController {

	public static final Logger log = LoggerFactory.getLogger( RestProjectDialogController.class );

	/**
	 * The project is saved before any dialog opens, so it stays stored even if the dialog is
	 * cancelled; a cancel never reaches the hook, so no ProjectCreatedEvent is fired in that case.
	 */
	public void createProject ( String name, boolean isAddRes ) {
		
		RestProject project = new RestProject( name );
		project.getProjectDetail().setOwner( getUser() );
		RestProjectsService projSvc = ConfigUtil.get().getBean( RestProjectsService.class );
		
		log.debug( I18nHelper.str( "saving.rest.project" ), name );
		projSvc.saveProject( project, getUser() );

		if ( isAddRes ) {
			
			RootResourceDialog newResDlg = new RootResourceDialog() {
				
				@Override
				protected void fireResourceCreatedEvt(final RestResource rootRes) {
					project.addResource( rootRes );
					RestResourceService resSvc = ConfigUtil.get().getBean( RestResourceService.class );
					// The saved instance is used only for logging; the project was given rootRes
					// before the save.
					RestResource newRes = resSvc.saveResource( rootRes );
					log.debug( I18nHelper.str( "updating.rest.project.with.root.resource" ), name, newRes.getName() );
					projSvc.updateProject( project );
					fireProjectCreatedEvent( project );
				}
			};
			ExamineApp.get().getMainWindow().addWindow( newResDlg );
		} else {
			fireProjectCreatedEvent( project );
		}
	}
	
	private void fireProjectCreatedEvent ( Project proj ) {
		ProjectCreatedEvent evt = new ProjectCreatedEvent();
		evt.setProject( proj );
		ExamineApp.get().getEventRouter().fire( evt );
	}

	public boolean isProjectWithNameAlreadyPresent ( String name ) {
		RestProjectsService projSvc = ConfigUtil.get().getBean( RestProjectsService.class );
		return projSvc.isExistingProject( name, getUser() );
	}

	private String getUser() {
		return ExamineApp.currentUser();
	}
}
