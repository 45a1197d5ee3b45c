/*
 * Single-select tree over a FilesystemContainer rooted at baseDir that shows each file's icon and
 * name and recurses into subdirectories. Clicks on File items go to the onItemClick hook, and
 * setFilter changes the filename filter by rebuilding the container.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.data.util.FilesystemContainer;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Tree;

import java.io.File;
import java.io.FilenameFilter;

public class FileTreeView extends Tree {

    private FilesystemContainer container;
    File baseDir;
    FilenameFilter filter;

    public FileTreeView(File baseDir) {
        this(baseDir, null);
    }

    public FileTreeView(File baseDir, FilenameFilter filter) {
        this.baseDir = baseDir;
        this.filter = filter;
        init();
    }

    private void init() {
        setSelectable(true);
        setMultiSelect(false);
        setSizeFull();

        initContainer();

        setItemIconPropertyId(FilesystemContainer.PROPERTY_ICON);
        setItemCaptionPropertyId(FilesystemContainer.PROPERTY_NAME);

        addListener(new ItemClickEvent.ItemClickListener() {
            @Override
            public void itemClick(ItemClickEvent event) {
                Object itemId = event.getItemId();
                if (itemId instanceof File) {
                    onItemClick((File)itemId);
                }
            }
        });
    }

    private void initContainer() {
        // The third argument makes the container recursive, so subdirectory contents appear under
        // their folders; a null filter lists every file.
        container = new FilesystemContainer(baseDir, filter, true);
        setContainerDataSource(container);
    }

    protected void onItemClick(File file) {
    }

    public File getSelectedFile() {
        // Returns null when nothing is selected.
        return (File)getValue();
    }

    public void setFilter(FilenameFilter filter) {
        this.filter = filter;
        // Rebuilds the container with the new filter and installs it as the data source; passing
        // null shows every file.
        initContainer();
        requestRepaint();
    }

    public boolean isFiltered() {
        return container.getFilter() != null;
    }
}
