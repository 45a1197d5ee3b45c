/*
 * Builds a modal, centered window that asks for a policy file. The window holds a title, an Upload
 * widget with a status label beside it, OK and Cancel buttons, and a general status label.
 * Instances come from get, which sets the caption and then runs init once. The Upload streams into
 * a lazily created FileUploadHandler that also gets the success and failure callbacks. The dialog
 * itself subscribes to the event router and shows the uploaded file name when a FileUploadedEvent
 * arrives. Escape closes the window, while the buttons get no click listeners here.
 */
package com.branevel.examine.ui.policy;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.FileReceiver;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.branevel.examine.ui.utils.FileUploadedEvent;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

/**
 * Dialog window for uploading a policy file.
 *
 */
public class PolicyUploadDialog extends Window implements Action.Handler {

    /** Title label. */
    private Label lblTitle;
    
    /** Upload widget. */
    private Upload upload;    
    
    /** Receiver for the upload widget. */
    private FileReceiver receiver;
    
    /** Default width. */
    private static final String DEFAULT_WIDTH  = "400px";
    
    /** Default height. */
    private static final String DEFAULT_HEIGHT = "185px";
    
    public static final String TITLE = I18nHelper.str("please.select.a.ws.policy.file.from.your.system.to.upload.it");
    
    /**
     * Escape keyboard action. Closes window.
     */
    private ShortcutAction escAction;
    
    /** Ok button. */
    private Button btnOk;
    
    /** Cancel button. */
    private Button btnCancel;

    protected PolicyUploadDialog() {
        super();
    }
    
    /**
     * The constructor builds nothing, so get is the path that adds content. Each call yields an
     * independent dialog with its own receiver and event-router subscription.
     */
    public static PolicyUploadDialog get(String caption) {
        PolicyUploadDialog dlg = new PolicyUploadDialog();
        dlg.setCaption(caption);
        dlg.init();
        
        return dlg;
    }
    
    /**
     * The content is cast to an ordered layout to turn on spacing, which throws ClassCastException
     * if the window no longer holds such a layout. getUploadComponent runs before the event-router
     * subscription, so the label that handleFileUploaded writes to exists before events can
     * arrive.
     */
    private void init() {
        setWidth(DEFAULT_WIDTH);
        setHeight(DEFAULT_HEIGHT);
        
        ((AbstractOrderedLayout) (Object) getContent()).setSpacing(true);
        
        lblTitle = new Label(TITLE);
        addComponent(lblTitle);
                        
        addComponent(getUploadComponent());
        addComponent(getButtons());
        addComponent(getStatusLabel());
        
        // Add the keyboard action handler.
        getWindow().addActionHandler(this);
        
        // Subscribe to event bus.
        ExamineApp.get().getEventRouter().addSubscriber(this);
        
        center();
        setModal(true);
    }
    
    /** Label for displaying status messages. */
    private Label lblStatus;
    
    /**
     * Created on the first call and reused afterwards; init calls it, so it is not null once get
     * returns.
     */
    public Label getStatusLabel() {
        if (lblStatus == null) {
            lblStatus = new Label();
            lblStatus.setWidth("100%");
        }
        
        return lblStatus;
    }
    
    /** Upload status label. */
    private Label lblUploadStatus;
    
    /**
     * Updates the information about the status of the file upload. 
     * @param evt
     */
    @EventSubscriber(FileUploadedEvent.class)
    public void handleFileUploaded(FileUploadedEvent evt) {
        if (evt != null) {
            // Set the status message based on the name of the uploaded file.
            lblUploadStatus.setValue(I18nHelper.str("uploaded.file.03", evt.getFileName()));
        }
    }
            
    /**
     * Each call builds a new row and overwrites btnOk and btnCancel, so the getters return the
     * buttons from the latest call.
     */
    private Component getButtons() {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        
        // Enter clicks OK through its click shortcut; no click listener is attached in this class.
        btnOk = new Button(I18nHelper.str("ok"));
        btnOk.setWidth("75px");
        btnOk.addStyleName("primary");                
        // Add an enter keyboard shortcut.
        btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        
        hlBtns.addComponent(btnOk);
        
        btnCancel = new Button(I18nHelper.str("cancel"));
        btnCancel.setStyleName("link");
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);
        
        return hlBtns;
    }
    
    private Component getUploadComponent() {
        HorizontalLayout hlUpload = new HorizontalLayout();
        hlUpload.setSpacing(true);
        
        hlUpload.addComponent(getUpload());
                
        lblUploadStatus = new Label();
        hlUpload.addComponent(lblUploadStatus);
        hlUpload.setExpandRatio(lblUploadStatus, 1.0f);
        
        return hlUpload;
    }
    
    public Label getTitleLabel() {
        return lblTitle;
    }

    /**
     * Retrieves the upload widget. If the widget is not initialized
     * initializes it.
     * @return upload widget
     */
    public Upload getUpload() {
        // Built once. The same receiver object is the stream receiver and both listeners, so
        // FileUploadHandler must implement both listener interfaces or these casts throw
        // ClassCastException.
        if (upload == null) {
            FileReceiver receiver = getFileUploadReceiver();
            upload = new Upload(null, receiver);
            upload.addListener((Upload.SucceededListener) receiver);
            upload.addListener((Upload.FailedListener) receiver);
            // In immediate mode the upload starts as soon as a file is chosen, without a separate
            // submit button.
            upload.setImmediate(true);
            upload.setButtonCaption(I18nHelper.str("browse"));
        }
            
        return upload;
    }    
    
    public FileReceiver getFileUploadReceiver() {
        // Lazily created and reused, so getUpload and outside callers share one handler.
        if (receiver == null) {
            receiver = new FileUploadHandler();
        }
        
        return receiver;
    }
    
    /**
     * A new Escape action is made on every call and only the newest is kept. handleAction compares
     * by identity, so only the action from the latest getActions call closes the window.
     */
    public Action[] getActions(Object target, Object sender) {
        escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);

        return new Action[] {escAction};
    }

    public void handleAction(Action action, Object sender, Object target) {
        if (action == escAction) {
            closeWindow();
        }
    }
    
    public void closeWindow() {
        close();
    }
    
    public Button getBtnOk() {
        return btnOk;
    }
    
    public Button getBtnCancel() {
        return btnCancel;
    }
    
}
