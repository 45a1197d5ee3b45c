/*
 * Holds the request settings other than body and form fields in four tabs: headers,
 * authentication, SSL and attachments. display copies a resource's request into each tab and
 * update writes the tabs back into the same request, so a caller pairs the two around user edits.
 * Both do nothing when the resource has no request. The attachments tab starts disabled and is
 * enabled only for the multipart types checked in display, or through enableAttachmentsTab.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestRequest;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.http.HttpAuthComponent;
import com.branevel.examine.ui.http.HttpHeadersComponent;
import com.branevel.examine.ui.http.SSLComponent;
import com.branevel.examine.ui.projects.rest.config.MediaTypes;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.Collection;
import java.util.Set;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

public class RequestConfigTabSheet extends TabSheet {

    private HttpHeadersComponent hdrsTab;

    private HttpAuthComponent authTab;

    private SSLComponent sslTab;

    private RequestAttachmentsTab attTab;

    private static final String LBL_HDRS_TAB = I18nHelper.str("headers");

    private static final String LBL_AUTH_TAB = I18nHelper.str("authentication");

    private static final String LBL_SSL_TAB = I18nHelper.str("ssl");

    private static final String LBL_ATT_TAB = I18nHelper.str("attachments1");

    public RequestConfigTabSheet() {
        initUI();
    }

    /**
     * The getters create each tab on first use. Calling them here means every field is set once
     * the constructor returns, which display, update and enableAttachmentsTab rely on, since they
     * use the fields directly.
     */
    protected void initUI() {
        setSizeFull();
        addTab(getHdrsTab(), LBL_HDRS_TAB, null);
        addTab(getAuthTab(), LBL_AUTH_TAB, null);
        addTab(getSslTab(), LBL_SSL_TAB, null);
        addTab(getAttachmentsTab(), LBL_ATT_TAB, null);
        setStyleName("minimal");
    }

    public Component getHdrsTab() {
        if (hdrsTab == null) {
            hdrsTab = new HttpHeadersComponent();
        }
        return hdrsTab;
    }

    public Component getAuthTab() {
        if (authTab == null) {
            authTab = new HttpAuthComponent();
        }
        return authTab;
    }

    public Component getSslTab() {
        if (sslTab == null) {
            sslTab = new SSLComponent();
        }
        return sslTab;
    }

    /**
     * Disabled at creation, so it stays unusable until a matching content type is known.
     */
    public Component getAttachmentsTab() {
        if (attTab == null) {
            attTab = new RequestAttachmentsTab();
            attTab.setEnabled(false);
        }
        return attTab;
    }

    public void display(RestResource resource) {
        RestRequest request = resource.getRequest();
        if (request != null) {
            HttpConfig httpCfg = request.getHttpConfig();
            hdrsTab.display(request.getHeaders());
            authTab.display(httpCfg);
            sslTab.display(httpCfg);
            displayAttachments(resource);
        }
    }

    /**
     * Replaces the request's header set with the tab's headers, clearing it first so that headers
     * removed in the tab do not linger. Auth and SSL settings are written into the request's own
     * HttpConfig object.
     */
    public void update(RestResource resource) {
        RestRequest req = resource.getRequest();
        if (req != null) {
            HttpConfig httpConfig = req.getHttpConfig();
            Set<ProtocolHeader> headers = hdrsTab.getHeaders();
            req.getHeaders().clear();
            req.getHeaders().addAll(headers);
            authTab.update(httpConfig);
            sslTab.update(httpConfig);
            updateAttachments(resource);
        }
    }

    /**
     * A null collection from the tab leaves the request's attachments unchanged, while a non-null
     * one, even an empty one, replaces them all. The request must have an AttachmentsInfo.
     */
    private void updateAttachments(RestResource resource) {
        Collection<Attachment> attachments = attTab.getAttachments();
        if (attachments != null) {
            AttachmentsInfo attInfo = resource.getRequest().getAttachmentsInfo();
            attInfo.getAttachments().clear();
            attInfo.getAttachments().addAll(attachments);
        }
    }

    private void displayAttachments(RestResource resource) {
        String contentType = resource.getContentType();
        RestRequest request = resource.getRequest();
        // The rows are always this resource's own, since update writes them back. Enables only
        // for multipart/mixed or multipart/form-data, compared as whole strings, so a type
        // carrying parameters does not match.
        attTab.load(request.getAttachmentsInfo());
        // Reset to disabled before the check, so a tab enabled for a previous resource does not
        // stay enabled. A content type of application/json, for example, leaves it disabled.
        attTab.setEnabled(false);
        if (StringUtils.isNotEmpty(contentType) &&
            ((contentType.equals(MediaTypes.MULTIPART_MIXED_TYPE.toString()) ||
                    contentType.equals(MediaType.MULTIPART_FORM_DATA)) &&
                attTab != null)) {
            attTab.setEnabled(true);
        }
    }

    public void enableAttachmentsTab(boolean isEnabled) {
        attTab.setEnabled(isEnabled);
    }
}
