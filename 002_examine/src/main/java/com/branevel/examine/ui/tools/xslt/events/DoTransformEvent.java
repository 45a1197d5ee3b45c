/*
 * Event payload holding XSL stylesheet text and a map from parameter names to string values; the
 * getters return both exactly as passed in.
 */
package com.branevel.examine.ui.tools.xslt.events;

import com.branevel.examine.domain.events.Event;

import java.util.Map;

@Event
public class DoTransformEvent {

    String xsl;
    Map<String, String> params;

    public DoTransformEvent(String xsl, Map<String, String> params) {
        this.xsl = xsl;
        this.params = params;
    }

    public String getXsl() {
        return xsl;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
