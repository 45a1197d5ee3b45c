/*
 * Loads a WSDL from the classpath, builds a CXF Service from it, and wraps one operation of one
 * binding in a SoapScenario owned by a new SoapProject. The constructor fixes the bus, the WSDL
 * path and the binding and operation names. Each getSoapScenario call rebuilds the service and the
 * scenario from those values, and uses getBindingOperationInfo to pick the operation.
 */
package com.branevel.examine.domain.utils;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.domain.soap.ServiceBuilder;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.scenario.CreateSoapScenarioInfo;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.cxf.Bus;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.ServiceInfo;

public class SoapScenarioBuilderUtil {

	String wsdlPath;
	QName bindingName;
	QName opName;
	ServiceBuilder svcBuilder;
	Bus bus;
	
	/**
	 * The ServiceBuilder is bound to the same bus once and is reused by every getSoapScenario
	 * call.
	 */
	public SoapScenarioBuilderUtil(Bus bus, String wsdlPath, QName bindingName, QName opName) {
		this.bus = bus;
		this.wsdlPath = wsdlPath;
		this.bindingName = bindingName;
		this.opName = opName;
		svcBuilder = new ServiceBuilder();
		svcBuilder.setBus(bus);
	}
	
	public SoapScenario getSoapScenario(Protocol protocol) {
		SoapScenario scenario = null;
		
		try {
			// The path is resolved through Class.getResource, so a path without a leading slash is
			// relative to this class's package; a missing resource throws, and the catch below
			// does not handle it.
			URL resource = this.getClass().getResource(wsdlPath);
			if (resource == null) {
				throw new RuntimeException("Could not find WSDL with path: " + wsdlPath);
			}
			URI wsdlUri = resource.toURI();
			// An opaque URI, such as one inside a jar, has no path, so its full string is passed;
			// otherwise only the path is passed.
			Service service = svcBuilder.buildService(wsdlUri.isOpaque() ? wsdlUri.toString() : wsdlUri.getPath());
			
			SoapScenarioBuilder scenarioBuilder = new SoapScenarioBuilder();
			CreateSoapScenarioInfo scenarioInfo = new CreateSoapScenarioInfo(protocol, 
					I18nHelper.str("testscenario.name", opName.getLocalPart()),
					getBindingOperationInfo(service));
			
			scenario = scenarioBuilder.buildScenario(scenarioInfo);
			SoapProject proj = new SoapProject(I18nHelper.str("testproject"), "");
			proj.addScenario(scenario);
			proj.setLocalWsdlPath(wsdlUri.getPath()); 
			proj.setService(service);
			scenario.setProject(proj);
		
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return scenario;
	}
	
	/**
	 * Takes the first ServiceInfo that has the binding, and returns null when no ServiceInfo has
	 * it or when the binding lacks the operation.
	 */
	private BindingOperationInfo getBindingOperationInfo(Service service) {
		BindingOperationInfo binOpInfo = null;
		
		List<ServiceInfo> infoList = service.getServiceInfos();
		for (ServiceInfo sInfo : infoList) {
			BindingInfo binInfo = sInfo.getBinding(bindingName);
			if (binInfo != null) {
				binOpInfo = binInfo.getOperation(opName);
				break;
			}
		}
		
		return binOpInfo;
	}

}
