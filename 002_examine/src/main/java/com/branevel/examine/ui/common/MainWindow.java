/*
 * The top-level application window. The constructor only sets the caption. buildMainLayout must be
 * called afterwards: it creates a full-size vertical layout with a header bar (logo plus user
 * status widget) above the tab component, sets it as the content, and then asks the tabs to show
 * the initial projects view. The header, status widget and tab component are each created lazily
 * and cached, so repeated calls reuse the same instances.
 */
package com.branevel.examine.ui.common;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.users.UserService;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * The main Examine window
 */
public class MainWindow extends Window {
    
    public static final String CAPTION = str("examine");

    private MainTabComponent tabComponent;
    private HorizontalLayout header;
    private UserStatusWidget userStatus;

    public MainWindow() {
        super(CAPTION);
    }

    public void buildMainLayout() {
        // Create a vertical layout for the entire screen;
        VerticalLayout vlayout = new VerticalLayout();
        vlayout.setSizeFull();

        // Add the header layout
        Component header = getHeader();
        vlayout.addComponent(header);

        // Add the tabs
        Component tabs = getTabComponent();
        vlayout.addComponent(tabs);
        // An expand ratio of 1 on the tabs gives them all the height left below the header.
        vlayout.setExpandRatio(tabs, 1.0f);

        // Finally set this as the window content
        setContent(vlayout);

        ((MainTabComponent)tabs).showInitialView();
    }

    private Component getHeader() {
        if (header == null) {
            header = new HorizontalLayout();
            header.setStyleName("header");
            header.setWidth("100%");

            // Add logo label
            Label lblLogo = new Label("<img src='/VAADIN/themes/examine/img/logo.png' class='logo-img' alt='logo'/>", Label.CONTENT_RAW);
            header.addComponent(lblLogo);

            // Add the user status widget
            Component userStatus = getUserStatusWidget();
            header.addComponent(userStatus);

            // Expanding the logo slot gives it the spare width, so the user status widget sits at
            // the right end of the header.
            header.setExpandRatio(lblLogo, 1.0f);
        }
        return header;
    }

    private Component getUserStatusWidget() {
        if (userStatus == null) {
            UserService userSvc = ConfigUtil.get().getBean(UserService.class);
            // The widget receives the UserService bean from the ConfigUtil registry.
            userStatus = new UserStatusWidget(userSvc);
        }
        return userStatus;
    }

    private Component getTabComponent() {
        if (tabComponent == null) {
            tabComponent = new MainTabComponent();
            tabComponent.setSizeFull();
        }
        return tabComponent;
    }
}
