/*
 * Draws a one-line breadcrumb bar with a projects link, the current project name and a close link.
 * Neither link closes anything directly. Both fire a CloseRestProjectViewEvent through the event
 * router, and RestProjectView's subscriber tears down the screen. The name label stays empty until
 * displayProject is called.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.ui.projects.events.CloseRestProjectViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

/**
 * Header for the {@link RestProjectView}. Contains the Breadcrumbs display.
 */
public class RestProjectViewHeader extends HorizontalLayout {
	
	/**
	 * Style name for the Breadcrumbs.
	 */
	public static String BREADCRUMBS = "rest-project-breadcrumb";

	/**
	 * The Project name will be added as a sibling trail.
	 */
	private Label lblCurrProj;

    public static final String ICON_CLOSE = "/icons/close_view.gif";

    public static final String BUTTON_CLOSE = I18nHelper.str( "close" );
    
	public RestProjectViewHeader () {
		initUI();
	}

	private void initUI () {
		
		setWidth( "100%" );
		setHeight( "25px" );
		setSpacing( true );
		// The arguments are top, right, bottom and left, so only the side margins are applied.
		setMargin( false, true, false, true );
		setStyleName( BREADCRUMBS );

		Button projectsLink = new LinkButton( I18nHelper.str( "projects" ), new Button.ClickListener() {
            @Override
			public void buttonClick ( Button.ClickEvent event ) {
            	closeProjectView();
			}
		});
		
		lblCurrProj = new Label();

		addComponent( projectsLink );
		addComponent( lblCurrProj );
		// Giving the name label all the spare width pushes the close link to the far right end.
		setExpandRatio( lblCurrProj, 1.0f );
		
		setComponentAlignment( projectsLink, Alignment.MIDDLE_CENTER );
		setComponentAlignment( lblCurrProj, Alignment.MIDDLE_CENTER );

		Button btnClose = new LinkButton( BUTTON_CLOSE );
		btnClose.addListener( new Button.ClickListener() {

			@Override
			public void buttonClick ( Button.ClickEvent event ) {
            	closeProjectView();
			}
		});
		btnClose.setIcon( ResourceUtils.getIcon( ICON_CLOSE ) );
		addComponent( btnClose );
		setComponentAlignment( btnClose, Alignment.MIDDLE_CENTER );
	}
	
	/**
	 * Both click listeners call this method, so a subclass override changes what both links do.
	 */
	protected void closeProjectView () {
		ExamineApp.get().getEventRouter().fire( new CloseRestProjectViewEvent() );
	}
	
	/**
	 * Adds the {@link RestProject} detail to the header
	 * 
	 * @param proj
	 */
	public void displayProject ( RestProject proj ) {
		// Builds a space, a double-angle separator, another space and the name; for a project
		// named "Orders" the label reads " » Orders". The project and its detail must be non-null.
		StringBuffer trail = new StringBuffer();
		trail.append( " " ).append( String.valueOf( '\u00bb' ) ).append( " " ).append( proj.getProjectDetail().getName() );
		lblCurrProj.setValue( trail.toString() );
	}
}
