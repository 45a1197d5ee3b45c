/*
 * Persisted REST project that owns a set of resources, where each resource points back to its
 * project.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.projects.AbstractProject;
import com.branevel.examine.domain.projects.ProjectDetail;
import com.branevel.examine.domain.projects.ProjectType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top-level container for an Rest test project. This typically contains one or
 * more {@link RestResource} elements.
 * 
 */
@Entity
public class RestProject extends AbstractProject {

    public final static Logger log = LoggerFactory.getLogger(RestProject.class);

    /**
     * mappedBy means the resource's restProject field holds the link, which is why add and remove
     * also set it. All operations and orphan removal cascade, so a resource removed here is
     * deleted when the project is saved.
     */
    @OneToMany(mappedBy = "restProject", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<RestResource> resources = new HashSet<RestResource>();

    public RestProject(String name) {
        ProjectDetail projectDetail = getProjectDetail();
        projectDetail.setName(name);
    }

    /**
     * No-argument constructor for JPA; it leaves the name unset.
     */
    public RestProject() {}

    @Override
    public ProjectType getType() {
        return ProjectType.REST;
    }

    public void addResource(RestResource resource) {
        resources.add(resource);
        resource.setRestProject(this);
    }

    public void removeResource(RestResource resource) {
        resources.remove(resource);
        resource.setRestProject(null);
    }

    /**
     * Returns a read-only view over the live set, so it reflects later adds and removes but throws
     * on any direct change.
     */
    public Set<RestResource> getResources() {
        // Make the set un-modifiable so that callers use the provided
        // addResource/removeResource
        return Collections.unmodifiableSet(resources);
    }
}
