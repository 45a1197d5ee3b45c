/*
 * Turns an uploaded file into a stored SchemaInfo. processUploadedSchema(name, file, baseDir)
 * routes by the uploaded name's extension: xsd/xs files go to the two-argument overload, which
 * validates the schema, copies it through SchemaFileUtil and builds the SchemaInfo, while any
 * other extension needs an unpacker from FileUnpackerFactory, after which the archive is extracted
 * and a file selection dialog lets the user choose the schema. buildSchemaInfo reads the target
 * namespace, saves the record through SchemaInfoService and fires a SchemaUploadedEvent carrying
 * its id. Invalid schemas, missing uploads and unsupported extensions are thrown as
 * RuntimeExceptions.
 */
package com.branevel.examine.ui.schemas;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.schemas.SchemaUtil;
import com.branevel.examine.domain.utils.io.FileUnpackerFactory;
import com.branevel.examine.domain.utils.io.IFileUnpacker;
import com.branevel.examine.ui.utils.FileSelectionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A controller class for handling uploaded Schema files.
 * 
 */
public class SchemaUploadController {

    public static final Logger logger = LoggerFactory.getLogger(SchemaUploadController.class);

    /**
     * Message thrown when an extension other than xsd/xs has no unpacker.
     */
    public static final String INVALID_UPLOADED_FILE = I18nHelper
            .str("uploaded.file.must.be.a.valid.schema.file.xsd.xs.or.a.zip.archive.zip");

    /**
     * Process an uploaded Schema.
     * 
     * @param uploadedFileName
     *            The name of the uploaded file, including extension.
     * @param uploadedFile
     *            The temporary file created when uploading.
     * @param baseDir
     *            Any temp place holder directory.
     * @throws Exception
     */
    public void processUploadedSchema(String uploadedFileName, File uploadedFile, File baseDir) throws Exception {
        if (uploadedFile != null && uploadedFile.exists()) {
            // The extension is taken from the uploaded name, not from the temporary file.
            String extension = FilenameUtils.getExtension(uploadedFileName);
            if (StringUtils.isNotEmpty(extension)) {
                // The check is case-insensitive, so "XSD" and "Xs" count as schemas; anything
                // else, e.g. "zip", is treated as an archive.
                if (!extension.equalsIgnoreCase("xsd") && !extension.equalsIgnoreCase("xs")) {
                    logger.debug(I18nHelper.str("getting.unpacker.for.file.with.extension"), extension);
                    IFileUnpacker unpacker = getUnpacker(extension);
                    if (unpacker == null) {
                        throw new RuntimeException(INVALID_UPLOADED_FILE);
                    } else {
                        logger.debug(I18nHelper.str("copying.uploaded.file.to.user.schemas.dir"), uploadedFile.getPath());
                        // Copies the archive into baseDir, or into a newly created directory under
                        // the user's schemas folder when baseDir is null or missing; the copy's
                        // parent then becomes the extraction target.
                        File copiedFile = SchemaFileUtil.copyTmpSchemaFile(uploadedFileName, uploadedFile, baseDir);
                        logger.debug(I18nHelper.str("extracting.copied.file"), copiedFile.getPath());
                        File newDir = copiedFile.getParentFile();
                        // Extracts into the same directory as the copy and then opens the
                        // selection dialog; this method returns while that dialog is still open,
                        // and the SchemaInfo is built only when the user confirms a file.
                        unpacker.unpack(uploadedFile, newDir);
                        showSchemaSelectionDialog(uploadedFileName, newDir);
                    }
                } else {
                    logger.debug(I18nHelper.str("processing.uploaded.file.with.extension"), extension);
                    // A plain schema file goes to the overload, which passes null as baseDir, so
                    // the copy goes into a new directory.
                    processUploadedSchema(uploadedFileName, uploadedFile);
                }
            }
        } else {
            // Reached for a null or missing uploaded file; for null the warning logs an empty path
            // before the exception is thrown.
            logger.warn(I18nHelper.str("could.not.find.uploaded.file"), uploadedFile != null ? uploadedFile.getPath()
                    : "");
            throw new RuntimeException(MessageFormat.format(
                    I18nHelper.str("could.not.find.uploaded.file.0.please.check.the.log.file.and.try.again"),
                    uploadedFileName));
        }
    }

