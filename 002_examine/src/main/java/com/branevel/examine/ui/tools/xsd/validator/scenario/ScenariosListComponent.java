/*
 * Shows the user's validation scenarios in a ScenariosTable below a row of Add, Delete and Refresh
 * link buttons. Add opens a NewScenarioDialog. This component subscribes itself to the application
 * event router, so the ValidationScenarioCreatedEvent that the dialog fires reaches
 * handleValidationScenarioCreatedEvent, which appends the scenario to the table. Delete acts on
 * the table's selection and is enabled once a row is clicked, and Refresh reloads the table.
 */
package com.branevel.examine.ui.tools.xsd.validator.scenario;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.tools.validation.ValidationScenario;
import com.branevel.examine.ui.tools.xsd.validator.events.ValidationScenarioCreatedEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Item;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

public class ScenariosListComponent extends VerticalLayout
{
	public static final String	ICON_ADD		= "/icons/add.gif";
	public static final String	ICON_DEL		= "/icons/delete.gif";
	public static final String	ICON_RELOAD		= "/icons/refresh.gif";

	private HorizontalLayout	hlBtns;
	ScenariosTable				table;
	private LinkButton			btnDel;
	private LinkButton			btnAdd;
	private LinkButton			btnRefresh;

	public ScenariosListComponent()
	{
		// initUI creates the table, so it must come before loadSchemas, which calls reload on it.
		// Subscribing here registers the annotated handler below.
		initUI();
		ExamineApp.get().getEventRouter().addSubscriber(this);
		loadSchemas();
	}

	private void initUI()
	{
		setSpacing(true);
		addComponent(getButtons());
		addComponent(getSchemasTree());
		// getSchemasTree on the line above sets table, so the expand ratio applies to the
		// component that was just added.
		setExpandRatio(table, 1f);
	}

	public HorizontalLayout getButtons()
	{
		if (hlBtns == null)
		{
			hlBtns = new HorizontalLayout();
			hlBtns.setSpacing(true);
			hlBtns.setMargin(true, false, true, false);
			
			initButtons(hlBtns);
		}
		
		return hlBtns;
	}

	private void initButtons(HorizontalLayout hl)
	{
		this.btnAdd = new LinkButton(str("add"), ICON_ADD, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doAdd();
			}
		});

		this.btnDel = new LinkButton(str("delete"), ICON_DEL, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doDelete();
			}
		});

		this.btnRefresh = new LinkButton(str("refresh"), ICON_RELOAD, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				doRefresh();
			}
		});

		hl.addComponent(btnAdd);
		hl.addComponent(btnDel);
		hl.addComponent(btnRefresh);

		// No scenario is selected yet, so Delete stays off until scenarioSelected runs on the
		// first row click.
		btnDel.setEnabled(false);
	}

	private void scenarioSelected()
	{
		btnDel.setEnabled(true);
	}

	private void doDelete()
	{
		table.deleteSelectedScenario();
	}

	private void doRefresh()
	{
		table.reload();
	}

	private void doAdd()
	{
		NewScenarioDialog newScenarioDialog = new NewScenarioDialog();
		
		ExamineApp.get().getMainWindow().addWindow(newScenarioDialog);
	}

	@EventSubscriber(ValidationScenarioCreatedEvent.class)
	public void handleValidationScenarioCreatedEvent(ValidationScenarioCreatedEvent evt)
	{
		ValidationScenario	scenario = evt.getScenario();
		
		table.addScenario(scenario);
	}
	
	public ScenariosTable getSchemasTree()
	{
		if (table == null)
		{
			table = new ScenariosTable()
			{
				@Override
				protected void itemClicked(Item item)
				{
					scenarioSelected();
				}
			};
		}
		return table;
	}

	public void loadSchemas()
	{
		table.reload();
	}
}
