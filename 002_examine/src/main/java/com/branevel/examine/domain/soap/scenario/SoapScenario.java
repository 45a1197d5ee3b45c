package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.tests.SoapTestCase;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.synyx.hades.domain.AbstractPersistable;

/**
 * A scenario for a SOAP Request.
 * 
 */
@Entity
@Table(name="SOAP_SCENARIO")
public class SoapScenario extends AbstractPersistable<Long> {

	/**
	 * Many scenarios share one project through the PROJECT_ID column.
	 */
	@ManyToOne
	@JoinColumn(name="PROJECT_ID")
	private SoapProject project;
	
	/**
	 * Cascade ALL: the request is saved and removed together with this scenario.
	 */
	@OneToOne(cascade=CascadeType.ALL)
	private SoapRequest request;

	@OneToOne(cascade=CascadeType.ALL)
	private SoapResponse response;

	/**
	 * Per-scenario security settings are owned by the scenario, unlike the shared global
	 * configuration below.
	 */
	@OneToOne(cascade=CascadeType.ALL)
	private SecurityConfig secConfig;

	/**
	 * This configuration is shared by many scenarios and has no cascade, so deleting a scenario
	 * leaves it in place.
	 */
	@ManyToOne	
	@JoinColumn(name="GLOBAL_SECURITY_CONFIG_ID")
	private SecurityConfig globalSecurityConfig;

	@OneToOne(cascade=CascadeType.ALL)
	private SoapTestCase testCase;

	/**
	 * Scenario names are compared case-insensitively within a binding, operation and project when
	 * checked for uniqueness.
	 */
	private String name;
	private String description;

	/**
	 * The name of the service used by this scenario. Corresponds to {@link BindingInfo#getService()}.
	 * <p>The service name will be displayed in the format {namespace}localname.</p>
	 */
	@Column(name="SERVICE_NAME")
	private String serviceName;

	/**
	 * The name of the binding used by this scenario. Corresponds to {@link BindingOperationInfo#getBinding()}.
	 * <p>The binding name - will be displayed in the format {namespace}localname.</p>
	 */
	@Column(name="BINDING_NAME")
	private String bindingName;

	/**
	 * The name of the operation used by this scenario. Corresponds to {@link BindingOperationInfo#getName()}.
	 * <p>The operation name - will be displayed in the format {namespace}localname.</p>
	 */
	@Column(name="OPERATION_NAME")
	private String operationName;
	
	/**
	 * The endpoints available under the binding associated with this scenario.
	 */
	@ElementCollection(fetch= FetchType.EAGER)
	private Set<String> endpoints = new HashSet<String>();

	/**
	 * Protected so that application code goes through the named constructors.
	 */
	@SuppressWarnings("unused")
	protected SoapScenario(){} // No argument cstr for Hibernate.

	public SoapScenario(String name) {
		// The description defaults to an empty string rather than null.
		this(name, ""); //$NON-NLS-1$
	}

	public SoapScenario(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public SoapProject getProject() {
		return project;
	}

	public void setProject(SoapProject project) {
		this.project = project;
	}

	public SoapRequest getRequest() {
		return request;
	}

	public void setRequest(SoapRequest request) {
		this.request = request;
	}

	public SoapResponse getResponse() {
		return response;
	}

	public void setResponse(SoapResponse response) {
		this.response = response;
	}

	public SecurityConfig getSecurityConfig() {
		return secConfig;
	}

	public void setSecurityConfig(SecurityConfig secConfig) {
		this.secConfig = secConfig;
	}

	/**
	 * Get the global security configuration for this scenario. This can be used as the default 
	 * security configuration for all scenarios instead of specifying the {@link SecurityConfig} for 
	 * each individual scenario.
	 * @return The global security configuration for this scenario, if one has been set, <code>null</code> otherwise.
	 */
	public SecurityConfig getGlobalSecurityConfig() {
		return globalSecurityConfig;
	}

	public void setGlobalSecurityConfig(SecurityConfig globalSecurityConfig) {
		this.globalSecurityConfig = globalSecurityConfig;
	}

	public SoapTestCase getTestCase() {
		return testCase;
	}
	
	public void setTestCase(SoapTestCase testCase) {
		this.testCase = testCase;
		// The test case must not be null. The back-reference keeps both sides of the association
		// in step.
		testCase.setScenario(this);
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

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getBindingName() {
		return bindingName;
	}

	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * Returns the live set. Additions are stored with the scenario, and the builder fills the set
	 * this way.
	 */
	public Collection<String> getEndpoints(){
		return endpoints;
	}
}
