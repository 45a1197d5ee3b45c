/*
 * Upload receiver that also exposes the received file and its uploaded name.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.ui.Upload;

import java.io.File;

public interface FileReceiver extends Upload.Receiver {
    File getFile();
    String getFileName();
}
