/*
 * Converts attachments between the project's own http Attachment type and CXF's JAX-RS multipart
 * Attachment. Outgoing attachments are wrapped with their content id and data handler, and get a
 * form-data Content-Disposition header only for form uploads. Incoming ones are read fully into
 * memory and written to a fresh temporary file. They come back as an Attachment that points at
 * that file.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.ContentDisposition;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentAdapter {

    public static final Logger log = LoggerFactory
            .getLogger(AttachmentAdapter.class);

    /**
     * Received attachments are written to files in the JVM's default temp directory, which is read
     * once when the class loads.
     */
    private static final String TMP_DIR = System
            .getProperty("java.io.tmpdir");

    /**
     * Converts this project specific attachment to one that can be used in an
     * HTTP Multipart or JAX-RS request.
     * 
     * @param attachment
     *            - the HTTP att
     * @param isFormUpload
     *            - whether form-data Content-Disposition headers are added
     * @return the Multipart or JAX-RS attachment, or null if attachment is null
     */
    public static Attachment toMultipartAttachment(
            com.branevel.examine.domain.http.Attachment attachment,
            boolean isFormUpload) {
        Attachment jaxrsAtt = null;
        if (attachment != null) {
            // Without a form upload the headers stay null, so the JAX-RS attachment carries no
            // extra headers.
            MetadataMap<String, String> headersMap = null;
            if (isFormUpload) {
                headersMap = getHeaders(attachment);
            }
            jaxrsAtt = new Attachment(attachment.getContentId(),
                    attachment.getDataHandler(), headersMap);
        }
        return jaxrsAtt;
    }

    private static MetadataMap<String, String> getHeaders(
            com.branevel.examine.domain.http.Attachment attachment) {
        MetadataMap<String, String> headersMap = new MetadataMap<String, String>(1);
        // For content id file1 and name a.txt this yields form-data; name="file1";
        // filename="a.txt", with both values copied in as given.
        String cdVal = "form-data; name=\"" + attachment.getContentId()
                + "\"; filename=\"" + attachment.getName() + "\"";
        // The value is passed through ContentDisposition, written back with toString, and stored
        // as the single value of that header.
        ContentDisposition cd = new ContentDisposition(cdVal);
        headersMap.putSingle("Content-Disposition", cd.toString());
        return headersMap;
    }

    /**
     * Reads a JAX-RS multipart attachment, writing its content to a temporary
     * file.
     * 
     * @param jaxrsAtt
     *            - the JAX-RS attachment
     * @return the project specific attachment, or null if jaxrsAtt is null
     */
    public static com.branevel.examine.domain.http.Attachment readMultipartAttachment(
            Attachment jaxrsAtt) {
        com.branevel.examine.domain.http.Attachment att = null;
        if (jaxrsAtt != null) {
            att = new com.branevel.examine.domain.http.Attachment();
            String contentId = jaxrsAtt.getContentId();
            att.setContentId(contentId);
            DataHandler dh = jaxrsAtt.getDataHandler();
            if (dh != null) {
                try {
                    InputStream is = dh.getInputStream();
                    if (is != null) {
                        byte[] bytes;
                        // The whole body is buffered into a byte array, and the stream is closed
                        // in finally even if reading fails.
                        try {
                            bytes = IOUtils.toByteArray(is);
                        } finally {
                            is.close();
                        }
                        att.setSize(bytes.length);
                        // The prefix includes the content id, so part1 gives ResponseAtt_part1_
                        // followed by a generated part; a null suffix makes File.createTempFile
                        // use .tmp.
                        File attFile = File.createTempFile("ResponseAtt_"
                                + contentId + "_", null, new File(TMP_DIR));
                        FileUtils.writeByteArrayToFile(attFile, bytes);
                        log.debug(
                                I18nHelper.str("wrote.0.bytes.to.file.1",
                                        Integer.valueOf(bytes.length),
                                        attFile.getAbsolutePath()));
                        att.setFilePath(attFile.getAbsolutePath());
                        att.setContentType(jaxrsAtt.getContentType()
                                .toString());
                    } else {
                        log.warn( I18nHelper.str("could.not.get.inputstream.from.response.attachment.datahandler.object"));
                    }
                } catch (IOException e) {
                    log.error(
                            I18nHelper.str("error.occurred.when.converting.processing.response.attachment"), e);
                }
            }
        }
        return att;
    }
}
