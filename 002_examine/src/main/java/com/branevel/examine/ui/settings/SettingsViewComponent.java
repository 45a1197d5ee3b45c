/*
 * Top-level settings screen: a header row with an XHTML title, a Save button and a Close link sits
 * above a SettingsTabs sheet that takes the remaining height. The tab sheet is created lazily and
 * loaded once on creation. Save delegates to the sheet and then shows a tray confirmation. Close
 * fires a DisplayInitialViewEvent through the application's event router and leaves the view
 * without saving.
 */
package com.branevel.examine.ui.settings;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

/**
 * This is the view root component for all settings
 */
public class SettingsViewComponent extends VerticalLayout {

    String title = I18nHelper.str("b.configure.the.application.wide.settings.for.examine.b");

    private SettingsTabs settingsTabs;
    private HorizontalLayout hlButtons;

    public SettingsViewComponent() {
        initUI();
    }

    private void initUI() {
        setSizeFull();
        setSpacing(true);
        setupHeader();
        // getTabsComponent is lazy, so this call creates and loads the tabs, and the next line
        // receives the same instance.
        addComponent(getTabsComponent());
        // The header has no expand ratio, so the tabs receive all the extra vertical space.
        setExpandRatio(getTabsComponent(), .9f);
    }

    private void setupHeader() {
        HorizontalLayout hlHeader = new HorizontalLayout();
        hlHeader.setSpacing(true);
        // Margin is applied only on the top edge; the arguments run top, right, bottom, left.
        hlHeader.setMargin(true, false, false, false);
        hlHeader.setWidth("85%");
        // CONTENT_XHTML makes the label render markup in the translated title instead of showing
        // the tags as text.
        Label lblTitle = new Label(title, Label.CONTENT_XHTML);
        hlHeader.addComponent(lblTitle); //title
        // Ratio 1 on the title lets it take the free width, which pushes the button bar to the
        // right end of the 85% wide row.
        hlHeader.setExpandRatio(lblTitle, 1f);
        hlHeader.addComponent(getButtonsComponent()); //button bar
        // getButtonsComponent returns the cached layout here, so alignment is set on the component
        // just added.
        hlHeader.setComponentAlignment(getButtonsComponent(), Alignment.MIDDLE_CENTER);
        addComponent(hlHeader);
    }

    /**
     * The buttons are created only on the first call; setupButtons needs hlButtons to exist before
     * it adds to it.
     */
    private Component getButtonsComponent() {
        if (hlButtons == null) {
            hlButtons = new HorizontalLayout();
            setupButtons();
        }
        return hlButtons;
    }

    private void setupButtons() {
        hlButtons.setSpacing(true);

        Button btnSave = new Button(I18nHelper.str("save"), new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                saveSettings();
            }
        });
        btnSave.setIcon(ResourceUtils.getIcon("/icons/save.gif"));
        btnSave.setWidth("100px");
        LinkButton btnCancel = new LinkButton(I18nHelper.str("close"),
                                new Button.ClickListener() {
                                    public void buttonClick(Button.ClickEvent event) {
                                        // Close does not save anything; it only fires
                                        // DisplayInitialViewEvent through the application's event
                                        // router.
                                        ExamineApp.get().getEventRouter().fire(new DisplayInitialViewEvent());
                                    }
                                });
        hlButtons.addComponent(btnSave);
        hlButtons.addComponent(btnCancel);
        hlButtons.setComponentAlignment(btnCancel, Alignment.MIDDLE_CENTER);
    }

    /**
     * settingsTabs is assigned by initUI during construction, before any button click can arrive,
     * so it is non-null here. The tray message is shown whenever save() returns without throwing,
     * including when the selected tab has nothing to save.
     */
    private void saveSettings() {
        settingsTabs.save();
        ExamineApp.get().showTrayMessage(I18nHelper.str("saved.settings.successfully"));
    }

    private Component getTabsComponent() {
        if (settingsTabs == null) {
            settingsTabs = new SettingsTabs();
            // load() fills the HTTP tab once, when the sheet is first created.
            settingsTabs.load();
        }
        return settingsTabs;
    }
}
