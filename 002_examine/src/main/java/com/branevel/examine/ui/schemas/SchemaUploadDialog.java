/*
 * Modal window that lets the user pick a local file, uploads it through a lazily created
 * FileUploadHandler and, on OK, hands the received file to SchemaUploadController. OK stays
 * disabled until an upload succeeds. Successful processing closes the window, while a failure
 * deletes the temporary file, disables OK again and shows an ErrorDialog with the exception
 * message. Cancel deletes the temporary file and closes the window.
 */
package com.branevel.examine.ui.schemas;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for uploading Schema files (XSD) or ZIP archives containing an XSD. <br>
 * When uploaded files are received, a {@link SchemaUploadedEvent} should be fired.
 * 
 */
@SuppressWarnings("serial")
public class SchemaUploadDialog extends BaseDialog implements Upload.SucceededListener {

    /**
     * Set in a static block from the translated caption before the constructor passes it to
     * BaseDialog.
     */
    public static final String caption;

    static {
        caption = I18nHelper.str("xml.schema.upload");
    }

    private TextField tfFile;

    /**
     * Created on first use by getUploadReceiver; the same instance receives the upload and later
     * supplies the file name and file to handleOk.
     */
    private FileUploadHandler uploadReceiver;

    public static final Logger log = LoggerFactory.getLogger(SchemaUploadDialog.class);

    private OkCancelButtons okCancelButtons;

    public SchemaUploadDialog() {
        super(caption);
        initUI();
        center();
        setModal(true);
        focus();
    }

    private void initUI() {
        setWidth("400px");
        setHeight("300px");

        VerticalLayout vlMain = new VerticalLayout();
        vlMain.setWidth("100%");
        vlMain.setSpacing(true);
        vlMain.setMargin(true);

        Label lblDesc = new Label(I18nHelper.str("please.select.an.xml.schema.from.your.system.to.upload.it"));
        vlMain.addComponent(lblDesc);

        vlMain.addComponent(getUploadComponent());

        okCancelButtons = new OkCancelButtons() {

            @Override
            protected void ok() {
                SchemaUploadDialog.this.handleOk();
            }

            @Override
            protected void cancel() {
                SchemaUploadDialog.this.handleCancel();
            }
        };
        vlMain.addComponent(okCancelButtons);
        // Disabled until uploadSucceeded runs, so OK cannot be pressed before a file has been
        // received.
        okCancelButtons.getBtnOk().setEnabled(false);

        setContent(vlMain);
    }

    private Component getUploadComponent() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("100%");

        tfFile = new TextField();
        tfFile.setWidth("100%");
        // Read-only display of the uploaded name; the user never types into it.
        tfFile.setEnabled(false);

        Upload uploadComponent = new Upload("", getUploadReceiver());
        uploadComponent.setButtonCaption(I18nHelper.str("browse"));
        // Immediate mode starts the upload as soon as a file is chosen, with no separate submit
        // step.
        uploadComponent.setImmediate(true);
        uploadComponent.addListener(this);
        // The handler also listens for failures, so a failed upload is reported to it rather than
        // to this dialog, and OK stays disabled.
        uploadComponent.addListener((Upload.FailedListener) getUploadReceiver());

        hl.addComponent(tfFile);
        hl.addComponent(uploadComponent);
        hl.setExpandRatio(tfFile, 1);
        hl.setComponentAlignment(tfFile, Alignment.BOTTOM_CENTER);
        return hl;
    }

    public FileUploadHandler getUploadReceiver() {
        if (uploadReceiver == null) {
            uploadReceiver = new FileUploadHandler();
        }
        return uploadReceiver;
    }

    private void handleOk() {
        try {
            FileUploadHandler receiver = getUploadReceiver();
            String fileName = receiver.getFileName();
            // baseDir is null, so SchemaFileUtil creates a new directory for the copy; for an
            // archive this call returns once the selection dialog is open, and this window closes
            // right after.
            new SchemaUploadController().processUploadedSchema(fileName, receiver.getFile(), null);
            close();
        } catch (Exception e) {
            String errMsg = I18nHelper.str("error.occurred.when.processing.uploaded.file");
            log.error(errMsg, e);
            // After a failure the temporary upload is deleted and OK is disabled, so the user has
            // to upload again before retrying.
            removeUploadedFile();
            okCancelButtons.getBtnOk().setEnabled(false);
            ErrorDialog dlg = new ErrorDialog(I18nHelper.str("schema.error"));
            dlg.setMessage(errMsg);
            dlg.setDetails(e.getMessage());
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }

    private void handleCancel() {
        // The temporary file is removed before closing so a cancelled upload does not keep it.
        removeUploadedFile();
        close();
    }

    private void removeUploadedFile() {
        getUploadReceiver().deleteTempFile();
    }

    /**
     * Manages the Upload UI.
     */
    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {
        // Shows the received file name through a translated message and enables OK.
        tfFile.setValue(I18nHelper.str("uploaded.file.04", event.getFilename()));
        okCancelButtons.getBtnOk().setEnabled(true);
    }
}
