/*
 * Shows a closable window whose Upload writes the file through AttachmentReceiver, while the
 * window handles the result. On success it builds an Attachment from the stored file, fires an
 * AttachmentUploadedEvent on the event router, then removes itself from the main window. On
 * failure it removes itself and shows an error.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.events.AttachmentUploadedEvent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentUploadWindow extends Window implements Upload.SucceededListener, Upload.FailedListener {

    private AttachmentReceiver receiver;

    private static final String title = I18nHelper.str("upload.a.file.to.add.as.an.attachment");

    public static final String STYLE_TITLE_LABEL = "attachment-upload-title";

    /** Main layout. */
    private VerticalLayout vlMain;

    private static final Logger log = LoggerFactory.getLogger(AttachmentUploadWindow.class);

    public AttachmentUploadWindow() {
        super(I18nHelper.str("upload.attachment"));

        setWidth("450px");
        setHeight("100px");
        
        setClosable(true);

        vlMain = new VerticalLayout();
        vlMain.setMargin(true);
        vlMain.setSpacing(true);

        initWindow();

        setContent(vlMain);
    }

    /**
     * The receiver is kept in a field because uploadSucceeded later reads the stored file from it.
     */
    private void initWindow() {
        // Create the Title.
        Label lblTitle = new Label(title);
        lblTitle.setStyleName(STYLE_TITLE_LABEL);
        lblTitle.setWidth("100%");
        vlMain.addComponent(lblTitle);

        // Create the Upload component.
        receiver = new AttachmentReceiver();
        final Upload upload = new Upload("", receiver);
        upload.setWidth("100%");

        // Listen for events regarding the success of upload.
        upload.addListener((Upload.FailedListener) this);
        upload.addListener((Upload.SucceededListener) this);

        vlMain.addComponent(upload);
    }

    /**
     * Removes this window from the application's main window, so it assumes the window was added
     * there.
     */
    private void closeWindow() {
        ExamineApp.get().getMainWindow().removeWindow(this);
    }

    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {
        String mimeType = event.getMIMEType();

        File attachmentFile = receiver.getAttachmentFile();

        // The path comes from the receiver, the content type from the upload event, and the size
        // from the file's length on disk. A missing file only logs an error, and the window stays
        // open.
        if (attachmentFile.exists()) {
            // Instantiate the attachment object.
            Attachment attachment = new Attachment();
            attachment.setFilePath(attachmentFile.getAbsolutePath());
            attachment.setContentType(mimeType);
            attachment.setSize(attachmentFile.length());

            // Announce that an attachment has been uploaded.
            AttachmentUploadedEvent evt = new AttachmentUploadedEvent();
            evt.setAttachment(attachment);

            log.debug(I18nHelper.str("firing.attachment.uploaded.event"));

            // Fire the event on the event bus. The window closes after it, so the component that
            // opened it is still subscribed.
            ExamineApp.get().getEventRouter().fire(evt);

            closeWindow();
        }
        else {
            log.error(I18nHelper.str("attachment.file.0.does.not.exist", attachmentFile.getPath()));
        }
    }

    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        String fn = event.getFilename();
        Exception ex = event.getReason();
        // When the failure carries no exception, the message falls back to a localized
        // unknown-reason text.
        String reason = ex != null ? ex.getMessage() : I18nHelper.str("unknown.reason.check.log.file");

        // The window is removed before the failure is logged and the error is shown.
        closeWindow();

        // Show an error message.
        log.error(I18nHelper.str("upload.failed"), ex);
        ExamineApp.get().showError(I18nHelper.str("attachment.upload"),
                I18nHelper.str("failed.to.upload.file.0.due.to.1", fn, reason));
    }

}
