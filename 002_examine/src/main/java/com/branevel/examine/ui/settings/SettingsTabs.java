/*
 * Tab sheet holding the HTTP settings tab and the user profile tab, each built lazily once and
 * cached in a field. Loading is driven by tab selection: whenever a tab becomes selected and
 * implements ISettingsConfigurer, its settings are reloaded from storage. save() writes back only
 * the currently selected tab. load() fills just the HTTP tab, and the owning view calls it right
 * after construction.
 */
package com.branevel.examine.ui.settings;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.ui.settings.http.HttpConfigTab;
import com.branevel.examine.ui.settings.profile.UserProfileComponent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.Arrays;
import java.util.Collection;

/**
 * Container for various settings tabs
 */
public class SettingsTabs extends TabSheet {

    public final static String LBL_HTTP = I18nHelper.str("http");
    public final static String LBL_PROFILE = I18nHelper.str("profile");

    public final static String ICON_HTTP = "/icons/globe blue.png";
    public final static String ICON_PROFILE = "/icons/user.gif";

    private Component httpConfigTab;
    private Component profileTab;

    public SettingsTabs() {
        initUI();
    }

    private void initUI() {
        setStyleName("bar");
        setSizeFull();
        addListener(new TabSheet.SelectedTabChangeListener() {
            public void selectedTabChange(SelectedTabChangeEvent selectedTabChangeEvent) {
                // Switching tabs re-runs loadSettings on the newly selected tab, so unsaved edits
                // shown there are replaced by the stored values.
                Component tabComp = getSelectedTab();
                // Tabs that do not implement the interface are skipped, so a plain component can
                // sit in the sheet without a load step.
                if (tabComp instanceof ISettingsConfigurer) {
                    ((ISettingsConfigurer)tabComp).loadSettings();
                }
            }
        });

        //Add tabs one by one
        addTab(getHttpConfigTab(), LBL_HTTP, ResourceUtils.getIcon(ICON_HTTP));
        addTab(getProfileTab(), LBL_PROFILE, ResourceUtils.getIcon(ICON_PROFILE));
    }

    /**
     * Lazy getters return the cached instance after the first call, so initUI and any later caller
     * share one component per tab.
     */
    private Component getProfileTab() {
        if (profileTab == null) {
            profileTab = new UserProfileComponent();
        }
        return profileTab;
    }

    private Component getHttpConfigTab() {
        if (httpConfigTab == null) {
            httpConfigTab = new HttpConfigTab();
        }
        return httpConfigTab;
    }

    public void save() {
        Component selectedTab = getSelectedTab();
        // Only the visible tab is saved; edits made in another tab are not written unless that tab
        // is selected when save is called.
        if (selectedTab instanceof ISettingsConfigurer) {
            ((ISettingsConfigurer)selectedTab).saveSettings();
        }
    }

    /**
     * The direct cast works because HttpConfigTab implements ISettingsConfigurer; the profile tab
     * is not loaded here.
     */
    public void load() {
        ((ISettingsConfigurer)getHttpConfigTab()).loadSettings();
    }

    private Collection<ISettingsConfigurer> getConfigurers() {
        return CastUtils.cast(Arrays.asList(new Component[]{httpConfigTab, profileTab}));
    }

}
