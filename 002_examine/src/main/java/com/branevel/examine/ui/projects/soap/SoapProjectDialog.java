/*
 * Shows the new SOAP project form in a centered, resizable 525 by 400 pixel window with OK and
 * Cancel buttons. OK validates the form, creates the project and closes the window. A validation
 * error instead selects the tab that raised it and leaves the window open. Cancel closes the
 * window without creating anything.
 */
package com.branevel.examine.ui.projects.soap;

import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class SoapProjectDialog extends Window {

    public static final String TITLE = str("create.new.soap.wsdl.project");

    private final String BTN_OK = str("ok");
    private final String BTN_CANCEL = str("cancel");

    private static Logger logger =
            LoggerFactory.getLogger(SoapProjectDialog.class);

    private NewProjectTabSheet tabs;

    private SoapProjectDialog() {
    }

    /**
     * Instances come only from here, so init has built the content before the window is shown.
     */
    public static SoapProjectDialog get() {
        SoapProjectDialog dlg = new SoapProjectDialog();
        dlg.init();
        return dlg;
    }

    protected void init() {
        setCaption(TITLE);
        setResizable(true);
        setWidth("525px");
        setHeight("400px");
        addComponents();
        center();
    }

    protected void addComponents() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSizeFull();
        vl.setSpacing(true);
        vl.setMargin(true);

        vl.addComponent(getTabComponent());
        vl.addComponent(getButtons());
        // The lazy getter returns the tab sheet already added, so the sheet takes all the height
        // left after the buttons.
        vl.setExpandRatio(getTabComponent(), 1.0f);

        setContent(vl);
    }

    private NewProjectTabSheet getTabComponent() {
        if (tabs == null) {
            tabs = NewProjectTabSheet.get();
        }
        return tabs;
    }

    private HorizontalLayout getButtons() {
        HorizontalLayout btnLayout = new HorizontalLayout();
        btnLayout.setSpacing(true);

        // OK button
        Button btnOk = new Button(BTN_OK, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                try{
                    // Validation runs first, so creation only starts from a complete form.
                    // createProject reports its own errors, so the window closes after it.
                    getTabComponent().validate();
                    getTabComponent().createProject();
                    close();
                } catch (InvalidConfigurationException e){
                    // The main tab passes itself as the source, so the user lands on the tab whose
                    // fields are marked.
                    getTabComponent().setSelectedTab(e.getSource());
                }
            }
        });
        btnOk.setWidth("75px");

        // cancel button
        Button btnCancel = new LinkButton(BTN_CANCEL, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                close();
            }
        });

        btnLayout.addComponent(btnOk);
        btnLayout.addComponent(btnCancel);
        btnLayout.setComponentAlignment(btnCancel,Alignment.MIDDLE_CENTER);
        return btnLayout;
    }

}
