package com.branevel.examine.domain.soap.scenario;

import com.branevel.examine.domain.exceptions.ScenarioBuildException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.request.SoapRequestBuilder;
import com.branevel.examine.domain.soap.tests.SoapTestCase;

import java.text.MessageFormat;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.binding.soap.model.SoapBindingInfo;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.EndpointInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SoapScenarioBuilder {
	private static final Logger logger = LoggerFactory.getLogger(SoapScenarioBuilder.class);

	/**
	 * Build a new default scenario for the soap operation.
	 * 
	 * @param scenarioInfo Parameters describing the scenario to be created.
	 * @return {@link SoapScenario} The newly created scenario.
	 * @throws ScenarioBuildException
	 */
	public SoapScenario buildScenario(CreateSoapScenarioInfo scenarioInfo) 
			throws ScenarioBuildException {
		// The scenario and its test case are named from the same scenario name, whether or not a
		// request can be built.
		SoapScenario scenario = new SoapScenario(scenarioInfo.getScenarioName());
		BindingOperationInfo opInfo = scenarioInfo.getOpInfo();
		// Without operation info the scenario gets no request, no service, binding or operation
		// names and no endpoints, but it still gets a test case.
		if(opInfo != null){
	        BindingInfo binding = opInfo.getBinding();
	        QName bindingName = binding.getName();
	        // Names are stored in QName string form, "{namespace}localpart", and the runner parses
	        // them back with QName.valueOf.
	        scenario.setBindingName(bindingName.toString());
	        
	        ServiceInfo service = binding.getService();
	        QName serviceName = service.getName();
	        scenario.setServiceName(serviceName.toString());

			scenario.setOperationName(opInfo.getName().toString());
			
			// The localized pattern receives the scenario name as argument {0}.
			String reqName = MessageFormat.format(I18nHelper.str("soap.request.name"), scenarioInfo.getScenarioName()); //$NON-NLS-1$
			logger.debug(I18nHelper.str("setting.request.name.0", reqName)); //$NON-NLS-1$
			SoapRequest req = new SoapRequestBuilder().getRequest(reqName, opInfo);
			// This runs after the request is built so that an empty request endpoint can be
			// defaulted from the service's endpoints.
			updateScenarioEndpoints(scenario, binding, req);
			// Set after building, so this protocol replaces whatever the request builder chose.
			req.setProtocol(scenarioInfo.getProtocol());
			scenario.setRequest(req);
		}else{
			logger.warn(I18nHelper.str("bindingoperationinfo.was.null.could.not.create.soap.request.for.this.scenario.0", scenario.getName())); //$NON-NLS-1$
		}
		SoapTestCase tc = new SoapTestCase(MessageFormat.format(I18nHelper.str("testcase.name"), scenarioInfo.getScenarioName())); //$NON-NLS-1$
		scenario.setTestCase(tc);
		return scenario;
	}

	/**
	 * Add all endpoints found in the service for the binding of the specified scenario to the scenario. Also, if
	 * the request does not yet have an endpoint set, default it to the first such endpoint found.
	 * 
	 * @param scenario The scenario whose endpoints should be updated.
	 * @param binding The {@link BindingInfo} for this scenario as found in the WSDL.
	 * @param req The {@link SoapRequest} for this scenario.
	 */
	private void updateScenarioEndpoints(SoapScenario scenario, BindingInfo binding, SoapRequest req){
		// Endpoints come from the whole service, so those of other bindings are filtered out
		// below.
		Collection<EndpointInfo> endpoints = binding.getService().getEndpoints();
		if(endpoints != null && !endpoints.isEmpty()){
			Collection<String> availEPs = scenario.getEndpoints();
			for(EndpointInfo ep : endpoints){
				//Only store the endpoints that correspond to the same binding
				if(ep.getBinding().equals(binding)){
					String addr = ep.getAddress();
					logger.debug(I18nHelper.str("adding.endpoint.for.scenario"), addr, scenario.getName());
					// The target is the scenario's HashSet, so a repeated address is stored once.
					availEPs.add(addr);
					// Only the first matching endpoint becomes the default, and a request endpoint
					// that is already set is left alone.
					if(StringUtils.isEmpty(req.getEndpoint())){
						logger.debug(I18nHelper.str("defaulting.request.endpoint.to"), addr);
						req.setEndpoint(addr);
					}
				}
			}
		}else{
			// The scenario keeps an empty endpoint set, and the request endpoint is left
			// unchanged.
			logger.warn(I18nHelper.str("no.endpoints.available.for.binding.in.soap.scenario"), binding.getName(), scenario.getName()); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true if the {@link BindingOperationInfo} provided uses the specified 
	 * {@link Protocol}.
	 * 
	 * @param binOpInfo {@link BindingInfo} The binding operation info object
	 * @param protocol The protocol
	 * @return boolean True if the binding op info object uses the specified protocol, false otherwise.
	 */
	public static boolean isCorrectProtocol(BindingOperationInfo binOpInfo, Protocol protocol){
		// Defaults to true. A null argument, a non-SOAP binding or an empty transport URI all
		// count as a match.
		boolean isCorrectProtocol = true;
		if(binOpInfo != null && protocol != null){
			BindingInfo binInfo = binOpInfo.getBinding();
			if(binInfo != null && binInfo instanceof SoapBindingInfo){
				String transportUri = ((SoapBindingInfo) binInfo).getTransportURI();
				logger.debug(I18nHelper.str("soap.binding.transport.uri"), transportUri); //$NON-NLS-1$

				if(StringUtils.isNotEmpty(transportUri)){
					// The SOAP 1.1 HTTP transport matches any protocol. The SOAP 1.2 HTTP binding
					// matches only HTTP, and SOAP/JMS matches only JMS.
					isCorrectProtocol = transportUri.equals("http://schemas.xmlsoap.org/soap/http") //$NON-NLS-1$
							|| (transportUri.equals("http://www.w3.org/2003/05/soap/bindings/HTTP/") && protocol == Protocol.HTTP) //$NON-NLS-1$
							|| (transportUri.equals("http://www.w3.org/2010/soapjms/") && protocol == Protocol.JMS); //$NON-NLS-1$
				}
			}
		}
		return isCorrectProtocol;
	}
}
