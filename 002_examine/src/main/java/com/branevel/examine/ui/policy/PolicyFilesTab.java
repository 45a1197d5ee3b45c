/*
 * Lists the current user's saved policies in a table and routes the user to their details. A
 * static factory builds the tab, subscribes it to the application event router and loads the rows.
 * Opening a policy or resetting the list publishes a details view through OpenDetailsViewEvent.
 * Imports go through an upload dialog; a name clash opens a second dialog asking for another name,
 * and the uploaded temporary file is deleted when the user backs out. A PolicySavedEvent renames
 * the matching row.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.ui.policy.events.OpenSelectedPolicyEvent;
import com.branevel.examine.ui.policy.events.PolicySavedEvent;
import com.branevel.examine.ui.security.events.OpenDetailsViewEvent;
import com.branevel.examine.ui.utils.FileReceiver;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tab responsible for displaying a list of all policies saved
 * in the application.
 */
public class PolicyFilesTab extends VerticalLayout {

	public static final String				ICON_REFRESH		= "/icons/update.gif";
	public static final String				ICON_UPLOAD			= "/icons/import.gif";
	public static final String				ICON_DELETE			= "/icons/delete.gif";
	public static final Logger				log					= LoggerFactory.getLogger( PolicyFilesTab.class );

	/**
	 * Both are created lazily by their getters and reused afterwards, so one details component
	 * serves every opened policy.
	 */
	private PoliciesTable				table;
	private PolicyDetailsComponent				detailsComponent;
	
	private static final String				LBL_IMPORT_WS_POLICY = I18nHelper.str("import.ws.policy");
	public static final String				MSG_NO_CFGS			= 
																	I18nHelper.str("please.select.a.policy.to.view.its.details");

	private static final String				STYLE_EMPTY_VIEW	= "empty-configs";
	
	
	
	/**
	 * The private constructor makes this factory the only way in, so every instance is laid out,
	 * subscribed and filled in this order.
	 */
	public static PolicyFilesTab get(){
		PolicyFilesTab policyFilesTab = new PolicyFilesTab();
        policyFilesTab.initUI();
        policyFilesTab.registerListeners();
        policyFilesTab.loadPolicies();
        return policyFilesTab;
	}
	

	private PolicyFilesTab(){
		
	}

	private void registerListeners(){
		// Subscribing this instance lets the router call the @EventSubscriber methods below.
		ExamineApp.get().getEventRouter().addSubscriber( this );
	}

	@EventSubscriber(OpenSelectedPolicyEvent.class)
	public void handleOpenSelectedPolicy( OpenSelectedPolicyEvent evt ){
		// A null event is ignored; an event without policy data resets the details pane to the
		// empty message.
		if (evt != null) {
			PolicyData data = evt.getPolicyData();
			if( data != null )
			{
				// The details component is reused, so opening another policy reloads the same
				// panel before it is published as the details view.
				PolicyDetailsComponent component = getDetailsComponent();
				component.loadPolicy( data );
				fireOpenDetailsEvent( component );
			}else{
				showEmptyView();
			}
		}		
	}
	
	/**
	 * The saved policy's row takes the name it was saved under, which differs after a rename.
	 */
	@EventSubscriber(PolicySavedEvent.class)
	public void handlePolicySaved( PolicySavedEvent evt ){
		PolicyData data = evt.getPolicyData();
		// Looks the row up by the PolicyData object itself; the tab sheet renamed that object
		// before the event fired, so getFileName already returns the new name.
		getTable().getItem( data ).getItemProperty( PoliciesTable.PROP_NAME ).setValue( data.getFileName() );
	}

	private void showEmptyView(){
		Label emptyViewLbl = new Label( MSG_NO_CFGS);
		emptyViewLbl.addStyleName( STYLE_EMPTY_VIEW );
		fireOpenDetailsEvent( emptyViewLbl );
	}
	
	private void fireOpenDetailsEvent( Component comp ){
		OpenDetailsViewEvent evt = new OpenDetailsViewEvent();

		evt.setDetailView( comp );

		ExamineApp.get().getEventRouter().fire( evt );
	}
	
	private void initUI(){
		setSpacing( true );
		setWidth( "100%" );
		
		addComponent( getButtons() );
		addComponent( getTable() );	
		
		this.setExpandRatio( getTable(), 1 );
	}


	/**
	 * A null or empty list adds no rows; either way the details pane is reset to the empty
	 * message.
	 */
	public void loadPolicies(){

		PolicyManager polMgr = ConfigUtil.get().getBean( PolicyManager.class );

		List<PolicyData> datas = polMgr.getAllPolicies( ExamineApp.currentUser() );
		
		if( datas != null && !datas.isEmpty() ){
			getTable().addPolicies( datas );
		}
		
		showEmptyView();
	}

