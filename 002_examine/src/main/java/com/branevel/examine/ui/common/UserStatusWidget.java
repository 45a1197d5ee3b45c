/*
 * Builds the status bar shown to a logged-in user, with three parts from left to right: a "logged
 * in as" label, an About drop-down menu and a logout link, each centred in its slot. The
 * constructor stores the user service and then builds the whole layout at once, so the service
 * must already be set when the label is made. Menu commands run on click. Most of them look up an
 * AboutHelperBean through ConfigUtil and open the URL it returns in a new browser window; the
 * About entry instead opens an AboutDialog on the application's main window.
 */
package com.branevel.examine.ui.common;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.UserService;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.ExternalResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.MenuBar;

import java.util.Iterator;

public class UserStatusWidget extends HorizontalLayout{
    public static final String STYLE_NAME = "userStatus";

    public static final String MENU_ABOUT = I18nHelper.str("about");
    public static final String MNU_ITEM_ABOUT_EXAMINE = 
            I18nHelper.str("about.examine");
    public static final String MNU_ITEM_HELP = I18nHelper.str("help");
    public static final String MNU_ITEM_SUPPORT = I18nHelper.str("support");
    public static final String MNU_ITEM_BUG_REPORT = I18nHelper.str("report.bug");
    public static final String MNU_ITEM_FEEDBACK = I18nHelper.str("feedback");
    public static final String MNU_ITEM_HELP_SINGLE = I18nHelper.str("single.page");
    public static final String MNU_ITEM_HELP_MULTI = I18nHelper.str("multi.page");
    public static final String LBL_LOGGED_IN = I18nHelper.str("logged.in.as");
    public static final String BLANK = "_blank";

    private UserService userService;

    public static final String ICON_ABOUT = "/icons/info.png";
    public static final String ICON_HELP = "/icons/help.png";
    public static final String ICON_DOC = "/icons/document.png";
    public static final String ICON_DOCS = "/icons/documents.png";
    public static final String ICON_BUG = "/icons/bug_add.gif";
    public static final String ICON_SUPPORT = "/icons/agt_support.png";
    public static final String ICON_FEEDBACK = "/icons/idea.png";
    public static final String ICON_LOGOUT = "/VAADIN/themes/examine/img/logout.png";

    public static final String IMG_LOGOUT = 
            "<img src='" + ICON_LOGOUT + "' alt='logout_icon' align='top' />";

    /**
     * The service is assigned before init() because addLoggedInUser reads it during construction;
     * a null service is accepted and yields a label with only the prefix text.
     */
    public UserStatusWidget(UserService userSvc) {
        userService = userSvc;
        init();
    }

    private void init() {
        setStyleName(STYLE_NAME);
        setSpacing(true);
        // Layout.MarginInfo takes top, right, bottom, left, so this puts margins on the left and
        // right sides only.
        setMargin(new Layout.MarginInfo(false, true, false, true));
        buildLayout();
    }

    /**
     * The call order fixes the left-to-right order of the user label, the menu and the logout
     * link.
     */
    private void buildLayout() {
        addLoggedInUser();
        buildAboutMenu();
        addLogoutLink();

        // The alignment loop runs after all three children are added, so each gets MIDDLE_CENTER;
        // a component added after construction would keep the default alignment.
        Iterator<Component> iter = getComponentIterator();
        while(iter.hasNext()){
            Component comp = iter.next();
            setComponentAlignment(comp, Alignment.MIDDLE_CENTER);
        }
    }

    /**
     * The label is fixed at 150px wide. Its text is the prefix followed by the current user's
     * string form, by the "unknown" string when the service returns null, or the prefix alone when
     * there is no service.
     */
    private void addLoggedInUser() {
        Label lblUser = new Label();
        lblUser.setWidth("150px");

        String msg = LBL_LOGGED_IN;
        if (userService != null){
            Object o  = userService.getCurrentUser();
            msg += (o != null ? o : I18nHelper.str("unknown")); 
        }
        lblUser.setValue(msg);

        addComponent(lblUser);
    }

    private void addLogoutLink() {
        // CONTENT_RAW makes the label render its text as HTML, so the icon and anchor show as
        // markup. The logout URL is read once, when the widget is built.
        Label lblLogout = 
                new Label("<img src='" + ICON_LOGOUT + "' alt='logout_icon' " 
                        + "align='top' /><a href='" + ExamineApp.get().getLogoutURL()+ 
                        "'>Logout</a>", Label.CONTENT_RAW);
        addComponent(lblLogout);
    }

