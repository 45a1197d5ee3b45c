/*
 * Builds the detail panel for one keystore entry: a title, a row of action links, a grid with the
 * entry's alias, type and creation date, and a toggle that shows or hides the certificate details.
 * The links do no work themselves; each one wraps a new action object in an ExecuteActionEvent and
 * fires it through the application's event router, so whatever listens for that event carries the
 * action out. All content is built once, in the constructor. A null entry leaves an empty panel
 * with only spacing and margin set.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.CertInfo;
import com.branevel.examine.domain.security.keystore.EntryInfo;
import com.branevel.examine.ui.security.keystore.actions.DeleteKeyStoreEntryAction;
import com.branevel.examine.ui.security.keystore.actions.ExportCertAction;
import com.branevel.examine.ui.security.keystore.actions.ExportKeyPairAction;
import com.branevel.examine.ui.security.keystore.events.ExecuteActionEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyEntryDetailView extends VerticalLayout {
	
	public static final String TITLE_STYLE_NAME = "keyentry-details-title-label";
	public static final String LINKS_STYLE_NAME	= "keyentry-details-links";	
	public static final String ICON_WIDGET_CLOSED = "/icons/widget_closed.gif";
	public static final String ICON_WIDGET_OPEN = "/icons/widget_open.gif";
	public static final String ICON_DELETE = "/icons/delete.gif";
	public static final String ICON_KEY_EXPORT = "/icons/key-export.png";
	public static final String ICON_CERT_EXPORT = "/icons/export.gif";	
	
	private static final Logger logger = LoggerFactory.getLogger(KeyEntryDetailView.class);
	
	/**
	 * Components appear in the order they are added: title, links, details grid, certificate
	 * toggle row, then the hidden certificate panel.
	 */
	public KeyEntryDetailView(EntryInfo keyEntryInfo){
		this.setSpacing(true);
		this.setMargin(true);
		// Without this guard every builder below would dereference the entry, so a null entry must
		// produce an empty view rather than an exception.
		if (keyEntryInfo != null){
			Label lblEntryDetails = new Label(I18nHelper.str("key.entry.details"));
			lblEntryDetails.setStyleName(TITLE_STYLE_NAME);
			this.addComponent(lblEntryDetails);				
			// Links
			buildLinks(keyEntryInfo);		
			// details
			buildDetails(keyEntryInfo);	
			// View cert
			buildViewCert(keyEntryInfo.getCertInfo());
						
		}
	}
	
	/**
	 * The open or closed state is kept only in the visibility of certDetails. Each click reads it,
	 * flips it and picks the icon that matches the new state: a hidden panel becomes visible and
	 * the button gets the open icon, and a second click reverses both.
	 */
	private void buildViewCert(CertInfo certInfo){
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		final Resource icoClosed = ResourceUtils.getIcon(ICON_WIDGET_CLOSED);
		final Resource icoOpen = ResourceUtils.getIcon(ICON_WIDGET_OPEN);
		final Component certDetails = new CertInfoComponent(certInfo);
		// The panel starts hidden so that it matches the closed icon the button is created with.
		certDetails.setVisible(false);
		LinkButton btnViewCert = new LinkButton(I18nHelper.str("certificate.details"), icoClosed, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				Button button = event.getButton();
				boolean isCertOpen = certDetails.isVisible();
				certDetails.setVisible(!isCertOpen);				
				if (isCertOpen){					
					button.setIcon(icoClosed);
				} else {
					button.setIcon(icoOpen);
				}
				
			}});
		hl.addComponent(btnViewCert);		
		this.addComponent(hl);
		// The panel is added directly after the button row, so showing it expands the view just
		// below the toggle.
		this.addComponent(certDetails);
	}
	
	/**
	 * Label and value cells are added in pairs and fill the grid left to right, one row per pair.
	 * The date is shown with Date.toString(), so it follows the JVM default format and time zone.
	 */
	private void buildDetails(EntryInfo entryInfo){
		String name = entryInfo.getAlias();
		String type = entryInfo.getType().toString();
		Date createdDate = entryInfo.getCreatedDate();
		// GRID
		GridLayout grid = new GridLayout(2, 2);
		grid.setSpacing(true);
		grid.addComponent(new Label("Name"));
		grid.addComponent(new Label(name));
		grid.addComponent(new Label(I18nHelper.str("entry.type")));
		grid.addComponent(new Label(type));
		grid.addComponent(new Label(I18nHelper.str("created.date")));
		grid.addComponent(new Label(createdDate.toString()));		
		this.addComponent(grid);		
	}
	
	/**
	 * Each listener builds a fresh action object on every click, so no action instance is shared
	 * between clicks.
	 */
	private void buildLinks(EntryInfo entryInfo){
		HorizontalLayout hlLinks = new HorizontalLayout();
		hlLinks.setStyleName(LINKS_STYLE_NAME);
		hlLinks.setSpacing(true);
		// Delete
		LinkButton btnDelete = new LinkButton(I18nHelper.str("delete"), ICON_DELETE, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new DeleteKeyStoreEntryAction());				
			}});
		// Export key pair
		LinkButton btnChangePwd = new LinkButton(I18nHelper.str("export.key.pair"), ICON_KEY_EXPORT, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new ExportKeyPairAction());				
			}
		});
		// Export cert
		LinkButton btnExportCert = new LinkButton(I18nHelper.str("export.certificate"), ICON_CERT_EXPORT, new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				executeAction(new ExportCertAction());				
			}
		});
		
		hlLinks.addComponent(btnDelete);
		// The export-key-pair button is added between delete and export certificate, which fixes
		// the order the links appear in.
		hlLinks.addComponent(btnChangePwd);
		hlLinks.addComponent(btnExportCert);
		
		this.addComponent(hlLinks);
	}

	/**
	 * The action travels only as the event's payload and is created with no reference to this view
	 * or entry. ExamineApp.get() supplies the current application instance whose router delivers
	 * the event.
	 */
	public void executeAction(ActionExecutor exec){
		ExecuteActionEvent evt = new ExecuteActionEvent();
		evt.setAction(exec);
		ExamineApp.get().getEventRouter().fire(evt);			
	}
	
}
