/*
 * Modal dialog with a title label, an upload component and a Cancel button, closed by Cancel or
 * the Escape key. The receiver that gets the file comes from getFileUploadReceiver, which
 * subclasses can replace; it is called while the constructor runs, so an override runs before the
 * subclass's own field initializers. The no-argument constructor builds none of these parts and
 * leaves the component fields null.
 */
package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.FileReceiver;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Upload;

/**
 * Dialog to upload the file.
 * 
 */
public class FileUploadDialog extends BaseDialog implements Action.Handler {
	
	protected Button btnCancel;
	protected Label lblTitle;
	protected Upload upload;
	protected FileReceiver receiver;
	private static final String DEFAULT_WIDTH = "450px";
	private static final String DEFAULT_HEIGHT = "175px";
	public static final String TITLE = I18nHelper.str("select.upload.file");
	/* Handling ESC button to close the Dialog. */
	protected ShortcutAction escAction;
	
	public FileUploadDialog() {
	}
	
	public FileUploadDialog(String caption) {
		super(caption);

		setWidth(DEFAULT_WIDTH);
		setHeight(DEFAULT_HEIGHT);

		((AbstractOrderedLayout)getContent()).setSpacing(true);
		
		lblTitle = new Label(TITLE);
		// Adding to a window puts the component in its default content layout, the same one cast
		// above to turn on spacing.
		addComponent(lblTitle);
		
		addComponent(getUploadComponent());
		
		btnCancel = new Button(I18nHelper.str("cancel"));
		btnCancel.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				FileUploadDialog.this.closeWindow();
			}
		});
		addComponent(btnCancel);
		
		addActionHandler(this);
		
		focus();
		center();
		setModal(true);
	}

	private Component getUploadComponent() {
		
		upload = new Upload(null, getFileUploadReceiver());
		// Not immediate, so the user chooses a file and then starts the upload with the
		// component's own button.
		upload.setImmediate(false);
		upload.addStyleName("file-upload");
		return upload;
	}
	
	public Label getTitleLabel() {
		return lblTitle;
	}

	public Button getCancelButton() {
		return btnCancel;
	}
	
	public Upload getUpload() {
		return upload;
	}

	/**
	 * Creates the receiver for the uploaded file.
	 * Can be overridden to provide the desired filehandler. 
	 * 
	 * @return the receiver used by the upload component
	 */
	public FileReceiver getFileUploadReceiver() {
		
		receiver = new FileUploadHandler();
		return receiver;
	}
	
	/**
	 * Creates a new Escape action on each call and keeps it in escAction, which handleAction
	 * compares by identity.
	 */
	public Action[] getActions(Object target, Object sender) {
		escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
		return new Action[] { escAction };
	}

	public void handleAction(Action action, Object sender, Object target) {
		
		if (action == escAction) {
			closeWindow();
		}
	}

	public void closeWindow() {
		close();
	}
}
