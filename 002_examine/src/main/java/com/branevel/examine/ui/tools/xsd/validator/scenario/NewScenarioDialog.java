/*
 * Builds a dialog where the user names a new validation scenario and picks schemas from a
 * SchemasTable filled with their own schemas. Typing a name enables OK. OK saves a
 * ValidationScenario for the current user through ValidationScenarioService, fires a
 * ValidationScenarioCreatedEvent on the application event router, then closes the dialog.
 * Listeners such as the scenario list can therefore show the new entry without reloading.
 */
package com.branevel.examine.ui.tools.xsd.validator.scenario;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.tools.validation.ValidationScenario;
import com.branevel.examine.domain.tools.validation.ValidationScenarioService;
import com.branevel.examine.ui.tools.xsd.validator.events.ValidationScenarioCreatedEvent;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;

public class NewScenarioDialog extends BaseDialog
{
	private TextField		tfName;
	private SchemasTable	schemasTable;
	private OkCancelButtons	okCancelButtons;

	public NewScenarioDialog()
	{
		super(str("create.new.validation.scenario"));
		
		// initUI must run first because it creates tfName and schemasTable, which the focus and
		// load calls below dereference.
		initUI();
		setWidth("450px");
		setHeight("400px");
		center();
		tfName.focus();
		loadSchemas();
	}

	private void loadSchemas()
	{
		schemasTable.loadSchemas();
	}

	private void initUI()
	{
		VerticalLayout vlMain = new VerticalLayout();
		
		vlMain.setMargin(true);
		vlMain.setSizeFull();
		
		vlMain.addComponent(getNameLayout());
		// getSchemasTable creates the table lazily, so this call and the expand-ratio call below
		// return the same instance. The table then takes all the height left over by the name row
		// and the buttons.
		vlMain.addComponent(getSchemasTable());
		vlMain.addComponent(getOkCancelButtons());
		
		vlMain.setExpandRatio(getSchemasTable(), 1f);
		
		setContent(vlMain);
	}

	public SchemasTable getSchemasTable()
	{
		if (schemasTable == null)
		{
			schemasTable = new SchemasTable();
			schemasTable.setCaption(str("ctrl.click.to.select.multiple.schemas"));
		}
		
		return schemasTable;
	}

	private Component getNameLayout()
	{
		HorizontalLayout	hlName = new HorizontalLayout();
		
		hlName.setWidth("100%");
		hlName.setHeight("30px");
		
		Label lbl = new Label(str("name5"));
		
		lbl.setWidth("50px");
		
		hlName.addComponent(lbl);
		hlName.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);
		
		tfName = new TextField();
		tfName.setRequired(true);
		tfName.setImmediate(true);
		tfName.setWidth("100%");
		
		hlName.addComponent(tfName);
		
		// OK is only enabled while a name is entered
		tfName.addListener(new Property.ValueChangeListener()
		{
			// This listener reads okCancelButtons, which initUI creates only after this layout, so
			// it works only for changes made once construction has finished.
			public void valueChange(Property.ValueChangeEvent event)
			{
				String name = (String)tfName.getValue();
				
				okCancelButtons.getBtnOk().setEnabled(StringUtils.isNotEmpty(name));
			}
		});
		
		hlName.setExpandRatio(tfName, 1f);
		
		return hlName;
	}

	public OkCancelButtons getOkCancelButtons()
	{
		if (okCancelButtons == null)
		{
			okCancelButtons = new OkCancelButtons()
			{
				@Override
				protected void ok()
				{
					handleOk();
					close();
				}

				@Override
				protected void cancel()
				{
					close();
				}
			};
			
			// Starts disabled because the name field begins empty; the name listener enables it
			// once text is entered.
			okCancelButtons.getBtnOk().setEnabled(false);
		}
		
		return okCancelButtons;
	}

	private void handleOk()
	{
		// Because the field is required, isValid fails for an empty value, and the error text is
		// set instead of saving.
		if (!tfName.isValid())
		{
			tfName.setRequiredError(str("please.specify.a.valid.name"));
		}
		else
		{
			tfName.setRequiredError(null);
			
			createValidationScenario();
		}
	}

	private void createValidationScenario()
	{
		ValidationScenario	scenario = new ValidationScenario((String)tfName.getValue());
		
		scenario.setUserName(ExamineApp.currentUser());
		// Each selected row is looked up again by its id, so the scenario holds SchemaInfo objects
		// returned by the service rather than table rows.
		scenario.getSchemas().addAll(schemasTable.getSelectedSchemas());
		
		ValidationScenarioService	service = ConfigUtil.get().getBean(ValidationScenarioService.class);
		
		service.saveScenario(scenario);
		
		ValidationScenarioCreatedEvent evt = new ValidationScenarioCreatedEvent(scenario);
		
		ExamineApp.get().getEventRouter().fire(evt);
	}
}
