package com.branevel.examine.ui.common;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.Reindeer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The About dialog
 */
public class AboutDialog extends Window {

    public static final String CAPTION = I18nHelper.str("hello.examine");
    /**
     * DEFAULT_HEIGHT applies when the dialog opens and when credits collapse; EXPAND_HEIGHT
     * applies while the credits panel is shown.
     */
    public static final String DEFAULT_HEIGHT = "275px";
    public static final String EXPAND_HEIGHT = "400px";
    /**
     * These two icons are swapped on the credits button so that it shows whether the panel is
     * open.
     */
    private static final String ICON_CLOSED = "/icons/widget_closed.gif";
    private static final String ICON_OPEN = "/icons/widget_open.gif";
    public static final Logger logger = LoggerFactory.getLogger(AboutDialog.class);

    // version.properties keys
    public static final String LBL_BUILD_TS = "Build-Timestamp";
    /**
     * Keys looked up in the version properties. Properties.load stores values as Strings, so the
     * String casts in addHeader hold.
     */
    public static final String LBL_VERSION = "Version";
    public static final String LBL_COPY = "Copyright";

    public AboutDialog() {
        initDialog();
    }

    private void initDialog() {
        setCaption(CAPTION);
        setWidth("500px");
        setHeight(DEFAULT_HEIGHT);
        // While modal, the dialog blocks interaction with other windows until it is closed.
        setModal(true);
        center();

        Panel mainPanel = new Panel();
        mainPanel.setStyleName(Reindeer.PANEL_LIGHT);

        VerticalLayout layout = getContentLayout();
        mainPanel.setContent(layout);

        setContent(mainPanel);
    }

    private VerticalLayout getContentLayout() {
        VerticalLayout layout = new VerticalLayout();

        // The order of these calls fixes the vertical order: header first, then the credits link
        // and its panel, then the OK button.
        addHeader(layout);
        addCredits(layout);
        addOkButton(layout);

        return layout;
    }

    private void addHeader(VerticalLayout layout) {
        VerticalLayout vlHdr = new VerticalLayout();
        vlHdr.addStyleName("about-header");
        vlHdr.setHeight("100px");
        layout.addComponent(vlHdr);

        // Add version/copyright info
        VerticalLayout vlInfo = new VerticalLayout();
        vlInfo.addStyleName("about-info");
        // getVersionInfo never returns null. If the resource is missing the Properties object is
        // empty, and each get below returns null.
        Properties verProps = getVersionInfo();

        String copyRt = (String) verProps.get(LBL_COPY);
        addCenteredLabel(copyRt, "about-copy", vlInfo);

        String verVal = (String) verProps.get(LBL_VERSION);
        addVersion(I18nHelper.str("version.0", verVal), vlInfo);

        String tsVal = (String) verProps.get(LBL_BUILD_TS);
        addTimestamp(I18nHelper.str("build.timestamp.0", tsVal), vlInfo);
        layout.addComponent(vlInfo);
    }

    private void addVersion(String version, VerticalLayout layout) {
        addCenteredLabel(version, "about-ver", layout);
    }

    private void addTimestamp(String ts, VerticalLayout layout) {
        addCenteredLabel(ts, "about-ts", layout);
    }

    private void addCenteredLabel(String value, String style, VerticalLayout vl) {
        // XHTML content mode renders markup in the value instead of escaping it.
        Label lbl = new Label(value, Label.CONTENT_XHTML);
        // An undefined size lets the label shrink to its text, so MIDDLE_CENTER alignment visibly
        // centers it in the full-width cell.
        lbl.setSizeUndefined();
        lbl.addStyleName(style);
        vl.addComponent(lbl);
        vl.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);
    }

    private void addOkButton(VerticalLayout vl) {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setWidth("100%");
        hl.addStyleName("about-footer");

        Button btnOk = new Button(I18nHelper.str("ok"), new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // AboutDialog.this is needed because plain this here would be the anonymous
                // listener, not the window.
                AboutDialog.this.close();
            }
        });
        btnOk.setWidth("100px");
        // Gives the OK button keyboard focus when the dialog opens.
        btnOk.focus();
        hl.addComponent(btnOk);
        hl.setComponentAlignment(btnOk, Alignment.MIDDLE_CENTER);
        vl.addComponent(hl);
    }

    /**
     * Adds an expandable details panel to the dialog. It is initially hidden. It is displayed when the
     * credits button is clicked, and again hidden when the button is clicked again.
     * @param vl The layout to add the panel to.
     */
    private void addCredits(VerticalLayout vl) {

        final Panel panel = new Panel();
        panel.setStyleName(Reindeer.PANEL_LIGHT);
        panel.setSizeFull();

        LinkButton btnCredits = new LinkButton(I18nHelper.str("credits"), ICON_CLOSED,
                new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        Button button = event.getButton();
                        // Visibility is read before it is flipped. For example, on the first click
                        // the panel is hidden (false), so it becomes visible, gets the open icon
                        // and the window grows to 400px. On the next click true collapses it back
                        // to 275px.
                        boolean isDetailsOpen = panel.isVisible();
                        panel.setVisible(!isDetailsOpen);

                        if (isDetailsOpen) {
                            button.setIcon(ResourceUtils.getIcon(ICON_CLOSED));
                            // Both setHeight calls resize the outer dialog, not the button or the
                            // panel.
                            setHeight(DEFAULT_HEIGHT);
                        } else {
                            button.setIcon(ResourceUtils.getIcon(ICON_OPEN));
                            setHeight(EXPAND_HEIGHT);
                        }
                    }
                });
        vl.addComponent(btnCredits);

        Label lblCredits = new Label();
        lblCredits.setContentMode(Label.CONTENT_XHTML);
        String attribution = getAttributionContent();
        lblCredits.setValue(attribution);
        panel.addComponent(lblCredits);
        // The panel is hidden so the dialog opens collapsed, matching the initial ICON_CLOSED icon
        // and DEFAULT_HEIGHT.
        panel.setVisible(false);
        vl.addComponent(panel);
    }

    private Properties getVersionInfo() {
        String verInfo = getFileContents("/misc/version.properties");
        Properties props = new Properties();
        try {
            // An empty string from a missing resource loads into an empty Properties.
            props.load(new ByteArrayInputStream(verInfo.getBytes()));
        } catch (IOException e) {
            // A load failure is logged rather than thrown, so callers still get a Properties
            // object, possibly empty.
            logger.error(I18nHelper.str("error.loading.version.properties"), e.getMessage());
        }
        return props;
    }

    private String getAttributionContent() {
        return getFileContents("/misc/attribution.txt");
    }

    private String getFileContents(String resource) {
        String contents = "";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            InputStream is = cl.getResourceAsStream(resource);
            // A null stream means the resource was not found; contents then stays the empty string
            // and no error is reported.
            if (is != null) {
                try {
                    contents = IOUtils.toString(is);
                } finally {
                    // The finally block closes the stream whether or not reading succeeded.
                    IOUtils.closeQuietly(is);
                }
            }
        } catch (IOException e) {
            // On a read failure the localized error text becomes the return value. It is therefore
            // what the credits label shows, or what getVersionInfo tries to parse.
            contents = I18nHelper.str("error.loading.resource.0.1", resource, e.getMessage());
            e.printStackTrace();
        }
        return contents;
    }
}
