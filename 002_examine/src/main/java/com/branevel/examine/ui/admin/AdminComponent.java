/*
 * Builds an admin screen as a tab sheet with five tabs: users, email, jabber, license and
 * sessions. Only the users component is built when the screen is constructed. The other four tabs
 * start as plain caption labels, and a tab-change listener swaps each label for its real component
 * the first time that tab is selected. Each real component is created, loaded once and cached in a
 * field by its getter.
 */
package com.branevel.examine.ui.admin;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.Constants;
import com.branevel.examine.ui.admin.jabber.JabberConfigComponent;
import com.branevel.examine.ui.admin.license.LicenseComponent;
import com.branevel.examine.ui.admin.mail.MailConfigComponent;
import com.branevel.examine.ui.admin.sessions.SessionsComponent;
import com.branevel.examine.ui.admin.users.UserManagementComponent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

public class AdminComponent extends VerticalLayout {

	/**
	 * Tab name displayed for the User Management Component
	 */
	public static final String TAB_USERS = I18nHelper.str("users");
	/**
	 * Tab name displayed for the Mail Configuration Component
	 */
	public static final String TAB_EMAIL = I18nHelper.str("email");
	/**
	 * Tab name displayed for the Jabber Configuration Component
	 */
	public static final String TAB_JABBER = I18nHelper.str("jabber");
	/**
	 * Tab name displayed for the License Component
	 */
	public static final String TAB_LICENSE = I18nHelper.str("license");
	/**
	 * Tab name displayed for the Sessions Component
	 */
	public static final String TAB_SESSIONS = I18nHelper.str("sessions");
	private UserManagementComponent userManagementComp;
	private MailConfigComponent emailConfigComp;
	private JabberConfigComponent jabberConfigComp;
	private LicenseComponent licComp;
	private SessionsComponent sessionsComp;
	private TabSheet tabs;
	// placeholders for lazily loaded tab content
	private Label lblEmail = new Label(TAB_EMAIL);
	private Label lblJabber = new Label(TAB_JABBER);
	private Label lblLicense = new Label(TAB_LICENSE);
	private Label lblSessions = new Label(TAB_SESSIONS);
	public static final String ICON_USERS = "/icons/users.gif";
	public static final String ICON_EMAIL = "/icons/email.png";
	public static final String ICON_CHAT = "/icons/chat.png";
	public static final String ICON_LIC = "/icons/license-key.png";
	public static final String ICON_SESSION = "/icons/connect.png";
	public static final String STYLE_HEADER = "header-caption";

	public AdminComponent() {
		initUI();
	}

	private void initUI() {
		setSpacing(true);
		// Only the top margin is set, so the tab sheet sits flush with the other three edges.
		setMargin(true, false, false, false);
		setSizeFull();

		tabs = new TabSheet();
		tabs.setSizeFull();
		tabs.setStyleName(Constants.TAB_STYLE_BAR);
		tabs.addListener(new TabSheet.SelectedTabChangeListener() {

			@Override
			public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
				// handle lazy-loading of tab content. this way we don't waste effort loading objects that aren't
				// going to be used
				Component selectedTab = tabs.getSelectedTab();
				// Tabs are matched by reference, not by caption. Once a label has been replaced,
				// the selected tab is the real component, so no branch matches and the component
				// is not built again on later visits.
				if (selectedTab == lblEmail) {
					tabs.replaceComponent(lblEmail, getEmailConfigComp());
				} else if (selectedTab == lblJabber) {
					tabs.replaceComponent(lblJabber, getJabberConfigComp());
				} else if (selectedTab == lblLicense) {
					tabs.replaceComponent(lblLicense, getLicenseComp());
				} else if (selectedTab == lblSessions) {
					tabs.replaceComponent(lblSessions, getSessionsComp());
				}
			}
		});

		tabs.addTab(getUserManagementComp(), TAB_USERS, ResourceUtils.getIcon(ICON_USERS));
		// Each placeholder must be the same label instance that the listener compares against, or
		// the swap never happens.
		tabs.addTab(lblEmail, TAB_EMAIL, ResourceUtils.getIcon(ICON_EMAIL));
		tabs.addTab(lblJabber, TAB_JABBER, ResourceUtils.getIcon(ICON_CHAT));
		tabs.addTab(lblLicense, TAB_LICENSE, ResourceUtils.getIcon(ICON_LIC));
		tabs.addTab(lblSessions, TAB_SESSIONS, ResourceUtils.getIcon(ICON_SESSION));
		// This returns the instance cached at the addTab call above, so the users tab is selected
		// without a second component being built.
		tabs.setSelectedTab(getUserManagementComp()); // ensure first tab selected
		addComponent(tabs);
	}

	/**
	 * Creates the component and loads its users on the first call only. Later calls return the
	 * same object, so both calls in initUI share one instance.
	 */
	private UserManagementComponent getUserManagementComp() {
		if (userManagementComp == null) {
			userManagementComp = new UserManagementComponent();
			userManagementComp.loadUsers();
		}
		return userManagementComp;
	}

	private Component getEmailConfigComp() {
		if (emailConfigComp == null) {
			emailConfigComp = new MailConfigComponent();
			emailConfigComp.loadSettings();
		}
		return emailConfigComp;
	}

	/**
	 * Whether the listener or an outside caller asks first, the component is created and its
	 * settings loaded once, and the same cached instance is returned afterwards. The license and
	 * sessions getters below follow the same pattern.
	 */
	public Component getJabberConfigComp() {
		if (jabberConfigComp == null) {
			jabberConfigComp = new JabberConfigComponent();
			jabberConfigComp.loadSettings();
		}
		return jabberConfigComp;
	}

	public Component getLicenseComp() {
		if (licComp == null) {
			licComp = new LicenseComponent();
			licComp.loadLicense();
		}
		return licComp;
	}

	public Component getSessionsComp() {
		if (sessionsComp == null) {
			sessionsComp = new SessionsComponent();
			sessionsComp.loadSessions();
		}
		return sessionsComp;
	}
}
