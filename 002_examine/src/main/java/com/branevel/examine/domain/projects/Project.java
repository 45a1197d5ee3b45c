package com.branevel.examine.domain.projects;

/**
 * Common view of SOAP and REST projects, so ProjectsService can list and delete both together.
 */
public interface Project {

    /**
     * Get project ID.
     * 
     * @return the ID of the project.
     */
    public Long getId();

    /**
     * Allows access to project details
     * 
     * @return Details for the project such as name and description
     */
    public ProjectDetail getProjectDetail();

    /**
     * The project type of the project.
     * 
     * @return the ProjectType enum type
     */
    public ProjectType getType();

}
