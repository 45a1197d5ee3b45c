/*
 * Lays out a heading row with expand-all and collapse-all buttons above a ResourceTree, and passes
 * project display, resource display and closing on to that tree.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestProject;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class ResourceTreeView extends VerticalLayout
{
    public static final String LBL_RESOURCES_STYLE = "resources-tree-heading";
    public static final String LBL_RESOURCES = I18nHelper.str("resources");

    protected ResourceTree tree;

    public ResourceTreeView()
    {
        initUI();
    }

    private void initUI()
    {
        // The heading is built before the tree exists. This works because the button overrides
        // read the tree field only when clicked.
        addHeading();
        addResourceTree();
    }

    private void addResourceTree()
    {
        tree = new ResourceTree();
        addComponent(tree);
    }

    private void addHeading()
    {
        HorizontalLayout hlHdr = new HorizontalLayout();
        hlHdr.setSpacing(true);
        hlHdr.setWidth("100%");

        Label lblHeading = new Label(LBL_RESOURCES);
        lblHeading.setStyleName(LBL_RESOURCES_STYLE);
        hlHdr.addComponent(lblHeading);

        // Create an expand button
        hlHdr.addComponent(new ExpandButton() {
            @Override
            protected void expand()
            {
                TreeUtils.expandAll(tree);
            }
        });

        // Create a collapse button
        hlHdr.addComponent(new CollapseButton() {
            @Override
            protected void collapse()
            {
                TreeUtils.collapseAll(tree);
            }
        });

        // Only the label gets an expand ratio, which pushes the two buttons to the right end of
        // the full-width row.
        hlHdr.setExpandRatio(lblHeading, 1.0f);

        addComponent(hlHdr);
    }

    public void display(RestProject project)
    {
        tree.display(project);
    }

    public void closeView()
    {
        tree.closeView();
    }

    public void displaResource(RestResource resource)
    {
        tree.displayResource(resource);
    }
}
