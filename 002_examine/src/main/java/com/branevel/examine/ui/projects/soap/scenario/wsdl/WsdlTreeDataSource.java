/*
 * Builds the item container behind a WSDL explorer tree from a SOAP project's Apache CXF service
 * model. Each service with at least one SOAP binding becomes a root item, and its SOAP bindings
 * sit under it. Each binding's operations sit under the binding, and scenarios stored for an
 * operation are leaves fetched from SoapScenarioService. populateDataSource records the project id
 * before building, because every scenario lookup needs it. addScenario can later attach one new
 * scenario under an existing operation item.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.Resource;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.cxf.service.Service;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A container wrapper for a Hierarchical container needed to represent a WSDL explorer tree.
 * 
 */
public class WsdlTreeDataSource {

	/**
	 * Icon paths passed to ResourceUtils.getIcon, one for each tree level.
	 */
	public static final String ICON_SERVICE		= "/icons/wsdl-service.gif";
	public static final String ICON_BINDING		= "/icons/binding.gif";
	public static final String ICON_OPERATION	= "/icons/operation.gif";
	public static final String ICON_SCENARIO	= "/icons/scenario.png";

	/**
	 * Tree property identifiers
	 */
	public enum Prop {
		/**
		 * TYPE holds the CXF info object for service, binding and operation rows, and the scenario
		 * id for scenario rows.
		 */
		NAME,
		TYPE,
		ICON
	}

	private static final Logger logger = LoggerFactory.getLogger(WsdlTreeDataSource.class);

	/**
	 * Created once in the constructor and handed out by getContainer, so callers see items as they
	 * are added.
	 */
	private HierarchicalContainer container;
	
	/** The unique identifier associated with this data source's project */
	Long projectId;

	/**
	 * Create an empty data source.
	 */
	public WsdlTreeDataSource () {
		initContainer();
	}
	
	/**
	 * @return The {@link HierarchicalContainer} associated with this data source.
	 */
	public HierarchicalContainer getContainer() {
		return container;
	}

	private void initContainer() {
		container = new HierarchicalContainer();
		// TYPE is typed Object because it holds either CXF model objects or a scenario id.
		container.addContainerProperty(Prop.NAME, String.class, "");
		container.addContainerProperty(Prop.TYPE, Object.class, null);
		container.addContainerProperty(Prop.ICON, Resource.class, null);
	}

	/**
	 * Populate the data source from the specified SOAP project.
	 * @param proj The SOAP project to use to populate this data source.
	 */
	public void populateDataSource(final SoapProject proj) {
		// A null project or service only logs an error. The container is never cleared here, so
		// calling this again appends a second set of items.
		if (proj != null) {
			// Set before building, since buildScenariosForOperation passes it to every scenario
			// lookup.
			this.projectId = proj.getId();
			
			// Get the Apache service object
			Service service = proj.getService();
			if (service != null) {
				buildServices(service);
			} else {
				logger.error(I18nHelper.str("service.is.null"));
			}
		} else {
			logger.error(I18nHelper.str("project.is.null"));
		}
	}

	@SuppressWarnings("unchecked")
	private void buildServices(Service service) {
		List<ServiceInfo> serviceInfos = service.getServiceInfos();
		for(ServiceInfo sinfo : serviceInfos) {
			// Services with no SOAP binding are skipped. A service that passes may still hold
			// non-SOAP bindings, which buildBindings filters out.
			if (isSoapBindingServiceInfo(sinfo)) {
				QName name = sinfo.getName();
				
				logger.debug(I18nHelper.str("processing.service.info.0", name));
				// Service items get no parent, which makes them the roots of the tree.
				Object itemId = container.addItem();
				if (itemId != null) {
					Item item = container.getItem(itemId);
					if (item != null) {
						item.getItemProperty(Prop.NAME).setValue(name.getLocalPart());
						item.getItemProperty(Prop.TYPE).setValue(sinfo);
						item.getItemProperty(Prop.ICON).setValue(ResourceUtils.getIcon(ICON_SERVICE));
						
						container.setChildrenAllowed(itemId, true);
						
						Collection<BindingInfo> bindings = sinfo.getBindings();
						for(BindingInfo binfo : bindings) {
							buildBindings(binfo, itemId);
						}
					} else {
						logger.error(I18nHelper.str("could.not.get.item.with.item.id.0", itemId));
					}
				} else {
					logger.error(I18nHelper.str("could.not.add.item.to.container.for.service.name.0", name));
				}
			}
			
		}
	}

