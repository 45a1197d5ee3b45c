package com.branevel.examine.ui.tools.xml;

import com.vaadin.ui.Component;

/**
 * UI interface for all components that display XML in some fashion.
 * 
 * 
 */
public interface IXmlViewer extends Component
{
        /**
         * Determines whether this component can be used to display the given XML 
         * document.
         * @param xml The xml document to be displayed.
         * @return True if the viewer can display the document. An exception is thrown if the
         * XML cannot be displayed
         * @throws CannotDisplayXmlException If this viewer cannot display the given document.
         */
        boolean canDisplay(String xml) throws CannotDisplayXmlException;
        
        /**
         * Displays the given XML document.
         * @param xml The xml to display.
         */
        void displayXml(String xml);
        
        /**
         * Retrieves the current XML displayed by this viewer.
         * @return The XML string, matching what has been loaded via a call to <code>displayXml</code>, or the 
         * currently displayed XML if it has done any editing.
         */
        String getCurrentXml();
        
        /**
         * Removes all UI content of this viewer.
         */
        void clear();
}
