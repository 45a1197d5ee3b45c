/*
 * Lays out a REST project screen: a breadcrumb header above a split panel whose left side holds
 * the resource tree and whose right side switches between project details and resource details.
 * The view subscribes itself to the application's event router when constructed and reacts to
 * resource-saved, project-updated, display and close events. Closing unsubscribes it, lets the
 * tree and resource views clean up, and asks for the all-projects screen. Child views are created
 * lazily on first need and then reused, so later events redraw the same instances.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.IProjectLayoutManager;
import com.branevel.examine.ui.projects.events.CloseRestProjectViewEvent;
import com.branevel.examine.ui.projects.events.DisplayAllProjectsEvent;
import com.branevel.examine.ui.projects.events.rest.DisplayResourceEvent;
import com.branevel.examine.ui.projects.events.rest.DisplayRestProjectEvent;
import com.branevel.examine.ui.projects.events.rest.RestProjectUpdatedEvent;
import com.branevel.examine.ui.projects.events.rest.RestResourceSavedEvent;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays a Rest Project.
 */
public class RestProjectView extends VerticalLayout implements IProjectLayoutManager {

	public static final Logger logger = LoggerFactory.getLogger( RestProjectView.class );

	private RestProjectViewHeader header;
	
    private ResourceDetailsView resView;   

    private RestProjectDetailsView projView;

    private ResourceTreeView resTreeView;
    
    /**
     * Splitter for the View.
     */
    HorizontalSplitPanel splitView;

    public RestProjectView () {
    	initUI();
    }

    private void initUI () {
    	
    	setSizeFull();

		// Add the Breadcrumbs display.
		header = new RestProjectViewHeader();
		addComponent( header );

		splitView = new HorizontalSplitPanel();
		// The split starts at 20 percent, giving the tree the left fifth of the width.
		splitView.setSplitPosition( 20, Sizeable.UNITS_PERCENTAGE );
		splitView.setStyleName( "small" );
		addComponent( splitView );
        // An expand ratio of 1.0 gives the split panel all the height the header does not take.
        setExpandRatio( splitView, 1.0f );

		// From here until handleCloseRestProjectView removes it, this instance receives every
		// event type it subscribes to.
		ExamineApp.get().getEventRouter().addSubscriber( this );
	}

    @Override
    public void displayProject ( Project proj ) {

        // Other project types are ignored. The getters must run before the display calls, because
        // they create resTreeView and projView, which those later lines dereference.
        if ( proj instanceof RestProject ) {

        	RestProject project = ( RestProject )proj;
        	
        	// Add the Tree View.
            splitView.setFirstComponent( getResourceTreeView() );

            // Add the Project Detail View.
            splitView.setSecondComponent( getProjectDetailsView() );

            // Display the Header.
            header.displayProject( project );

            // Display the Project Tree.
            resTreeView.display( project );

            // Display the Project Details.
            projView.display( project );
        }
    }

    /**
     * Re-renders the Resource Tree for the saved {@link RestResource}.
     * 
     * @param evt
     */
    @EventSubscriber( RestResourceSavedEvent.class )
    public void handleRestResourceSavedEvent ( RestResourceSavedEvent evt ) {
    	// Relies on displayProject having already created resTreeView, since the field is used
    	// directly here.
    	RestResource resource = evt.getResource();
    	resTreeView.displaResource( resource );
    }

    @EventSubscriber( RestProjectUpdatedEvent.class )
    public void handleRestProjectUpdated ( RestProjectUpdatedEvent evt ) {
    	displayProject( evt.getProject() );
    }
    
    @EventSubscriber( DisplayRestProjectEvent.class )
    public void handleDisplayProject ( DisplayRestProjectEvent evt ) {

    	// Only the right pane switches to project details; the tree keeps its current state. A
    	// null project leaves the pane unchanged.
    	RestProject project = evt.getProject();
    	if ( project != null ) {
            splitView.setSecondComponent( getProjectDetailsView() );
            projView.display( project );
    	}
    }
    
    /**
     * Handles {@link CloseRestProjectViewEvent}.
     * 
     * @param evt
     */
    @EventSubscriber( CloseRestProjectViewEvent.class )
    public void handleCloseRestProjectView ( CloseRestProjectViewEvent evt ) {

    	// Once unsubscribed, this view no longer reacts to events. The resource and tree views are
    	// closed only if they were ever created.
    	logger.debug( I18nHelper.str( "unregistering.subscriber.rest.project.view" ), this );
    	ExamineApp.get().getEventRouter().removeSubscriber( this );

    	// Give the views a chance to clean anything they need to.
    	if ( resView != null ) {
    		resView.closeView();
    	}

    	if ( resTreeView != null ) {
    		resTreeView.closeView();
    	}
    	
    	// Fired after cleanup so that the listener showing the project list takes over.
    	ExamineApp.get().getEventRouter().fire( new DisplayAllProjectsEvent() );
    }

    @EventSubscriber( DisplayResourceEvent.class )
    public void handleDisplayResource ( DisplayResourceEvent evt ) {

    	RestResource resource = evt.getResource();
    	if ( resource != null ) {
            // Swaps the right pane to the resource details view and fills it; a null resource
            // leaves the pane as it is.
            splitView.setSecondComponent( getResourceDetailsView() );
    		resView.display( resource );
	    }
    }

    /**
     * Lazily creates the tree view on first call and returns the same instance afterwards; the two
     * getters below follow the same pattern.
     */
    private Component getResourceTreeView () {
    	if ( resTreeView == null ) {
    		resTreeView = new ResourceTreeView();
    	}
		return resTreeView;
	}

    private Component getResourceDetailsView () {
    	if ( resView == null ) {
    		resView = new ResourceDetailsView();
    	}
    	return resView;
    }

    private Component getProjectDetailsView () {
    	if ( projView == null ) {
    		projView = new RestProjectDetailsView();
    	}
    	return projView;
    }

	@Override
	public Component getRootLayout() {
		return this;
	}
}
