/*
 * Test case entity bound one-to-one to a REST resource and stored with discriminator value REST
 * among TestCase rows. Its project is the resource's project, which RestResource resolves from the
 * root of its tree.
 */
package com.branevel.examine.domain.rest.test;

import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.tests.TestCase;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

@Entity
@DiscriminatorValue("REST")
public class RestTestCase extends TestCase {

	@OneToOne
	RestResource resource;
	
	public RestTestCase(String name, RestResource resource) {
		super(name);
		this.resource = resource;
	}   
    
	/**
	 * Empty constructor for JPA; the resource stays null until setResource is called.
	 */
	public RestTestCase() {}
	
	@Override
	public Project getProject() {
		return resource.getRestProject();
	}
	
	public void setResource(RestResource resource) {
		this.resource = resource;
	}
	public RestResource getResource() {
		return resource;
	}

}
