/*
 * Horizontal pair of a 100-pixel OK button and a link-style Cancel button whose clicks call the ok
 * and cancel hooks. The hooks do nothing here, so subclasses supply the behaviour, as
 * FileSelectionDialog does.
 */
package com.branevel.examine.ui.utils;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;

public class OkCancelButtons extends HorizontalLayout {

    protected Button btnOk;
    protected Button btnCancel;

    public OkCancelButtons() {
        initUI();
    }

    /**
     * initUI is protected and called from the constructor, so an override runs before the
     * subclass's own field initialisers.
     */
    protected void initUI() {
        setSpacing(true);

        btnOk = new Button(I18nHelper.str("ok"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                ok();
            }
        });

        btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                cancel();
            }
        });

        btnOk.setWidth("100px");

        addComponent(btnOk);
        addComponent(btnCancel);
        setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);
    }

    protected void ok() {
    }

    protected void cancel() {
    }

    /**
     * Only OK can be toggled; Cancel stays enabled.
     */
    public void setOkEnabled(boolean isEnabled) {
        btnOk.setEnabled(isEnabled);
    }

    public Button getBtnOk() {
        return btnOk;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }
}
