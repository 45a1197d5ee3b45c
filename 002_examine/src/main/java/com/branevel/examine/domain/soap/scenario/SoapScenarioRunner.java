package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.domain.tests.TestCase;
import com.branevel.examine.domain.users.UserUtils;
import com.branevel.examine.domain.utils.jpa.PersistableQName;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.DispatchImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A runnable object for running a soap scenario.
 * <p>
 * This extends the Callable interface so that the result of the 
 * execution can be returned to the client, also when sending 
 * the request fails.
 * </p>
 * 
 */
public class SoapScenarioRunner implements Callable<SoapScenarioExecutionResult> {

	private SoapScenario scenario;
	private SoapScenarioExecutionResult result;
	private List<ClientInitializer> initializers;
	private Thread runnerThread;

	@SuppressWarnings("hiding") //$NON-NLS-1$
	public static final Logger logger = LoggerFactory.getLogger(SoapScenarioRunner.class);

	/**
	 * Runs the scenario. Errors raised while sending the request are recorded in the 
	 * returned {@link SoapScenarioExecutionResult} instead of being thrown.
	 *  
	 * @throws Exception
	 * @return {@link SoapScenarioExecutionResult} The execution result object, <code>null</code> if no scenario is set
	 * 
	 */
	@Override
	public SoapScenarioExecutionResult call() throws Exception {
		synchronized(this){
			runnerThread = Thread.currentThread();
		}
		try{
		// With no scenario set, nothing runs and the field is returned as it stands, null on a
		// first call.
		if(scenario != null){
			logger.debug(I18nHelper.str("running.scenario"), scenario.getName());

			// Needs the scenario's project and its project detail to be non-null.
			updateCurrentUser();
			result = initResult();

			// This sits outside the try, so failures while creating the dispatch propagate from
			// call() and are not recorded in the result.
			Dispatch<SOAPMessage> dispatch = getDispatch(scenario);
			try{

				Map<String, Object> reqCtx = dispatch.getRequestContext();

				// The stored "{namespace}localpart" string is parsed back into a QName, so
				// "{urn:demo}getQuote" gives namespace "urn:demo" and local part "getQuote".
				reqCtx.put("javax.xml.ws.wsdl.operation", QName.valueOf(scenario.getOperationName())); //$NON-NLS-1$

				// The execution result is exposed in the request context under the ExecutionResult
				// class name.
				reqCtx.put(ExecutionResult.class.getName(), result);	

				SOAPMessage message = scenario.getRequest().getSoapMessage();

				// If the thread is already interrupted the request is not sent, and success stays
				// unset.
				if(!Thread.currentThread().isInterrupted()){
					// This local shadows the field, so the execution result below is reached as
					// this.result.
					SOAPMessage result = dispatch.invoke(message);
					this.result.setSuccess(true);
					SoapResponse response = getSoapResponse(dispatch);
					if(result == null){
						// A null reply from invoke is recorded as HTTP 202 Accepted.
						response.setResponseCode(202);
					}else{
						Map<String, Object> responseCtx = getResponseContext(dispatch);
						if(responseCtx != null){
							// The transport response code is used only when the response context
							// carries one.
							Integer code = (Integer) responseCtx.get(Message.RESPONSE_CODE);
							if(code != null){
								response.setResponseCode(code);
							}
						}
					}
				}else{
					logger.debug(I18nHelper.str("message.not.sent.because.soap.scenario.runner.was.interrupted")); //$NON-NLS-1$
				}
			}catch(Throwable e){
				logger.error(I18nHelper.str("error.executing.soap.scenario"), e); //$NON-NLS-1$
				// The response is looked up in the client's response context under the
				// SoapResponse class name. It is absent when the failure came before any response.
				SoapResponse response = getSoapResponse(dispatch);
				if(response == null){
					response = new SoapResponse(MessageFormat.format(I18nHelper.str("soap.response.name"), scenario.getName())); //$NON-NLS-1$
					// A response created here is attached to the scenario so the error is kept
					// with it.
					scenario.setResponse(response);
				}
				response.setError(e);
				logger.trace(I18nHelper.str("setting.error.response.as.0", response.getErrorResponse())); //$NON-NLS-1$
				result.setSuccess(false);
				result.setResponse(response.getErrorResponse());
				// The end time may already have been set through the result in the request
				// context, so it is filled only while still 0.
				if(result.getEndTime() == 0){
					result.setEndTime(System.currentTimeMillis());
				}
			}
		}
		return result;
		}finally{
			synchronized(this){
				runnerThread = null;
			}
		}
	}

	private SoapResponse getSoapResponse(Dispatch<SOAPMessage> dispatch) {
		SoapResponse response = null;
		Map<String, Object> responseCtx = getResponseContext(dispatch);
		if(responseCtx != null){
			response = (SoapResponse) responseCtx.get(SoapResponse.class.getName());
		}
		return response;
	}

	private Map<String, Object> getResponseContext(Dispatch<SOAPMessage> dispatch) {
		// The dispatch must be a DispatchImpl, or this cast throws.
		Client client = ((DispatchImpl) dispatch).getClient();
		return client.getResponseContext();
	}

	private void updateCurrentUser() {
		String user = scenario.getProject().getProjectDetail().getOwner();
		UserUtils.setRunAsUser(user);
	}

