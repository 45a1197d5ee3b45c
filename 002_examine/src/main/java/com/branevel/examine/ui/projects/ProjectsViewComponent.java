/*
 * Lays out the projects screen as a horizontal split panel, with a ProjectsNavTree in the left
 * tenth and a ProjectsListComponent on the right. Each child is created lazily, and only once, by
 * its getter. displayProjects forwards to the list component, and getRootLayout returns the panel
 * itself.
 */
package com.branevel.examine.ui.projects;

import com.branevel.examine.domain.projects.Project;
import com.vaadin.ui.Component;
import com.vaadin.ui.SplitPanel;

public class ProjectsViewComponent extends SplitPanel implements IProjectLayoutManager
{
	private ProjectsNavTree tree;

	private ProjectsListComponent projectsList;

	public ProjectsViewComponent()
	{
		initUI();
	}

	private void initUI()
	{
		setSizeFull();
		setStyleName("small");
		setOrientation(SplitPanel.ORIENTATION_HORIZONTAL);
		setSplitPosition(10, UNITS_PERCENTAGE);

		setFirstComponent(getTree());
		setSecondComponent(getProjectsListComponent());
	}

	public void displayProjects()
	{
		getProjectsListComponent().displayProjects();
	}

	@Override
	public void displayProject(Project proj)
	{
	}

	@Override
	public Component getRootLayout()
	{
		return this;
	}

	private Component getTree()
	{
		if (tree == null)
		{
			tree = new ProjectsNavTree();
		}
		return tree;
	}

	private ProjectsListComponent getProjectsListComponent()
	{
		if (projectsList == null)
		{
			projectsList = new ProjectsListComponent();
		}
		return projectsList;
	}
}
