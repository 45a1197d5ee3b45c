/*
 * Split view with the scenario and schema tabs on the left and validation details on the right,
 * linked through the application event router. After building both sides it registers itself as a
 * subscriber; its handlers react only to events whose source is this view's own schemas tree, so
 * selections or deletions in other trees leave the details panel alone.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.ui.tools.IToolView;
import com.branevel.examine.ui.tools.xsd.tree.SchemaDeletedEvent;
import com.branevel.examine.ui.tools.xsd.tree.SchemaSelectedEvent;
import com.branevel.examine.ui.tools.xsd.tree.SchemasTree;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.HorizontalSplitPanel;

/**
 * Display the Validator tool view.
 */
public class SchemaValidatorToolView extends HorizontalSplitPanel implements IToolView {
	
	private ValidatorDetailsComponent details;
	private ScenarioSchemasTabSheet options;
	
	public SchemaValidatorToolView() {
		
		initUI();
		// Must follow initUI, which creates the tab sheet that loadInitialData reaches through the
		// field directly.
		loadInitialData();
		
        ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	private void loadInitialData() {

		options.loadInitialData();
	}

	private void initUI() {
		
		setMargin(true, false, false, false);
		setSizeFull();
		setStyleName("small");

		setFirstComponent(getLeftComponent());
		setSecondComponent(getRightComponent());

		// Left pane takes 20 percent of the width.
		setSplitPosition(20, Sizeable.UNITS_PERCENTAGE);
	}

	/**
	 * Lazily created so initUI and the event handlers reach the same instance.
	 */
	public ScenarioSchemasTabSheet getLeftComponent() {
		
		if (options == null) {
			
			options = new ScenarioSchemasTabSheet();
		}

		return options;
	}

	public ValidatorDetailsComponent getRightComponent() {
		
		if (details == null) {
			
			details = new ValidatorDetailsComponent();
		}

		return details;
	}

	@EventSubscriber(SchemaSelectedEvent.class)
    public void handleSchemaSelectedEvent(SchemaSelectedEvent evt) {
		
		if (evt != null && evt.getSource() == getLeftComponent().getSchemasList().getSchemasTree()) {
			
			getRightComponent().displaySchema(evt.getSchemaFile());
		}
    }

	@EventSubscriber(SchemaDeletedEvent.class)
    public void handleSchemaDeletedEvent(SchemaDeletedEvent evt) {
		
		SchemasTree schemasTree = getLeftComponent().getSchemasList().getSchemasTree();
		
		if (evt.getSource() == schemasTree) {
			
			getRightComponent().clearSchema();
		}
    }
}
