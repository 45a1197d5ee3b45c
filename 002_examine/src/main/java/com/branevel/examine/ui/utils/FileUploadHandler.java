/*
 * Receives a Vaadin upload into a new temp file and reports the outcome. receiveUpload records the
 * name and MIME type and returns a stream into the temp file. On success the stream is closed, and
 * a FileUploadedEvent carrying the name and file is fired through the event router. On failure an
 * error is shown when a reason exists, and the temp file is deleted. The fields hold the latest
 * upload's state, and each call to receiveUpload overwrites them.
 */
package com.branevel.examine.ui.utils;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.Upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadHandler implements FileReceiver, Upload.FailedListener, Upload.SucceededListener {
    
    private String fileName;
    private String mimeType;
    private File tmpFile;
    private static final Logger logger = LoggerFactory.getLogger(FileUploadHandler.class);
    private OutputStream os = null;

    @Override
    public OutputStream receiveUpload(String filename, String MIMEType) {
        fileName = filename;
        mimeType = MIMEType;

        logger.debug(I18nHelper.str("receiving.uploaded.file.0", filename));
        // os is reset so that a failed temp-file creation returns null instead of the previous
        // upload's stream.
        os = null;
        try {
            // The timestamp goes into the prefix; createTempFile adds its own unique part and,
            // because the suffix is null, the default .tmp suffix.
            tmpFile = File.createTempFile("uploaded_file_" + System.currentTimeMillis(), null);
            if (tmpFile.exists()) {
                os = new FileOutputStream(tmpFile);
                logger.debug(I18nHelper.str("created.tmp.file.0", tmpFile.getAbsolutePath()));
            }
        } catch (IOException e) {
            logger.debug(I18nHelper.str("failed.to.create.temp.file"), e);
        }
        return os;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public String getMIMEType() {
        return mimeType;
    }

    /**
     * Opens a new stream on the temp file on each call, and returns null after logging if the file
     * is gone.
     */
    public InputStream getStream() {
        InputStream is = null;
        try {
            is = new FileInputStream(tmpFile);
        } catch (FileNotFoundException e) {
            logger.error(I18nHelper.str("file.not.found"), e);
        }
        return is;
    }

    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        fail(event);
    }

    protected void fail(Upload.FailedEvent event) {
        Exception reason = event.getReason();

        if (reason != null) {
            ExamineApp.get().showError(I18nHelper.str("upload.failed.reason.0",reason.getMessage()));
            logger.debug(I18nHelper.str("upload.failed1"), reason);
        } else {
            logger.debug(I18nHelper.str("upload.failed.reason.unknown"));
        }
        deleteTempFile();
    }

    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {
        logger.debug(I18nHelper.str("uploaded.file.0.successfully",tmpFile.getPath()));
        // The output stream is closed before the event fires, so listeners that read the file see
        // every written byte.
        close();
        success();
    }

    protected void success() {
        FileUploadedEvent evt = new FileUploadedEvent();
        evt.setFileName(fileName);
        evt.setUploadedFile(tmpFile);
        ExamineApp.get().getEventRouter().fire(evt);
    }

    /**
     * Does nothing when no upload has started; a missing file or a failed delete is only logged.
     */
    public void deleteTempFile() {
        if (tmpFile != null) {
            if (tmpFile.exists()) {
                boolean result = tmpFile.delete();
                if (!result) {
                    logger.debug(I18nHelper.str("could.not.delete.temp.file")+tmpFile.getAbsolutePath());
                }
            } else {
                logger.debug(I18nHelper.str("temp.file.0.does.not.exist",tmpFile.getAbsolutePath()));
            }
        }
    }

    @Override
    public File getFile() {
        return tmpFile;
    }

    private void close() {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                logger.error(I18nHelper.str("error.closing.output.stream"),e);
            }
        }
    }

}
