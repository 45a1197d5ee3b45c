/*
 * Shows one execution's request and response bodies in two stacked, XML-highlighted editors that
 * split the height evenly. displayResult unpacks the result according to its runtime type. REST
 * results supply the bodies of their request and response objects, and SOAP scenario results
 * supply their request and response strings directly. Both panes are built in the constructor, so
 * they exist before any result is displayed.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestExecutionResult;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.domain.tests.ExecutionResult;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.SplitPanel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class ExecutionResultView extends VerticalLayout implements ExecutionResultViewer {
    /**
     * These icon paths are resolved through ResourceUtils.getIcon when each pane's title row is
     * built.
     */
    public static final String  ICON_REQ = "/icons/send-request.gif";
    public static final String  ICON_RES = "/icons/reply.gif";

    TabSheet                    tabs;
    protected MessageView       resView;
    protected MessageView       reqView;
    protected SplitPanel        msgSplit;

    public ExecutionResultView() {
        initUI();
    }

    private void initUI() {
        setSizeFull();

        this.msgSplit = new SplitPanel(SplitPanel.ORIENTATION_VERTICAL);
        this.msgSplit.setStyleName("small");
            this.msgSplit.setSizeFull();
            this.msgSplit.setFirstComponent(getRequestView());
            this.msgSplit.setSecondComponent(getResponseView());
            // At 50 percent the divider sits midway, giving request and response equal height.
            this.msgSplit.setSplitPosition(50, Sizeable.UNITS_PERCENTAGE);
        addComponent(this.msgSplit);
    }

    /**
     * Creates the pane on the first call and returns the same instance afterwards. The call from
     * initUI is what sets reqView and resView before the display methods dereference them.
     */
    private MessageView getRequestView() {
        if (this.reqView == null) {
            this.reqView = new MessageView(I18nHelper.str("request"), ICON_REQ);
        }
        return this.reqView;
    }

    private MessageView getResponseView() {
        if (this.resView == null) {
            this.resView = new MessageView(I18nHelper.str("response"), ICON_RES);
        }
        return this.resView;
    }

    @Override
    public void displayResult(ExecutionResult result) {
        // Results of any other type are ignored, leaving the previously shown messages in place.
        if (result instanceof SoapScenarioExecutionResult) {
            displaySoapResult((SoapScenarioExecutionResult) result);
        }
        else if (result instanceof RestExecutionResult) {
            displayRestResult((RestExecutionResult) result);
        }
    }

    private void displayRestResult(RestExecutionResult res) {
        this.reqView.displayMessage(res.getRequest().getBody());
        this.resView.displayMessage(res.getResponse().getBody());
    }

    private void displaySoapResult(SoapScenarioExecutionResult res) {
        this.reqView.displayMessage(res.getRequest());
        String responseMsg = res.getResponse();
        this.resView.displayMessage(responseMsg);
    }

    /**
     * A pane with an icon-and-caption title above a CodeMirror editor. The expand ratio gives the
     * editor all the height the title does not use.
     */
    class MessageView extends VerticalLayout {
        TextField tfMsg;

        MessageView(String caption, String icon) {
            setSizeFull();

            HorizontalLayout hlTitle = new HorizontalLayout();
                hlTitle.addComponent(new Embedded("", ResourceUtils.getIcon(icon)));
                Label lbl = new Label(caption);
                hlTitle.addComponent(lbl);
                hlTitle.setComponentAlignment(lbl, Alignment.BOTTOM_CENTER);
            addComponent(hlTitle);

            // CodeMirror is assigned to a TextField variable, so it is a TextField subtype and
            // setValue works on it.
            tfMsg = new CodeMirror("", CodeStyle.XML);
            tfMsg.setSizeFull();
            addComponent(tfMsg);

            setExpandRatio(tfMsg, 1.0f);
        }

        void displayMessage(String xml) {
            // A null message is shown as empty text, which also clears whatever the previous
            // result displayed.
            tfMsg.setValue((xml!=null)?xml:"");
        }
    }
}
