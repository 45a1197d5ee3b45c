/*
 * Shows a read-only two-column grid of a REST project's created date, last-modified date and root
 * resource count. The constructor builds three caption/value rows, and loadDetails fills the value
 * labels from a project whenever it is called.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.Constants;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.ProjectDetail;
import com.branevel.examine.domain.rest.RestProject;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;

import org.apache.commons.lang.time.FastDateFormat;

public class RestProjectInfoComponent extends GridLayout {

	public static final String LBL_LAST_MOD_DT = I18nHelper.str( "last.modified" );

	public static final String LBL_CREATED_DT = I18nHelper.str( "created" );

	public static final String LBL_NUM_ROOT_RES = I18nHelper.str( "no.of.root.resources" );

	public static final int COLS = 2;
	
	public static final int ROWS = 3;
	
	public static final String STYLE_COL_LABEL = "rest-proj-info-label";
	
	Label lblCreated;
	
	Label lblMod;
	
	Label lblNumRootRes;
	
	public RestProjectInfoComponent () {
		super( COLS, ROWS );
		initUI();
	}

	/**
	 * GridLayout places each added component in the next free cell, left to right, so captions
	 * land in column 0 and value labels in column 1 of rows 0 to 2.
	 */
	private void initUI () {
		
		setSpacing( true );
		setWidth( "400px" );

		addComponent( new Label( LBL_CREATED_DT ) );
		lblCreated = new Label();
		addComponent( lblCreated );
		
		addComponent( new Label( LBL_LAST_MOD_DT ) );
		lblMod = new Label();
		addComponent( lblMod );
		
		addComponent( new Label( LBL_NUM_ROOT_RES ) );
		lblNumRootRes = new Label();
		addComponent( lblNumRootRes );

		// Format the info labels.
		for ( int i = 0 ; i < getRows() ; i++ ) {
			Component comp = getComponent( 0, i );
			if ( comp != null ) {
				comp.addStyleName( STYLE_COL_LABEL );
			}
		}
	}

	/**
	 * A null project or a null detail leaves whatever values were shown before. The count label
	 * receives the number of root resources, for example 3 for a project with three of them.
	 */
	public void loadDetails ( RestProject proj ) {
		if ( proj != null ) {
			ProjectDetail detail = proj.getProjectDetail();
			if ( detail != null ) {
				FastDateFormat dtFmt = Constants.FRIENDLY_DT_FMT;
				lblCreated.setValue( dtFmt.format( detail.getCreatedDate() ) );
				lblMod.setValue( dtFmt.format( detail.getLastModifiedDate() ) );
				lblNumRootRes.setValue( proj.getResources().size() );
			}
		}
	}
}
