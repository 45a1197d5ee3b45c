/*
 * A modal dialog that collects a name, base URL, resource URI and HTTP method, checks the two
 * required fields, and builds a RestResource. It passes the resource to fireResourceCreatedEvt. By
 * default that hook publishes a RestResourceCreatedEvent with a null second argument. Subclasses
 * can override it to handle the resource themselves, as RestProjectDialogController does. The
 * fields are created while the layout is built, so the getters depend on initUI having run, which
 * the constructor ensures.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.HttpMethod;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceBuilder;
import com.branevel.examine.ui.projects.events.rest.RestResourceCreatedEvent;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class RootResourceDialog extends BaseDialog {

	public static final String TITLE = I18nHelper.str( "create.new.rest.resource" );

	public static final String ERR_NAME_REQD = I18nHelper.str( "name.is.required" );

	public static final String ERR_BASE_URL_REQD = I18nHelper.str( "base.resource.url.is.required" );

	public static final String LBL_NAME = "Name";

	public static final String LBL_BASE_URL = I18nHelper.str( "base.url" );
	
	public static final String LBL_RESOURCE_URI = I18nHelper.str( "resource.uri" );
	
	public static final String LBL_HTTP_METHOD = I18nHelper.str( "http.method" );
	
	private TextField tfBaseUrl;
	
	private NativeSelect cboMtds;

	private TextField tfResUri;

	private TextField tfResName;

	/**
	 * initUI must come before the focus call, because tfResName is created there.
	 */
	public RootResourceDialog () {
		super( TITLE );
		initUI();
		setModal( true );
		center();
		tfResName.focus();
	}

	private void initUI () {
		
		setWidth( "400px" );
		setHeight( "300px" );
		
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing( true );
		vl.setMargin( true );
		vl.addComponent( getResourceNameFields() );
		vl.addComponent( getBaseUrlFields() );
		vl.addComponent( getResourceUriFields() );
		vl.addComponent( getMethodsFields() );
		vl.addComponent( getButtons() );
		
		setContent( vl );
	}

	/**
	 * OK closes the dialog only when validation finds no error, and only after the resource hook
	 * has run. Cancel closes it without building anything.
	 */
	private HorizontalLayout getButtons () {
		HorizontalLayout hl = new OkCancelButtons() {
			
			@Override
			protected void ok() {
				boolean hasErr = validateFields();
				if ( !hasErr ) {
					createRootResource();
					RootResourceDialog.this.close();
				}
			}
			
			@Override
			protected void cancel() {
				RootResourceDialog.this.close();
			}
		};
		
		return hl;
	}

	/**
	 * Returns true when a field has an error, not when the fields are valid. Both fields are
	 * checked on every call, so all missing fields are marked together. Clearing the error on a
	 * filled field removes marks left by an earlier attempt. StringUtils.isEmpty treats null and
	 * "" the same, so text made only of spaces still passes.
	 */
	private boolean validateFields() {
		boolean hasErr = false;
		if ( StringUtils.isEmpty( getResourceName() ) ) {
			tfResName.setComponentError( new UserError( ERR_NAME_REQD ) );
			hasErr = true;
		} else {
			tfResName.setComponentError( null );
		}
		
		if ( StringUtils.isEmpty( getBaseUrl() ) ) {
			tfBaseUrl.setComponentError( new UserError( ERR_BASE_URL_REQD ) );
			hasErr = true;
		} else {
			tfBaseUrl.setComponentError( null );
		}
		
		return hasErr;
	}

	protected void createRootResource () {
		// The resource URI is not validated and is passed on as entered.
		RestResource resource = new RestResourceBuilder().buildResource( getResourceName(), getBaseUrl(), getResourceUri(), getHttpMethod(), null );
		fireResourceCreatedEvt( resource );
	}

	/**
	 * The default hook. It is protected so that a subclass can replace the event with its own
	 * handling of the new resource.
	 */
	protected void fireResourceCreatedEvt ( RestResource rootRes ) {
		RestResourceCreatedEvent evt = new RestResourceCreatedEvent( rootRes, null );
		ExamineApp.get().getEventRouter().fire( evt );
	}

	private HorizontalLayout getResourceNameFields() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing( true );

		Label lblUrl = new Label( LBL_NAME );
		lblUrl.setWidth( "100px" );
		hl.addComponent( lblUrl );
		
		tfResName = new TextField();
		tfResName.setWidth( "200px" );
        tfResName.setRequired( true );
		hl.addComponent( tfResName );
		
		return hl;
	}

	private HorizontalLayout getBaseUrlFields() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing( true );

		Label lblUrl = new Label( LBL_BASE_URL );
		lblUrl.setWidth( "100px" );
		hl.addComponent( lblUrl );
		
		tfBaseUrl = new TextField();
		tfBaseUrl.setWidth( "200px" );
        tfBaseUrl.setRequired( true );
        tfBaseUrl.setValue( "http://" );
		hl.addComponent( tfBaseUrl );
		
		return hl;
	}
	
	private HorizontalLayout getResourceUriFields() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing( true );

		Label lblUrl = new Label( LBL_RESOURCE_URI );
		lblUrl.setWidth( "100px" );
		hl.addComponent( lblUrl );
		
		tfResUri = new TextField();
		tfResUri.setWidth( "250px" );
		hl.addComponent( tfResUri );
		
		return hl;
	}
	
	private HorizontalLayout getMethodsFields() {
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing( true );

		Label lblUrl = new Label( LBL_HTTP_METHOD );
		lblUrl.setWidth( "100px" );
		hl.addComponent( lblUrl );
		
		// The choices are every HttpMethod constant. Null selection is disabled and GET is
		// preselected, so getHttpMethod starts at GET and cannot be reset to no selection.
		cboMtds = new NativeSelect( "", Arrays.asList( HttpMethod.values() ) );
		cboMtds.setNullSelectionAllowed( false );
		cboMtds.setValue( HttpMethod.GET );
		cboMtds.setWidth( "125px" );
		hl.addComponent( cboMtds );
		
		hl.setComponentAlignment( lblUrl, Alignment.BOTTOM_CENTER );
		
		return hl;
	}
	
	/**
	 * Each getter casts its field's current value, so it reflects what the user has typed up to
	 * the moment of the call.
	 */
	public String getResourceName () {
		return ( String ) tfResName.getValue();
	}

	public String getBaseUrl() {
		return ( String )tfBaseUrl.getValue();
	}
	
	public String getResourceUri() {
		return ( String )tfResUri.getValue();
	}
	
	public HttpMethod getHttpMethod() {
		return ( HttpMethod )cboMtds.getValue();
	}
	
}
