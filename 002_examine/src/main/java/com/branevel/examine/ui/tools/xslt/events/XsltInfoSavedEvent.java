/*
 * Event carrying a saved XsltInfo; XsltList handles it by replacing or adding the row keyed by
 * that entry's id.
 */
package com.branevel.examine.ui.tools.xslt.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.tools.xslt.XsltInfo;

@Event
public class XsltInfoSavedEvent {

    XsltInfo savedXslInfo;

    public XsltInfoSavedEvent(XsltInfo xsltInfo) {
        this.savedXslInfo = xsltInfo;
    }

    public XsltInfo getXsltInfo() {
        return savedXslInfo;
    }
}
