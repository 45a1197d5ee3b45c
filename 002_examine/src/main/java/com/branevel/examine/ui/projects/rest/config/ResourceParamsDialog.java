package com.branevel.examine.ui.projects.rest.config;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.ResourceUtils;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.PropertiesTable;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Dialog for <b>interactive</b> retrieval of values for resource path params
 *
 */
@SuppressWarnings({"serial", "unchecked"})
public class ResourceParamsDialog  extends BaseDialog {
    public static final String TITLE = I18nHelper.str("resource.parameters");

    /**
     * Table of properties
     */
    PropertiesTable paramsTable;

    String resUri;

    /**
     * Constructor
     * @param resUri resource URI path
     */
    public ResourceParamsDialog(String resUri) {
        super(TITLE);
        // resUri must be set before initUI, because building the table reads it to find the
        // parameters.
        this.resUri = resUri;

        // initUI runs inside this constructor and calls the overridable getInitialValues. An
        // override therefore runs before any subclass constructor body, and can rely only on state
        // that exists beforehand, such as enclosing-class fields.
        initUI();

        setModal(true);
        center();
    }

    /**
     * Build layout and populate fields with data
     */
    private void initUI() {
        setWidth("400px");
        setHeight("300px");

        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        vl.setMargin(true);
        vl.addComponent(getParamsTable());
        vl.addComponent(getButtons());

        setContent(vl);
    }

    /**
     * Retrieve the properties table
     * @return the properties table
     */
    private Component getParamsTable() {
        if (paramsTable == null) {
            paramsTable = new PropertiesTable(I18nHelper.str("configure.resource.uri.parameter.values"));
            paramsTable.setStyleName("borderless");
            paramsTable.setWidth("350px");
            paramsTable.setPageLength(5);

            // The rows are added before the select column is removed.
            populateTable();

            // Hide the select column
            paramsTable.removeGeneratedColumn("prop.row.select");
        }

        return paramsTable;
    }


    /**
     * Retrieves initial values to populate the resource path params table with
     * @return initial values to populate the resource path params table with
     */
    protected Map<String, String> getInitialValues() {
        // With no preset values, every parameter row starts with an empty value.
        return Collections.EMPTY_MAP;
    }

    /**
     * Populates the table with initial data
     */
    private void populateTable() {
        Map<String, String> presetVals = getInitialValues();
        Collection<ResourceUtils.MatcherInfo> matches = ResourceUtils.getParams(resUri);
        if (matches != null && !matches.isEmpty()) {
            for (ResourceUtils.MatcherInfo match : matches) {
                String param = match.match;
                // This strips the braces, for example "{id}" becomes "id". A match without both
                // braces yields null.
                param = StringUtils.substringBetween(param, "{", "}");
                // A parameter with no preset value gets a blank value rather than being omitted,
                // so every parameter in the URI gets a row.
                if (!presetVals.containsKey(param)) {
                    paramsTable.addRow(param, "");
                }
                else {
                    paramsTable.addRow(param, presetVals.get(param));
                }
            }
        }
    }

    /**
     * Builds the layout for the button bar
     * @return the button bar
     */
    private HorizontalLayout getButtons() {
        return new OkCancelButtons () {
            @Override
            protected void ok() {
                // Subclasses override handleOk to read the table. They must call super.handleOk()
                // to close the dialog.
                handleOk();
            }

            @Override
            protected void cancel() {
                // Cancel closes without calling handleOk, so edits are discarded.
                close();
            }
        };
    }

    /**
     * Used for updating resource with the provided property values
     */
    protected void handleOk () {
        close();
    }
}
