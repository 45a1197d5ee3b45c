/*
 * Filename filter that accepts directories and files with an xs or xsd extension, compared
 * case-insensitively.
 */
package com.branevel.examine.ui.schemas;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Accepts directories and schema files (.xs, .xsd).
 * 
 */
public class FolderSchemaFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(dir, name);

        // Directories pass so that subfolders of an unpacked archive can be browsed.
        boolean isDir = file.isDirectory();
        String extn = FilenameUtils.getExtension(name);
        boolean isSchema = extn.equalsIgnoreCase("xs") || extn.equalsIgnoreCase("xsd");

        return isDir || isSchema;
    }

}
