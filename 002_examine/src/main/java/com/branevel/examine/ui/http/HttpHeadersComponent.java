/*
 * Adapts a RequestHeadersComponent to sets of ProtocolHeader: display converts the set to a
 * name-to-value map for the table, and getHeaders converts the table's map back into a set.
 */
package com.branevel.examine.ui.http;

import com.branevel.examine.domain.http.ProtocolHeader;
import com.vaadin.ui.VerticalLayout;

import java.util.Map;
import java.util.Set;

public class HttpHeadersComponent extends VerticalLayout{
    RequestHeadersComponent hdrComp;

    public HttpHeadersComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        hdrComp = new RequestHeadersComponent();
        addComponent(hdrComp);
    }

    /**
     * Clearing comes first, so a null or empty set leaves the table empty instead of keeping old
     * rows.
     */
    public void display(Set<ProtocolHeader> headers){
        clearEntries();
        if (headers != null && !headers.isEmpty()){
            hdrComp.addProperties(ProtocolHeader.getHeadersListAsMap(headers));
        }
    }

    public void clearEntries() {
        hdrComp.clear();
    }

    public Set<ProtocolHeader> getHeaders() {
        Map<String, String>hdrs = hdrComp.getProperties();
        return ProtocolHeader.getHeadersMapAsList(hdrs);
    }

}
