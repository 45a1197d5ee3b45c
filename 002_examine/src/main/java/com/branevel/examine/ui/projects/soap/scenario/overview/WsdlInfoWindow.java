/*
 * A closable, centered sub-window, 525px high and 65% wide, whose only content is a
 * WsdlInfoComponent that shows a WSDL file.
 */
package com.branevel.examine.ui.projects.soap.scenario.overview;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.Window;

import java.io.File;

/**
 * Window showing the WSDL details.
 */
public class WsdlInfoWindow extends Window {
    private WsdlInfoComponent mainComp = new WsdlInfoComponent();

    public static final String WINDOW_TITLE = I18nHelper.str("wsdl.details"); //$NON-NLS-1$

    public WsdlInfoWindow() {
        setHeight("525px"); //$NON-NLS-1$
        setWidth("65%"); //$NON-NLS-1$
        center();
        setContent(mainComp);
        setCaption(WINDOW_TITLE);
        setClosable(true);
    }

    /**
     * This only forwards the file to the component; parse errors are logged there, so the window
     * can stay empty.
     */
    public void displayWsdl(final File wsdlFile) {
        mainComp.displayWsdl(wsdlFile);
    }
}
