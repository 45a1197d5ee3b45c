/*
 * Lays out a label, a filterable select of existing security configurations and a refresh link.
 * All loading, display and update work is delegated to an ExistingSecurityConfigManager created on
 * first use. The isNonPolicyConfigs flag records which list was loaded last, so refresh reloads
 * the same kind.
 */
package com.branevel.examine.ui.projects.soap.scenario.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

public class ExistingSecurityConfigsView extends VerticalLayout
        implements IScenarioDetailsViewer, IScenarioUpdater {

    public static final String PROP_NAME = "name";
    public static final String PROP_CFG_ID = "config.id";
    private Select selConfigs;

    private ExistingSecurityConfigManager viewMgr;

    private static final String LABEL_AVL_CFGS = I18nHelper.str("available.configurations");

    private static final String LBL_REFRESH = I18nHelper.str("refresh");

    /**
     * Defaults to false, so a refresh before either load method is called loads policy
     * configurations.
     */
    private boolean isNonPolicyConfigs;

    public ExistingSecurityConfigsView() {
        buildLayout();
    }

    private void buildLayout() {
        setSpacing(true);

        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lblAvailable = new Label(LABEL_AVL_CFGS);
        hl.addComponent(lblAvailable);

        // getSelConfigs builds the select here, before any manager exists, so the select is ready
        // whenever the manager reads it.
        hl.addComponent(getSelConfigs());

        LinkButton btnRefresh = new LinkButton(LBL_REFRESH,
                new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        if (isNonPolicyConfigs) {
                            loadNonPolicyConfigs();
                        } else {
                            loadPolicyConfigs();
                        }
                    }
                });
        hl.addComponent(btnRefresh);

        // Centres each child of the row, so the label and the link line up with the select.
        Iterator<Component> it = hl.getComponentIterator();
        while (it.hasNext()) {
            Component component = it.next();
            hl.setComponentAlignment(component, Alignment.MIDDLE_CENTER);
        }

        addComponent(hl);
    }

    public Select getSelConfigs() {
        if (selConfigs == null) {
            selConfigs = new Select();
            // Immediate mode sends each selection to the server as soon as it changes.
            selConfigs.setImmediate(true);
            selConfigs.setWidth("250px");
            selConfigs.setFilteringMode(Select.FILTERINGMODE_CONTAINS);
            // Items carry a name property that is used as the caption; filtering matches typed
            // text anywhere in that caption.
            selConfigs.addContainerProperty(PROP_NAME, String.class, null);
            selConfigs.addContainerProperty(PROP_CFG_ID, Long.class, null);
            selConfigs.setItemCaptionPropertyId(PROP_NAME);
        }

        return selConfigs;
    }

    /**
     * The manager's constructor loads non-policy configurations, so the first call of
     * loadPolicyConfigs fills the list twice, with the second load replacing the first.
     */
    private ExistingSecurityConfigManager getViewManager() {
        if (viewMgr == null) {
            viewMgr = new ExistingSecurityConfigManager(this);
        }

        return viewMgr;
    }

    @Override
    public void update(SoapScenario scenario) {
        getViewManager().update(scenario);
    }

    @Override
    public void display(SoapScenario scenario) {
        getViewManager().display(scenario);
    }

    public void loadNonPolicyConfigs() {
        isNonPolicyConfigs = true;
        getViewManager().loadNonPolicyConfigs();
    }

    public void loadPolicyConfigs() {
        isNonPolicyConfigs = false;
        getViewManager().loadPolicyConfigs();
    }
}
