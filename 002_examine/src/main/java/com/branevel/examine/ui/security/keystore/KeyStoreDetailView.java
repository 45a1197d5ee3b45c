/*
 * Builds the detail panel for a whole keystore: a title, a row of links (delete, rename, change
 * password, import certificate, download) and a grid with the store's name, entry count, type and
 * last-modified date. The first four links fire ExecuteActionEvent through the application's event
 * router, just as the entry view does. Download instead serves the keystore file directly: the
 * KeyStoreManager bean resolves the current user's file for this store, and the file is wrapped in
 * a FileResource. Everything is built once in the constructor, and a null KeyStoreInfo leaves an
 * empty panel.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.ui.security.keystore.actions.ChangeStorePasswordAction;
import com.branevel.examine.ui.security.keystore.actions.DeleteKeyStoreAction;
import com.branevel.examine.ui.security.keystore.actions.ImportCertAction;
import com.branevel.examine.ui.security.keystore.actions.RenameStoreAction;
import com.branevel.examine.ui.security.keystore.events.ExecuteActionEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.vaadin.terminal.FileResource;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreDetailView extends VerticalLayout {

	/**
	 * Both fields are assigned only while the view is built. After that they hold the link row and
	 * the grid that were added.
	 */
	private HorizontalLayout hlLinks;
	private GridLayout grid;
	
	public static final String TITLE_STYLE_NAME = "keystore-details-title-label";
	public static final String LINKS_STYLE_NAME	= "keystore-details-links";	
	public static final String ICON_DOWNLOAD = "/icons/disk.png";
	public static final String ICON_DELETE = "/icons/delete.gif";
	public static final String ICON_RENAME = "/icons/rename.gif";
	public static final String ICON_CHANGE_PWD = "/icons/lock_edit.png";
	public static final String ICON_IMPORT_CERT = "/icons/import.gif";	
	
	private static final Logger logger = LoggerFactory.getLogger(KeyStoreDetailView.class);
	
	public KeyStoreDetailView(KeyStoreInfo ksInfo){
		this.setSpacing(true);
		this.setMargin(true);
		if (ksInfo != null){
			Label lblKsDetails = new Label(I18nHelper.str("keystore.details"));
			lblKsDetails.setStyleName(TITLE_STYLE_NAME);
			this.addComponent(lblKsDetails);				
			// Links
			buildLinks(ksInfo);		
			// details
			buildDetails(ksInfo);		
		}
	}
	
	private void buildDetails(KeyStoreInfo ksInfo){
		String name = ksInfo.getKeystoreName();
		// The size is an int and is turned into label text by concatenating it with an empty
		// string.
		int size = ksInfo.getSize();
		String ksType = ksInfo.getKeystoreType().toString();
		Date lastModDate = ksInfo.getLastModifiedDate();
		// GRID
		grid = new GridLayout(2, 4);
		grid.setSpacing(true);
		grid.addComponent(new Label("Name"));
		grid.addComponent(new Label(name));
		grid.addComponent(new Label(I18nHelper.str("size")));
		grid.addComponent(new Label(size + ""));
		grid.addComponent(new Label(I18nHelper.str("store.type")));
		grid.addComponent(new Label(ksType));
		grid.addComponent(new Label(I18nHelper.str("last.modified.date")));
		grid.addComponent(new Label(lastModDate.toString()));
		
		this.addComponent(grid);		
	}
	
	/**
	 * The buttons fire actions on click, but the download link's target file is resolved now,
	 * while the view is being built.
	 */
	private void buildLinks(KeyStoreInfo ksInfo){
		hlLinks = new HorizontalLayout();
		hlLinks.setSpacing(true);
		hlLinks.setStyleName(LINKS_STYLE_NAME);
		// Delete
		LinkButton btnDelete = new LinkButton(I18nHelper.str("delete"), ICON_DELETE, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new DeleteKeyStoreAction());				
			}});
		// Rename
		LinkButton btnRename = new LinkButton(I18nHelper.str("rename"), ICON_RENAME, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new RenameStoreAction());				
			}
		});
		// Change password
		LinkButton btnChangePwd = new LinkButton(I18nHelper.str("change.password"), ICON_CHANGE_PWD, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new ChangeStorePasswordAction());				
			}
		});
		//Import certificate
		LinkButton btnImportCert = new LinkButton(I18nHelper.str("import.certificate"), ICON_IMPORT_CERT, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new ImportCertAction());				
			}
		});
		
		// Download
		Resource keyStoreRes = getKeyStoreAsResource(ksInfo);
		// Link takes no icon here, so the disk icon is added as a separate Embedded component just
		// before it.
		Link lnkDownload = new Link(I18nHelper.str("download"), keyStoreRes);
		
		hlLinks.addComponent(btnDelete);
		hlLinks.addComponent(btnRename);
		hlLinks.addComponent(btnChangePwd);
		hlLinks.addComponent(btnImportCert);
		
		// Passing a null caption shows only the icon image.
		hlLinks.addComponent(new Embedded(null, ResourceUtils.getIcon(ICON_DOWNLOAD)));
		hlLinks.addComponent(lnkDownload);
		hlLinks.setComponentAlignment(lnkDownload, Alignment.BOTTOM_CENTER);
		
		this.addComponent(hlLinks);
	}

	/**
	 * The action carries no reference to this keystore. It is handed over only as the event
	 * payload to whatever listens on the router.
	 */
	public void executeAction(ActionExecutor exec){
		ExecuteActionEvent evt = new ExecuteActionEvent();
		evt.setAction(exec);
		ExamineApp.get().getEventRouter().fire(evt);			
	}
	
	/**
	 * Gets the KeyStoreManager bean from the configuration, asks it for the file that belongs to
	 * the current user under this store's name, and wraps that file in a FileResource bound to the
	 * application so the framework can stream it when the link is followed.
	 */
	private Resource getKeyStoreAsResource(KeyStoreInfo ksInfo){
		KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
		File ksFile = ksMgr.getKeyStoreFile(ExamineApp.get().getCurrentUser(), ksInfo.getKeystoreName());
		return new FileResource(ksFile, ExamineApp.get());
	}
	
}