	public void cancel(){
		synchronized(this){
			if(runnerThread != null){
				runnerThread.interrupt(); //Cancel the runner thread if necessary
			}
		}
	}

	private SoapScenarioExecutionResult initResult() {
		SoapScenarioExecutionResult result = new SoapScenarioExecutionResult();
		// The scenario must have a request.
		SoapRequest request = scenario.getRequest();
		result.setEndpoint(request.getEndpoint());
		result.setScenarioName(scenario.getName());
		result.setServiceName(scenario.getServiceName());
		result.setBindingName(scenario.getBindingName());
		result.setOperationName(scenario.getOperationName());
		PersistableQName portName = request.getPortName();
		if(portName != null){
			result.setPortName(portName.toString());
		}
		result.setProtocol(request.getProtocol());
		result.setSoapVer(request.getSoapVersion());
		return result;
	}

	/**
	 * Retrieves a dispatch object that will be used to send the request for this scenario.
	 * @param scenario the scenario to be executed.
	 * @return A {@link Dispatch} object.
	 * @throws Exception Any exception that occurs while creating the dispatch object.
	 */
	private Dispatch<SOAPMessage> getDispatch(SoapScenario scenario) throws Exception{
		Dispatch<SOAPMessage> dispatch = null;
		SoapProject project = scenario.getProject();
		// The WSDL is read from the project's local copy. The target address comes from the
		// request endpoint, set below.
		String wsdlLoc = project.getLocalWsdlPath();
		File wsdlFile = new File(wsdlLoc);
		URL url = wsdlFile.toURI().toURL();
		QName svcName = QName.valueOf(scenario.getServiceName());
		QName bindName = QName.valueOf(scenario.getBindingName());

		org.apache.cxf.service.Service service = project.getService();

		// Can be null if no endpoint of the service uses this binding.
		QName portName = getPortName(service, bindName);

		javax.xml.ws.Service svc = javax.xml.ws.Service.create(url, svcName);

		dispatch = svc.createDispatch(portName, SOAPMessage.class, javax.xml.ws.Service.Mode.MESSAGE);
		if(dispatch instanceof DispatchImpl){
			String ep = scenario.getRequest().getEndpoint();
			if(ep != null){
				logger.debug(I18nHelper.str("updating.dispatch.endpoint.address.property.to"), ep);
				// The request endpoint replaces the address given in the WSDL.
				dispatch.getRequestContext().put(javax.xml.ws.Dispatch.ENDPOINT_ADDRESS_PROPERTY, ep);
			}
			Client client = ((DispatchImpl) dispatch).getClient();
			// The dispatch is stored in the client's request context under the Dispatch class
			// name.
			client.getRequestContext().put(Dispatch.class.getName(), dispatch);
			setupClient(client, scenario);
		}
	
		return dispatch;	
	}

	/**
	 * Set up the client for this scenario. Runs all {@link ClientInitializer}s on the client and 
	 * then adds the scenario, the client and the scenario's test case to {@link Client#getRequestContext()}, 
	 * using their class names as keys.
	 * 
	 * @param client The client whose state must be set up.
	 * @param scenario The scenario that needs to be executed using this client.
	 */
	protected void setupClient(Client client, SoapScenario scenario) {
		// A null or empty initializer list is allowed and just skips this step.
		if(initializers != null && initializers.size() > 0){
			for(ClientInitializer initializer : initializers){
				initializer.setupClient(client, scenario);
			}
		}
		Map<String, Object> reqCtx = client.getRequestContext();
		// Put after the initializers run, so these entries replace any an initializer stored under
		// the same keys.
		reqCtx.put(SoapScenario.class.getName(), scenario);		
		reqCtx.put(Client.class.getName(), client);		
		reqCtx.put(TestCase.class.getName(), scenario.getTestCase());		
	}

	/**
	 * Find the {@link QName} for the port corresponding to the binding name specified
	 * 
	 * @param service The {@link Service} for which the port name must be found.
	 * @param bindingName The name of the binding whose corresponding port must be found.
	 * 
	 * @return The {@link QName} corresponding to the port name found
	 */
	private QName getPortName(Service service, QName bindingName) {
		QName portName = null;
		List<ServiceInfo> infoList = service.getServiceInfos();
		if(infoList != null && infoList.size() > 0){
			for(ServiceInfo info : infoList){
				BindingInfo binInfo = info.getBinding(bindingName);
				Collection<EndpointInfo> eps = info.getEndpoints();
				if(eps != null){
					for(EndpointInfo ep : eps){
						// Identity comparison against the BindingInfo taken from the same
						// ServiceInfo.
						if(ep.getBinding() == binInfo){
							portName = ep.getName();
							break;
						}
					}
				}
			}
		}
		logger.debug(I18nHelper.str("got.portname.0.for.binding.name.1", portName, bindingName)); //$NON-NLS-1$
		return portName;
	}

	public SoapScenario getScenario() {
		return scenario;
	}
	
	public void setScenario(SoapScenario scenario){
		this.scenario = scenario;
	}

	/**
	 * @return The initializers
	 */
	public List<ClientInitializer> getInitializers() {
		// Created lazily so callers can add initializers without calling the setter first.
		if(initializers == null){
			initializers = new ArrayList<ClientInitializer>();
		}
		return initializers;
	}

	/**
	 * @param initializers The initializers to set
	 */
	public void setInitializers(List<ClientInitializer> initializers) {
		this.initializers = initializers;
	}

}
