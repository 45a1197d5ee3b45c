package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.dao.SoapScenarioDao;
import com.branevel.examine.domain.exceptions.ScenarioCreationException;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.request.SoapRequest;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SoapScenarioService {
	private static Logger logger = LoggerFactory.getLogger(SoapScenarioService.class);

	@Autowired
	private SoapScenarioBuilder scenarioBuilder;

	@Autowired
	private SoapScenarioDao dao;
	
	@Autowired
	SoapProjectsService projService;

	/**
	 * Create a new {@link SoapScenario} for the specified operation.
	 * @param info Parameters describing the scenario
	 * @return A new {@link SoapScenario} instance
	 * @throws ScenarioCreationException
	 */
	public SoapScenario createScenario(CreateSoapScenarioInfo info) throws ScenarioCreationException {
		String scenarioName = info.getScenarioName();
		logger.debug(I18nHelper.str("creating.scenario.with.name.0", scenarioName)); //$NON-NLS-1$
		SoapScenario scenario = null;
		try{
			scenario = scenarioBuilder.buildScenario(info);
		}catch(Exception e){
			logger.error(I18nHelper.str("error.creating.scenario"), //$NON-NLS-1$
					scenarioName, e);
			// Any failure from the builder reaches callers as a ScenarioCreationException.
			throw new ScenarioCreationException("Error creating SOAP scenario: " + scenarioName, e); //$NON-NLS-1$
		}
		return scenario;
	}

	/**
	 * Persist the scenario to the database. If the scenario belongs to a project, the 
	 * project's last modified date is updated and the project is saved as well.
	 * 
	 * @param scenario The {@link SoapScenario} to persist to the database.
	 * @return The scenario that was saved.
	 */
	@Transactional(readOnly=false)
	public SoapScenario saveScenario(SoapScenario scenario){
		// With no DAO or no scenario, nothing is saved and the argument is returned as given.
		if(dao != null && scenario != null){
			if(scenario.getId() != null){
				logger.debug(I18nHelper.str("updating.scenario.with.id.0.and.name.1", new Object[]{scenario.getId(), scenario.getName()})); //$NON-NLS-1$
				//Read to ensure that session is associated with the object
				dao.readByPrimaryKey(scenario.getId());
			}else{
				logger.debug(I18nHelper.str("saving.scenario.0.to.db", scenario.getName())); //$NON-NLS-1$
			}
			// The instance returned by the DAO is used from here on and is what this method
			// returns.
			scenario = dao.saveAndFlush(scenario);
			/*Update the last modified date of the owning project and save the project.*/
			if(projService != null){
				SoapProject proj = scenario.getProject();
				if(proj != null){
					// The project's detail must not be null. Saving the scenario also marks its
					// project as modified.
					proj.getProjectDetail().setLastModifiedDate(new Date());
					projService.saveProject(proj);
				}
			}
		}
		return scenario;
	}

	/**
	 * Get the scenario with the specified ID
	 * 
	 * @param id The ID of the scenario to retrieve.
	 * @return {@link SoapScenario} The scenario with this ID, <code>null</code> if none was found.
	 */
	@Transactional(readOnly=true)
	public SoapScenario getScenario(Long id) {
		SoapScenario scenario = null;
		if(dao != null){
			// Without a DAO this returns null, the same as for an unknown ID.
			scenario = dao.readByPrimaryKey(id);
		}
		
		if(scenario != null){
			// Runs while the read-only transaction is open, so header values are loaded before the
			// scenario is returned.
			initScenario(scenario);
		}
		return scenario;
	}

	private void initScenario(SoapScenario scenario) {
		SoapRequest request = scenario.getRequest();
		if(request != null){
			Set<ProtocolHeader> protocolHeaders = request.getProtocolHeaders();
			if(protocolHeaders != null){
				for(ProtocolHeader hdr : protocolHeaders){
					// Called only for its effect of loading the value. The result is not needed.
					hdr.getValue();
				}
			}
		}
	}

	/**
	 * Delete this SOAP scenario from the database.
	 * @param scenario The {@link SoapScenario} to be deleted.
	 */
	@Transactional(readOnly=false)
	public void deleteScenario(SoapScenario scenario){
		if(scenario != null){
			Long id = scenario.getId();
			String name = scenario.getName();
			if(dao != null){
				// The scenario is re-read by ID so the delete works on the instance held by the
				// current session, not on the caller's copy.
				scenario = dao.readByPrimaryKey(id);
				if(scenario != null){
					logger.debug(I18nHelper.str("deleting.scenario.with.id.0.and.name.1.from.db", id, name)); //$NON-NLS-1$
					SoapProject project = scenario.getProject();
					if(project != null){
						// The scenario is removed from the project's side before the delete.
						project.removeScenario(scenario);
						/*Make sure that the link between the scenario and the project is properly broken*/
						scenario.setProject(null);
					}
					dao.delete(scenario);
				}else{
					// A scenario that is not in the database is only logged. No exception is
					// thrown.
					logger.debug(MessageFormat.format(I18nHelper.str("could.not.find.a.scenario.with.id.0.and.name.1.in.db.to.delete"), id, name)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Persist the scenario to the database. Same as {@link #saveScenario(SoapScenario)}.
	 * 
	 * @param scenario The {@link SoapScenario} to persist to the database.
	 * @return The scenario that was updated.
	 */
	@Transactional(readOnly=false)
	public SoapScenario updateScenario(SoapScenario scenario){
		return saveScenario(scenario);
	}

	/**
	 * Find a list of all scenarios associated with the specified binding, operation and project.
	 * 
	 * @param bindingName The name of the binding for the scenarios
	 * @param opName The name of the operation for the scenarios
	 * @param projId the ID of the project for the scenarios
	 * @return The list of scenarios
	 * 
	 */
	@Transactional(readOnly=true)
	public List<SoapScenario> getScenariosForBindingOperation(String bindingName, String opName, Long projId) {
		// Stays null when there is no DAO. Callers must handle null as well as an empty list.
		List<SoapScenario> scenarios = null;
		if(dao != null){
			scenarios = dao.findScenariosForBindingOperationAndProject(bindingName, opName, projId);
		}
		return scenarios;
	}
	
	/**
	 * Find a list of all scenarios with the specified global security configuration.
	 * 
	 * @param cfgId The ID of the security configuration to be matched 
	 * @return The list of scenarios
	 * 
	 */
	@Transactional(readOnly=true)
	public List<SoapScenario> getScenariosWithGlobalSecurityConfig(Long cfgId) {
		return dao.findScenariosWithGlobalSecurityConfig(cfgId);
	}

	/**
	 * Verify that no existing scenario uses the supplied name for the operation and binding provided
	 * 
	 * @param scenarioName The name to be checked for uniqueness
	 * @param projectId The Id of the project for this scenario
	 * @param bindingName For this scenario
	 * @param operationName For this scenario
	 * 
	 * @return {@link Boolean} <code>true</code> if the scenario name is unique, <code>false</code>
	 * otherwise
	 */
	public boolean isUniqueScenarioName(String scenarioName, Long projectId, QName bindingName, QName operationName) {
		// Both QNames must be non-null. Their string forms match how the builder stores these
		// names.
		String opName = operationName.toString();
		String binName = bindingName.toString();
		logger.debug(I18nHelper.str("fetching.scenarios.for.operation.0.binding.1", opName, binName)); //$NON-NLS-1$
		List<SoapScenario> scenarios = getScenariosForBindingOperation(binName, opName, projectId);
		if(scenarios != null && !scenarios.isEmpty()){
			logger.debug(I18nHelper.str("retrieved.scenarios"), scenarios.size()); //$NON-NLS-1$
			for(SoapScenario scenario : scenarios){
				// Case-insensitive, so "Login" and "login" count as the same name.
				if(scenario.getName().equalsIgnoreCase(scenarioName)){
					return false;
				}
			}
		}
		return true;
	}

}