	private void buildBindings(BindingInfo binInfo, Object parentId) {
		QName bindingName = binInfo.getName();
		logger.debug(I18nHelper.str("checking.binding.0.with.binding.id.1", bindingName, binInfo.getBindingId()));
		
		if (isSoapBinding(binInfo.getBindingId())) {
			logger.debug(I18nHelper.str("processing.binding.with.name.0", bindingName));
			
			Object itemId = container.addItem();
			Item item = container.getItem(itemId);
			if (item != null) {
				item.getItemProperty(Prop.NAME).setValue(bindingName.getLocalPart());
				item.getItemProperty(Prop.TYPE).setValue(binInfo);
				item.getItemProperty(Prop.ICON).setValue(ResourceUtils.getIcon(ICON_BINDING));

				container.setChildrenAllowed(itemId, true);
				// Links the binding under its service item, which was already marked as allowing
				// children.
				container.setParent(itemId, parentId);
				
				Collection<BindingOperationInfo> bindingOperationInfos = binInfo.getOperations();
				for(BindingOperationInfo operationInfo : bindingOperationInfos) {
					buildOperation(operationInfo, itemId);
				}
			} else {
				logger.error(I18nHelper.str("could.not.get.item.for.item.id.0", itemId));
			}
		} else {
			logger.debug(I18nHelper.str("skipping.binding.info", bindingName));
		}
	}

	private void buildOperation(BindingOperationInfo operationInfo, Object parent) {
		QName opName = operationInfo.getName();
		logger.debug(I18nHelper.str("processing.binding.operation.with.name.0", opName));

		Object itemId = container.addItem();
		Item item = container.getItem(itemId);
		if (item != null) {
			item.getItemProperty(Prop.NAME).setValue(opName.getLocalPart());
			item.getItemProperty(Prop.TYPE).setValue(operationInfo);
			item.getItemProperty(Prop.ICON).setValue(ResourceUtils.getIcon(ICON_OPERATION));

			// Operations allow children even when no scenario exists, so a scenario created later
			// can be attached through addScenario.
			container.setChildrenAllowed(itemId, true);
			container.setParent(itemId, parent);
			
			buildScenariosForOperation(operationInfo, itemId);
		} else {
			logger.error(I18nHelper.str("could.not.get.item.for.item.id.01", itemId));
		}
	}

	private void buildScenariosForOperation(BindingOperationInfo opInfo, Object parentId) {
		SoapScenarioService scenarioSvc = ConfigUtil.get().getBean(SoapScenarioService.class);
		// QName.toString gives the qualified "{namespace}local" form for lookup keys, while the
		// captions show only local parts.
		String opName = opInfo.getName().toString();
		QName binQName = opInfo.getBinding().getName();
		String binName = binQName.toString();
		logger.debug(MessageFormat.format(I18nHelper.str("fetching.scenarios"), opName, binName, projectId));
		// For example, operation op in namespace urn:x is queried as the string {urn:x}op,
		// together with the binding's qualified string and the project id.
		List<SoapScenario> scenarios = scenarioSvc.getScenariosForBindingOperation(binName, opName, projectId);
		// A null or empty result adds no leaves, and the operation item stays in the tree.
		if ((scenarios != null) && !scenarios.isEmpty()) {
			logger.debug(I18nHelper.str("retrieved.scenarios"), scenarios.size());
			for(SoapScenario scenario : scenarios) {
				addScenario(scenario, parentId);
			}
		}
	}

	/**
	 * Add a scenario to this data source.
	 * @param scenario The scenario to add to this data source.
	 * @param parentId The id of the parent item associated with the scenario.
	 * @return The generated record ID associated with the scenario added.
	 */
	public Object addScenario(SoapScenario scenario, Object parentId) {
		// WsdlTree also calls this for a newly created scenario. parentId should be an operation
		// item so the scenario appears under it.
		String name = scenario.getName();
		logger.debug(I18nHelper.str("adding.scenario.with.name.0", name));
		Object itemId = container.addItem();
		Item item = container.getItem(itemId);
		item.getItemProperty(Prop.NAME).setValue(name);
		// Stores the id rather than the scenario, so WsdlTree's click handler can reload the
		// current scenario from the service.
		item.getItemProperty(Prop.TYPE).setValue(scenario.getId());
		item.getItemProperty(Prop.ICON).setValue(ResourceUtils.getIcon(ICON_SCENARIO));

		// Scenarios are leaves, so no item can be placed under them.
		container.setChildrenAllowed(itemId, false);
		container.setParent(itemId, parentId);
		
		return itemId;
	}

	public boolean isSoapBindingServiceInfo(ServiceInfo sInfo) {
		// For example, bindings [non-SOAP, SOAP 1.2] set the flag to false, then true, and the
		// loop stops. An empty binding collection returns false.
		boolean isSoapBindingPresent = false;
		
		Collection<BindingInfo> bindings = sInfo.getBindings();
		for(BindingInfo binding : bindings) {
			isSoapBindingPresent = isSoapBinding(binding.getBindingId());
			if(isSoapBindingPresent) {
				break;
			}
		}
		
		return isSoapBindingPresent;
	}

	private boolean isSoapBinding (String bindingId) {
		// Accepts only these two exact SOAP 1.1 and SOAP 1.2 binding namespace strings. A null id,
		// or one differing even by a trailing slash, does not count as SOAP.
		return (bindingId != null) &&
		(bindingId.equals("http://schemas.xmlsoap.org/wsdl/soap/") ||
		bindingId.equals("http://schemas.xmlsoap.org/wsdl/soap12/"));
	}

}
