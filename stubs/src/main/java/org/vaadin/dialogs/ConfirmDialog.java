/*
 * Stand-in for the ConfirmDialog Vaadin add-on, which no reachable registry serves: a modal
 * window with a message and OK/Cancel buttons that tells its listener which one was pressed.
 * Server-side Java only; only the members Examine calls.
 */
package org.vaadin.dialogs;

import java.io.Serializable;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class ConfirmDialog extends Window {

    public interface Listener extends Serializable {
        void onClose(ConfirmDialog dialog);
    }

    private boolean confirmed;

    public static ConfirmDialog show(Window parent, String message, Listener listener) {
        return show(parent, "Confirm", message, "OK", "Cancel", listener);
    }

    /**
     * Closing the dialog with the window's own close button never reaches the listener in this
     * stub; only the two buttons call it, while the add-on reports such a close to the listener as
     * a cancel.
     */
    public static ConfirmDialog show(Window parent, String caption, String message, String okCaption,
            String cancelCaption, final Listener listener) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setCaption(caption);
        dialog.setModal(true);
        dialog.setWidth("400px");
        VerticalLayout layout = (VerticalLayout) dialog.getContent();
        layout.setMargin(true);
        layout.setSpacing(true);
        layout.addComponent(new Label(message));
        HorizontalLayout buttons = new HorizontalLayout();
        buttons.setSpacing(true);
        buttons.addComponent(dialog.button(cancelCaption, false, listener));
        buttons.addComponent(dialog.button(okCaption, true, listener));
        layout.addComponent(buttons);
        layout.setComponentAlignment(buttons, Alignment.BOTTOM_RIGHT);
        parent.addWindow(dialog);
        return dialog;
    }

    private Button button(String caption, final boolean confirm, final Listener listener) {
        return new Button(caption, new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                confirmed = confirm;
                Window parent = getParent();
                if (parent != null) {
                    parent.removeWindow(ConfirmDialog.this);
                }
                listener.onClose(ConfirmDialog.this);
            }
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
