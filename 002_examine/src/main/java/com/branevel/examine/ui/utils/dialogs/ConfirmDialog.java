/*
 * Builds a modal, centered confirmation window. The message is rendered as XHTML, OK is focused
 * and bound to Enter, and Cancel is bound to Escape and closes the window. OK has no behaviour of
 * its own, so a caller must register it with addConfirmButtonListener and close the dialog from
 * that listener.
 */
package com.branevel.examine.ui.utils.dialogs;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

/**
 * Modal dialog with a message, OK and Cancel. Cancel closes it; callers attach the OK behaviour
 * with addConfirmButtonListener and close the dialog themselves.
 */
public class ConfirmDialog extends BaseDialog {

	private static final String DEFAULT_WIDTH = "400px";

	private Button btnOk;

	public ConfirmDialog(String msg) {
		super(I18nHelper.str("confirm"));
		initUI(msg);
	}

	private void initUI(String msg) {
		setWidth(DEFAULT_WIDTH);
		((AbstractOrderedLayout)getContent()).setSpacing(true);

		// CONTENT_XHTML renders any markup in msg, so callers pass text suited to that format.
		addComponent(new Label(msg, Label.CONTENT_XHTML));

		HorizontalLayout hlButtons = new HorizontalLayout();
		hlButtons.setSpacing(true);

		btnOk = new Button(I18nHelper.str("ok"));
		btnOk.setWidth("75px");
		btnOk.addStyleName("primary");
		btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
		hlButtons.addComponent(btnOk);

		Button btnCancel = new Button(I18nHelper.str("cancel"));
		btnCancel.setStyleName("link");
		btnCancel.setClickShortcut(ShortcutAction.KeyCode.ESCAPE);
		btnCancel.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				closeDialog();
			}
		});
		hlButtons.addComponent(btnCancel);
		hlButtons.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);

		addComponent(hlButtons);

		center();
		setModal(true);
		// Focus goes to OK last, after the button has been placed in the layout.
		btnOk.focus();
	}

	public void addConfirmButtonListener(Button.ClickListener listener) {
		btnOk.addListener(listener);
	}

	public void closeDialog() {
		close();
	}
}
