package com.branevel.examine.ui.projects.soap.scenario.wsdl;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.Protocol;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;

import java.util.Arrays;

import org.apache.cxf.service.model.BindingOperationInfo;

/**
 * The "create new scenario" dialog.
 * This dialog gets the name for the newly created scenario.
 * 
 */
@SuppressWarnings("serial")
public class NewScenarioWindow extends BaseDialog implements Action.Handler {

	private static final String DEFAULT_WIDTH = "400px";
	private static final String DEFAULT_HEIGHT = "200px";
	
	private final String STYLE_PROTOCOL = "scenarioProtocol";

	protected ShortcutAction escAction;
	TextField tfName;
	OptionGroup optPro;
	
	/** project id */
	private long projId;
	
	/** binding operation info for the selected operation */
	private BindingOperationInfo binOpInfo;

	/**
	 * Create a new scenario window with specified caption.
	 * 
	 * @param caption The created window's caption.
	 */
	public NewScenarioWindow(String caption) {
		super(caption);

		setWidth(DEFAULT_WIDTH);
		setHeight(DEFAULT_HEIGHT);

		initUI();

		center();
		setModal(true);
		// Must come after initUI, because tfName only exists once addNameField has run.
		tfName.focus();
	}

	/**
	 * Add GUI elements to the window.
	 */
	private void initUI() {

		addNameField();
		addButtons();
		
		// The window handles Escape itself through getActions and handleAction.
		addActionHandler(this);
	}

	private void addButtons() {
		// Add ok/cancel buttons to the bottom of the window
		OkCancelButtons btns = new OkCancelButtons() {
			@Override
			protected void ok() {
				handleOk();
			}

			@Override
			protected void cancel() {
				close();
			}
		};

		addComponent(btns);
	}

	/**
	 * When the Ok button is pressed, create a scenario with the specified
	 * name and close the dialog.
	 */
	protected void handleOk() {
		// On a failed check the dialog stays open so the user can correct the name.
		if (isScenarioNameValid()) {
			doCreate();
			close();
		}
	}

	/**
	 * Does nothing here; subclasses create the scenario. It runs before close, so the fields are
	 * still readable.
	 */
	protected void doCreate() {
		// extend for specific scenario creation
	}

	private boolean isScenarioNameValid() {
		String scenarioName = (String) tfName.getValue();
	
		try {
			// Throws when the required name is empty. The error is then shown on the field and
			// focus returns to it.
			tfName.validate();
			tfName.setComponentError(null);
		} catch (Validator.InvalidValueException e) {
			tfName.focus();
			tfName.setComponentError(new UserError(I18nHelper.str("name.must.be.specified.and.unique.within.project")));
			return false;
		}

		// Reached only when the required check passed. Reporting a duplicate reads binOpInfo, so
		// setBinOpInfo must have been called first.
		if (!isUniqueScenarioName(scenarioName)) {
			tfName.setComponentError(new UserError(I18nHelper.str("scenario.with.name.0.already.present.for.operation.1", scenarioName, binOpInfo.getName().getLocalPart())));
			return false;
		}

		tfName.setComponentError(null);
		return true;
	}
	
	/**
	 * Checks for uniqueness of scenario name.
	 * Default implementation returns true not making any call to back end.
	 * @param scenarioName
	 * @return true if name is unique
	 */
	protected boolean isUniqueScenarioName(String scenarioName) {
		// Subclasses override this to ask the back end.
		return true;
	}

	private void addNameField() {
		FormLayout fl = new FormLayout();
		tfName = new TextField(I18nHelper.str("scenario.field.name"));
		tfName.setRequired(true);
		tfName.setWidth("85%");
		fl.addComponent(tfName);
		
		optPro = new OptionGroup(I18nHelper.str("protocol"), Arrays.asList(Protocol.values()));
		optPro.setStyleName(STYLE_PROTOCOL);
		optPro.setImmediate(true);
		// HTTP is preselected so getProtocol has a value before the user picks one.
		optPro.select(Protocol.HTTP);
		optPro.addListener(new Property.ValueChangeListener() {
			
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
			}
		});
		fl.addComponent(optPro);
		
		addComponent(fl);
	}
	
	/**
	 * @return protocol selected
	 */
	public Protocol getProtocol() {
		// The cast holds because the only options are Protocol values.
		return (Protocol)optPro.getValue();
	}

	/**
	 * @return the name of the newly created Scenario
	 */
	public String getScenarioName() {
		return (String) tfName.getValue();
	}

	@Override
	public Action[] getActions(Object target, Object sender) {
		// A new action is built on each call. handleAction compares by identity, so only the most
		// recently returned action closes the window.
		escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
		return new Action[] { escAction };
	}

	@Override
	public void handleAction(Action action, Object sender, Object target) {
		if (action == escAction) {
			close();
		}
	}

	/**
	 * @param projId the projId to set
	 */
	public void setProjId(long projId) {
		this.projId = projId;
	}

	/**
	 * @param binOpInfo the binOpInfo to set
	 */
	public void setBinOpInfo(BindingOperationInfo binOpInfo) {
		this.binOpInfo = binOpInfo;
	}
}