	private HorizontalLayout getButtons(){
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		// Top margin only, separating the buttons from whatever sits above the tab.
		hlBtns.setMargin(true, false, false, false);
		LinkButton btnImport = new LinkButton(I18nHelper.str("import"), ICON_UPLOAD, new Button.ClickListener() {
				public void buttonClick(Button.ClickEvent event) {
					showImportDialog();
				}
			});
		hlBtns.addComponent( btnImport );
		
		LinkButton btnRefresh = new LinkButton( I18nHelper.str("refresh"), ICON_REFRESH, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				loadPolicies();
				showEmptyView();
			}
		});
		hlBtns.addComponent( btnRefresh );
		
		LinkButton btnDel = new LinkButton( I18nHelper.str("delete"), ICON_DELETE, new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				getTable().deleteSelected();
			}
		});
		hlBtns.addComponent( btnDel );

		return hlBtns;
	}	
	
	
	private void showImportDialog(){
		// OK saves the uploaded file under the name the client sent, and Cancel deletes the
		// uploaded temporary file; both close the dialog.
		final PolicyUploadDialog dialog = PolicyUploadDialog.get( LBL_IMPORT_WS_POLICY );
		dialog.getBtnOk().addListener( new Button.ClickListener() {
			public void buttonClick( Button.ClickEvent event ){
				FileReceiver receiver = dialog.getFileUploadReceiver();
				File file = receiver.getFile();
				savePolicyFile( file, receiver.getFileName() );
				dialog.closeWindow();
			}
		});
		
		dialog.getBtnCancel().addListener( new Button.ClickListener() {
			public void buttonClick( Button.ClickEvent event ){
				File uploadedFile = dialog.getFileUploadReceiver().getFile(); 
				deleteTmpFile( uploadedFile );
				dialog.closeWindow();
			}
		});
		
		getWindow().addWindow( dialog );
	}
	
	private void savePolicyFile( File file, String fileName ){
		// Any exception from the lookup or creation is caught below and shown through the policy
		// error dialog, and no row is added.
		try {
			PolicyManager policyMgr = ConfigUtil.get().getBean( PolicyManager.class );
			if( policyMgr != null ){
				String user = ExamineApp.currentUser();
				PolicyData policyData = null;
				PolicyData data = policyMgr.getPolicyData( user, fileName );
				if( data != null ){
					// a policy with this name already exists, ask the user for another name
					promptForNewNameAndSave( file, user, fileName );
				}else{
					policyData = policyMgr.createPolicyData( file, user, fileName );
					addPolicyToTable( policyData );
				} 
			}
		} catch (Exception e) {
			PolicyErrorUtil.showErrorDialog( PolicyErrorUtil.ERR_SAVE, e );
		}
	}
	
	private void addPolicyToTable( PolicyData policyData ){
		// A null result from createPolicyData only logs a warning, and no row is added.
		if( policyData != null ){
			getTable().addRow( policyData );
		}else{
			log.warn( I18nHelper.str("could.not.add.policy.data.to.table.because.it.was.null") );
		}		
	}
	
	/**
	 * Dialog for a clashing import name. OK with a name creates the policy under that name and
	 * adds its row, while an empty name or Cancel deletes the uploaded file instead. The dialog
	 * closes in every case.
	 */
	private void promptForNewNameAndSave( final File file, final String user, final String fileName ) {

        final InputDialog dlg = new InputDialog(I18nHelper.str("policy.name"));
		dlg.setWidth("475px");
		dlg.setHeight("200px");
		dlg.getDescriptionLabel().setValue(I18nHelper.str("policy.file.with.name.0.already.exists.please.enter.a.new.name", fileName));
		dlg.getOkButton().addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				String newName = (String) dlg.getTextField().getValue();

				// A null or empty value counts as no name, so the upload is discarded.
				if( StringUtils.isNotEmpty(newName) ){
	
					log.debug(I18nHelper.str("user.changed.uploaded.policy.file.name.to"), newName );
					
					PolicyManager policyMgr = ConfigUtil.get().getBean(PolicyManager.class);
					try {
						PolicyData policyData = policyMgr.createPolicyData( file, user, newName );
						addPolicyToTable( policyData );
					} catch (Exception e) {
						PolicyErrorUtil.showErrorDialog( PolicyErrorUtil.ERR_SAVE, e );
					}

				}else{
					deleteTmpFile( file );
				}
				log.debug(I18nHelper.str("got.new.name"), newName );
				dlg.closeDialog();
			}
		});
		
		dlg.getCancelButton().addListener( new Button.ClickListener() {
			public void buttonClick( Button.ClickEvent event ){
				deleteTmpFile( file );
				dlg.closeDialog();
			}
		});
				
		 
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}	
	
	private void deleteTmpFile( File uploadedFile ){
		// A null or already missing file is skipped; a failed delete only logs a warning with the
		// absolute path.
		if( uploadedFile != null && uploadedFile.exists()) {
			boolean isDeleted = uploadedFile.delete();
			String path = uploadedFile.getAbsolutePath();
			if( !isDeleted ){
				log.warn( I18nHelper.str("could.not.delete.uploaded.ws.policy.file") + path );
			}else{
				log.debug( I18nHelper.str("deleted.tmp.policy.file") + path );
			}
		}
	}
	
	private PoliciesTable getTable(){
		if( table == null ){
			table = new PoliciesTable();
		}
		return table;
	}
	
	private PolicyDetailsComponent getDetailsComponent(){
		if( detailsComponent == null ){
			detailsComponent = new PolicyDetailsComponent();
		}
		return detailsComponent;
	}	
}