    /**
     * Shows a file selection dialog for the given ZIP archive.
     * 
     * @param fileName
     * @param newDir
     */
    protected void showSchemaSelectionDialog(String fileName, File newDir) {
        // The dialog is rooted at the extraction directory and lists only folders and xs/xsd files
        // through FolderSchemaFileFilter.
        FileSelectionDialog dlg = new FileSelectionDialog(newDir, new FolderSchemaFileFilter(), fileName) {

            @Override
            protected void handleItemClick(File file) {
                String extn = FilenameUtils.getExtension(file.getPath());
                // OK is enabled on a click on a schema file; clicking a folder does not enable it.
                if (extn.equalsIgnoreCase("xsd") || extn.equalsIgnoreCase("xs")) {
                    setOkButtonEnabled(true);
                }
            }

            @Override
            protected void handleOk() {
                // The chosen file is used where it was extracted, and its own name, not the
                // archive name, becomes the SchemaInfo name.
                File schFile = getSelectedFile();
                if (schFile != null) {
                    String fileName = schFile.getName();
                    try {
                        SchemaUploadController.this.buildSchemaInfo(fileName, schFile);
                    } catch (Exception e) {
                        // Any exception is rethrown through error() as a RuntimeException with the
                        // same message.
                        SchemaUploadController.this.error(e.getMessage());
                    }
                }
            }
        };
        // Adding the window to the main application window is what shows it.
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    protected IFileUnpacker getUnpacker(String extension) {
        // The factory is fetched from configuration on every call; a null return marks the
        // extension as unsupported.
        FileUnpackerFactory factory = ConfigUtil.get().getBean(FileUnpackerFactory.class);
        return factory.getUnpacker(extension);
    }

    /**
     * Process an uploaded XML Schema file.
     * 
     * @param fileName
     *            The name of the uploaded file.
     * @param uploadedFile
     *            The actual file.
     * @throws Exception
     *             if an error occurred while processing the uploaded file.
     */
    public void processUploadedSchema(String fileName, File uploadedFile) throws Exception {
        // A null or missing file makes this overload return without doing anything, whereas the
        // three-argument version throws in that case.
        if (uploadedFile != null && uploadedFile.exists()) {
            // Check if the file is a valid schema.
            if (isValidSchemaFile(uploadedFile)) {
                // Copy the uploaded schema file to a destination.
                File copiedFile = SchemaFileUtil.copyTmpSchemaFile(fileName, uploadedFile, null);
                logger.debug(I18nHelper.str("copied.uploaded.file.to.location"), copiedFile.getAbsolutePath());
                logger.debug(I18nHelper.str("building.schemainfo.using.saved.wsdl.file"), copiedFile.getPath());
                // The upload name becomes the SchemaInfo name, while the stored path points at the
                // copy rather than the temporary upload.
                buildSchemaInfo(fileName, copiedFile);
            } else {
                logger.warn(I18nHelper.str("uploaded.file.does.not.seem.to.be.a.valid.xml.schema.file"), fileName);
                // error() throws, so an invalid schema ends this call with a RuntimeException
                // carrying the translated message.
                error(I18nHelper.str("uploaded.file.0.does.not.appear.to.be.a.valid.xml.schema.file", fileName));
            }
        }
    }

    /**
     * Builds a {@link SchemaInfo} object for the given file.
     * 
     * @param fileName
     *            The name of the file.
     * @param schemaFile
     *            The schema file as a {@link File}
     */
    protected void buildSchemaInfo(String fileName, File schemaFile) {
        SchemaInfo schInfo = new SchemaInfo();
        schInfo.setName(fileName);
        schInfo.setUserName(getCurrentUser());
        // The absolute path is stored so later reads do not depend on the working directory.
        schInfo.setSchemaFilePath(schemaFile.getAbsolutePath());
        InputStream is = null;
        try {
            is = new FileInputStream(schemaFile);
            String tns = SchemaUtil.getTargetNamespace(is);
            logger.debug(I18nHelper.str("setting.targetnamespace.as.for.schema.file"), tns, fileName);
            schInfo.setNamespace(tns);
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the namespace stays unset, but the record is still
            // saved and the event is still fired.
            logger.warn(I18nHelper.str("error.creating.file.input.stream.from.file"), schemaFile.getPath(), e);
        } finally {
            // closeQuietly accepts a null stream, which is what it receives when opening the file
            // failed.
            IOUtils.closeQuietly(is);
        }
        logger.debug(I18nHelper.str("saving.schemainfo.for.file.in.db"), fileName);
        // Saving happens before the event is built, so the id read by fireSchemaUploadedEvent is
        // taken after saveSchemaInfo has handled the object.
        saveSchemaInfo(schInfo);
        fireSchemaUploadedEvent(schInfo);
    }

    /**
     * Fires a {@link SchemaUploadedEvent} for the given schema.
     * 
     * @param schInfo
     */
    protected void fireSchemaUploadedEvent(SchemaInfo schInfo) {
        logger.trace(I18nHelper.str("firing.schema.uploaded.event"));
        // Listeners receive only the schema id, not the SchemaInfo object.
        ExamineApp.get().getEventRouter().fire(new SchemaUploadedEvent(schInfo.getId()));
    }

    /**
     * This and the protected hooks below are separate methods so a subclass can replace
     * persistence, the user lookup or the service source.
     */
    protected void saveSchemaInfo(SchemaInfo schemaInfo) {
        getSchemaInfoService().saveSchemaInfo(schemaInfo);
    }

    protected String getCurrentUser() {
        return ExamineApp.currentUser();
    }

    protected SchemaInfoService getSchemaInfoService() {
        return ConfigUtil.get().getBean(SchemaInfoService.class);
    }

    /**
     * Always throws; used to stop a flow and hand a message to the caller.
     */
    private void error(String msg) {
        throw new RuntimeException(msg);
    }

    /**
     * Checks whether the uploaded file seems to be a valid schema file.
     * 
     * @param uploadedSchemaFile
     * @return
     * @throws FileNotFoundException
     * @throws DocumentException
     */
    public boolean isValidSchemaFile(File uploadedSchemaFile) throws FileNotFoundException, DocumentException {
        // The stream is closed in finally even when isValidSchema throws, and
        // FileNotFoundException and DocumentException still propagate to the caller.
        boolean isValid = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(uploadedSchemaFile);
            isValid = SchemaUtil.isValidSchema(fis);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return isValid;
    }

}
