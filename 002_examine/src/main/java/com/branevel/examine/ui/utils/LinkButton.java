/*
 * Button styled as a link, with an optional click listener and an optional icon given either as a
 * Resource or as a path resolved by ResourceUtils.getIcon.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.terminal.Resource;
import com.vaadin.ui.Button;

public class LinkButton extends Button {

    private Resource resource;

    public LinkButton(String caption) {
        this(caption, (ClickListener) null);
    }

    public LinkButton(String caption, ClickListener listener) {
        // The Resource cast is needed because a bare null would match both three-argument
        // constructors.
        this(caption, (Resource) null, listener);
    }

    public LinkButton(String caption, String icon, ClickListener listener) {
        this(caption, ResourceUtils.getIcon(icon), listener);
    }

    public LinkButton(String caption, Resource icon, ClickListener listener) {
        super(caption);
        if (listener != null) {
            addListener(listener);
        }
        resource = icon;
        init();
    }

    protected void init() {
        setStyleName("link");
        if (resource != null) {
            setIcon(resource);
        }
    }
}
