/*
 * Shows a modal 400 by 450 pixel dialog with a header row, a file-system tree rooted at the given
 * directory, and OK/Cancel buttons. The tree starts with the given filename filter, and the filter
 * button switches it off and on; the collapse and expand buttons act on the whole tree. OK starts
 * disabled, and pressing it runs handleOk and then closes the dialog. Subclasses react to clicks
 * in handleItemClick, enable OK through setOkButtonEnabled and read the choice through
 * getSelectedFile.
 */
package com.branevel.examine.ui.utils;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.lang.StringUtils;

public class FileSelectionDialog extends BaseDialog {

    public static final String CAPTION = I18nHelper.str("contents.of.name");
    public static final String HEADER = I18nHelper.str("please.select.the.root.file.to.import");
    File rootDir;
    private FileTreeView tree;
    private OkCancelButtons btnOkCancel;
    private FilenameFilter filter;

    public FileSelectionDialog(File rootDir, FilenameFilter filter, String fileName) {
        // The $NAME placeholder in the caption text is replaced by fileName; text without the
        // placeholder is used unchanged.
        String caption = StringUtils.replace(CAPTION, "$NAME", fileName);
        setCaption(caption);
        // rootDir and filter must be set before init, because initLayout builds the tree from
        // them.
        this.rootDir = rootDir;
        this.filter = filter;
        init();
    }

    private void init() {
        setWidth("400px");
        setHeight("450px");
        setModal(true);
        center();
        initLayout();
    }

    private void initLayout() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        vl.setMargin(true);
        vl.setSizeFull();

        // The header is built before the tree; this works because its buttons read the tree field
        // only when clicked.
        vl.addComponent(getHeader());

        Panel mainPanel = new Panel();
        mainPanel.setStyleName("light");
        mainPanel.setSizeFull();
        mainPanel.addComponent(getFileSystemTree(rootDir));
        vl.addComponent(mainPanel);

        btnOkCancel = new OkCancelButtons() {
            @Override
            protected void ok() {
                // handleOk runs before close, so a subclass can still read the selected file while
                // the dialog is open.
                handleOk();
                close();
            }

            @Override
            protected void cancel() {
                close();
            }
        };
        vl.addComponent(btnOkCancel);
        // OK stays disabled until a subclass calls setOkButtonEnabled.
        btnOkCancel.setOkEnabled(false);

        // The tree panel takes all spare height.
        vl.setExpandRatio(mainPanel, 1);
        setContent(vl);
    }

    private Component getHeader() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("100%");
        Label lbl = new Label(HEADER);
        hl.addComponent(lbl);

        CollapseButton collapseBtn = new CollapseButton() {
            @Override
            protected void collapse() {
                TreeUtils.collapseAll(tree);
            }
        };
        hl.addComponent(collapseBtn);

        ExpandButton expandBtn = new ExpandButton() {
            @Override
            protected void expand() {
                TreeUtils.expandAll(tree);
            }
        };
        hl.addComponent(expandBtn);

        LinkButton filterBtn = new LinkButton("", "/icons/filter-small.png", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // isFiltered reflects the container's current filter, so each click switches
                // between the constructor's filter and no filter.
                if (tree.isFiltered()) {
                    clearFilter();
                } else {
                    enableFilter();
                }
            }
        });
        hl.addComponent(filterBtn);

        hl.setExpandRatio(lbl, 1);
        return hl;
    }

    protected void handleOk() {
    }

    protected File getSelectedFile() {
        return tree.getSelectedFile();
    }

    private Tree getFileSystemTree(File root) {
        if (tree == null) {
            tree = new FileTreeView(root, filter) {
                @Override
                protected void onItemClick(File file) {
                    FileSelectionDialog.this.handleItemClick(file);
                }
            };
        }
        return tree;
    }

    protected void handleItemClick(File file) {
    }

    protected void setOkButtonEnabled(boolean isEnable) {
        btnOkCancel.setOkEnabled(isEnable);
    }

    private void clearFilter() {
        tree.setFilter(null);
    }

    private void enableFilter() {
        tree.setFilter(filter);
    }
}
