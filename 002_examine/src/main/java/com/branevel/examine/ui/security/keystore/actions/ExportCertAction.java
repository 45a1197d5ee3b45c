/*
 * Exports the certificate of a keystore entry to the user as a file download. executeAction takes
 * the entry name from the tree item and the store name from its parent, then opens a
 * CertificateExportDialog. Its OK handler asks KeyStoreManager for a certificate file in binary or
 * text form, wraps it in a FileDownloadResource and opens it in the main window. Any failure is
 * logged and shown in an ErrorDialog, and the export dialog closes either way.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.keystore.CertificateExportDialog;
import com.branevel.examine.ui.utils.FileDownloadResource;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Button;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ExportCertAction extends Action implements ActionExecutor {

	public static final String CAPTION = I18nHelper.str("export.certificate");

	public static final String ICON_EXPORT_CERT = "/icons/export.gif";

	private static final Logger logger = LoggerFactory
			.getLogger(ExportCertAction.class);

	public ExportCertAction() {
		super(CAPTION, ResourceUtils.getIcon(ICON_EXPORT_CERT));
	}

	/**
	 * Get the info from the data item and open a CertificateExportDialog. Then
	 * do the export when the user clicks the ok button.
	 */
	public void executeAction(final TreeItem treeItem) {

		if (treeItem != null) {

			final String entryName = treeItem.getName();
			final String user = getUser();
			TreeItem parent = treeItem.getParent();
			// The entry's parent item must exist, because its name is the store name.
			final String storeName = parent.getName();

			final CertificateExportDialog dlg = new CertificateExportDialog();

			dlg.getBtnOk().addListener(new Button.ClickListener() {

				public void buttonClick(Button.ClickEvent event) {
					try {
						String format = dlg.getCertificateFormat();
						Resource resource = null;

						// PEM is base64 encoded ASCII format
						boolean isBinary = true;
						// Any format other than TYPE_PEM exports binary: choosing PEM sets
						// isBinary to false, and every other choice keeps it true.
						if (format.equals(CertificateExportDialog.TYPE_PEM)) {
							isBinary = false;
						}

						KeyStoreManager ksMgr = ConfigUtil.get().getBean(
								KeyStoreManager.class);
						if (ksMgr != null) {
							File certFile = ksMgr.exportCertificate(entryName,
									isBinary, user, storeName);
							// A null or missing file is turned into an exception so that it
							// reaches the error dialog below.
							if (certFile == null || !certFile.exists()) {
								throw new RuntimeException(
										"An error occurred while exporting certificate! Could not get certificate file!");
							}
							resource = new FileDownloadResource(certFile,
									ExamineApp.get());

						} else {
							throw new RuntimeException(
									"An error occurred while exporting certificate! Could not get keystore manager!");
						}

						ExamineApp.get().getMainWindow().open(resource);
					} catch (Exception e) {
						logger.error(I18nHelper.str("error.exporting.certificate"),e);
						ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("error.occurred"));
						errDlg.setMessage(e.getMessage());
						// The two exceptions thrown above have no cause, so for them only the
						// message is shown.
						if (e.getCause() != null) {
							errDlg.setStackTraceDetails(e.getCause());
						}
						ExamineApp.get().getMainWindow().addWindow(errDlg);
					}
					// Runs after success and after failure alike.
					dlg.closeWindow();
				}

			});

			ExamineApp.get().getMainWindow().addWindow(dlg);

		}

	}
	
	/**
	 * Supplies the user whose keystore the certificate is exported from.
	 */
	protected String getUser(){
		return ExamineApp.get().getCurrentUser();
	}

}
