/*
 * Icon-only link button with an empty caption whose click calls the collapse hook; the hook does
 * nothing here, so subclasses supply it, as FileSelectionDialog does to collapse its whole tree.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.ui.Button;

public class CollapseButton extends LinkButton {

    public static final String CAPTION = "";
    public static final String ICON = "/icons/collapse.gif";

    public CollapseButton() {
        super(CAPTION);
        setIcon(ResourceUtils.getIcon(ICON));
        addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                collapse();
            }
        });
    }

    protected void collapse() {

    }
}
