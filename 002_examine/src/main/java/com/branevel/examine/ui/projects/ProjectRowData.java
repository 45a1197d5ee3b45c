package com.branevel.examine.ui.projects;

import com.branevel.examine.domain.projects.ProjectType;

import java.util.Date;

/**
 * One row of the projects table. Dozer fills it from a Project; the table reads it as a bean, so
 * the property names are the table's column ids.
 */
public class ProjectRowData {

	private Long id;
	private String name;
	private String description;
	private ProjectType type;
	private Date created;
	private Date modified;
	private int testsCount;
	private String owner;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ProjectType getType() {
		return type;
	}

	public void setType(ProjectType type) {
		this.type = type;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public int getTestsCount() {
		return testsCount;
	}

	public void setTestsCount(int testsCount) {
		this.testsCount = testsCount;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
