/*
 * Icon-only link button with an empty caption whose click calls the expand hook; the hook does
 * nothing here, so subclasses supply it, as FileSelectionDialog does to expand its whole tree.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.ui.Button;

public class ExpandButton extends LinkButton {

    public static final String CAPTION = "";
    public static final String ICON = "/icons/expand.jpg";

    public ExpandButton() {
        super(CAPTION);
        setIcon(ResourceUtils.getIcon(ICON));
        addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                expand();
            }
        });
    }

    protected void expand() {
        
    }
}
