/*
 * Converts a SAAJ attachment part into an Attachment record holding its content id, type and size.
 * When the user's attachments directory exists, it also writes the raw bytes to a timestamped file
 * in that directory and records the file's absolute path. Lookup of the directory creates it if
 * missing. Errors are logged rather than thrown, so a partly filled Attachment is still returned.
 */
package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentAdapter {

    public static final String USER_ATTACHMENTS_DIR = "attachments";
    public static final Logger log = LoggerFactory.getLogger(AttachmentAdapter.class);

    public Attachment toAttachment(AttachmentPart part) {
        Attachment attachment = new Attachment();
        attachment.setContentId(part.getContentId());
        attachment.setContentType(part.getContentType());

        // -1 marks a size that could not be computed.
        int size = -1;
        try {
            size = part.getSize();
        } catch (SOAPException e) {
            log.error(I18nHelper.str("error.computing.soap.attachment.part.size.in.bytes.error"), e.getMessage());
        }
        attachment.setSize(size);

        // save attachment to tmp file in file system
        File attDir = getAttachmentsDir();
        // getAttachmentsDir tries to create the directory with mkdir, which makes one level only.
        // If creation fails, no file is written and filePath stays unset.
        if (attDir.exists()) {
            File tmpAttFile = getTmpAttachmentOutputFile(part.getContentId());
            FileOutputStream fos = null;
            try {
                byte[] contentBytes = part.getRawContentBytes();
                if (contentBytes != null) {
                    // The file name includes the content id, which can contain path parts.
                    // Refusing any path that resolves outside the attachments directory keeps
                    // writes inside it. The resulting FileNotFoundException is logged, and no path
                    // is recorded.
                    if (!isInDirectory(attDir, tmpAttFile)) {
                        throw new FileNotFoundException(tmpAttFile.getPath());
                    }
                    fos = new FileOutputStream(tmpAttFile);
                    IOUtils.write(contentBytes, fos);
                    attachment.setFilePath(tmpAttFile.getAbsolutePath());
                }
            } catch (SOAPException e) {
                log.error(I18nHelper.str("error.getting.raw.content.bytes.from.soap.attachment.part"), e.getMessage());
            } catch (FileNotFoundException e) {
                log.error(I18nHelper.str("error.create.outputstream"), e.getMessage());
            } catch (IOException e) {
                log.error(I18nHelper.str("error.writing.soap.attachment.contents"), e.getMessage());
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }

        return attachment;
    }

    private static boolean isInDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Both paths are canonical, so ".." segments are resolved first. For example, dir
        // /u/attachments with file /u/attachments/att_/../../x_1 resolves to /u/x_1 and is
        // rejected. Adding the trailing separator keeps /u/attachments2 from counting as inside
        // /u/attachments.
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    protected File getTmpAttachmentOutputFile(String cid) {
        // The name is "att_", then the content id, then the current time in milliseconds; for
        // example, cid "p1" at 1000 gives att_p1_1000. A null cid appears as "null".
        String fname = "att_" + cid + "_" + (new Date().getTime());
        return new File(getAttachmentsDir(), fname);
    }

    protected File getAttachmentsDir() {
        File userDir = UserUtils.getUserDir();
        File dir = new File(userDir, USER_ATTACHMENTS_DIR);

        if (!dir.exists()) {
            // mkdir returns false when the parent user directory does not exist, and in that case
            // only a warning is logged.
            boolean isCreated = dir.mkdir();
            if (!isCreated) {
                log.warn(I18nHelper.str("could.not.create.user.attachments.directory"), dir.getAbsolutePath());
            } else {
                log.debug(I18nHelper.str("created.attachments.dir.for.user"), dir.getAbsolutePath(),
                        ExamineApp.currentUser());
            }
        }

        return dir;
    }
}
