/*
 * Stand-in for the Refresher Vaadin add-on (served by no reachable registry): an invisible
 * component that makes the browser poll the server, built on Vaadin 6 core's polling
 * ProgressIndicator.
 */
package com.github.wolfie.refresher;

import com.vaadin.ui.ProgressIndicator;

public class Refresher extends ProgressIndicator {

    public Refresher() {
        setIndeterminate(true);
        setWidth("0px");
        setHeight("0px");
    }

    /** Milliseconds between polls; 0 or less stops polling. */
    public void setRefreshInterval(int millis) {
        setPollingInterval(millis > 0 ? millis : Integer.MAX_VALUE);
    }
}
