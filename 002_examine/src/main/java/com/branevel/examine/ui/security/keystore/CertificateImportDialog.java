/*
 * Modal dialog for uploading an X.509 certificate file and naming the alias under which it is
 * imported into a keystore. The upload widget uses a lazily created FileUploadHandler as its
 * receiver and as its success and failure listener. The dialog subscribes itself to the event
 * router, and on a FileUploadedEvent it shows the file name and moves focus to the alias field. OK
 * gets no listener here: callers attach one through getBtnOk, then read getAlias and the receiver.
 * Cancel and Escape close the dialog.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.ui.utils.FileReceiver;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.branevel.examine.ui.utils.FileUploadedEvent;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class CertificateImportDialog extends BaseDialog implements Action.Handler
{
    private Label lblTitle;
    private Upload upload;
    private FileReceiver receiver;
    private static final String DEFAULT_WIDTH           = "450px";
    private static final String DEFAULT_HEIGHT          = "250px";
    public static final String DEFAULT_CAPTION          = str("upload.x.509.certificate");
    public static final String TITLE                    = str("import.an.x.509.certificate.into.keystore");

    private ShortcutAction escAction;
    /**
     * Text field read by getAlias; it holds the certificate alias.
     */
    private TextField tfPwd;
    private Button btnOk;
    private Button btnCancel;
    /**
     * Status text that handleFileUploaded sets to the uploaded file's name.
     */
    public Label lblUploadStatus;

    public CertificateImportDialog()
    {
        super(DEFAULT_CAPTION);

        setWidth(DEFAULT_WIDTH);
        setHeight(DEFAULT_HEIGHT);

        ((AbstractOrderedLayout)getContent()).setSpacing(true);

        lblTitle = new Label(TITLE);
        addComponent(lblTitle);
        addComponent(getUploadComponent());
        addComponent(getAliasComponent());
        addComponent(getButtons());
        getWindow().addActionHandler(this);

        // Subscribing after all components exist means handleFileUploaded never finds the status
        // label or the alias field null.
        ExamineApp.get().getEventRouter().addSubscriber(this);

        center();

        setModal(true);
    }

    @EventSubscriber(FileUploadedEvent.class)
    public void handleFileUploaded(FileUploadedEvent evt)
    {
        // A null event is ignored.
        if (evt != null)
        {
            lblUploadStatus.setValue(str("uploaded.file.0",evt.getFileName()));
            // Moving focus lets the user type the alias straight after the upload.
            tfPwd.focus();
        }
    }

    private Component getButtons()
    {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        btnOk = new Button(str("ok"));
        btnOk.setWidth("75px");
        btnOk.addStyleName("primary");
        btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        hlBtns.addComponent(btnOk);

        btnCancel = new Button(str("cancel"));
        btnCancel.setStyleName("link");
        btnCancel.addListener(new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                closeWindow();
            }
        });
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnCancel,Alignment.BOTTOM_CENTER);

        return hlBtns;
    }

    private Component getAliasComponent()
    {
        HorizontalLayout hlPwd = new HorizontalLayout();
        hlPwd.setSpacing(true);
        hlPwd.addComponent(new Label(str("certificate.alias")));
        tfPwd = new TextField();
        tfPwd.setWidth("150px");
        hlPwd.addComponent(tfPwd);
        
        return hlPwd;
    }

    private Component getUploadComponent()
    {
        HorizontalLayout hlUpload = new HorizontalLayout();
        hlUpload.setSpacing(true);
        hlUpload.addComponent(getUpload());
        lblUploadStatus = new Label();
        hlUpload.addComponent(lblUploadStatus);
        // The status label takes the row's remaining width, so long file names do not squeeze the
        // upload button.
        hlUpload.setExpandRatio(lblUploadStatus, 1.0f);
        return hlUpload;
    }

    public Label getTitleLabel()
    {
        return lblTitle;
    }

    /**
     * Created once, so the widget and its listeners are registered a single time.
     */
    public Upload getUpload()
    {
        if (upload == null)
        {
            // This local variable shadows the field, but getFileUploadReceiver stores the same
            // object in the field, so both refer to one receiver.
            FileReceiver receiver = getFileUploadReceiver();
            upload = new Upload(null, receiver);
            // These casts succeed only if the receiver also implements the succeeded and failed
            // listener interfaces.
            upload.addListener((Upload.SucceededListener)receiver);
            upload.addListener((Upload.FailedListener)receiver);
            // Immediate mode starts the upload as soon as a file is chosen, with no separate
            // submit step.
            upload.setImmediate(true);
            upload.setButtonCaption(str("browse"));
        }
        return upload;
    }

    /**
     * Creates the FileUploadHandler on first use; callers can get the uploaded data from the same
     * instance after OK.
     */
    public FileReceiver getFileUploadReceiver()
    {
        if (receiver == null)
        {
            receiver = new FileUploadHandler();
        }
        return receiver;
    }


    public Action[] getActions(Object target, Object sender)
    {
        // A new action is created on each call; handleAction matches only this latest instance.
        escAction = new ShortcutAction(str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
        return new Action[] {escAction};
    }

    public void handleAction(Action action, Object sender, Object target)
    {
        if (action == escAction)
            closeWindow();
    }

    public void closeWindow()
    {
        close();
    }

    public String getAlias()
    {
        // Returns the alias text field's value cast to String.
        return (String)tfPwd.getValue();
    }

    public Button getBtnOk()
    {
        return btnOk;
    }

    public Button getBtnCancel()
    {
        return btnCancel;
    }
}
