/*
 * Modal dialog that lets the user pick a schema or a validation scenario by name and then validate
 * against it. The source option group drives the name list: each change refills the select from
 * the matching service for the current user. OK stays disabled until a name is selected; on OK the
 * dialog closes and passes the chosen object's id to validateAgainstSchema or
 * validateAgainstScenario, which do nothing here unless a subclass overrides them.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.tools.validation.ValidationScenario;
import com.branevel.examine.domain.tools.validation.ValidationScenarioService;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Select;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;
import java.util.Collection;

/**
 * A dialog to prompt the user for a source to validate the XML against.
 */
public class ValidateXmlDialog extends BaseDialog {

    public static final String SRC_SCHEMA = I18nHelper.str("schema");
	public static final String SRC_SCENARIO = I18nHelper.str("validation.scenario");
    
	/**
	 * Container property ids of the name select: the stored domain id and the caption shown.
	 */
	public static final String PROP_ID = "id";
    public static final String PROP_NAME = "name";

    public static final String caption = I18nHelper.str("validate.xml");

    private OptionGroup optSrc;
	private Select selNames;
	private OkCancelButtons okCancelButtons;

	public ValidateXmlDialog() {
		
		super(caption);

		initUI();

		setWidth("350px");
		setHeight("250px");

		center();
		setModal(true);
	}

	private void initUI() {
		
		VerticalLayout vl = new VerticalLayout();
		vl.setSpacing(true);
		vl.setMargin(true);
		
		addValidationSourceOptions(vl);
		
		addSelectComponent(vl);
		
		addOkCancelButtons(vl);
		
		// Setting the default source fires the option listener, which fills the name list, so this
		// must come after addSelectComponent has created selNames.
		optSrc.setValue(SRC_SCHEMA);

		setContent(vl);
	}

    private void addValidationSourceOptions(VerticalLayout vl) {
		
		optSrc = new OptionGroup(I18nHelper.str("source"), Arrays.asList(new String[] { SRC_SCHEMA, SRC_SCENARIO }));
		optSrc.setImmediate(true);
		optSrc.addListener(new Property.ValueChangeListener() {
			
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				
				String value = (String) optSrc.getValue();
				
				// The comparison uses the same localized constants that fill the options, so it
				// holds in any language; any value other than the scenario label falls back to
				// schemas.
				if (value.equals(SRC_SCENARIO)) {
					
					displayScenarioNames();
				}
				else {
					
					displaySchemaNames();
				}
			}

		});
		
		vl.addComponent(optSrc);
	}

	private void displayScenarioNames() {

		// Old entries go first so switching source never mixes schemas and scenarios.
		selNames.removeAllItems();
		
		ValidationScenarioService scenarioService = getValidationScenarioService();
		
		String user = ExamineApp.currentUser();
		Collection<ValidationScenario> scenarios = scenarioService.getScenarios(user);
		
		if (scenarios != null && !scenarios.isEmpty()) {
			
			for (ValidationScenario scenario : scenarios) {
				
				// Row ids are generated by the select; the domain id lives in PROP_ID, which
				// handleOk reads back.
				Object id = selNames.addItem();
				Item item = selNames.getItem(id);
				
				item.getItemProperty(PROP_ID).setValue(scenario.getId());
				item.getItemProperty(PROP_NAME).setValue(scenario.getName());
			}
		}
	}

	private void addOkCancelButtons(VerticalLayout vl) {
		
		okCancelButtons = new OkCancelButtons() {
			
            @Override
            protected void ok() {
            	
            	ValidateXmlDialog.this.close();
            	// The dialog closes before the validation hook runs; handleOk still reads the
            	// option and select values afterwards.
            	handleOk();
            }

            @Override
            protected void cancel() {

            	ValidateXmlDialog.this.close();
            }
		};
		
		// Starts disabled because the list opens with nothing selected.
		okCancelButtons.getBtnOk().setEnabled(false);
		vl.addComponent(okCancelButtons);
	}

	private void addSelectComponent(VerticalLayout vl) {
		
		selNames = new Select("Name");
		selNames.setWidth("80%");
		selNames.addContainerProperty(PROP_ID, Long.class, null);
		selNames.addContainerProperty(PROP_NAME, String.class, "");
		// Rows are labelled by the name property rather than by their generated ids.
		selNames.setItemCaptionPropertyId(PROP_NAME);
		selNames.setImmediate(true);
		selNames.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {

				Object id = selNames.getValue();
				
				// Enables OK exactly while a row is selected, which handleOk relies on to find an
				// item.
				okCancelButtons.getBtnOk().setEnabled(id != null);
			}
		});
		
		vl.addComponent(selNames);
	}

	private void displaySchemaNames() {
		
		selNames.removeAllItems();
		
		Collection<SchemaInfo> schemas = getSchemaInfoService().getSchemasForUser(ExamineApp.currentUser());
		
		if (schemas != null && !schemas.isEmpty()) {
			
			for (SchemaInfo schema : schemas) {
				
				Object id = selNames.addItem();
				Item item = selNames.getItem(id);
				
				item.getItemProperty(PROP_ID).setValue(schema.getId());
				item.getItemProperty(PROP_NAME).setValue(schema.getName());
			}
		}
	}

	private ValidationScenarioService getValidationScenarioService() {
		
		return ConfigUtil.get().getBean(ValidationScenarioService.class);
	}

	private SchemaInfoService getSchemaInfoService() {
		
        return ConfigUtil.get().getBean(SchemaInfoService.class);
	}

	/**
	 * Reads the selected row's stored id and dispatches by the current source.
	 */
	private void handleOk() {
		
		String value = (String) optSrc.getValue();
		Object id = selNames.getValue();
        Item item = selNames.getItem(id);
        Long objId = (Long) item.getItemProperty(PROP_ID).getValue();
		
		if (value.equals(SRC_SCENARIO)) {
			
			validateAgainstScenario(objId);
		}
		else {
			
			validateAgainstSchema(objId);
		}
	}

	/**
	 * Empty hooks, so with this class used as is, confirming the dialog only closes it.
	 */
	protected void validateAgainstSchema(Long schemaId) {}
	protected void validateAgainstScenario(Long scenarioId) {}
}
