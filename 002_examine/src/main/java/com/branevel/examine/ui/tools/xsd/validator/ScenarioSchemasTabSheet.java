/*
 * Tab sheet with a scenarios tab and a schemas tab, each built lazily on first access so the tab
 * sheet and outside callers share one instance. Only the schemas tree gets the validation action
 * handler, attached once when it is created, and loadInitialData selects the scenarios tab.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.xsd.tree.SchemasListComponent;
import com.branevel.examine.ui.tools.xsd.validator.scenario.ScenariosListComponent;
import com.vaadin.ui.TabSheet;

/**
 * Left section of main view to display a tabbed list of scenarios or individual
 * schemas.
 */
public class ScenarioSchemasTabSheet extends TabSheet {

	ScenariosListComponent scenariosList;
	SchemasListComponent schemasList;

	public ScenarioSchemasTabSheet() {

		initUI();
	}

	private void initUI() {

		// The call order fixes the tab order: scenarios first, then schemas.
		addTab(getScenariosList(), I18nHelper.str("scenarios"), null);
		addTab(getSchemasList(), I18nHelper.str("schemas"), null);

		setStyleName("minimal");
	}

	public SchemasListComponent getSchemasList() {

		if (schemasList == null) {

			schemasList = new SchemasListComponent();
			schemasList.getSchemasTree().addActionHandler(new ValidationActionHandler());
		}
		
		return schemasList;
	}

	public ScenariosListComponent getScenariosList() {

		if (scenariosList == null) {

			scenariosList = new ScenariosListComponent();
		}

		return scenariosList;
	}

	public void loadInitialData() {

		setSelectedTab(getScenariosList());
	}
}
