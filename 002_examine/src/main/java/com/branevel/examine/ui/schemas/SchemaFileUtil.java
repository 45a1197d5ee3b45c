package com.branevel.examine.ui.schemas;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains utility methods for handling {@link SchemaInfo} files.
 * 
 */
public class SchemaFileUtil {

    public static final Logger log = LoggerFactory.getLogger(SchemaFileUtil.class);

    /**
     * Copies the given uploaded temporary file to a new location, named using the file name given.
     * 
     * @param fileName
     *            The file name of the uploaded file.
     * @param tmpUploadFile
     *            The temporary uploaded file.
     * @param baseDir
     *            The base directory to place the new copy of the file. A folder will NOT be created underneath this
     *            directory.
     * @throws Exception
     *             If an error occurred while copying the file.
     */
    public static File copyTmpSchemaFile(String fileName, File tmpUploadFile, File baseDir) throws Exception {
        File destDir = baseDir;
        // Without a usable base directory, each copy gets its own randomly named folder under the
        // user's schemas directory. deleteSchemaFile depends on this because it removes the whole
        // parent folder.
        if (baseDir == null || !baseDir.exists()) {
            File schemasDir = getUserSchemasDir();
            String dirName = UUID.randomUUID().toString();
            destDir = new File(schemasDir, dirName);
            // mkdir creates one level only, so this fails if the schemas directory itself could
            // not be created.
            boolean isNewDirCreated = destDir.mkdir();
            if (!isNewDirCreated) {
                throw new IOException(MessageFormat.format(I18nHelper
                        .str("could.not.create.new.directory.0.under.1.to.copy.schema.file.2"), destDir.getPath(),
                        schemasDir.getPath(), fileName));
            }
            log.info(I18nHelper.str("created.new.directory.to.store.schema.file"), destDir, fileName);
        }
        File schFile = new File(destDir, fileName);
        // Names that resolve outside destDir are rejected before any copy. For example, destDir
        // /u/schemas/abc with name "../x.xsd" canonicalizes to /u/schemas/x.xsd and throws.
        if (!isInsideDir(schFile, destDir)) {
            throw new IOException(MessageFormat.format("Invalid schema file name {0}", fileName));
        }
        log.debug(I18nHelper.str("copying.src.file.to.destination.file"), tmpUploadFile.getPath(), schFile.getPath());
        FileUtils.copyFile(tmpUploadFile, schFile);
        log.debug(I18nHelper.str("copied.tmp.schema.file.to.new.file"), tmpUploadFile.getPath(), schFile.getPath());
        return schFile;
    }

    /**
     * Returns true if the given file lies underneath the given directory.
     */
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /u/schemas/abcd from matching
        // /u/schemas/abc. It also makes the directory itself (an empty name) fail.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Returns the schemas dir for the current user.<br>
     * If no directory exists, one will be created and returned.
     * 
     * @return
     */
    private static File getUserSchemasDir() {
        File userDir = ExamineApp.get().getCurrentUserDir();
        File schemasDir = new File(userDir, "schemas");
        // A creation failure is only logged. The missing directory then shows up as the mkdir
        // failure in copyTmpSchemaFile.
        if (!schemasDir.exists()) {
            String user = ExamineApp.currentUser();
            log.info(I18nHelper.str("creating.schemas.directory.for.current.user"), user);
            boolean isCreated = schemasDir.mkdir();
            if (!isCreated) {
                log.warn(I18nHelper.str("could.not.create.schemas.directory.for.user"), user);
            }
        }
        return schemasDir;
    }

    /**
     * Deletes the given file and its parent directory.
     * 
     * @param schemaFilePath
     */
    public static void deleteSchemaFile(String schemaFilePath) {
        File schFile = new File(schemaFilePath);
        if (schFile.exists()) {
            File parentDir = schFile.getParentFile();
            try {
                // This removes everything in the parent folder, including extracted archive
                // contents. A missing file is a no-op, and delete errors are logged, not thrown.
                FileUtils.deleteDirectory(parentDir);
                log.debug(I18nHelper.str("removed.uploaded.schema.file"), parentDir.getPath());
            } catch (IOException e) {
                log.error(I18nHelper.str("could.not.delete.schema.file.parent.directory.error"), parentDir.getPath(),
                        e.getMessage());
            }
        }
    }
}
