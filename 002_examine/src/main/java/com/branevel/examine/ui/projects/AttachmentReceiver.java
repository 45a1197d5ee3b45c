package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.vaadin.ui.Upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentReceiver implements Upload.Receiver {

    private static final Logger log = LoggerFactory.getLogger(AttachmentReceiver.class);

    public static final String ATTACHMENTS_DIR = "attachments";

    // The created attachment file
    private File attachmentFile;

    /**
     * This method receives the name of the uploaded file and required MIME type.
     * The received file is expected to be an attachment.
     * Receiving the file is as simple as creating an OutputStream for
     * the file to be stored into the designated attachments directory.
     * 
     * @param filename
     * @param MIMEType
     * @return
     */
    @Override
    public OutputStream receiveUpload(String filename, String MIMEType) {
        // Returns null when the file cannot be opened. The IOException is logged as an error.
        OutputStream os = null;

        log.debug("Receiving uploaded file: " + filename);

        try {
            File attDir = getAttachmentsDir();
            
            // Create a new file object in the attachments dir, ignoring any path in the name.
            attachmentFile = new File(attDir, new File(filename).getName());            
            // An existing file with the same name is overwritten. attachmentFile is assigned
            // before the stream opens, so after a failure it still points at the attempted path.
            os = new FileOutputStream(attachmentFile); 
            
            log.debug("Created attachment file: " + attachmentFile.getAbsolutePath());
        } 
        catch (IOException e) {
            log.error("Failed to create file", e);
        }

        return os;
    }

    /**
     * Attachments are stored per user under the current user's directory. If mkdirs fails, the
     * error is logged but the path is still returned, so the later FileOutputStream throws and
     * receiveUpload returns null.
     */
    private File getAttachmentsDir() {
        File userDir = ExamineApp.get().getCurrentUserDir();
        File attDir = new File(userDir, ATTACHMENTS_DIR);
        if (!attDir.exists()) {
            boolean isCreated = attDir.mkdirs();
            if (!isCreated)
                log.error("Error creating attachments dir: " + attDir.getPath());
            else
                log.debug("Created attachments dir: " + attDir.getPath());
        }

        return attDir;
    }

    /**
     * Null until the first receiveUpload. After that it holds the file from the latest upload.
     */
    public File getAttachmentFile() {
        return attachmentFile;
    }

}
