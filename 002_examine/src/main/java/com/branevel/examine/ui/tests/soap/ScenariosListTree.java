/*
 * Builds a multi-select tree of the current user's SOAP projects, each with its scenarios as leaf
 * children, and turns the selection back into a set of scenarios. The constructor declares the
 * caption and icon properties, loads the projects from the SoapProjectsService bean, then expands
 * every node. getSelectedScenarios accepts any mix of selected projects and scenarios, with a
 * project standing for all of its scenarios.
 */
package com.branevel.examine.ui.tests.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.projects.SoapProjectsService;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Item;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScenariosListTree extends Tree {

	public static final String PROP_NAME = "prop.name";
	public static final String PROP_ICON = "prop.icon";
	public static final String ICON_PROJECT = "/icons/folder.png";
	public static final String ICON_SCENARIO = "/icons/scenario.png";

	public ScenariosListTree() {
		super();

		setMultiSelect(true);
		setImmediate(true);
		setNullSelectionAllowed(true);

		// Properties are declared before loading, since addProject and addScenario write into
		// them, and expansion comes last so there are nodes to expand.
		setupContainer();
		loadData();
		TreeUtils.expandAll(this);
	}

	private void setupContainer() {
		addContainerProperty(PROP_NAME, String.class, "");
		addContainerProperty(PROP_ICON, Resource.class, null);

		setItemCaptionPropertyId(PROP_NAME);
		setItemIconPropertyId(PROP_ICON);
	}

	public void loadData() {
		SoapProjectsService projSvc = ConfigUtil.get().getBean(SoapProjectsService.class);
		// A missing service, project list or scenario set just leaves the tree with fewer items,
		// with no error raised.
		if (projSvc != null) {
			List<SoapProject> projects = projSvc.getProjectsForUser(ExamineApp.get().getCurrentUser());
			if (projects != null) {
				for (SoapProject proj : projects) {
					addProject(proj);
					Set<SoapScenario> scenarios = proj.getScenarios();
					if (scenarios != null) {
						for (SoapScenario scenario : scenarios) {
							addScenario(proj, scenario);
						}
					}
				}
			}
		}
	}

	private Item addProject(SoapProject proj) {
		// Projects are root items keyed by the project object itself; caption and icon come from
		// the properties named in setupContainer.
		Item projItem = addItem(proj);
		projItem.getItemProperty(PROP_NAME).setValue(proj.getProjectDetail().getName());
		projItem.getItemProperty(PROP_ICON).setValue(ResourceUtils.getIcon(ICON_PROJECT));
		setChildrenAllowed(proj, true);
		return projItem;
	}

	private void addScenario(SoapProject project, SoapScenario scenario) {
		Item item = addItem(scenario);
		item.getItemProperty(PROP_NAME).setValue(scenario.getName());
		item.getItemProperty(PROP_ICON).setValue(ResourceUtils.getIcon(ICON_SCENARIO));
		setChildrenAllowed(scenario, false);
		setParent(scenario, project);
	}

	public Collection<SoapScenario> getSelectedScenarios() {
		// get the selected scenarios. could be as the result of selecting a single
		// scenario, many scenarios, a single project, many projects and projects
		// in combination with scenarios
		Set<SoapScenario> scenarios = new HashSet<SoapScenario>();
		// In multi-select mode the value is normally a collection, but a single project or
		// scenario is handled too.
		Object o = getValue();

		if (o != null) {
			if (o instanceof SoapProject) {
				addProject(scenarios, o);
			} else if (o instanceof SoapScenario) {
				addScenario(scenarios, o);
			} else if (o instanceof Collection) {
				// Selecting project P with scenarios A and B together with scenario A yields {A,
				// B}, because the HashSet merges the overlap.
				for (Object obj : (Collection) o) {
					if (obj instanceof SoapProject) {
						addProject(scenarios, obj);
					} else if (obj instanceof SoapScenario) {
						addScenario(scenarios, obj);
					}
				}
			}
		}

		return scenarios;
	}

	private void addScenario(Set<SoapScenario> scenarios, Object o) {
		scenarios.add((SoapScenario) o);
	}

	private void addProject(Set<SoapScenario> scenarios, Object o) {
		Set<SoapScenario> projScenarios = ((SoapProject) o).getScenarios();
		if (projScenarios != null) {
			scenarios.addAll(projScenarios);
		}
	}

}
