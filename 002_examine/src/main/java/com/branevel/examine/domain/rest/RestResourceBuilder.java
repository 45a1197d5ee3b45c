/*
 * Assembles a named REST resource with a fresh request and a test case named from a localized
 * pattern. When a parent is given, the base URL argument is ignored and the resource is attached
 * under that parent.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.test.RestTestCase;

import java.text.MessageFormat;

public class RestResourceBuilder {

	public RestResource buildRootResource(String name, String baseUrl, String resourceUri, HttpMethod method) {
		return buildResource(name, baseUrl, resourceUri, method, null);
	}

	public RestResource buildSubResource(RestResource parentRes, String name, String resourceUri, HttpMethod method) {
		return buildResource(name, null, resourceUri, method, parentRes);
	}

	public RestResource buildResource(String name, String baseUrl, String resourceUri, HttpMethod method, RestResource parentResource) {
		RestResource resource;
		if (parentResource != null) {
			resource = new RestResource(parentResource, resourceUri, method);
		} else {
			resource = new RestResource(baseUrl, resourceUri, method);
		}
		resource.setName(name);
		
    	RestRequest req = new RestRequest();
		resource.setRequest(req);
    	
		// The pattern from rest.testcase.name2 is formatted with the resource name as argument 0.
		RestTestCase tc = new RestTestCase(MessageFormat.format(I18nHelper.str("rest.testcase.name2"), name), resource);
    	resource.setTestCase(tc);

    	return resource;
	}

}
