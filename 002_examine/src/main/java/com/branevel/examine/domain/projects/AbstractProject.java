/*
 * JPA mapped superclass for project entities. It holds a ProjectDetail that is created with each
 * instance and saved or removed along with it through the cascade. Each subclass supplies its
 * ProjectType.
 */
package com.branevel.examine.domain.projects;

import javax.persistence.CascadeType;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

import org.synyx.hades.domain.AbstractPersistable;

@MappedSuperclass
public abstract class AbstractProject extends AbstractPersistable<Long> implements
        Project {

    /* The general information & Security for the project */
    @OneToOne(cascade = CascadeType.ALL)
    private ProjectDetail detail = new ProjectDetail();
    
    private ProjectType type = getType();

    protected AbstractProject() {
    }

    @Override
    public ProjectDetail getProjectDetail() {
        return detail;
    }

    @Override
    public abstract ProjectType getType();

    /**
     * An entity whose id has not been assigned yet counts as new.
     */
    public boolean isNew() {
        return getId() == null;
    }
}