    /**
     * The single top-level item has a null command, so clicking it only opens the drop-down. Its
     * children are grouped by two separators: About; then support, bug report and feedback; then
     * the Help submenu.
     */
    private void buildAboutMenu() {
        final MenuBar mnuBar = new MenuBar();
        mnuBar.addStyleName("mnu-about");
        // This lets menu item captions contain HTML.
        mnuBar.setHtmlContentAllowed(true);

        MenuBar.MenuItem about = mnuBar.addItem(MENU_ABOUT, null);

        addAboutMenu(about);
        about.addSeparator();
        addSupportMenu(about);
        addReportBug(about);
        addFeedbackUrl(about);
        about.addSeparator();
        addHelpMenu(about);

        addComponent(mnuBar);
    }

    private void addSupportMenu(MenuBar.MenuItem about) {
        about.addItem(MNU_ITEM_SUPPORT, 
                ResourceUtils.getIcon(ICON_SUPPORT), new MenuBar.Command() {
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                // The helper bean is looked up on each click rather than held in a field, so every
                // click reads the bean ConfigUtil currently supplies.
                AboutHelperBean helper = getAboutHelper();
                String supportUrl = helper.getSupportUrl();
                // getWindow() is the window this widget is attached to; the "_blank" target asks
                // the browser to open the URL in a new window or tab.
                getWindow().open(new ExternalResource(supportUrl), BLANK);
            }
        });
    }

    private void addReportBug(MenuBar.MenuItem about) {
        about.addItem(MNU_ITEM_BUG_REPORT, 
                ResourceUtils.getIcon(ICON_BUG), new MenuBar.Command() {
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                AboutHelperBean helper = getAboutHelper();
                String bugUrl = helper.getReportBugUrl();
                getWindow().open(new ExternalResource(bugUrl), BLANK);
            }
        });
    }

    private void addFeedbackUrl(MenuBar.MenuItem about) {
        about.addItem(MNU_ITEM_FEEDBACK, 
                ResourceUtils.getIcon(ICON_FEEDBACK), new MenuBar.Command() {
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                AboutHelperBean helper = getAboutHelper();
                String feedbackUrl = helper.getFeedbackUrl();
                getWindow().open(new ExternalResource(feedbackUrl), BLANK);
            }
        });
    }

    /**
     * The dialog is added to the application's main window, not to getWindow(), so it opens as a
     * subwindow of the main window.
     */
    private void addAboutMenu(MenuBar.MenuItem about) {
        about.addItem(MNU_ITEM_ABOUT_EXAMINE, 
                ResourceUtils.getIcon(ICON_ABOUT), new MenuBar.Command() {
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                AboutDialog dlg = new AboutDialog();
                ExamineApp.get().getMainWindow().addWindow(dlg);
            }
        });
    }

    /**
     * The Help item has a null command and serves only as the parent of a submenu with two
     * entries, which open the single-page and multi-page documentation URLs.
     */
    private void addHelpMenu(MenuBar.MenuItem about) {
        MenuBar.MenuItem help = about.addItem(MNU_ITEM_HELP, 
                ResourceUtils.getIcon(ICON_HELP), null);

        help.addItem(MNU_ITEM_HELP_SINGLE, 
                ResourceUtils.getIcon(ICON_DOC), new MenuBar.Command() {
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                AboutHelperBean helper = getAboutHelper();
                String singleHtmlUrl = helper.getSingleHtmlUrl();
                getWindow().open(new ExternalResource(singleHtmlUrl), BLANK);
            }
        });

        help.addItem(MNU_ITEM_HELP_MULTI, 
                ResourceUtils.getIcon(ICON_DOCS), new MenuBar.Command() {
            public void menuSelected(MenuBar.MenuItem selectedItem) {
                AboutHelperBean helper = getAboutHelper();
                String singleHtmlUrl = helper.getMultiHtmlUrl();
                getWindow().open(new ExternalResource(singleHtmlUrl), BLANK);
            }
        });
    }

    /**
     * The bean is looked up by type from the configuration's container on every call.
     */
    private AboutHelperBean getAboutHelper() {
        return ConfigUtil.get().getBean(AboutHelperBean.class);
    }
}
