package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreType;
import com.branevel.examine.ui.security.keystore.KeyPairExportDialog;
import com.branevel.examine.ui.utils.FileDownloadResource;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;
import com.vaadin.terminal.Resource;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Button;
import com.vaadin.ui.TextField;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree action that exports a key pair as PEM or PKCS12. Depending on the store type, one or two
 * password dialogs may open first, and the download starts from the last one's OK handler.
 */
@SuppressWarnings("serial")
public class ExportKeyPairAction extends Action implements ActionExecutor {

	public static final String CAPTION = I18nHelper.str("export.key.pair");

	public static final String ICON_EXPORT_KEY_PAIR = "/icons/key-export.png";

	private static final Logger logger = LoggerFactory
			.getLogger(ExportKeyPairAction.class);

	public static final String ERR_EXPORTING_CERT = I18nHelper.str("err.exporting.cert");
	
	/**
	 * Last manager failure, set by the doExport methods, so exportFileToUser can attach it as the
	 * cause.
	 */
	private Exception exception;

	public ExportKeyPairAction() {
		super(CAPTION, ResourceUtils.getIcon(ICON_EXPORT_KEY_PAIR));
	}

	public void executeAction(final TreeItem treeItem) {
		if (treeItem != null) {
			final String entryName = treeItem.getName();
			TreeItem parent = treeItem.getParent();
			final String storeName = parent.getName();
			final KeyStoreType type;
			// The parent item's data gives the keystore type. If it is not a KeyStoreInfo, the
			// type stays null, which both export paths treat as non-PKCS12.
			Object obj = parent.getData();

			if (obj != null && obj instanceof KeyStoreInfo) {
				KeyStoreInfo ksInfo = (KeyStoreInfo) obj;
				type = ksInfo.getKeystoreType();
				logger
						.debug(I18nHelper
								.str("exporting.keypair.for.alias.0.from.keystore.1.type.2",
										entryName, storeName, type));
			} else {
				type = null;
			}

			final KeyPairExportDialog dlg = new KeyPairExportDialog();

			dlg.getBtnDownload().addListener(new Button.ClickListener() {

				public void buttonClick(Button.ClickEvent event) {
					
					try {
						
						// Any format other than TYPE_PKCS12 is exported as PEM.
						if (dlg.getExportFormat().equals(						
								KeyPairExportDialog.TYPE_PKCS12)) {
							exportPKCS12(entryName,storeName, type);
						} else {
							exportPEM(entryName,storeName, type);
						}

					} catch (Exception e) {
						// Only exceptions thrown before the export call returns land here. Exports
						// run from a later password dialog's OK handler are not reported here.
						showExportError(e);

					}
					// Closes only the format dialog. Password dialogs opened by the export calls
					// stay up.
					dlg.closeWindow();

				}
			});

			ExamineApp.get().getMainWindow().addWindow(dlg);

		}
	}

	private void exportFileToUser(File exportFile) {
		if (exportFile != null && exportFile.exists()) {
			Resource resource = new FileDownloadResource(exportFile,
					ExamineApp.get());
			ExamineApp.get().getMainWindow().open(resource);
		}else{
			// A null or missing file becomes an exception with the stored manager failure as
			// cause, so the error dialog can show its stack trace.
			Exception cause = exception;
			exception = null;
			throw new RuntimeException(ERR_EXPORTING_CERT,cause);
		}

	}

	// ----- methods for exporting PEM format ----------------------------------

	public final String DLG_CAPTION = I18nHelper.str("private.key.password");

	/**
	 * Get the private key password and do the export. Downloads it to the
	 * user's machine.
	 */
	private void exportPEM(final String entryName,final String storeName, final KeyStoreType type) {
		// Non-PKCS12 stores first ask for the alias password. PKCS12 stores skip the dialog and
		// pass the fixed literal as alias password.
		if (type != KeyStoreType.PKCS12) {
			// open dialog to get private key password
			final PrivateKeyPasswordDialog dlg = new PrivateKeyPasswordDialog(
					DLG_CAPTION);

			dlg.getOkButton().addListener(new Button.ClickListener() {

				public void buttonClick(Button.ClickEvent event) {
					// get the private password

					String aliasPwd = null;

					// password was not same as store passwd
					if (!dlg.isUseStorePwd()) {
						aliasPwd = dlg.getPrivatePassword();
					}

					// now do the export
					try {
						doExportPEM(entryName, aliasPwd,storeName);
					} catch (Exception e) {
						showExportError(e);
					}

					// close
					dlg.closeDialog();

				}

			});

			ExamineApp.get().getMainWindow().addWindow(dlg);
		} else {
			doExportPEM(entryName, "password",storeName);
		}

	}

