package com.branevel.examine.ui.projects.rest.config;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.ui.projects.events.rest.ContentTypeChangedEvent;
import com.vaadin.data.Property;
import com.vaadin.ui.NativeSelect;

import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.CollectionUtils;

/**
 * Combo box listing content types
 *
 */
@SuppressWarnings({"serial", "unchecked"})
public class ContentTypesCombo extends NativeSelect {
    protected MediaTypes mediaTypes = new MediaTypes();
    /**
     * Constructor
     */
    public ContentTypesCombo() {
        initUI();
    }

    /**
     * Initialise the UI
     */
    private void initUI() {
        setNullSelectionAllowed(false);
        setWidth("235px");

        // Items must be loaded before the default is set, because the default is chosen from these
        // items.
        loadTypesForUser();

        // This matches the item added for MediaType.WILDCARD_TYPE. That type is one of the
        // defaults and cannot be deleted, so the item is always present.
        setValue("*/*");

        // Immediate mode sends each selection to the server at once, so the listener below fires
        // on every change.
        setImmediate(true);

        addListener (new Property.ValueChangeListener() {
            public void valueChange(Property.ValueChangeEvent event) {
                String type = (String)getValue();
                ExamineApp.get().getEventRouter().fire(new ContentTypeChangedEvent(type));
            }
        });
    }

    /**
     * Load the content types for the user
     */
    private void loadTypesForUser() {
        String user = getUser();
        List<MediaType> types = mediaTypes.getTypes(user);
        if (CollectionUtils.isNotEmpty(types)) {
            for (MediaType type : types) {
                String val = type.toString();
                addItem(val);
            }
        }
    }

    /**
     * Add a new content type for the user
     * @param type content type to be added
     */
    public void addType(String type) {
        try {
            mediaTypes.addType(getUser(), type);
            addItem(type);
        }
        catch (IllegalArgumentException ex) {
            ExamineApp.get().showError(ex.getMessage());
        }
        select(type);
    }

    /**
     * Delete a content type for the user
     * @param type content type to be deleted
     */
    public void deleteType(String type) {
        boolean isDeleted = false;

        try {
            isDeleted = mediaTypes.deleteType(getUser(), type);
        }
        catch (IllegalArgumentException ex) { }

        // Pre-defined types throw inside deleteType, and that exception is swallowed here, so
        // their item stays in the list.
        if (isDeleted) {
            removeItem(type);
            select("*/*");
        }
    }

    /**
     * Retrieves the current logged-in user
     *
     * @return returns the user's logged-in username
     */
    private String getUser() {
        return ExamineApp.currentUser();
    }
}
