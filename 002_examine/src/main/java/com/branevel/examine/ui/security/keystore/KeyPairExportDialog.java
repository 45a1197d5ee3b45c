/*
 * Modal dialog that asks which format, PEM or PKCS#12, a key pair should be exported in, with
 * Download and Cancel buttons. It only gathers the choice, since no click listener is attached to
 * the download button here. Callers wire it through getBtnDownload() and read the result with
 * getExportFormat(). Enter triggers Download through its click shortcut. Escape, handled by this
 * class as an Action.Handler, and Cancel both close the dialog.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;

import java.util.Collection;
import java.util.HashSet;

public class KeyPairExportDialog extends BaseDialog implements Action.Handler {

	private Label lblTitle;	
	private static final String DEFAULT_WIDTH 	= "450px";
	private static final String DEFAULT_HEIGHT 	= "250px";	
	
	/**
	 * These are static, so the translations are looked up once when the class is initialized, not
	 * for each dialog.
	 */
	public static final String DEFAULT_CAPTION	= I18nHelper.str("export.key.pair");
	public static final String TITLE			= I18nHelper.str("export.keys.pkcs12.pem.encoded.format");
	
	private ShortcutAction escAction;
	private Button btnDownload;
	private Button btnCancel;
	private OptionGroup optFormat;
	
	/**
	 * The option values are these translated strings themselves, so getExportFormat() returns
	 * display text that callers must compare against these constants.
	 */
	public static final String TYPE_PEM = I18nHelper.str("pem");
	public static final String TYPE_PKCS12 = I18nHelper.str("pkcs.12");	

	public KeyPairExportDialog(){
		super(DEFAULT_CAPTION);
		this.setWidth(DEFAULT_WIDTH);
		this.setHeight(DEFAULT_HEIGHT);
		
		((AbstractOrderedLayout) this.getContent()).setSpacing(true);
		
		lblTitle = new Label(TITLE);
		this.addComponent(lblTitle);
		

		this.addComponent(getCertTypeComponent());		
		
		this.addComponent(getButtons());
		
		// Registering this dialog as an action handler is what routes the Escape shortcut to
		// getActions and handleAction.
		this.getWindow().addActionHandler(this);		
		this.center();
		this.setModal(true);
	}
	
	private Component getButtons(){
		HorizontalLayout hlBtns = new HorizontalLayout();
		hlBtns.setSpacing(true);
		btnDownload = new Button(I18nHelper.str("download"));
		btnDownload.setWidth("75px");
		btnDownload.addStyleName("primary");
		btnDownload.setClickShortcut(ShortcutAction.KeyCode.ENTER);
		hlBtns.addComponent(btnDownload);		
		btnCancel = new Button(I18nHelper.str("cancel"));
		btnCancel.setStyleName("link");
		btnCancel.addListener(new Button.ClickListener(){
			public void buttonClick(Button.ClickEvent event) {
				closeWindow();				
			}			
		});
		hlBtns.addComponent(btnCancel);
		hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);
		return hlBtns;
	}
	
	private Component getCertTypeComponent(){
		HorizontalLayout hlFormat = new HorizontalLayout();
		hlFormat.setSpacing(true);
		// A HashSet is used, so the order of the two options in the group is not set by the order
		// of the add calls.
		Collection<String> types = new HashSet<String>();
		types.add(TYPE_PKCS12);
		types.add(TYPE_PEM);
		optFormat = new OptionGroup(I18nHelper.str("export.format"), types);
		optFormat.setImmediate(true);
		hlFormat.addComponent(optFormat);
		// PEM is preselected, so getExportFormat() has a value even if the user never touches the
		// options.
		optFormat.select(TYPE_PEM);
		return hlFormat;
	}
	
	public Label getTitleLabel(){
		return lblTitle;
	}
	
	/**
	 * A new escAction is created and stored on each call, and handleAction matches by identity
	 * against the most recently returned one.
	 */
	public Action[] getActions(Object target, Object sender) {
		escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
		return new Action[]{escAction};
	}
	
	public void handleAction(Action action, Object sender, Object target) {
		if (action == escAction){
			closeWindow();
		}			
	}
	
	public void closeWindow(){
		this.close();	
	}

	public Button getBtnDownload() {
		return btnDownload;
	}	
	
	public Button getBtnCancel() {
		return btnCancel;
	}
	
	public String getExportFormat(){
		// Every option is a String, so the cast holds. The result is TYPE_PEM or TYPE_PKCS12
		// whenever something is selected.
		return (String)optFormat.getValue();
	}

	public OptionGroup getOptFormat() {
		return optFormat;
	}
	
}
