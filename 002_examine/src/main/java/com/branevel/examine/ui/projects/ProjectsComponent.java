package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.projects.ProjectType;
import com.branevel.examine.ui.projects.events.DisplayAllProjectsEvent;
import com.branevel.examine.ui.projects.events.OpenProjectEvent;
import com.branevel.examine.ui.projects.events.ProjectCreatedEvent;
import com.branevel.examine.ui.projects.rest.RestProjectView;
import com.branevel.examine.ui.projects.soap.SoapProjectView;
import com.branevel.examine.ui.projects.soap.SoapProjectViewManager;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the project management UI, switching between the view of all projects and the view of a single project.
 * It is an event listener that reacts on project selection or creation by displaying the project view area.
 */
public class ProjectsComponent extends CustomComponent {
	
	private static Logger logger = LoggerFactory.getLogger(ProjectsComponent.class);
	
	private ProjectsViewComponent allProjectsView;

    /**
     * Instances are made only through get().
     */
    private ProjectsComponent() {}
    
	/**
	 * Each call builds a new component and registers it with the event router, so every instance
	 * receives the project events.
	 */
	public static ProjectsComponent get() {
		ProjectsComponent projectsComponent = new ProjectsComponent();
		projectsComponent.init();
		return projectsComponent;
	}

	protected void init() {
    	
        setSizeFull();
        // Subscribing comes before the first view is shown.
        ExamineApp.get().getEventRouter().addSubscriber(this);

        showAllProjectsView();
	}

    /**
     * Handles events of type DisplayAllProjectsEvent
     * @param evt the DisplayAllProjectsEvent object to handle
     */
    @EventSubscriber(DisplayAllProjectsEvent.class)
    public void handleDisplayAllProjects(DisplayAllProjectsEvent evt) {
    	showAllProjectsView();
    }
    
    /**
     * Handles events of type ProjectCreatedEvent by displaying the created project.
     * @param evt the ProjectCreatedEvent object to handle
     */
    @EventSubscriber(ProjectCreatedEvent.class)
    public void handleProjectCreated(ProjectCreatedEvent evt) {
        if (evt != null) {
            showProjectView(evt.getProject());
        }
    }
    
    /**
     * Handles events of type OpenProjectEvent
     * @param evt the OpenProjectEvent object to handle
     */
    @EventSubscriber(OpenProjectEvent.class)
    public void handleOpenProject(OpenProjectEvent evt) {
        if (evt != null) {
        	Project project = evt.getProject();
        	if (project != null) {
	            showProjectView(project);
        	}
        }
    }
	
    /**
     * Displays the Projects View which contains all projects in the store, with associated menus.
     */
    public void showAllProjectsView() {
    	// The cached view reloads its projects before it becomes the composition root again.
    	ProjectsViewComponent projView = getAllProjectsView();
    	projView.displayProjects();
    	setView(projView);
    }

	protected void setView(Component view) {
		
    	// Replaces the whole content; allProjectsView stays cached while a single project is
    	// shown.
    	setCompositionRoot(view);
    	requestRepaint();

    }

    /**
     * Displays the specified project in the project view area. 
     * @param project the project to be displayed.
     */
    public void showProjectView(Project project) {
    	if (project != null) {
    		IProjectLayoutManager mgr = getProjectViewManager(project);
    		if (mgr != null) {
        		// The root layout becomes the view before displayProject fills it.
        		setView(mgr.getRootLayout());
            	mgr.displayProject(project);
    		} else {
        		// A type with no view manager is only logged, and the current view stays in place.
        		logger.debug(I18nHelper.str("could.not.find.any.view.manager.for.project.type.0", project.getType()));
    		}
    	}
    }

    
    /**
     * Created on first use; every later call returns the same instance.
     */
    protected ProjectsViewComponent getAllProjectsView() {
    	if (allProjectsView == null) {
    		allProjectsView = new ProjectsViewComponent();
    	}
		return allProjectsView;
	}

	/**
     * Gets a layout manager capable of displaying the specified project type.
     * @param proj the project for which the layout manager is required.
     * @return the layout manager capable of displaying the project, or null if there is none.
     */
    protected IProjectLayoutManager getProjectViewManager(Project proj) {
    	
    	IProjectLayoutManager mgr = null;
    	
    	if (proj != null) {
        	ProjectType type = proj.getType();
        	switch (type) {
			case SOAP:
				mgr = SoapProjectViewManager.get(new SoapProjectView());
				break;
			case REST:
				mgr = new RestProjectView();
				break;
			// Types other than SOAP and REST get no manager, so the method returns null.
			default:
				break;
			}
    	}
    
    	return mgr;
    }

}
