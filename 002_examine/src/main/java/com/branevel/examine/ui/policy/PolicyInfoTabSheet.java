/*
 * Shows one policy in two editing tabs, a tree and an XML view, both treated as IPolicyEditor.
 * currentEditor marks the tab holding the latest edits: switching tabs copies its Policy into the
 * newly selected tab, and saving writes that editor's Policy. showPolicy must run first, since it
 * sets the PolicyData and the current editor.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyManager;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;

import org.apache.neethi.Policy;

public class PolicyInfoTabSheet extends TabSheet {

	public static final String				LBL_TREE			= I18nHelper.str("tree");
	public static final String				LBL_XML				= I18nHelper.str("xml");
	public static final String				ICON_POLICY_TREE	= "/icons/policy-tree.png";
	public static final String				ICON_POLICY_XML		= "/icons/policy-xml.png";
	public static final String ERR_CREATE_POLICY = I18nHelper.str("error.creating.valid.policy");
	public static final String UNABLE_TO_GET_POLICY_MANAGER_TO_SAVE_GIVEN_POLICY_CONTENTS = I18nHelper.str("unable.to.get.policymanager.to.save.given.policy.contents");
	
	private PolicyTreeView	tree;
	private PolicyXmlView policyXmlView;
	/**
	 * Set only by showPolicy and by a successful tab switch; read on every switch and every save.
	 */
	private IPolicyEditor currentEditor;
	private PolicyData policyData;
	
	public PolicyInfoTabSheet() {
		initUI();
		
	}

	private void initUI(){
		setSizeFull();
		setStyleName( "minimal" );
		addTab( getTreeView(), LBL_TREE, ResourceUtils.getIcon( ICON_POLICY_TREE ) );
		addTab( getXmlView(), LBL_XML, ResourceUtils.getIcon( ICON_POLICY_XML ) );
		addListener( new SelectedTabChangeListener() {
			public void selectedTabChange( SelectedTabChangeEvent event ) {
				Component selected = event.getTabSheet().getSelectedTab();

				// If the old tab cannot produce a Policy, currentEditor keeps pointing at it, so a
				// later save still reads from that tab.
				Policy policy = currentEditor.getPolicy();
				if( policy != null ){
					((IPolicyEditor)selected).loadPolicy( policy );
					currentEditor = (IPolicyEditor) selected;
				}else{
					PolicyErrorUtil.showErrorDialog( ERR_CREATE_POLICY, null);
				} 
			}
		});
	}

	public void showPolicy( PolicyData data ){
		policyData = data;
		// Set before setSelectedTab, so a tab change triggered by that selection reads from the
		// freshly loaded tree.
		currentEditor = tree;
		tree.loadPolicy( data );
		setSelectedTab( tree );
	}

	/**
	 * Example: renaming a.xml to b.xml deletes a.xml if it exists, stores the metadata under
	 * b.xml, then writes the serialized policy as b.xml. Nothing is written when no policy was
	 * shown.
	 */
	public void savePolicy( String newPolicyName ) throws Exception{
		if( policyData != null ){
			Policy policy = currentEditor.getPolicy();
			if( policy == null )
			{
				throw new RuntimeException( ERR_CREATE_POLICY );
			}			
			String user = ExamineApp.currentUser();
			PolicyManager policyMgr = ConfigUtil.get().getBean( PolicyManager.class );
			if( policyMgr == null ){
				throw new RuntimeException( UNABLE_TO_GET_POLICY_MANAGER_TO_SAVE_GIVEN_POLICY_CONTENTS );
			}
			
			// delete the old policy file if the name changed
			if( !policyData.getFileName().equals( newPolicyName ) ){
				String oldName = policyData.getFileName();
				File oldPolicyFile = policyMgr.getPolicyFile( user, oldName );
				if( oldPolicyFile != null && oldPolicyFile.exists() ){
					policyMgr.deletePolicyFile( user, oldName );
				}
				
			}
			// The rename is applied to the shared PolicyData, which the details panel and the
			// files table then see through the saved event.
			policyData.setFileName( newPolicyName );
			policyMgr.savePolicyData( policyData );
			
			// save new contents to XML
			String policyStr = PolicyUtils.toString( policy );
			// Encoded as UTF-8, the encoding the policy XML is read back with.
			policyMgr.savePolicyContents( new ByteArrayInputStream( policyStr.getBytes( Charset.forName( "UTF-8" ) ) ), user, newPolicyName );

		}
		
	}
	
	private Component getTreeView() {
		if( tree == null ){
			tree = new PolicyTreeView();
		}
		return tree;
	}
	
	private Component getXmlView(){
		if( policyXmlView == null ){
			policyXmlView = new PolicyXmlView();
		}
		return policyXmlView;		
	}

}
