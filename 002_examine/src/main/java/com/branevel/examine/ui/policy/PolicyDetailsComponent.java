/*
 * Builds the policy editing panel: a caption, a header row with the policy name field and reload,
 * save and close actions, and a tab sheet that fills the remaining height. loadPolicy stores the
 * PolicyData and hands it to the tab sheet. The save button passes the typed name to the tab
 * sheet's savePolicy, then announces the save. The same PolicyData object is shared with the tab
 * sheet, so a rename made there is visible here and in the fired event.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.policy.events.PolicySavedEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

/**
 * Displays details of a policy. Provides view for the policy information.
 */
public class PolicyDetailsComponent extends VerticalLayout {

	public static final String	LBL_POLICY_NAME		= I18nHelper.str("policy.name");
	public static final String	ICON_SAVE 			= "/icons/save.gif";
	public static final String	ICON_RELOAD = "/icons/refresh.gif";
	public static final String	STYLE_POLICY_CAPTION = "policy-config-title-label";
	public static final String	LBL_CAPTION = I18nHelper.str("edit.ws.policy.details");

	
	/**
	 * Created lazily through getTabSheet, so initUI adds and expands one and the same instance.
	 */
	PolicyInfoTabSheet tabs;
	private TextField tfName;
	private PolicyData policyData;
	
	public PolicyDetailsComponent() {
		initUI();
	}

	/**
	 * The order sets the vertical stacking: caption on top, header below, and the tab sheet last
	 * with expand ratio 1 so it takes all height the other two leave.
	 */
	private void initUI() {
		setSizeFull();
		setSpacing( true );
		setMargin( true );
		addCaption();
		addHeader();
		addComponent( getTabSheet() );
		this.setExpandRatio( getTabSheet(), 1 );		
	}

	/**
	 * The data is stored even when null, and a null leaves the name field and tabs showing the
	 * previous policy; a later reload then does nothing.
	 */
	public void loadPolicy( PolicyData data ){
		policyData = data;
		if( data != null ){
			tfName.setValue( data.getFileName() );
			getTabSheet().showPolicy( data );
		}
	}

	protected void addCaption(){
		Label lblHdr = new Label( LBL_CAPTION);
		lblHdr.addStyleName( STYLE_POLICY_CAPTION );
		addComponent( lblHdr );
	} 
	
	protected void addHeader(){
		HorizontalLayout hlName = new HorizontalLayout();
		hlName.setWidth( "85%" );
		hlName.setHeight( "50px" );
		hlName.setSpacing( true );	
		
		Label lbl = new Label( LBL_POLICY_NAME );
		lbl.setWidth( "65px" );
		hlName.addComponent( lbl );
		
		tfName = new TextField();
		tfName.setWidth( "250px" );
		hlName.addComponent( tfName );

		hlName.addComponent(new LinkButton(I18nHelper.str("reload"), ICON_RELOAD, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
		    	// Re-reads the stored PolicyData, resetting the name field and the tree; after a
		    	// rename the stored object already carries the new name.
		    	loadPolicy( policyData );
            }
        	}
		));
		
		Label spacer = new Label("");
		hlName.addComponent( spacer );
		// The spacer takes the free width, pushing save and close to the right end of the row.
		hlName.setExpandRatio( spacer, 1 );
		
		Button btnSave = new Button( I18nHelper.str("save") );
		btnSave.setIcon( ResourceUtils.getIcon( ICON_SAVE ) );
		btnSave.setWidth( "100px" );
		btnSave.addListener( new Button.ClickListener(){
	
			public void buttonClick(Button.ClickEvent event) {
				try{
					
					// If savePolicy throws, the event and tray message are skipped and the error
					// dialog is shown instead.
					getTabSheet().savePolicy( (String)tfName.getValue() );
					// The policy list shows the saved name, which differs after a rename.
					ExamineApp.get().getEventRouter().fire( new PolicySavedEvent( policyData ) );
					
					ExamineApp.get().showTrayMessage( I18nHelper.str("successfully.saved.policy.information") );
					
				}catch( Exception e ){
					PolicyErrorUtil.showErrorDialog( PolicyErrorUtil.ERR_SAVE, e );
				}
			}
		});
		hlName.addComponent( btnSave );
		
		LinkButton btnCancel = new LinkButton( I18nHelper.str("close"), new Button.ClickListener() {
            public void buttonClick( Button.ClickEvent event ){
            	ExamineApp.get().getEventRouter().fire( new DisplayInitialViewEvent() );
            }
        });
		hlName.addComponent( btnCancel );
		
		// Centers each header component within its slot of the 50px row.
		Iterator<Component> iter = hlName.getComponentIterator();
		while( iter.hasNext() ){
			Component next = iter.next();
			hlName.setComponentAlignment( next, Alignment.MIDDLE_CENTER );
		}

		addComponent( hlName );
	}		
	
	private PolicyInfoTabSheet getTabSheet(){
		if( tabs == null ){
			tabs = new PolicyInfoTabSheet();
		}
		return tabs;
	}
	

}
