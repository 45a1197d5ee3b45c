/*
 * Lays out a fixed button bar above the XML/schema tab sheet. The validate button asks the tabs to
 * open the validation dialog. The constructor registers this object with the application event
 * router, so each ValidationCompletedEvent is shown in a new result window. Schema display and
 * clearing are passed straight to the tabs.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.xsd.validator.events.ValidationCompletedEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.io.File;

@SuppressWarnings("serial")
public class ValidatorDetailsComponent extends VerticalLayout {
    private HorizontalLayout hlBtns;
    private XmlXsdTabs tabs;

    private static final String ICON_VALIDATE = "/icons/execute.png";

    public ValidatorDetailsComponent() {
        initUI();
        // Registered after initUI, so the tabs exist before any event can reach this component.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }

    private void initUI() {
        setSizeFull();
        addComponent(getButtons());
        addComponent(getTabs());
        // The tabs take all remaining height while the button bar keeps its 25px.
        setExpandRatio(getTabs(), 1f);
    }

    public HorizontalLayout getButtons() {
        if (hlBtns == null) {
            hlBtns = new HorizontalLayout();
            hlBtns.setHeight("25px");
            hlBtns.setSpacing(true);
            initButtons(hlBtns);
        }
        return hlBtns;
    }

    private void initButtons(HorizontalLayout hlBtns) {
        Button btnValidate = new LinkButton(I18nHelper.str("validate"),
                new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // tabs is still null when this listener is built, because initUI calls getButtons
                // before getTabs. It is set by the time a click arrives.
                tabs.doValidate();
            }
        });

        btnValidate.setIcon(ResourceUtils.getIcon(ICON_VALIDATE));

        // The bar is pinned to 150px wide, overriding no earlier width.
        hlBtns.setWidth("150px");
        hlBtns.addComponent(btnValidate);
    }

    public XmlXsdTabs getTabs() {
        if (tabs == null) {
            tabs = new XmlXsdTabs();
        }
        return tabs;
    }

    @EventSubscriber(ValidationCompletedEvent.class)
    public void handleValidationCompletedEvent(ValidationCompletedEvent evt) {
        // A fresh window is added on every completion, so several results can stack up. On failure
        // it shows the event's message, on success a fixed success message.
        ResultWindow resDlg = new ResultWindow();
        boolean result = evt.isResult();
        if (result) {
            resDlg.displaySuccessMessage();
        }
        else {
            resDlg.displayFailMessage(evt.getMsg());
        }
        ExamineApp.get().getMainWindow().addWindow(resDlg);
    }

    public void displaySchema(File schemaFile) {
        getTabs().displaySchema(schemaFile);
    }

    public void clearSchema() {
        getTabs().clearSchema();
    }
}
