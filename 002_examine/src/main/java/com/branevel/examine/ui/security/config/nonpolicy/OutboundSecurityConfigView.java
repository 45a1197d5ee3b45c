/*
 * Edits request-side security as a set of security assertions, each shown as a tab in a
 * SecurityComponentTabSheet. The Add submenu opens a tab of a given assertion kind, and Remove all
 * clears the tabs and drops the sheet. configSecurity rebuilds the tabs from a config's assertions
 * in sorted order and applies its enable flag. getOutboundConfig replaces the assertion set of the
 * kept OutboundSecurity with the assertions configured in the tabs. The enable checkbox enables or
 * disables both the menu and the tab sheet.
 */
package com.branevel.examine.ui.security.config.nonpolicy;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.NonPolicySecurityConfig;
import com.branevel.examine.domain.soap.security.OutboundSecurity;
import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.EncryptionComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SAMLComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SecurityComponentTabSheet;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SignatureComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.TimestampComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.UsernameTokenComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.X509TokenComponent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The configuration view for outbound security.
 */
public class OutboundSecurityConfigView extends VerticalLayout {

    public static final String ICON_ADD = "/icons/add.gif";
    public static final String ICON_DELETE = "/icons/delete.gif";
    private static final String MENU_ADD = I18nHelper.str("add");
    private static final String MENU_DELETE = I18nHelper.str("remove.all");
    private MenuBar menu;
    /**
     * Created lazily by getConfigTabs and appended below the menu; set back to null by clear.
     */
    private SecurityComponentTabSheet cfgTabs;
    /**
     * OutboundSecurity from the last loaded config; getOutboundConfig refills and returns this
     * same object.
     */
    private OutboundSecurity outboundSec;
    private CheckBox cbEnableSec;


    public OutboundSecurityConfigView() {
        buildLayout();
    }


    public boolean isSecurityEnabled() {
        return Boolean.TRUE.equals(cbEnableSec.getValue());
    }


    private void buildLayout() {

        setSpacing(true);
        // Margin only on the top edge.
        setMargin(true, false, false, false);
        addSecEnabledField();
        addComponent(getMenu());
    }


    private void addSecEnabledField() {
        cbEnableSec = new CheckBox(I18nHelper.str("enable.request.security"));
        cbEnableSec.setImmediate(true);
        cbEnableSec.addListener(new Property.ValueChangeListener() {

            public void valueChange(Property.ValueChangeEvent event) {
                toggleFields(Boolean.TRUE.equals(event.getProperty().getValue()));
            }
        });
        // toggleFields reaches the menu through getMenu, which builds it on demand, so this works
        // even before buildLayout adds the menu.
        cbEnableSec.setValue(false);
        addComponent(cbEnableSec);
    }


    private void toggleFields(boolean isEnabled) {
        getMenu().setEnabled(isEnabled);

        // No tab sheet is created just to disable it; a null sheet is skipped.
        if (cfgTabs != null) {
            cfgTabs.setEnabled(isEnabled);
        }
    }


    private MenuBar getMenu() {

        if (menu == null) {

            menu = new MenuBar();
            // The Add item has no command of its own; it only opens the submenu of assertion
            // kinds.
            MenuBar.MenuItem mnuAdd = menu.addItem(MENU_ADD,
                    ResourceUtils.getIcon(ICON_ADD), null);
            mnuAdd.addItem(TimestampComponent.CAPTION, new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    // getConfigTabs creates and adds the sheet if none exists yet, so the first
                    // Add also makes the sheet appear.
                    getConfigTabs().showTimestampTab();
                }
            });

            mnuAdd.addItem(UsernameTokenComponent.CAPTION, new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    getConfigTabs().showUsernameTokenTab();
                }
            });

            mnuAdd.addItem(SignatureComponent.CAPTION, new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    getConfigTabs().showSignatureTab();
                }
            });

            mnuAdd.addItem(EncryptionComponent.CAPTION, new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    getConfigTabs().showEncryptionTab();
                }
            });

            mnuAdd.addItem(SAMLComponent.CAPTION, new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    getConfigTabs().showSAMLTab();
                }
            });

            mnuAdd.addItem(X509TokenComponent.CAPTION, new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    getConfigTabs().showX509Tab();
                }
            });

            menu.addItem(MENU_DELETE, ResourceUtils.getIcon(ICON_DELETE), new MenuBar.Command() {

                public void menuSelected(MenuBar.MenuItem selectedItem) {
                    clear();
                }
            });

            // Starts disabled to match the unchecked enable box.
            menu.setEnabled(false);
        }

        return menu;
    }


    /**
     * getConfigTabs may first create a sheet just so it can be cleared and removed. Afterwards
     * cfgTabs is null, and the next getConfigTabs appends a fresh sheet.
     */
    private void clear() {
        getConfigTabs().clear();
        removeComponent(cfgTabs);
        cfgTabs = null;
    }


    private SecurityComponentTabSheet getConfigTabs() {

        if (cfgTabs == null) {
            cfgTabs = new SecurityComponentTabSheet();
            addComponent(cfgTabs);
        }

        return cfgTabs;
    }


    public void configSecurity(NonPolicySecurityConfig config) {

        if (config != null) {
            outboundSec = config.getOutboundSecurity();

            // Existing tabs are only replaced when the config has at least one assertion; an empty
            // or missing outbound section leaves the current tabs as they are.
            if ((outboundSec != null) && !outboundSec.getSecurityAssertions().isEmpty()) {
                clear();
                Set<BaseSecurityAssertion> assertions = outboundSec.getSecurityAssertions();

                if (assertions != null) {
                    List<BaseSecurityAssertion> asserts = new ArrayList<BaseSecurityAssertion>(assertions);
                    // The assertions are sorted by BaseSecurityAssertion's natural ordering, which
                    // fixes the order in which their tabs are created.
                    Collections.sort(asserts);

                    for (BaseSecurityAssertion assertion : asserts) {
                        getConfigTabs().configureAssertion(assertion);
                    }
                }
            }

            cbEnableSec.setValue(config.isOutboundSecurityEnabled());
            // Called explicitly because the tab sheet may have just been rebuilt, and setValue may
            // not notify the listener when the value is unchanged.
            toggleFields(isSecurityEnabled());
        }

    }


    /**
     * When no tabs exist, getConfigTabs adds an empty sheet and the assertion set comes back
     * empty. The set is cleared and refilled in place, so the config that supplied outboundSec
     * sees the change as well.
     */
    public OutboundSecurity getOutboundConfig() {

        if (outboundSec == null) {
            outboundSec = new OutboundSecurity();
        }

        outboundSec.getSecurityAssertions().clear();
        outboundSec.getSecurityAssertions().addAll(getConfigTabs().getConfiguredAssertions());
        return outboundSec;
    }
}
