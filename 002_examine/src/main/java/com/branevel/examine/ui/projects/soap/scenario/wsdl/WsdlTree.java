package com.branevel.examine.ui.projects.soap.scenario.wsdl;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.ui.projects.events.OpenScenarioEvent;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Tree;

/**
 * Represents a {@link Tree} of nodes for a particular Wsdl
 * 
 */
@SuppressWarnings("serial")
public class WsdlTree extends Tree implements ItemClickEvent.ItemClickListener {

	private WsdlTreeDataSource ds;

	public WsdlTree() {
		setWidth("100%");
		
		ds = new WsdlTreeDataSource();
		// The data source owns the container. Captions come from NAME and icons from ICON.
		setContainerDataSource(ds.getContainer());
		setItemCaptionPropertyId(WsdlTreeDataSource.Prop.NAME);
		setItemIconPropertyId(WsdlTreeDataSource.Prop.ICON);
		// Immediate, so item clicks reach the server as soon as they happen.
		setImmediate(true);
		addActionHandler(new WsdlTreeActionsManager());
		addListener((ItemClickEvent.ItemClickListener) this);
	}
	
	public void populateTree(SoapProject project) {
		if (project != null) {
			try {
				ds.populateDataSource(project);
				// The project id is kept as the component's data.
				setData(project.getId());
				expandAll();
			} catch (Exception e) {
				final ErrorDialog errorDialog = new ErrorDialog(I18nHelper.str("project.error"));
				errorDialog.setMessage(I18nHelper.str("error.opening.soap.project.0", project.getProjectDetail().getName()));
				errorDialog.setStackTraceDetails(e);
				ExamineApp.get().getMainWindow().addWindow(errorDialog);
			}
		}
	}

	/**
	 * Adds a new scenario to the tree and displays it in the viewer.
	 * @param scenario		The scenario to add.
	 * @param parentItemId	The id of the parent item to which the scenario refers to.
	 */
	public void addScenario(SoapScenario scenario, Object parentItemId) {
		// A null scenario is ignored, and nothing is selected or fired.
		if (scenario != null) {
			Object itemId = ds.addScenario(scenario, parentItemId);
			select(itemId);
			displayScenario(scenario);
		}
	}
	
	public void expandAll() {
		TreeUtils.expandAll(this);
	}

	public void collapseAll() {
		TreeUtils.collapseAll(this);
	}

	/**
	 * React when an item is clicked on the tree.
	 * If the clicked item is a scenario, fire a {@link OpenScenarioEvent}
	 * to allow it to be "opened" and displayed in a viewer.
	 * @param event The event causing this handler to react.
	 */
	@Override
	public void itemClick(ItemClickEvent event) {
		Item item = event.getItem();
		Object obj = item.getItemProperty(WsdlTreeDataSource.Prop.TYPE).getValue();
		// Only scenario items hold a Long (the scenario id) in TYPE. Other items hold CXF info
		// objects, so clicks on them are ignored.
		if (obj instanceof Long) {
			displayScenario(getScenario((Long) obj));
		}
	}
	
	private void displayScenario(SoapScenario scenario) {
		OpenScenarioEvent evt = new OpenScenarioEvent();
		evt.setScenario(scenario);
		ExamineApp.get().getEventRouter().fire(evt);
	}

	/**
	 * Retrieve a scenario with this scenario's ID.
	 * @param scenarioId A scenario ID used to look up the matching scenario.
	 * @return A SoapScenario.
	 */
	private SoapScenario getScenario(Long scenarioId) {
		// The scenario is looked up by id on every click rather than kept in the tree.
		SoapScenarioService service = ConfigUtil.get().getBean(SoapScenarioService.class);
		return service.getScenario(scenarioId);
	}
}
