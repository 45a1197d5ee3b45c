/*
 * Shows a two-tab window for entering an XQuery expression and the result it is expected to
 * produce. OK reads both text areas, wraps them in an AddXQueryEvent fired on the application's
 * event router, then closes the window; Cancel only closes it. loadXQuery pre-fills both areas
 * from a saved AssertXQueryResult and turns null fields into empty text.
 */
package com.branevel.examine.ui.projects.soap.scenario.xml;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.assertions.AssertXQueryResult;
import com.branevel.examine.ui.projects.events.AddXQueryEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class XQueryDialog extends Window {

    public static final String WINDOW_CAPTION = I18nHelper.str("xquery.expression");

    /**
     * Created in getXQueryTab; both text areas must exist before OK can be pressed, and
     * buildLayout ensures this by building the tabs before calling addButtons.
     */
    private TextArea tfXQuery;

    private TextArea tfExpResult;

    public XQueryDialog() {
        super(WINDOW_CAPTION);
        center();
        buildLayout();

    }

    private void buildLayout() {
        setWidth("450px");
        setHeight("350px");
        ((AbstractOrderedLayout) getContent()).setSpacing(true);
        TabSheet tabs = new TabSheet();
        tabs.setStyleName("minimal");
        tabs.setSizeFull();
        // The XQuery tab is added first, so it is the one shown when the window opens.
        tabs.addTab(getXQueryTab(), I18nHelper.str("xquery"), null);
        tabs.addTab(getExpectedResultTab(), I18nHelper.str("expected.result"), null);
        addComponent(tabs);

        addButtons();

    }

    private Component getExpectedResultTab() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        tfExpResult = new TextArea();
        tfExpResult.setWidth("100%");
        tfExpResult.setRows(10);
        tfExpResult.setColumns(30);
        tfExpResult.setWordwrap(true);
        vl.addComponent(tfExpResult);
        return vl;
    }

    private void addButtons() {
        Button btnOk = new Button(I18nHelper.str("ok"));
        btnOk.addListener(new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                // Fired before close() so the values are read while the dialog still holds them.
                fireAddXQueryEvent();
                close();
            }
        });
        Button btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                close();
            }

        });
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        hlBtns.addComponent(btnOk);
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnOk, Alignment.BOTTOM_RIGHT);
        hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_RIGHT);
        addComponent(hlBtns);

    }

    private VerticalLayout getXQueryTab() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        tfXQuery = new TextArea();
        tfXQuery.setWidth("100%");
        tfXQuery.setRows(10);
        tfXQuery.setColumns(30);
        tfXQuery.setWordwrap(true);
        // Requests focus so typing starts in the query area.
        tfXQuery.focus();
        vl.addComponent(tfXQuery);
        return vl;
    }

    private void fireAddXQueryEvent() {
        // The query text comes first and the expected result second in the event's constructor.
        AddXQueryEvent evt = new AddXQueryEvent((String) tfXQuery.getValue(), (String) tfExpResult.getValue());
        ExamineApp.get().getEventRouter().fire(evt);
    }

    /**
     * Loads saved Xquery config.
     * 
     * @param result
     */
    public void loadXQuery(AssertXQueryResult result) {
        // A null result leaves both areas untouched; otherwise each area is overwritten, with a
        // null field becoming an empty string so earlier text does not remain.
        if (result != null) {
            String xquery = result.getXquery();
            tfXQuery.setValue(xquery != null ? xquery : "");
            String res = result.getExpectedResult();
            tfExpResult.setValue(res != null ? res : "");
        }

    }

}
