/*
 * Shows the response of a REST resource read-only: a split with the body editor on top and header
 * and attachment tabs below, plus a status line under the split. display renders the response into
 * these parts, and update is empty because nothing here is written back. The attachments tab is
 * hidden when the response carries no attachments.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResponse;
import com.branevel.examine.ui.http.ResponseHeadersComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.VerticalSplitPanel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;

public class ResponseView extends VerticalLayout {

    public static final String LBL_ATT = I18nHelper.str("attachments1");

    public static final String LBL_HDRS = I18nHelper.str("headers");

    VerticalSplitPanel split;

    MessageBodyComponent msgBodyComp;

    TabSheet tabs;

    ResponseHeadersComponent hdrsTable;

    AttachmentsTab attTab;

    Label lblStatus;

    public ResponseView() {
        initUI();
    }

    private void initUI() {
        setSizeFull();
        addSplitPanelComponents();
        // The label is created in XHTML mode, so the status text set by displayResponse is
        // rendered as markup rather than plain text.
        lblStatus = new Label("", Label.CONTENT_XHTML);
        lblStatus.setWidth("100%");
        addComponent(lblStatus);
        // Set after the label is added, giving the split all the height the status line does not
        // need.
        setExpandRatio(split, 1.0f);

    }

    private void addSplitPanelComponents() {
        split = new VerticalSplitPanel();
        split.setSplitPosition(60, UNITS_PERCENTAGE);
        split.setSizeFull();
        split.setStyleName("small");
        split.setFirstComponent(getBody());
        tabs = new TabSheet();
        tabs.setSizeFull();
        tabs.setStyleName("minimal");
        tabs.addTab(getHeadersTab(), LBL_HDRS);
        tabs.addTab(getAttachmentsTab(), LBL_ATT);
        split.setSecondComponent(tabs);
        addComponent(split);
    }

    private MessageBodyComponent getBody() {
        if (msgBodyComp == null) {
            msgBodyComp = new MessageBodyComponent();
        }
        return msgBodyComp;
    }

    protected ResponseHeadersComponent getHeadersTab() {
        if (hdrsTable == null) {
            hdrsTable = new ResponseHeadersComponent();
        }
        return hdrsTable;
    }

    public AttachmentsTab getAttachmentsTab() {
        if (attTab == null) {
            attTab = new AttachmentsTab();
        }
        return attTab;
    }

    public void display(RestResource resource) {
        displayResponse(resource.getResponse());
    }

    private void displayResponse(RestResponse response) {
        if (response != null) {
            ResponseHeadersComponent headersTab = getHeadersTab();
            // Headers are flattened into a name-to-value map for display, with each value shown
            // through toString. If two headers share a name, only the last one iterated is kept.
            Map<String, String> hdrs = new HashMap<String, String>();
            Set<ProtocolHeader> headers = response.getHeaders();
            for (ProtocolHeader header : headers) {
                hdrs.put(header.getName(), header.getValue().toString());
            }
            headersTab.addProperties(hdrs);
            getBody().setContent(response.getBody());

            AttachmentsInfo attInfo = response.getAttachmentsInfo();
            Set<Attachment> attachments = attInfo.getAttachments();
            // The tab stays in the sheet and is only hidden, so it can be shown again for a later
            // response that has attachments.
            TabSheet.Tab attTab = tabs.getTab(getAttachmentsTab());
            if (CollectionUtils.isNotEmpty(attachments)) {
                attTab.setVisible(true);
                getAttachmentsTab().load(attInfo);
            } else {
                attTab.setVisible(false);
            }
            // A code of 0 or below counts as no status and clears the line. For 404, getStatus
            // gives the reason phrase Not Found, which is passed with the code to the localized
            // message.
            int code = response.getStatusCode();
            if (code > 0) {
                lblStatus.setValue(I18nHelper.str("b.status.b.0.1", code, getStatus(code)));
            } else {
                lblStatus.setValue("");
            }

            if (response.isError()) {
                tabs.setSelectedTab(getHeadersTab());
            } else {
                tabs.setSelectedTab(getHeadersTab());
            }
        }
    }

    /**
     * Returns an empty string for codes that Response.Status does not define, such as 299, so the
     * message still gets a value.
     */
    private String getStatus(int code) {
        String line = "";
        Response.Status status = Response.Status.fromStatusCode(code);
        if (status != null) {
            line = status.getReasonPhrase();
        }
        return line;
    }

    public void update(RestResource resource) {
        //nothing to do
    }
}
