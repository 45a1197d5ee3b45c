/*
 * Modal dialog that asks for one text value, with an optional XHTML description above a value
 * label and text field, and an OK and Cancel row below. Enter clicks OK and runs handleOk, which
 * does nothing here, so a subclass must supply what OK does, including closing. Cancel and Escape
 * run closeDialog. The two layouts are public final fields set before initUI runs, so callers can
 * add components to them after construction.
 */
package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

public class InputDialog extends BaseDialog implements Action.Handler {
	
	private TextField tf;
	private Button btnOk;
	private Button btnCancel;
	private Label lblInput;
	private Label lblDescription;
	public static final String DEFAULT_DESCRIPTION = "";
	
	private static final String DEFAULT_WIDTH = "400px";
	private static final String DEFAULT_HEIGHT = "175px";
	
	/* Handling ESC button to close the Dialog. */
	protected ShortcutAction escAction;
	
	public final HorizontalLayout hlComponents = new HorizontalLayout();
	public final HorizontalLayout hlButtons = new HorizontalLayout();
	
	public InputDialog(String title) {
		super(title);
		initUI();
	}

	private void initUI() {
		
		setWidth(DEFAULT_WIDTH);
		setHeight(DEFAULT_HEIGHT);
		
		((AbstractOrderedLayout)getContent()).setSpacing(true);
		
		// Empty by default; callers fill it through getDescriptionLabel, and XHTML mode renders
		// any markup they set.
		lblDescription = new Label(DEFAULT_DESCRIPTION, Label.CONTENT_XHTML);
		addComponent(lblDescription);
		
		hlComponents.setSpacing(true);
		hlComponents.setWidth("100%");
		
        lblInput = new Label(I18nHelper.str("value"));
		hlComponents.addComponent(lblInput);
		
		tf = new TextField();
		tf.setWidth("100%");
		tf.setImmediate(true);
		hlComponents.addComponent(tf);

        // Of the row's full width the label gets one fifth and the text field four fifths.
        hlComponents.setExpandRatio(lblInput, 0.2f);
        hlComponents.setExpandRatio(tf, 0.8f);

		hlButtons.setSpacing(true);
		btnOk = new Button(I18nHelper.str("ok"));
		btnOk.setWidth("75px");
		btnOk.addStyleName("primary");
		// Same as enter key.
		btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
		btnOk.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				handleOk();
			}
		});
		
		hlButtons.addComponent(btnOk);
		
		btnCancel = new Button(I18nHelper.str("cancel"));
		btnCancel.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				handleCancel();
			}
		});
		
		btnCancel.setStyleName("link");
		hlButtons.addComponent(btnCancel);
		hlButtons.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);
		
		addComponent(hlComponents);
		addComponent(hlButtons);
		
		addActionHandler(this);
		
		center();
		setModal(true);
		// Focus goes to the text field last so the user can type at once when the dialog opens.
		tf.focus();
	}

	protected void handleCancel() {
		closeDialog();
	}

	/**
	 * Left empty, so OK does nothing and the dialog stays open until this is overridden.
	 */
	protected void handleOk() {
		
	}

	public String getValue() {
		return (String)tf.getValue();
	}
	
	public Label getInputLabel() {
		return lblInput;
	}
	
	public Button getOkButton() {
		return btnOk;
	}

	public Button getCancelButton() {
		return btnCancel;
	}
	
	public TextField getTextField() {
		return tf;
	}

	public void closeDialog() {
		close();
	}

	public HorizontalLayout getComponentLayout() {
		return hlComponents;
	}
	
	public HorizontalLayout getButtonsLayout() {
		return hlButtons;
	}
	
	public Label getDescriptionLabel() {
		return lblDescription;
	}
	
	/**
	 * Creates a new Escape action on each call and keeps it, since handleAction matches by
	 * identity against the most recent one.
	 */
	public Action[] getActions(Object target, Object sender) {
		escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
		return new Action[] { escAction };
	}

	public void handleAction(Action action, Object sender, Object target) {

		if (action == escAction) {
			closeDialog();
		}
	}
}
