/*
 * Base for editors of one global security configuration, laid out as a vertical column. Subclasses
 * supply the caption, loadConfig and update, and call addCaption and addHeader to place a styled
 * title and a row holding a name field, a save button and a close link. Saving calls update to
 * copy the form into secConfig, stores it through the SecurityConfigManager bean fetched from
 * ConfigUtil, and shows a tray message. Any exception is logged and shown as an error. Closing
 * fires DisplayInitialViewEvent on the application's event router.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.SecurityConfig;
import com.branevel.examine.domain.soap.security.SecurityConfigManager;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.security.config.nonpolicy.GlobalNonPolicySecurityConfigView;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGlobalConfigView extends VerticalLayout {

    /**
     * the logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(GlobalNonPolicySecurityConfigView.class);

    public static final String ICON_SAVE = "/icons/save.gif";
    public static final String STYLE_SEC_HDR = "security-config-title-label";

    /**
     * Created only by addHeader, so it is null until a subclass has called that method.
     */
    protected TextField tfName;
    /**
     * The configuration being edited; saveConfig hands it to update and then saves it, so it must
     * be set before Save is clicked.
     */
    protected SecurityConfig secConfig;

    /**
     * Copies the form's values into the given configuration; saveConfig calls it just before
     * saving.
     */
    public abstract void update(SecurityConfig secCfg);

    public abstract void loadConfig(SecurityConfig secConfig);

    public abstract String getCaption();

    protected void addCaption(){
        Label lblHdr = new Label(getCaption());
        lblHdr.addStyleName(STYLE_SEC_HDR);
        this.addComponent(lblHdr);
    }

    protected void addHeader() {

        final HorizontalLayout hlName = new HorizontalLayout();
        // The row is 85 percent wide, and the spacer below takes all spare width with expand ratio
        // 1, pushing Save and Close to the right end.
        hlName.setWidth("85%");
        hlName.setHeight("50px");
        hlName.setSpacing(true);

        Label lbl = new Label(I18nHelper.str("name1"));
        lbl.setWidth("40px");
        hlName.addComponent(lbl);

        tfName = new TextField();
        tfName.setWidth("250px");
        hlName.addComponent(tfName);

        Label spacer = new Label("");
        hlName.addComponent(spacer);
        hlName.setExpandRatio(spacer, 1f);

        Button btnSave = new Button(I18nHelper.str("save"));
        btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));
        btnSave.setWidth("100px");
        btnSave.addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                saveConfig();
            }
        });
        hlName.addComponent(btnSave);

        LinkButton btnCancel = new LinkButton(I18nHelper.str("close"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // fire close event
                ExamineApp.get().getEventRouter().fire(new DisplayInitialViewEvent());
            }
        });
        hlName.addComponent(btnCancel);

        // center align all components
        Iterator<Component> iter = hlName.getComponentIterator();
        while (iter.hasNext()) {
            Component next = iter.next();
            hlName.setComponentAlignment(next, Alignment.MIDDLE_CENTER);
        }

        this.addComponent(hlName);
    }

    protected void saveConfig(){
        try {
            update(secConfig);
            SecurityConfigManager cfgMgr = ConfigUtil.get().getBean(SecurityConfigManager.class);
            cfgMgr.save(secConfig);
            ExamineApp.get().showTrayMessage(I18nHelper.str("saved.global.security.configuration.0", secConfig.getName()));
        } catch (Exception e) {
            String caption = I18nHelper.str("error.saving.security.configuration");
            logger.error(caption, e);
            ExamineApp.get().showError(caption, e.getMessage());
        }
    }
}
