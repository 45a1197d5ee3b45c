package com.branevel.examine.ui.projects;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.projects.ProjectType;
import com.branevel.examine.domain.projects.ProjectsService;
import com.vaadin.data.util.BeanItemContainer;

import java.util.Collection;

import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Vaadin container that wraps a collection of Projects and provides access to them in the table.
 */
@SuppressWarnings("serial")
public class ProjectsBeanContainer extends BeanItemContainer<ProjectRowData>  {

    /**
     * Field initialisers run before the constructor body, so the mapper is set before
     * initDataSource() maps any rows.
     */
    Mapper mapper = ConfigUtil.get().getBean(Mapper.class);
    
    public final static Logger log = LoggerFactory.getLogger(ProjectsBeanContainer.class);
    
    /**
     * Creates a new Vaadin container to manage a collection of projects
     */
    public ProjectsBeanContainer() {
    	super(ProjectRowData.class);
    	initDataSource();
    }

    /**
     * Loads the projects into the local container from the data source
     */
    protected void initDataSource() {
        // Clearing first makes a repeated call replace the rows rather than append to them.
        removeAllItems();
        String currentUser = ExamineApp.get().getCurrentUser();
        ProjectsService service = getProjectsService();
        // With no ProjectsService bean the container stays empty.
        if (service != null) {
	        Collection<Project> projects = service.getAllProjects(currentUser);
	        for (Project p : projects) {
	            ProjectRowData row = getRowData(p);
	            // Projects the mapper maps to null get no row.
	            if (row != null) {
	                addBean(row);
	            }
	        }
        }
    }
    
	private ProjectsService getProjectsService() {
		return ConfigUtil.get().getBean(ProjectsService.class);
	}
	
	/**
	 * Rows already loaded stay as mapped; the new mapper applies only to later initDataSource()
	 * calls.
	 */
	public void setMapper(Mapper mapper) {
		this.mapper = mapper;
	}

    /**
     * Adapts a Project instance to an instance of a row in the projects table
     * @param p the project to adapt
     * @return the row with the project data set into it
     */
    private ProjectRowData getRowData(Project p) {
        return mapper.map(p, ProjectRowData.class);
    }

    /**
     * Returns the project with the specified id
     * @param id the ID of the project
     * @param type the type of the project
     * @return the project with the specified ID
     */
    public Project getProject(Long id, ProjectType type) {
        return getProjectsService().getProject(id, type);
    }

    /**
     * Deletes the specified row and its project.
     * @param row the row to delete.
     */
    public void deleteRow(ProjectRowData row) {
    	// Arguments are passed in the order type, name, id.
    	log.debug(I18nHelper.str("deleting.project.with.id1"), 
    			row.getType(), row.getName(), row.getId());
    	// The row leaves the container before the store delete runs.
    	removeItem(row);
    	getProjectsService().deleteProject(row.getId(), row.getType());
    }
    
}
