/*
 * Persists a REST resource as a node in a tree. Each resource holds its own URI, HTTP method,
 * media types, parameter values and one-to-one request, response and test case. The base URL and
 * owning project are read from the root by walking parent links. Children are linked both ways
 * through addResource and removeResource, and JPA cascades saves and deletes from a parent to its
 * subresources and to its request, response and test case. The request, response, test case,
 * parameter map and current URI are created lazily on first read, so their getters never return
 * null.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.test.RestTestCase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.commons.lang.StringUtils;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * Determines a logical entity identified by a URI. Each resource is capable of
 * accepting http requests and generating http responses. All requests except
 * the root resource configurations are inherited from parent resources.
 *
 */
@Entity
public class RestResource extends AbstractPersistable<Long> {

	private String name;
	private String contentType = "*/*";
	private String acceptType = "*/*";
	private HttpMethod method;
	private String baseUrl;
	/**
	 * Holds the URI of this resource alone; getBaseUrl supplies the address it sits under.
	 */
	private String currentUri;

    @ManyToOne
    @JoinColumn(name="PARENT_RESOURCE_ID")
    private RestResource parentResource;
    
    @ManyToOne
    @JoinColumn(name="PROJECT_ID")
    private RestProject restProject;
    
    private boolean isInheritConfigFromParent;
	
    /**
     * The owning side is each child's parentResource. With orphanRemoval, a child dropped from
     * this set is deleted on flush, and EAGER fetching loads the whole subtree together with the
     * parent.
     */
    @OneToMany(mappedBy = "parentResource", cascade=javax.persistence.CascadeType.ALL, 
    		fetch=FetchType.EAGER, orphanRemoval=true)
    private Collection<RestResource> subResources = new HashSet<RestResource>();
    

    /**
     * Param names and values are stored in a separate collection table.
     */
    @ElementCollection(fetch=FetchType.EAGER)
    @MapKeyColumn(name="NAME")
    @JoinTable(name="RESOURCE_PARAMS")
    @Column(name="VALUE") 
	private Map<String, String> paramValues;
	
    @OneToOne(cascade=javax.persistence.CascadeType.ALL)
    private RestRequest request;
    
    /**
     * Unlike the request and test case, a response replaced through setResponse is deleted as an
     * orphan on flush.
     */
    @OneToOne(cascade=javax.persistence.CascadeType.ALL, orphanRemoval=true)
    private RestResponse response;
    
    @OneToOne(cascade=javax.persistence.CascadeType.ALL)
    private RestTestCase testCase;
    
    
    /**
     * Create a new REST resource on top of a given base URL
     * 
     * @param baseUrl URL of the application
     * @param resourceUri URI of the resource
     */
    public RestResource(String baseUrl, String resourceUri, HttpMethod method) {
    	super();
    	// StringUtils.isEmpty rejects both null and "", so a resource built this way always starts
    	// with a base URL; the method is not checked and may be null.
    	if (StringUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("Base URL cannot be null or empty");    		
    	}
        if (resourceUri == null) {
            throw new IllegalArgumentException("Resource URI cannot be null");    		
        }
        this.baseUrl = baseUrl;
    	this.currentUri = resourceUri;
    	this.method = method;
    }

    /**
     * Create a sub resource from a given parent resource
     * 
     * @param parentResource parent resource 
     * @param currentUri sub resource URI
     */
    public RestResource(RestResource parentResource, String currentUri, HttpMethod method) {
    	super();
        if (currentUri == null) {
            throw new IllegalArgumentException("Resource URI cannot be null");    		
        }
		this.parentResource = parentResource;
		// A null parent leaves baseUrl unset, and the new resource counts as a root. Otherwise the
		// base URL is copied and addResource links both directions, so the caller must not add it
		// again.
		if (parentResource != null) {
			this.baseUrl = parentResource.getBaseUrl();
			parentResource.addResource(this);
		}
    	this.method = method;
    	this.currentUri = currentUri;
    }

    
	/**
	 * The no-argument constructor JPA needs to load rows; it skips all the checks the other
	 * constructors make.
	 */
	public RestResource() {
	}

	/**
	 * Checks whether the current resource is a root resource, i.e. does not inherit any request configurations
	 * from an enclosing parent resource
	 */
	public boolean isRootResource() {
		return parentResource == null;
	}

	
	/**
	 * Returns the request of this resource, creating an empty one if none is set.
	 */
	public RestRequest getRequest() {
		if (request == null) {
			request = new RestRequest();
		}
		
		return request;
	}

	public RestResponse getResponse() {
		// Created lazily in the same way as getRequest; the new response is then persisted with
		// this resource through the cascade.
		if (response == null) {
			response = new RestResponse();
		}

		return response;
	}
	
    public void setRequest(RestRequest request) {
		this.request = request;
	}

	public void setResponse(RestResponse response) {
		this.response = response;
	}

    /**
     * Keeps both sides in step: the set is what the cascade walks, while the child's
     * parentResource is the column JPA writes.
     */
    public void addResource(RestResource subResource) {
    	subResources.add(subResource);
    	subResource.setParentResource(this);
    }

    /**
     * Once the child is removed from the set, orphanRemoval deletes it on the next flush.
     */
    public void removeResource(RestResource subResource) {
    	subResources.remove(subResource);
    	subResource.setParentResource(null);
    }

    public RestProject getRestProject() {
		RestProject proj;
		// Only a root's own project counts. A child at depth two asks its parent, which asks the
		// root, so calling setRestProject on a child does not change what this returns.
		if (isRootResource()) {
			proj = this.restProject;
		} else {
			proj = this.parentResource.getRestProject();
		}
		return proj;
	}

	public void setRestProject(RestProject restProject) {
		this.restProject = restProject;
	}

	public RestTestCase getTestCase() {
		if (testCase == null) {
			// The name comes from the localized testcase.name message, with this resource's name
			// passed in. It is fixed at creation, so a later setName does not rename the test
			// case.
			testCase = new RestTestCase(I18nHelper.str("testcase.name", getName()), this);
		}
		return testCase;
	}

	public void setTestCase(RestTestCase testCase) {
		this.testCase = testCase;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAcceptType() {
		return acceptType;
	}

	public void setAcceptType(String acceptType) {
		this.acceptType = acceptType;
	}

	public RestResource getParentResource() {
		return parentResource;
	}

	public void setParentResource(RestResource parentResource) {
		this.parentResource = parentResource;
	}

	public boolean isInheritConfigFromParent() {
		return isInheritConfigFromParent;
	}

	public void setInheritConfigFromParent(boolean inheritConfigFromParent) {
		isInheritConfigFromParent = inheritConfigFromParent;
	}

	public Collection<RestResource> getSubResources() {
		// Returns a read-only view; changes must go through addResource or removeResource so
		// parent links stay consistent.
		return Collections.unmodifiableCollection(subResources);
	}

	public Map<String, String> getParamValues() {
		// Created lazily so callers can put entries straight into the returned map.
		if (paramValues == null) {
			paramValues = new HashMap<String, String>();
		}
		
		return paramValues;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl() {
		String addr = this.baseUrl;
		// A child ignores its own baseUrl field, even one set through setBaseUrl, and returns the
		// root's value.
		if (! isRootResource()) {
			addr = getParentResource().getBaseUrl();
		}
		return addr;
	}

	public void setCurrentUri(String currentUri) {
		this.currentUri = currentUri;
	}
	
	public String getCurrentUri() {
		if (currentUri == null) {
			// A null URI is stored as empty, so the value is never null after the first read.
			currentUri = "";
		}		
		return currentUri;
	}
}