	/**
	 * Gets the KeyStoreManager and does the export
	 */
	private void doExportPEM(String entryName, String aliasPwd, String storeName) {
		File exportFile = null;

		KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
		if (ksMgr != null) {
			try {
				// Manager failures are stored, not thrown, so they surface through the null file
				// in exportFileToUser.
				exportFile = ksMgr.exportKeyPairAsPEM(entryName, aliasPwd,getUser(), storeName);
			} catch (Exception e) {
				setException(e);
			}

		}
		exportFileToUser(exportFile);
	}

	// ----- methods for exporting PKCS12 format --------------------------------

	/**
	 * Get a new keystore password and do the export
	 */
	private void exportPKCS12(final String entryName,final String storeName, final KeyStoreType ksType) {

		// Same split as for PEM. Non-PKCS12 stores ask for the alias password first, then a second
		// dialog asks for the new PKCS12 store password.
		if (ksType != KeyStoreType.PKCS12) {
			// open dialog to get private key password
			final PrivateKeyPasswordDialog pwdDlg = new PrivateKeyPasswordDialog(
					DLG_CAPTION);

			pwdDlg.getOkButton().addListener(new Button.ClickListener() {

				public void buttonClick(Button.ClickEvent event) {
					// get the password

					String aliasPwd = null;

					// password was not same as store passwd
					if (!pwdDlg.isUseStorePwd()) {
						// aliasPwd stays null when the store-password option is chosen.
						aliasPwd = pwdDlg.getPrivatePassword();
					}

					// now show dialog to get new password
					showNewStorePasswordDialog(entryName, aliasPwd,storeName);

					// close
					pwdDlg.closeDialog();
				}

			});
			ExamineApp.get().getMainWindow().addWindow(pwdDlg);

		} else {
			// PKCS12 source stores get a fixed dummy alias password
			showNewStorePasswordDialog(entryName, "password",storeName);
		}
	}

	/**
	 * Show dialog to get new keystore password for pkcs12 format
	 */
	private void showNewStorePasswordDialog(final String entryName,
			final String aliasPwd, final String storeName) {
		final InputDialog pwdDlg = new InputDialog(I18nHelper.str("new.pkcs.12.keystore.password"));

		pwdDlg.getOkButton().addListener(new Button.ClickListener() {

			public void buttonClick(Button.ClickEvent event) {
				TextField tfPwd = pwdDlg.getTextField();

				String pwd = (String) tfPwd.getValue();

				// make sure a password was actually entered
				if (StringUtils.isNotEmpty(pwd)) {
					tfPwd.setComponentError(null);

					// The export runs inside this click handler, so its exceptions are reported
					// here, not in the format dialog's handler.
					try {
						doExportPKCS12(entryName, aliasPwd, pwd,storeName);
					} catch (Exception e) {
						showExportError(e);
					}
					pwdDlg.closeDialog();
				} else {
					tfPwd
							.setComponentError(new UserError(I18nHelper.str("please.specify.the.keystore.password")));
					tfPwd.focus();
				}
			}

		});

		ExamineApp.get().getMainWindow().addWindow(pwdDlg);
	}

	/**
	 * Get the KeyStoreManager and do the export
	 */
	private void doExportPKCS12(final String entryName,
			final String aliasPwd, final String newStorePwd, final String storeName) {
		File exportFile = null;
		logger.debug(I18nHelper.str("got.new.pkcs12.keystore.password"));

		logger.debug(I18nHelper.str("exporting.private.key.alias.0.in.pem.format",entryName));

		KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
		if (ksMgr != null) {
			try {
				// Failure is stored like in doExportPEM and reported by exportFileToUser.
				exportFile = ksMgr.exportKeyPairAsPKCS12(entryName, aliasPwd,
						newStorePwd,getUser(),storeName);
			} catch (Exception e) {
				setException(e);
				
			}

		}

		exportFileToUser(exportFile);

	}
	
	private void setException(Exception e){
		exception=e;
	}
	
	protected String getUser(){
		return ExamineApp.get().getCurrentUser();
	}

	/** Logs a failed export and shows it in an error dialog, with the cause's stack trace. */
	private void showExportError(Exception e) {
		logger.error(I18nHelper.str("error.exporting.keypair"), e);
		ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("error.occurred1"));
		errDlg.setMessage(e.getMessage());
		if (e.getCause() != null) {
			errDlg.setStackTraceDetails(e.getCause());
		}
		ExamineApp.get().getMainWindow().addWindow(errDlg);
	}
}
