/*
 * Adds a tree action that imports a certificate file into the keystore on the selected node.
 * Running it opens a CertificateImportDialog. Its OK listener looks up the KeyStoreManager bean
 * and imports the uploaded file under the entered alias. On success it deletes the upload, shows a
 * tray message, closes the dialog and fires an ImportCertEvent with the alias and parent node. Any
 * exception is logged and shown in an ErrorDialog.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.keystore.CertificateImportDialog;
import com.branevel.examine.ui.security.keystore.events.ImportCertEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;
import com.vaadin.ui.Button;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action imports a certificate file into a keystore.
 * 
 */
public class ImportCertAction extends Action implements ActionExecutor {
	/**
	 * Resolved once, when the class loads, so a later change of locale does not change this
	 * caption.
	 */
	public static final String CAPTION = I18nHelper.str("import.certificate");
	
	public static final String ICON_IMPORT_CERT = "/icons/import.gif";
	
	private static final Logger logger = LoggerFactory.getLogger(ImportCertAction.class);
	
	public ImportCertAction() {
		super(CAPTION, ResourceUtils.getIcon(ICON_IMPORT_CERT));
	}
	
	/**
	 * The tree item selected is the keystore to import the cert into.
	 */
	@Override
	public void executeAction(final TreeItem treeItem) {
		// A null tree item does nothing, so no dialog opens.
		if (treeItem != null) {
			// Store name and user are captured as finals now. The click listener runs later and
			// uses the store and user from when the action started.
			final String storeName = treeItem.getName();
			final String user = getUser();
	        final CertificateImportDialog dlg = new CertificateImportDialog();
	        dlg.getBtnOk().addListener(new Button.ClickListener() {
	            public void buttonClick(Button.ClickEvent event) {
	            	String alias = dlg.getAlias();
	            	File certFile = dlg.getFileUploadReceiver().getFile();
	            	// The bean is looked up on each click. If it is null the click does nothing
	            	// and the dialog stays open for another try.
	            	KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
	            	if (ksMgr != null) {
	            	    try {
	            	    	ksMgr.importCertificate(storeName, alias, certFile, user);
	            	    	// The upload is deleted only after a successful import. If the import
	            	    	// throws, the file is left in place and the user can retry with the
	            	    	// same upload.
	            	    	deleteTmpFile(certFile);	// Clean up
	            	    	ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.imported.certificate.into.keystore.0", storeName));
	            	    	dlg.closeWindow();
	            	    	
	            	    	// Fired after the dialog closes so listeners can add the new alias
	            	    	// under the keystore's tree node.
	            	    	ImportCertEvent evt = new ImportCertEvent();
	            	    	evt.setCertAlias(alias);
	            	    	evt.setParentNode(treeItem);
	            	    	ExamineApp.get().getEventRouter().fire(evt);
	            	    } catch (Exception e) {
	            	    	logger.error(I18nHelper.str("error.importing.certificate"), e);
	            	    	ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("error.occurred2"));
	            	    	errDlg.setMessage(e.getMessage());
	            	    	// Stack trace details are attached only when the exception wraps a
	            	    	// cause. Otherwise only the message is shown.
	            	    	if (e.getCause() != null) {
	            	    		errDlg.setStackTraceDetails(e.getCause());
	            	    	}
	            	    	ExamineApp.get().getMainWindow().addWindow(errDlg);
	            	    }
	            	}
	            }
	        });
			ExamineApp.get().getMainWindow().addWindow(dlg);
		}
	}
	
	/**
	 * A null or already missing file is ignored. A failed delete is logged as a warning and never
	 * thrown, so the import still counts as a success.
	 */
	private void deleteTmpFile(File uploadedFile) {
		if (uploadedFile != null && uploadedFile.exists()) {
			boolean isDeleted = uploadedFile.delete();
			String path = uploadedFile.getAbsolutePath();
			if (!isDeleted) {
				logger.warn(I18nHelper.str("could.not.delete.uploaded.cert.file.0", path));
			} else {
				logger.debug(I18nHelper.str("deleted.tmp.cert.file.0", path));
			}
		}
	}
	
	/**
	 * Resolved from the application each time the action runs. Because it is protected, a subclass
	 * can supply another user.
	 */
	protected String getUser() {
		return ExamineApp.get().getCurrentUser();
	}
}
