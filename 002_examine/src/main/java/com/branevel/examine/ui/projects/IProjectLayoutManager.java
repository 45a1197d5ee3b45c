package com.branevel.examine.ui.projects;

import com.branevel.examine.domain.projects.Project;
import com.vaadin.ui.Component;

/**
 * Defines behavior that a Project Manager class must have.
 * 
 *
 */
public interface IProjectLayoutManager {

    /**
     * Retrieves the root layout for displaying in the main application view.
     * @return root layout.
     */
    public Component getRootLayout();

    /**
     * Displays the selected project in the top level layouts.
     * @param proj
     */
    public void displayProject(Project proj);

}
