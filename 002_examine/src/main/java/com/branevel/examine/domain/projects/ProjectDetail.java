package com.branevel.examine.domain.projects;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * General information of a project: its name, description and owner, and when it was created and
 * last modified. Both dates are set to the creation time when the detail is created.
 */
@Entity
public class ProjectDetail extends AbstractPersistable<Long> {

    private String name;

    private String description;

    /** Username of the user owning the project. */
    private String owner;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    public ProjectDetail() {
        createdDate = new Date();
        lastModifiedDate = createdDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
