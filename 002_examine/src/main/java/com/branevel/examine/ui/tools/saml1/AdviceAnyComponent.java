/*
 * Shows one advice "any element" entry as an abbreviated text field with an edit link and a delete
 * link. setAnyInfo stores the full XML and displays a shortened copy. The edit link opens an
 * AdviceAnyElementDialog pre-filled with the full XML, and accepting it replaces the stored XML.
 * Deletion goes through the deleteAnyElement hook, which is empty here.
 */
package com.branevel.examine.ui.tools.saml1;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;

public class AdviceAnyComponent extends HorizontalLayout {
    private TextField tfXmlEllipses;

    public static final String ICON_DEL = "/icons/delete.gif";

    /**
     * The full XML; the text field only shows a shortened copy of it.
     */
    String xml;
    
    public AdviceAnyComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setSizeFull();

        Label lbl = new Label(str("any.element"));
        lbl.setWidth("75px");

        addComponent(lbl);

        tfXmlEllipses = new TextField();
        tfXmlEllipses.setWidth("90%");
        tfXmlEllipses.setImmediate(true);
        addComponent(tfXmlEllipses);

        addComponent(new LinkButton(str("edit"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                showXmlDialog();
            }
        }));
        setExpandRatio(tfXmlEllipses, 0.9F);
        addComponent(new LinkButton("", ICON_DEL, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                deleteAnyElement();
            }
        }));
    }

    public void setAnyInfo(String xml) {
        this.xml = xml;
        // abbreviate caps the text at 100 characters including the "..." marker. For example, a
        // 250-character element shows its first 97 characters plus "...". Shorter text shows
        // unchanged, and null stays null.
        String trimmedTxt = StringUtils.abbreviate(xml, 100);
        tfXmlEllipses.setValue(trimmedTxt);
    }

    /**
     * Hook for the delete link; empty here, so an enclosing owner overrides it.
     */
    protected void deleteAnyElement() {
    }

    private void showXmlDialog() {
        AdviceAnyElementDialog dlg = new AdviceAnyElementDialog() {
            @Override
            protected void handleOk() {
                // Inside the anonymous dialog, getXml() is the dialog's own text-area value,
                // already parsed successfully, while setAnyInfo is this component's method.
                setAnyInfo(getXml());
                close();
            }
        };

        dlg.setXml(xml);
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    public String getXml() {
        return xml;
    }
}
